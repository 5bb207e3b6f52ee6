/*
 * Holds one homework entry with empty-string defaults and sorts entries by id, highest first.
 */
package com.zalmelix.ions_for_parents.classes;

import java.io.Serializable;

/**
 * Homework - abstraction for homework object
 * */

public class Homework implements Serializable,Comparable<Homework> {
    public int iHomework = 0;
    public String sSubject = "";
    public String sDate = "";
    public String sTopic = "";
    public String sDetails = "";
    public String sAttachments = "";


    public Homework() {
    }

    public Homework(int iHomework
            , String sSubject
            , String sDate
            , String sTopic
            , String sDetails
            , String sAttachments) {
        this.iHomework = iHomework;
        this.sSubject = sSubject;
        this.sDate = sDate;
        this.sTopic = sTopic;
        this.sDetails = sDetails;
        this.sAttachments = sAttachments;
    }

    public String getSubject() {
        return sSubject;
    }

    @Override
    public int compareTo(Homework homework) {

        if (this.iHomework > homework.iHomework ) {
            return -1;
        }
        else if ( this.iHomework == homework.iHomework ) {
            return 0;
        }
        else {
            return 1;
        }
    }
}
