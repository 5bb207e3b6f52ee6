/*
 * Fills the father profile page from the Child that StudentParents' pager adapter puts in this
 * fragment's arguments under "Child". The child's father info string is parsed as a JSON object,
 * and its fields are copied into the layout's text views.
 */
package com.zalmelix.ions_for_parents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalmelix.ions_for_parents.classes.Child;

import org.json.JSONObject;

public class StudentParentsFather extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_parents_father, container, false);

        //Get Student object passed in from StudentParents.java
        Child objChild = (Child)getArguments().getSerializable("Child");

        // getString throws on a missing key and the catch below takes it, so fields before the
        // first missing key are filled and the rest keep their layout text; an info string that
        // does not parse fills nothing. The address view joins three keys as street, newline, then
        // town and postal code, so "S", "T", "P" become "S\nT P".
        try {
            JSONObject joFather = new JSONObject(objChild.sFatherInfo);

            //Details
            ((TextView) view.findViewById(R.id.tvName)).setText(joFather.getString("Name"));
            ((TextView) view.findViewById(R.id.tvCnic)).setText(joFather.getString("CnicNo"));
            ((TextView) view.findViewById(R.id.tvPhone)).setText(joFather.getString("Phone"));
            ((TextView) view.findViewById(R.id.tvMobile)).setText(joFather.getString("Mobile"));
            ((TextView) view.findViewById(R.id.tvEmail)).setText(joFather.getString("Email"));

            //Address
            ((TextView) view.findViewById(R.id.tvAddress)).setText(joFather.getString("StreetAddress") + "\n" + joFather.getString("TownCity") + " " + joFather.getString("PostalCode"));

            //Occupation
            ((TextView) view.findViewById(R.id.tvQualification)).setText(joFather.getString("Qualification"));
            ((TextView) view.findViewById(R.id.tvOccupation)).setText(joFather.getString("Occupation"));
            ((TextView) view.findViewById(R.id.tvCompany)).setText(joFather.getString("Company"));
            ((TextView) view.findViewById(R.id.tvDepartment)).setText(joFather.getString("Department"));
            ((TextView) view.findViewById(R.id.tvDesignation)).setText(joFather.getString("Designation"));
        } catch (Exception ex) {}

        return view;
    }
}
