package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.valviren.m_pathshala.ui.activity.MainActivity;

import org.junit.Test;

public class SmokeTest extends AppTestBase {

    @Test
    public void studentPicksChildAndSeesNotices() {
        MainActivity main = loginAndPick("9811111111", false, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        ListView list = main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println("FRAG " + main.getSupportFragmentManager().findFragmentById(R.id.container));
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
