package com.mpathshala.interfaces;

/**
 * Receives taps on the drawer items. The position is the index in the list of
 * items, sub-headers and separators included.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
