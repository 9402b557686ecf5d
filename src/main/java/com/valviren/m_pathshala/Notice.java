/*
 * Holds one notice's title, message, date, type, image URL and preview text as passed to the
 * constructor, and supplies the preview shortened for list display.
 */
package com.valviren.m_pathshala;

import java.util.Date;

public class Notice {


    String title,message,noticeType,noticecut,imgUrl;
    Date date;

   public Notice(String title, String message, Date date, String noticecut, String noticeType, String imgUrl) {
        this.title = title;
        this.message = message;
        this.date = date;
        this.noticecut=noticecut;
        this.noticeType=noticeType;
        this.imgUrl = imgUrl;
    }

    public String getImaUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Date getDate() {
        return date;
    }

    public String getNoticeType() { return noticeType; }

    /**
     * Text over 180 characters is cut to its first 180 and "...." is appended, so a 200-character
     * text comes back as 184 characters. A null noticecut throws here.
     */
    public String getNoticecut() {
        if(this.noticecut.length()>180){
            String abCharacter="....";
            return this.noticecut.substring(0,180).concat(abCharacter);

        }else {
            return this.noticecut;
        }
    }
}
