/*
 * Holds one remark about a student. Its stored date is reformatted for display through
 * Utilities.stringToDateinformat, which each date getter calls anew on every call.
 */
package com.valviren.m_pathshala;

public class StudentAchievement {

    private String Remarks_Date, RemarksMiti, CommentedBy, Remarks;
    String[] LongEventDate;

    public StudentAchievement(String remarks_Date, String remarksMiti, String commentedBy, String remarks) {
        // Keeps the first ten characters, expected to be year-month-day joined by hyphens. A
        // shorter or null argument throws.
        Remarks_Date = remarks_Date.substring(0,10);
        RemarksMiti = remarksMiti;
        CommentedBy = commentedBy;
        Remarks = remarks;
    }

    /**
     * Element 0 is the short weekday name in the default locale.
     */
    public String getRemarks_Days(){
        LongEventDate = Utilities.stringToDateinformat(Remarks_Date,"yyyy-mm-dd");
        return LongEventDate[0].toString();
    }

    /**
     * Element 1 is the date formatted as "MMM d, yyyy".
     */
    public String getRemarks_Date(){
        LongEventDate = Utilities.stringToDateinformat(Remarks_Date,"yyyy-mm-dd");
        return LongEventDate[1].toString();
    }

    /**
     * Stores the value without the ten-character cut the constructor applies, so later date
     * getters parse the full string.
     */
    public void setRemarks_Date(String remarks_Date) {
        Remarks_Date = remarks_Date;
    }

    public String getRemarksMiti() {
        return RemarksMiti;
    }

    public void setRemarksMiti(String remarksMiti) {
        RemarksMiti = remarksMiti;
    }

    public String getCommentedBy() {
        return CommentedBy;
    }

    public void setCommentedBy(String commentedBy) {
        CommentedBy = commentedBy;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }
}
