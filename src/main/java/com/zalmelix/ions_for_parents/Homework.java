/*
 * Serializable record of one homework entry: an integer id, subject, date, details text, three
 * picture strings and three file strings. The no-argument constructor sets id 0 and every string
 * to empty. Sorting orders entries by id, largest first.
 */
package com.zalmelix.ions_for_parents;

import java.io.Serializable;

public class Homework implements Serializable, Comparable {
	public int iHomework;
	public String sSubject, sDate, sDetails;
	public String sPicture1, sPicture2, sPicture3;
	public String sFile1, sFile2, sFile3;
	
	public Homework() {
		iHomework = 0;
		sSubject = "";
		sDate = "";
		sDetails = "";
		sPicture1 = sPicture2 = sPicture3 = "";
		sFile1 = sFile2 = sFile3 = "";
	}
	
	@Override
	public int compareTo(Object o) {
		// The unchecked cast throws ClassCastException for a non-Homework argument. A higher id
		// sorts first: comparing id 7 with id 3 returns -1.
		int iId = ((Homework) o).iHomework;

		if (iHomework > iId) {
			return -1;
		} else if (iHomework < iId) {
			return 1;
		} else {
			return 0;
		}
	}

    public String getSubject() {
        return sSubject;
    }

    public Homework(int iHomework, String sSubject, String sDate, String sDetails, String sPicture1, String sPicture2,
					String sPicture3, String sFile1, String sFile2, String sFile3) {
        this.iHomework = iHomework;
        this.sSubject = sSubject;
        this.sDate = sDate;
        this.sDetails = sDetails;
        this.sPicture1 = sPicture1;
        this.sPicture2 = sPicture2;
        this.sPicture3 = sPicture3;
        this.sFile1 = sFile1;
        this.sFile2 = sFile2;
        this.sFile3 = sFile3;

    }
}
