/*
 * Shows a child's header in a collapsing toolbar, with two tabbed pages for the father's and
 * mother's profiles. The Child comes from this fragment's arguments under "Child". It drives the
 * header text, picture and status colour, and the inner pager adapter hands it on to each tab page
 * under the same key. Tabs are built by registering pages on the adapter, attaching the adapter to
 * the ViewPager and linking the TabLayout; only after that is each tab given a custom
 * icon-and-title view.
 */
package com.zalmelix.ions_for_parents;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.zalmelix.ions_for_parents.classes.Child;

import java.util.ArrayList;
import java.util.List;

public class StudentParents extends Fragment {
    /**
     * Set in onCreateView and read later by the offset listener and by the adapter's getItem.
     */
    public Child objChild;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.student_parents, container, false);

        //Get Student object passed in as argument
        objChild = (Child) getArguments().getSerializable("Child");

        //Collapsible Toolbar
        final CollapsingToolbarLayout collapsingLayout = view.findViewById(R.id.ctLayout);
        // A single space keeps the expanded toolbar title visually blank while the header shows
        // the name itself; the listener below swaps the name in once the bar starts collapsing.
        collapsingLayout.setTitle(" ");

        ((AppBarLayout) view.findViewById(R.id.abLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Remembers whether the name is showing, so the blank title is set again only on the
            // way back to fully expanded.
            boolean titleShown = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //Set up scrollRange
                if (scrollRange == -1) { scrollRange = appBarLayout.getTotalScrollRange(); }

                //Student Name
                if (verticalOffset <= -1) {
                    // Any offset of -1 or less, that is any amount of collapse, shows the name; at
                    // offset 0 (fully expanded) the title goes back to blank.
                    collapsingLayout.setTitle(objChild.sName);

                    titleShown = true;
                } else if (titleShown) {
                    collapsingLayout.setTitle(" ");

                    titleShown = false;
                }
            }
        });

        ((TextView) collapsingLayout.findViewById(R.id.tvStudentName)).setText(objChild.sName);
        ((TextView) collapsingLayout.findViewById(R.id.tvStudentRegNo)).setText("# " + objChild.sRegistrationNo);
        ((TextView) collapsingLayout.findViewById(R.id.tvClassSection)).setText(objChild.sClass + " (" + objChild.sSection + ")");

        //Picture
        GlideApp.with(getActivity()).load(objChild.sPicture).signature(new ObjectKey(objChild.sPicture)).thumbnail(0.5f).placeholder(objChild.sGender.equalsIgnoreCase("Male") ? R.mipmap.male_student : R.mipmap.female_student).dontAnimate().into(((CircularImageView)collapsingLayout.findViewById(R.id.civPicture)));

        //Status based Styling
        if (objChild.sStatus.equalsIgnoreCase("Withdrawan")) {
            // Status is matched case-insensitively. "Withdrawan" gives dark #1e2830, "Graduated"
            // green, "Active (Defaulter)" red and any other value orange, each applied to the
            // separator, the picture border and the collapsed toolbar scrim.
            collapsingLayout.findViewById(R.id.llSeparator).setBackgroundColor(Color.parseColor("#1e2830")); //Black
            ((CircularImageView) collapsingLayout.findViewById(R.id.civPicture)).setBorderColor(Color.parseColor("#1e2830"));
            collapsingLayout.setContentScrimColor(Color.parseColor("#1e2830"));
        } else if (objChild.sStatus.equalsIgnoreCase("Graduated")) {
            collapsingLayout.findViewById(R.id.llSeparator).setBackgroundColor(Color.parseColor("#00bb00")); //Green
            ((CircularImageView) collapsingLayout.findViewById(R.id.civPicture)).setBorderColor(Color.parseColor("#00bb00"));
            collapsingLayout.setContentScrimColor(Color.parseColor("#00bb00"));
        } else if (objChild.sStatus.equalsIgnoreCase("Active (Defaulter)")) {
            collapsingLayout.findViewById(R.id.llSeparator).setBackgroundColor(Color.parseColor("#bb0000")); //Red
            ((CircularImageView) collapsingLayout.findViewById(R.id.civPicture)).setBorderColor(Color.parseColor("#bb0000"));
            collapsingLayout.setContentScrimColor(Color.parseColor("#bb0000"));
        } else {
            collapsingLayout.findViewById(R.id.llSeparator).setBackgroundColor(Color.parseColor("#e96800")); //Orange
            ((CircularImageView) collapsingLayout.findViewById(R.id.civPicture)).setBorderColor(Color.parseColor("#e96800"));
            collapsingLayout.setContentScrimColor(Color.parseColor("#e96800"));
        }

        //TabLayout
        viewPager  = view.findViewById(R.id.viewPager);
        // Pages are added in tab order, so Father is position 0 and Mother is position 1.
        StudentParentsPagerAdapter studentParentsPagerAdapter = new StudentParentsPagerAdapter(getChildFragmentManager());
        studentParentsPagerAdapter.addPage(new StudentParentsFather(), "Father Profile", R.drawable.tab_parents_father);
        studentParentsPagerAdapter.addPage(new StudentParentsMother(), "Mother Profile", R.drawable.tab_parents_mother);
        viewPager.setAdapter(studentParentsPagerAdapter);
        // The off-screen limit equals the page count, so both profile pages stay created while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(studentParentsPagerAdapter.getCount());

        tabLayout = view.findViewById(R.id.tabLayout);
        // setupWithViewPager creates the tabs from the adapter's page titles, so the custom views
        // must be set after this call or the new tabs would replace them.
        tabLayout.setupWithViewPager(viewPager);

        // Each tab gets the icon-and-title view that createTabView builds for the same position.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {tabLayout.getTabAt(i).setCustomView(studentParentsPagerAdapter.createTabView(i));}

        //Set current item to TabLayout
        viewPager.setCurrentItem(0);

        return view;
    }

    /**
     * Three parallel lists indexed by page position. addPage appends to all three together, so one
     * index refers to one page's fragment, title and icon.
     */
    public class StudentParentsPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();
        public final List<Integer> icons = new ArrayList<>();

        public StudentParentsPagerAdapter(FragmentManager manager) {super(manager);}

        @Override
        public Fragment getItem(int position) {
            // Gives the stored fragment a fresh argument bundle holding this fragment's Child
            // before returning it; this is how the Father and Mother pages get their data.
            Fragment tab = fragments.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Child", objChild);
            tab.setArguments(bundle);
            return tab;
        }

        @Override
        public int getCount() {return fragments.size();}

        @Override
        public CharSequence getPageTitle(int position) {return titles.get(position);}

        public void addPage(Fragment fragment, String title, int iconResId) {
            fragments.add(fragment);
            titles.add(title);
            icons.add(iconResId);
        }

        public View createTabView(int position) {
            // Inflated without a parent, because TabLayout attaches it once it is set as a tab's
            // custom view.
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tab, null);

            TextView textView = tabView.findViewById(R.id.tvTitle);
            ImageView ivIcon = tabView.findViewById(R.id.ivIcon);

            textView.setText(titles.get(position));
            ivIcon.setImageResource(icons.get(position));

            return tabView;
        }
    }
}
