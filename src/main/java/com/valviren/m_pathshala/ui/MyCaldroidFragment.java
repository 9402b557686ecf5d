package com.valviren.m_pathshala.ui;

import androidx.fragment.app.Fragment;

import com.valviren.m_pathshala.adapter.CaldroidSampleCustomAdapter;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import java.lang.reflect.Field;

/**
 * Caldroid calendar of studentcalender; its date cells are CaldroidSampleCustomAdapter cells, which
 * colour the days of Utilities.AllEventList.
 */
public class MyCaldroidFragment extends CaldroidFragment {

    // Bundle key of the event dates argument
    public static final String eventDate = "eventDate";

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidSampleCustomAdapter(getActivity(), month, year, getCaldroidData(), extraData);
    }

    /**
     * CaldroidFragment.onDetach sets Fragment.mChildFragmentManager to null, a workaround for the
     * old support library. AndroidX's Fragment still uses that manager after onDetach, so removing
     * or replacing the calendar would throw a NullPointerException; the manager is put back.
     */
    @Override
    public void onDetach() {
        try {
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            Object childFragmentManager = field.get(this);
            super.onDetach();
            field.set(this, childFragmentManager);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
