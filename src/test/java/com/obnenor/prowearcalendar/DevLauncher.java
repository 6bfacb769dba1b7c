package com.obnenor.prowearcalendar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.calendar.CalendarProvider;
import com.obnenor.prowearcalendar.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Not a test (surefire ignores the name): the host's part of starting the app. It boots
 * MainActivity inside Robolectric, prints the tab titles and the shown tab's rows, and saves the
 * window as a PNG (target/main-activity.png, or -Dlauncher.png=PATH).
 * Run: mvn -B -q test-compile exec:java
 */
public final class DevLauncher {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Screen.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Robolectric leaves non-daemon threads behind; exec:java would wait for them forever.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {
        @Test
        public void run() throws IOException {
            // The phone's calendar, which the device would hold.
            Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            ViewPager pager = a.findViewById(R.id.view_pager);
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println((i == pager.getCurrentItem() ? "[" : " ") + pager.getAdapter().getPageTitle(i)
                        + (i == pager.getCurrentItem() ? "]" : " "));
            }
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // FragmentPagerAdapter leaves the menu visible on the shown page only.
                if (f.isMenuVisible() && f instanceof PreferenceFragmentCompat) {
                    PreferenceScreen screen = ((PreferenceFragmentCompat) f).getPreferenceScreen();
                    for (int i = 0; i < screen.getPreferenceCount(); i++) {
                        Preference p = screen.getPreference(i);
                        if (p.isVisible() && p.getTitle() != null) {
                            System.out.println("  " + p.getTitle() + (p.getSummary() == null ? "" : ": " + p.getSummary()));
                        }
                    }
                }
            }
            View root = a.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            String out = System.getProperty("launcher.png", "target/main-activity.png");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("wrote " + out + " " + root.getWidth() + "x" + root.getHeight());
        }
    }
}
