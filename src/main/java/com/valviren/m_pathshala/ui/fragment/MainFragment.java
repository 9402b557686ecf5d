/*
 * Shows one string as a title. newInstance puts the text into the argument bundle under
 * TEXT_FRAGMENT, and onCreateView reads it back into the txtTitle view of fragment_main. Keeping
 * the text in the arguments lets it survive when the framework recreates the fragment.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valviren.m_pathshala.R;

/**
 * Placeholder for drawer labels that have no screen of their own: shows the label.
 */
public class MainFragment extends Fragment {

    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

    public static MainFragment newInstance(String text) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(TEXT_FRAGMENT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        TextView mTxtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        // The fragment must be created through newInstance, because only newInstance sets the
        // arguments read here.
        mTxtTitle.setText(getArguments().getString(TEXT_FRAGMENT));

        return rootView;
    }
}
