/*
 * Pages through months as CalendarFragments, mapping a page index to a year counted from 2000 and
 * a month from 1 to 12.
 */
package com.valviren.m_pathshala.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.valviren.m_pathshala.ui.fragment.CalendarFragment;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter  {


    int type;
    Fragment mFragments;

    public CalendarPagerAdapter(FragmentManager fm, int type) {
        super(fm);
        this.type = type;
        getItem(901);
    }

    @Override
    public Fragment getItem(int position) {
        // Position p gives year p / 12 + 2000 and month p % 12 + 1; for example, 901 is month 2 of
        // 2075, and the 1092 pages cover 2000 to 2090.
        int year = (position/12)+2000;

        int month = (position%12)+1;

        CalendarFragment fragment = new CalendarFragment();

        fragment.set(year, month);

        return fragment;
    }

    @Override
    public int getCount() {

        return 1092;
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
        // keeping the existing fragments.
        return PagerAdapter.POSITION_NONE;
    }
}
