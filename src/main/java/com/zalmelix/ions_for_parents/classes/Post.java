/*
 * Holds one post with its comment count and two JSONArrays, one of comments and one of pictures,
 * and sorts posts newest first by id. The arrays are transient, so writeObject stores them as JSON
 * text after the default fields and readObject parses them back in the same order. This lets a
 * Post pass through Java serialization even though JSONArray itself is not Serializable.
 */
package com.zalmelix.ions_for_parents.classes;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Post class definition
 * */

public class Post implements Serializable, Comparable<Post> {
    public int iPost = 0;
    public String sTitle = "";
    public String sCategory = "";
    public String sDateTime = "";
    public String sSummary = "";
    public String sDetails = "";
    public String sPicture1 = "";
    public String sPicture2 = "";
    public String sPicture3 = "";
    public String sVideoUrl = "";
    public int iComments = 0;
    /**
     * Transient: defaultWriteObject skips these two, and writeObject stores them separately as
     * strings.
     */
    public transient JSONArray jaComments = null;
    public transient JSONArray jaPictures = null;
    public String sPostUrl = "";


    public Post() {
    }

    public Post(int iPost
            , String sTitle
            , String sCategory
            , String sDateTime
            , String sSummary
            , String sDetails
            , String sPicture1
            , String sPicture2
            , String sPicture3
            , String sVideoUrl
            , int iComments
            , JSONArray jaComments
            , JSONArray jaPictures
            , String sPostUrl) {
        this.iPost = iPost;
        this.sTitle = sTitle;
        this.sCategory = sCategory;
        this.sDateTime = sDateTime;
        this.sSummary = sSummary;
        this.sDetails = sDetails;
        this.sPicture1 = sPicture1;
        this.sPicture2 = sPicture2;
        this.sPicture3 = sPicture3;
        this.sVideoUrl = sVideoUrl;
        this.iComments = iComments;
        this.jaComments = jaComments;
        this.jaPictures = jaPictures;
        this.sPostUrl = sPostUrl;
    }

    //Utility code to correctly serialize transient objects
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A null array is written as null so readObject can restore it as null. The order here,
        // comments and then pictures, must match the order of the reads.
        out.writeObject(jaComments == null ? null : jaComments.toString());
        out.writeObject(jaPictures == null ? null : jaPictures.toString());
    }

    /**
     * Reads the two strings in the order writeObject wrote them: comments first, then pictures. A
     * null string stands for a null array.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, JSONException {
        in.defaultReadObject();
        String sComments = (String) in.readObject();
        String sPictures = (String) in.readObject();
        // A stored string that fails to parse throws JSONException out of deserialization.
        jaComments = sComments == null ? null : new JSONArray(sComments);
        jaPictures = sPictures == null ? null : new JSONArray(sPictures);
    }


    public String getTitle() {
        return sTitle;
    }

    public void setComments(JSONArray jaComments) {
        this.jaComments = jaComments;
    }

    /**
     * Sets the count and the array together; setComments changes only the array and leaves
     * iComments as it was, so the two can differ.
     */
    public void updateComments(int iComments, JSONArray jaComments) {
        this.iComments = iComments;
        this.jaComments = jaComments;
    }

    @Override
    public int compareTo(Post o) {
        if (iPost > o.iPost) return -1;
        else if (iPost == o.iPost) return 0;
        return 1;
    }
}
