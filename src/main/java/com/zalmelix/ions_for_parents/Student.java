/*
 * Shows one child on Home's layout through Home's page helpers, with a Homework page and a Parents
 * page. Both pages receive the Child under "Child" in the same arguments Bundle. The toolbar shows
 * the child's name, and its up arrow goes back.
 */
package com.zalmelix.ions_for_parents;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.zalmelix.ions_for_parents.classes.Child;

/**
 * One child of the account, from the "Child" extra: the child's homework and parents.
 */
public class Student extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        // Home.onOptionsItemSelected sets this extra. It must be present, because getName is
        // called on it below.
        Child objChild = (Child) getIntent().getSerializableExtra("Child");
        Bundle arguments = new Bundle();
        arguments.putSerializable("Child", objChild);

        Home.PagerAdapter pagerAdapter = Home.setupPages(this, getSupportFragmentManager());
        pagerAdapter.addPage(new StudentHomework(), "Homework", arguments);
        pagerAdapter.addPage(new StudentParents(), "Parents", arguments);
        Home.showPages(this, pagerAdapter);
        getSupportActionBar().setTitle(objChild.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; it behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
