package com.zalmelix.ions_for_parents.classes;

import java.io.Serializable;

/**
 * this class defines the structure and types of the different fields of a notice
 * e.g. notice id, attachments, etc.
 * */

public class Notice implements Serializable, Comparable<Notice> {
    /**
     * Strings default to "", so a no-arg instance has no null text.
     */
    public int iNotice = 0;
    public String sTitle = "";
    public String sNotice = "";
    public String sDate = "";
    public String sAttachments = "";


    public Notice() {
    }

    /**
     * Notice - creates a notice from its fields
     * @param iNotice -     id of the notice
     * @param sTitle-       title of th notice
     * @param sNotice-      message of the notice
     * @param sDate-        date on which notice was set
     * @param sAttachments- any attached file/picture
     * */

    public Notice(int iNotice, String sTitle, String sNotice, String sDate, String sAttachments) {
        this.iNotice = iNotice;
        this.sTitle = sTitle;
        this.sNotice = sNotice;
        this.sDate = sDate;
        this.sAttachments = sAttachments;
    }

    public String getTitle() {
        return sTitle;
    }

    /**
     * Orders by iNotice descending: ids 2, 9 sort to 9, 2. Equal ids compare as 0 regardless of
     * other fields.
     */
    @Override
    public int compareTo(Notice notice) {
        if (this.iNotice > notice.iNotice) return -1;
        else if (this.iNotice == notice.iNotice) return 0;
        return 1;
    }
}
