package com.valviren.m_pathshala.ui.fragment.dummy;

/**
 * Only the type that DownloadFragment.OnListFragmentInteractionListener names; nothing uses it.
 */
public class DummyContent {

    public static class DummyItem {
    }
}
