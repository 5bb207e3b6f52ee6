/*
 * Holds one student record as public fields whose strings default to empty rather than null. It
 * has a no-argument and a full constructor, and it is Serializable, so a whole record can be
 * written out or passed as one object.
 */
package com.zalmelix.ions_for_parents.classes;

import java.io.Serializable;

/**
 * Child - abstraction for child object
 * */

public class Child implements Serializable {
    /**
     * Zero when the record was made with the empty constructor.
     */
    public int iStudent = 0;
    public String sName = "";
    public String sRegistrationNo = "";
    public String sClass = "";
    public String sSection = "";
    public String sSchool = "";
    public String sGender = "";
    public String sStatus = "";
    public String sPicture = "";
    public String sPersonalInfo = "";
    public String sEmergencyInfo = "";
    public String sFatherInfo = "";
    public String sMotherInfo = "";


    public Child() {
    }

    /**
     * Copies each argument into the field of the same name; null arguments replace the
     * empty-string defaults.
     */
    public Child(int iStudent
            , String sName
            , String sRegistrationNo
            , String sClass
            , String sSection
            , String sSchool
            , String sGender
            , String sStatus
            , String sPicture
            , String sPersonalInfo
            , String sEmergencyInfo
            , String sFatherInfo
            , String sMotherInfo) {
        this.iStudent = iStudent;
        this.sName = sName;
        this.sRegistrationNo = sRegistrationNo;
        this.sClass = sClass;
        this.sSection = sSection;
        this.sSchool = sSchool;
        this.sGender = sGender;
        this.sStatus = sStatus;
        this.sPicture = sPicture;
        this.sPersonalInfo = sPersonalInfo;
        this.sEmergencyInfo = sEmergencyInfo;
        this.sFatherInfo = sFatherInfo;
        this.sMotherInfo = sMotherInfo;
    }

    public String getName() {
        return sName;
    }
}
