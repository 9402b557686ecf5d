package com.valviren.m_pathshala.ui;

/**
 * One downloadable item of the Downloads list: a title, a description and an HTML link.
 */
public class download {

    private String title, desc, link;

    public download(String title, String desc, String link) {
        this.title = title;
        this.desc = desc;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }
}
