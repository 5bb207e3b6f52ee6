/*
 * Holds one school's id, name, organization, logo and server values, and getTitle returns the
 * name.
 */
package com.zalmelix.ions_for_parents.classes;

/**
 * School class defiition that represents any school
 * */

public class School {
    /**
     * No defaults are set, so each field holds exactly what the constructor received, including
     * null.
     */
    public int iSchool;
    public String sName;
    public String sOrganization;
    public String sLogo;
    public String sServer;

    public School(int iSchool, String sName, String sOrganization, String sLogo, String sServer) {
        this.iSchool = iSchool;
        this.sName = sName;
        this.sOrganization = sOrganization;
        this.sLogo = sLogo;
        this.sServer = sServer;
    }

    public String getTitle() {
        return sName;
    }
}
