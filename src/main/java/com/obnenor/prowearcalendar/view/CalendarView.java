/*
 * Draws one month as a title, a row of weekday names and a fixed 6-by-7 grid of days starting on
 * the Sunday on or before the 1st. Today, days of the shown month and days of adjacent months each
 * get their own paint. The date field holds the shown month, while calendar is a scratch instance
 * that onDraw walks forward day by day; nextMonth, previousMonth and today reset it from date
 * before moving. updateColors rereads every colour from Keys, snapshots today and puts date back
 * on the current month.
 */
package com.obnenor.prowearcalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.obnenor.prowearcalendar.R;
import com.obnenor.prowearcalendar.util.Colors;
import com.obnenor.prowearcalendar.util.Keys;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarView extends View {

    private static final String[] headers =
            new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");

    private Calendar calendar;
    private Date date;

    private Paint monthPaint;
    private Paint dayHeaderPaint;
    private Paint currentMonthDayPaint;
    private Paint otherMonthPaint;
    private Paint currentDayPaint;

    private int backgroundColor;
    /**
     * Today's date as of the last updateColors call; onDraw and today() compare against this
     * snapshot, not the live clock.
     */
    private int cDay;
    private int cMonth;
    private int cYear;

    private int dayFontSize;
    /**
     * These offsets are raw pixels, not scaled by density; monthRowOffset is replaced from a
     * dimension resource in init.
     */
    private int monthRowOffset = 0;
    private int calDaysRowOffset = 180;
    private int calDaysHeaderOffset = 120;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * Multiplies by the display density and truncates: 10 dp at density 2.75 gives 27.5, which
     * becomes 27 px.
     */
    private int DPToPX(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Adding a month keeps the day of month where it exists and clamps it otherwise: from 31
     * January the result is the last day of February, and later steps keep that smaller day. Only
     * the month and year matter for drawing.
     */
    public void nextMonth() {
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, 1);
        date = calendar.getTime();
        invalidate();
    }

    public void previousMonth() {
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -1);
        date = calendar.getTime();
        invalidate();

    }

    public void today() {
        // onDraw leaves the calendar past the shown grid, so compare against the shown month
        calendar.setTime(date);
        if (calendar.get(Calendar.MONTH) == cMonth && calendar.get(Calendar.YEAR) == cYear) {
            return;
        }
        date = new Date();
        calendar.setTime(date);
        invalidate();
    }

    /**
     * dayFontSize must be set before updateColors, which sizes three paints from it. In the layout
     * editor nothing is set up, and onDraw takes its own edit-mode branch, so the null paints are
     * never used.
     */
    public void init() {
        if (isInEditMode()) {
            return;
        }

        dayFontSize = getResources().getDimensionPixelSize(R.dimen.cal_day_font_size);
        monthRowOffset = getResources().getDimensionPixelOffset(R.dimen.cal_month_day_offset);
        updateColors();
    }

    public void updateColors() {

        calendar = Calendar.getInstance();
        cDay = calendar.get(Calendar.DAY_OF_MONTH);
        cMonth = calendar.get(Calendar.MONTH);
        cYear = calendar.get(Calendar.YEAR);
        date = new Date();
        backgroundColor = Keys.getMainBackgroundColor(getContext());

        monthPaint = new Paint();
        monthPaint.setColor(Keys.getMainMonthColor(getContext()));
        monthPaint.setAntiAlias(true);
        monthPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.cal_month_font_size));
        monthPaint.setTypeface(Typeface.DEFAULT);

        dayHeaderPaint = new Paint();
        dayHeaderPaint.setColor(Keys.getMainDayHeaderColor(getContext()));
        dayHeaderPaint.setAntiAlias(true);
        dayHeaderPaint.setTextSize(this.dayFontSize - 4);
        dayHeaderPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));

        currentMonthDayPaint = new Paint();
        currentMonthDayPaint.setColor(Keys.getMainCurrentMonthDaysColor(getContext()));
        currentMonthDayPaint.setAntiAlias(true);
        currentMonthDayPaint.setTextSize(this.dayFontSize);
        currentMonthDayPaint.setTypeface(Typeface.DEFAULT);

        otherMonthPaint = new Paint();
        otherMonthPaint.setColor(Keys.getMainOtherMonthsColor(getContext()));
        otherMonthPaint.setAntiAlias(true);
        otherMonthPaint.setTextSize(this.dayFontSize);
        otherMonthPaint.setTypeface(Typeface.DEFAULT);

        currentDayPaint = new Paint();
        currentDayPaint.setColor(Keys.getMainTodayColor(getContext()));
        currentDayPaint.setAntiAlias(true);
        currentDayPaint.setTextSize(this.dayFontSize);
        currentDayPaint.setTypeface(Typeface.DEFAULT);

    }

    /**
     * A list that scrolled this view away shows it again later: the colours stored meanwhile apply.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            // Because updateColors also resets date, a reattached view shows the current month
            // again.
            updateColors();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            canvas.drawARGB(255, 255, 0, 0);
            return;
        }

        float x;
        int measuredCenterX = getMeasuredWidth() / 2;
        float calDayWidth = getMeasuredWidth() / 7f;

        calendar.setTime(date);
        // calMonth records the shown month before calendar is moved back into the previous month's
        // last days.
        int calMonth = calendar.get(Calendar.MONTH);

        // move back to the first day of the week containing the 1st of the month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts from SUNDAY = 1, so subtracting it and adding 1 lands on Sunday: a
        // 1st that falls on a Wednesday (4) moves back 3 days.
        calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_WEEK) + 1);

        String month = sdf.format(date);
        float monthWidth = monthPaint.measureText(month);
        canvas.drawARGB(Colors.getA(backgroundColor), Colors.getR(backgroundColor), Colors.getG(backgroundColor), Colors.getB(backgroundColor));
        canvas.drawText(month, measuredCenterX - (monthWidth / 2f), 60, monthPaint);

        for (int i = 0; i < headers.length; i++) {

            // Column width is width / 7, and each label is centred in its column: at 350 px wide,
            // column 2 spans 100 to 150, so its text starts at 125 minus half its width.
            x = (i * calDayWidth) + (calDayWidth / 2f)
                    - dayHeaderPaint.measureText(headers[i]) / 2f;
            canvas.drawText(headers[i], x, calDaysHeaderOffset, dayHeaderPaint);
        }
        // Six rows fit every month: a 31-day month whose 1st is a Saturday needs 6 + 31 = 37
        // cells.
        for (int j = 0; j < 6; j++) {
            for (int i = 0; i < 7; i++) {
                String dayText = calendar.get(Calendar.DAY_OF_MONTH) + "";
                // Measured with currentDayPaint in all three cases; the three day paints share the
                // same text size and typeface, so the width agrees.
                x = (i * calDayWidth) + (calDayWidth / 2f) - (currentDayPaint.measureText(dayText) / 2f);

                // Today takes precedence over the month test, so a leading or trailing day that is
                // today still gets the today paint.
                if (calendar.get(Calendar.MONTH) == cMonth && calendar.get(Calendar.DAY_OF_MONTH) == cDay && calendar.get(Calendar.YEAR) == cYear) {
                    canvas.drawText(dayText, x, calDaysRowOffset + monthRowOffset * j, currentDayPaint);
                } else if (calendar.get(Calendar.MONTH) == calMonth) {
                    canvas.drawText(dayText, x, calDaysRowOffset + monthRowOffset * j, currentMonthDayPaint);
                } else {
                    canvas.drawText(dayText, x, calDaysRowOffset + monthRowOffset * j, otherMonthPaint);
                }
                // After the loops, calendar sits 42 days past the grid start, which is why the
                // other methods re-seed it from date before use.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

        }
    }
}
