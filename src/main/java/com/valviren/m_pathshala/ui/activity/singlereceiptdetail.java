package com.valviren.m_pathshala.ui.activity;

import android.net.Uri;

import com.valviren.m_pathshala.Utilities;

/**
 * Shows the lines (particulars and amount) of one receipt, fetched from andreceiptdetail.php. Its
 * inputs are statics set by student_receipt just before the start: Utilities.selecteditem and
 * Utilities.selecteditemdetail both hold the receipt number, which also becomes the title.
 */
public class singlereceiptdetail extends singlebilldetail {

    @Override
    protected String detailUrl() {
        return Utilities.mpathshalapath + "/stud/andreceiptdetail.php?billno=" + Uri.encode(Utilities.selecteditem);
    }
}
