package com.mpathshala.Model;

/**
 * One row of the drawer: an item (name and icon), a sub-header (name only)
 * or a separator (empty name).
 */
public class HelpItem {

    private String name;
    private int icon;
    private boolean header;
    private boolean separator;

    public HelpItem(String name, int icon, boolean header, boolean separator) {
        this.name = name;
        this.icon = icon;
        this.header = header;
        this.separator = separator;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isSeparator() {
        return separator;
    }
}
