/*
 * Holds one message and an optional reply: the constructor fills all seven fields and the getters
 * only read them, though the fields are package-private and so still writable from the same
 * package.
 */
package com.valviren.m_pathshala;

import java.util.Date;

public class Message {

    String messageId;
    String title;
    String message;
    Date date;
    String mreplytitle,mreplymsg;
    Date mreplyDate;


    /**
     * Nothing here checks the reply arguments, so a message without a reply can be built with null
     * for all three.
     */
    public Message(String messageId, String title, String message, Date date,String mreplytitle,String mreplymsg,Date mreplyDate) {
        this.messageId = messageId;
        this.title = title;
        this.message = message;
        this.date = date;
        this.mreplytitle=mreplytitle;
        this.mreplymsg=mreplymsg;
        this.mreplyDate=mreplyDate;

    }

    public String getMessageId() {
        return messageId;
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

    public String getReplytitle(){  return mreplytitle;}

    public String getReplymsg(){  return mreplymsg;}

    public Date getReplyDate() {
        return mreplyDate;
    }
}
