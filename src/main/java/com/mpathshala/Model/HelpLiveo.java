package com.mpathshala.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of drawer rows, in the order they are added. Sub-headers and
 * separators take a position like any item.
 */
public class HelpLiveo {

    private List<HelpItem> mHelp = new ArrayList<HelpItem>();

    public void add(String name, int icon) {
        mHelp.add(new HelpItem(name, icon, false, false));
    }

    public void addSubHeader(String name) {
        mHelp.add(new HelpItem(name, 0, true, false));
    }

    public void addSeparator() {
        mHelp.add(new HelpItem("", 0, false, true));
    }

    public List<HelpItem> getHelp() {
        return mHelp;
    }

    public HelpItem get(int position) {
        return mHelp.get(position);
    }
}
