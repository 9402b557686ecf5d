package com.valviren.m_pathshala.ui.activity;

import com.valviren.m_pathshala.ui.MyCaldroidFragment;

/**
 * Caldroid calendar of student_homework: the same calendar as MyCaldroidFragment, with
 * CaldroidSampleCustomAdapter date cells.
 */
public class CaldroidSampleCustomFragment extends MyCaldroidFragment {
}
