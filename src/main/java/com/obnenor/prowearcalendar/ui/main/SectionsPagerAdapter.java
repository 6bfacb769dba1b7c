/*
 * Supplies the three tabs of the main pager: position 0 is the main screen, 1 the calendar colour
 * settings and 2 the tile colour settings. Each tab's title is the string resource at the same
 * index of TAB_TITLES, and the page count is that array's length, so getItem and TAB_TITLES must
 * change together.
 */
package com.obnenor.prowearcalendar.ui.main;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obnenor.prowearcalendar.R;
import com.obnenor.prowearcalendar.ui.main.fragments.CustomizeCalendarFragment;
import com.obnenor.prowearcalendar.ui.main.fragments.CustomizeCalendarTileFragment;
import com.obnenor.prowearcalendar.ui.main.fragments.MainFragment;

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index order must match the positions handled in getItem.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{
            R.string.tab_text_1,
            R.string.tab_text_2,
            R.string.tab_text_3
    };
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // Kept only to resolve the tab titles in getPageTitle.
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        switch(position){
            case 1:
                return new CustomizeCalendarFragment();
            case 2:
                return new CustomizeCalendarTileFragment();
            case 0:
                return new MainFragment();
        }
        // Reached only for a position outside 0 to 2, which the pager does not request while
        // getCount returns 3.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position at or past TAB_TITLES.length throws ArrayIndexOutOfBoundsException.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return TAB_TITLES.length;
    }
}
