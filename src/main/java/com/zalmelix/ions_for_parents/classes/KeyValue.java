/*
 * Pairs a string key with a display value and builds such pairs from a flat JSON object. list
 * keeps the JSON iteration order and sort orders the pairs by value. filter keeps pairs whose key
 * appears in a comma-separated list, and findByKey looks up one pair ignoring case. toString
 * returns the value, so anything that displays objects by toString shows the value.
 */
package com.zalmelix.ions_for_parents.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KeyValue - manages key-value fields in a clean manner
 * */

public class KeyValue implements Comparator<KeyValue>, Comparable<KeyValue>,Serializable {

    public String sKey = "", sValue = "";

    public KeyValue(String sKey, String sValue) {
        this.sKey = sKey;
        this.sValue = sValue;
    }

    /**
     * As a Comparator this ignores case, putting "apple" before "Banana". compareTo is
     * case-sensitive and puts "Banana" first, because uppercase letters sort before lowercase.
     */
    @Override
    public int compare(KeyValue keyValue1, KeyValue keyValue2) {
        return keyValue1.getValue().compareToIgnoreCase(keyValue2.getValue());
    }

    @Override
    public int compareTo(KeyValue o) {
        return sValue.compareTo(o.getValue());
    }

    /**
     * Returns the first pair whose key matches ignoring case, or null if none does. An exception,
     * such as from a null list or a null key inside it, also ends in null.
     */
    public static KeyValue findByKey(String sKey, ArrayList<KeyValue> keyValues) {
        try {
            for (int i = 0; i < keyValues.size(); i++) {
                if (keyValues.get(i).getKey().equalsIgnoreCase(sKey)) {
                    return keyValues.get(i);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }


    public String getKey() {
        return sKey;
    }

    public String getValue() {
        return sValue;
    }

    public static List<KeyValue> list(String sJSON) {
        List<KeyValue> keyValues = new ArrayList<>();
        try {
            // Each value is read with getString, which gives numbers and booleans as text. On a
            // JSONException, such as from text that is not a JSON object, whatever pairs were
            // gathered so far are returned.
            JSONObject joKeyValues = new JSONObject(sJSON);

            Iterator<String> keys = joKeyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String val = joKeyValues.getString(key);
                keyValues.add(new KeyValue(key, val));
            }


        } catch (JSONException je) {
            return keyValues;
        }

        return keyValues;
    }

    public static List<KeyValue> sort(String sJSON) {
        List<KeyValue> keyValues = new ArrayList<>();
        try {
            JSONObject joKeyValues = new JSONObject(sJSON);
            Iterator<String> keys = joKeyValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String val = joKeyValues.getString(key);
                keyValues.add(new KeyValue(key, val));
            }


        } catch (JSONException je) {
            // Sorted on both the failure and success paths, so callers always get the pairs in
            // value order.
            Collections.sort(keyValues);
            return keyValues;
        }

        Collections.sort(keyValues);
        return keyValues;
    }

    public static List<KeyValue> filter(List<KeyValue> classes, String sClassId) {

        // Splits on commas and any whitespace around them, so "3, 5,7" gives keys 3, 5 and 7.
        // Matching against them is exact and case-sensitive, unlike findByKey.
        List<String> keys = Arrays.asList(sClassId.split("\\s*,\\s*"));

        List<KeyValue> keyValues = new ArrayList<>();
        for (int i = 0 ; i < classes.size(); i ++) {
            if (keys.contains(classes.get(i).getKey())) {
                keyValues.add(classes.get(i));
            }
        }
        return keyValues;
    }

    @Override
    public String toString() {
        return sValue;
    }
}
