/*
 * Fills the mother profile page from the Child that StudentParents' pager adapter puts in this
 * fragment's arguments under "Child". The child's mother info string is parsed as a JSON object,
 * and its fields are copied into the same set of views the father page uses.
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

public class StudentParentsMother extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.student_parents_mother, container, false);

        //Get Student object passed in from StudentParents.java
        Child objChild = (Child)getArguments().getSerializable("Child");

        // A missing key makes getString throw into the catch below, leaving later fields with
        // their layout text, and an unparsable info string fills nothing. The address joins
        // street, a newline, then town and postal code, so "S", "T", "P" become "S\nT P".
        try {
            JSONObject joMother = new JSONObject(objChild.sMotherInfo);

            //Details
            ((TextView) view.findViewById(R.id.tvName)).setText(joMother.getString("Name"));
            ((TextView) view.findViewById(R.id.tvCnic)).setText(joMother.getString("CnicNo"));
            ((TextView) view.findViewById(R.id.tvPhone)).setText(joMother.getString("Phone"));
            ((TextView) view.findViewById(R.id.tvMobile)).setText(joMother.getString("Mobile"));
            ((TextView) view.findViewById(R.id.tvEmail)).setText(joMother.getString("Email"));

            //Address
            ((TextView) view.findViewById(R.id.tvAddress)).setText(joMother.getString("StreetAddress") + "\n" + joMother.getString("TownCity") + " " + joMother.getString("PostalCode"));

            //Occupation
            ((TextView) view.findViewById(R.id.tvQualification)).setText(joMother.getString("Qualification"));
            ((TextView) view.findViewById(R.id.tvOccupation)).setText(joMother.getString("Occupation"));
            ((TextView) view.findViewById(R.id.tvCompany)).setText(joMother.getString("Company"));
            ((TextView) view.findViewById(R.id.tvDepartment)).setText(joMother.getString("Department"));
            ((TextView) view.findViewById(R.id.tvDesignation)).setText(joMother.getString("Designation"));
        } catch (Exception ex) {}

        return view;
    }
}
