package com.mpathshala.interfaces;

import android.view.Menu;

/**
 * Called from the drawer activity's onPrepareOptionsMenu with the current
 * drawer position and whether the drawer is open.
 */
public interface OnPrepareOptionsMenuLiveo {

    void onPrepareOptionsMenu(Menu menu, int position, boolean visible);
}
