package com.obnenor.prowearcalendar.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obnenor.prowearcalendar.util.Colors;

import java.util.List;

/**
 * Shows itself when created: the titles of colors as single choices, the pair whose color equals
 * selectedColor checked. A tap closes it and hands that pair to the listener.
 */
public class ThemeColorPickerDialog {

    public interface OnColorPickListener {
        void onColorPicked(Colors.ColorPair colorPair);
    }

    public ThemeColorPickerDialog(Context context, final List<Colors.ColorPair> colors, int selectedColor, final OnColorPickListener listener) {
        CharSequence[] titles = new CharSequence[colors.size()];
        // -1 checks no row when the selected color is not in the list.
        int checked = -1;
        for (int i = 0; i < colors.size(); i++) {
            titles[i] = colors.get(i).title;
            if (checked == -1 && colors.get(i).color == selectedColor) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context).setTitle("Select Color").setSingleChoiceItems(titles, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onColorPicked(colors.get(which));
            }
        }).show();
    }
}
