/*
 * Builds the signed-in screen from a notices page and a settings page, shown through PagerAdapter
 * in a ViewPager with a TabLayout and titled with App.sUsername. The options menu lists
 * App.alChildren by position. Picking a child starts Student with that Child as the "Child" extra.
 * Student reuses the static setupPages and showPages with the same layout ids. setupPages must run
 * first because it installs the toolbar that getSupportActionBar returns. Pages must be added
 * before showPages, because tab views are made only for the tabs that exist at that moment.
 */
package com.zalmelix.ions_for_parents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account's screen: the school's notices and the settings, and a menu of the
 * account's children.
 */
public class Home extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        // Must come before getSupportActionBar further down; otherwise no toolbar is installed as
        // the action bar.
        PagerAdapter pagerAdapter = setupPages(this, getSupportFragmentManager());
        pagerAdapter.addPage(new HomeNotices(), "Notices", null);
        pagerAdapter.addPage(new HomeSettings(), "Settings", null);
        showPages(this, pagerAdapter);
        getSupportActionBar().setTitle(App.sUsername);
    }

    /**
     * Sets the activity's toolbar as its action bar and makes the adapter for its pages.
     */
    public static PagerAdapter setupPages(AppCompatActivity activity, FragmentManager manager) {
        activity.setSupportActionBar(activity.findViewById(R.id.toolbar));
        return new PagerAdapter(activity, manager);
    }

    public static void showPages(AppCompatActivity activity, PagerAdapter pagerAdapter) {
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager makes one tab per page. This loop replaces each tab's default look
        // with a view showing the page title.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id and order are its index in App.alChildren, so item 1 is the second child.
        // onOptionsItemSelected relies on this to map an item back to a child.
        for (int i = 0; i < App.alChildren.size(); i++) {
            menu.add(Menu.NONE, i, i, App.alChildren.get(i).getName());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The range check lets ids that were not added here, such as system items, fall through to
        // the default handling.
        if (item.getItemId() >= 0 && item.getItemId() < App.alChildren.size()) {
            Intent intent = new Intent(this, Student.class);
            // The Child travels as a Serializable extra, which Student reads back with
            // getSerializableExtra.
            intent.putExtra("Child", App.alChildren.get(item.getItemId()));
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages of a Home or Student screen. A pager calls setUserVisibleHint on its pages, which
     * HomeNotices loads through. Each page gets the arguments it was added with.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {
        public final Context context;
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public PagerAdapter(Context context, FragmentManager manager) {
            super(manager);
            this.context = context;
        }

        public void addPage(Fragment fragment, String title, Bundle arguments) {
            // Arguments may be null, as for Home's pages; Student passes a Bundle holding the
            // Child.
            fragment.setArguments(arguments);
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public View createTabView(int position) {
            // Inflated without a parent, because TabLayout attaches the view itself through
            // setCustomView.
            View tabView = LayoutInflater.from(context).inflate(R.layout.tab, null);
            ((TextView) tabView.findViewById(R.id.tvTitle)).setText(titles.get(position));
            tabView.findViewById(R.id.ivIcon).setVisibility(View.GONE);
            return tabView;
        }
    }
}
