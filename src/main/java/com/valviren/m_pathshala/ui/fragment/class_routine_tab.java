/*
 * Shows one day's routine as a list, with each row's "period" and "teacher" values filling the
 * period and teacher views of single_dayroutinerow. Rows can arrive through setRoutine before or
 * after the view is built. Both paths end in showRoutine, which binds a new adapter over oslist.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.valviren.m_pathshala.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One day's class routine, a tab of student_days_for_clssroutine. The rows are handed over through
 * setRoutine, which may run before the tab's view exists; the rows are then kept and bound in
 * onCreateView.
 */
public class class_routine_tab extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String TAG_PERIOD = "period";
    private static final String TAG_TEACHER = "teacher";

    /**
     * Starts empty, so onCreateView shows an empty list when no rows have been handed over yet.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    ListView list;

    public static class_routine_tab newInstance(String dayTitle) {
        class_routine_tab fragment = new class_routine_tab();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, dayTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.class_routine_tab, container, false);
        list = (ListView) rootView.findViewById(R.id.list);
        showRoutine();
        return rootView;
    }

    public void setRoutine(ArrayList<HashMap<String, String>> routine) {
        oslist = routine;
        // Before onCreateView, list is null, so the rows are only stored for later. After
        // detachment, getActivity() is null, so no adapter is built.
        if (list != null && getActivity() != null) {
            showRoutine();
        }
    }

    /**
     * list must already be set: showRoutine is called only after findViewById in onCreateView, or
     * after the null check in setRoutine.
     */
    private void showRoutine() {
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                R.layout.single_dayroutinerow, new String[]{TAG_PERIOD,
                TAG_TEACHER}, new int[]{R.id.period,
                R.id.teacher});
        list.setAdapter(adapter);
    }
}
