package com.zalmelix.ions_for_parents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.zalmelix.ions_for_parents.classes.Child;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public School school = new School();

    @Test
    public void noticesComeFromTheServerAndAreCached() throws Exception {
        Home home = School.signIn("parent", "secret");
        HomeNotices page = School.page(home, HomeNotices.class);

        // Waits until both notices have arrived before checking their order.
        School.waitFor(() -> page.alNotices.size() == 2);
        // The list is the reverse of Notice's natural (newest first) ordering.
        assertEquals(1, page.alNotices.get(0).iNotice);
        assertEquals(2, page.alNotices.get(1).iNotice);
        School.waitFor(() -> School.shows(home, "Sports Day"));
        // The downloaded notices are also written to the private file notices.json.
        assertTrue(Common.readFile(home, "notices.json").contains("Winter Break"));
    }

    @Test
    public void aFreshEmptyCacheShowsTheNoNoticesRow() throws Exception {
        App.sBlog = App.sEvents = "N";
        // An empty cached list combined with a failing server must show the "No Notices" row. A
        // placeholder with iNotice 0 sits at index 0.
        Common.writeFile(RuntimeEnvironment.getApplication(), "notices.json", "[]");
        App.sServer = "http://127.0.0.1:1/";
        Home home = (Home) School.start(new Intent(RuntimeEnvironment.getApplication(), Home.class)).get();

        School.waitFor(() -> School.shows(home, "No Notices"));
        HomeNotices page = School.page(home, HomeNotices.class);
        assertEquals(0, page.alNotices.get(0).iNotice);

        // Points back to the rule's server with the account id that sign-in returns, so the swipe
        // can load real notices.
        App.sServer = school.url;
        App.sAccountId = "7001";
        School.swipe(page.srLayout);
        School.waitFor(() -> School.shows(home, "Sports Day"));
        // A second refresh must end its spinner and keep the loaded notices on screen.
        School.swipe(page.srLayout);
        School.waitFor(() -> !page.srLayout.isRefreshing());
        assertTrue(School.shows(home, "Sports Day"));
    }

    @Test
    public void aFailedReplyShowsTheErrorSnackbar() throws Exception {
        App.sBlog = App.sEvents = "N";
        App.sServer = "http://127.0.0.1:1/";
        Home home = (Home) School.start(new Intent(RuntimeEnvironment.getApplication(), Home.class)).get();

        // Unlike an empty cache, a failed request with no cache leaves the list empty and shows
        // the error Snackbar.
        School.waitFor(() -> School.shows(home, "An ERROR occurred, please re-try"));
        HomeNotices page = School.page(home, HomeNotices.class);
        assertEquals(0, page.alNotices.size());

        School.swipe(page.srLayout);
        School.waitFor(() -> !page.srLayout.isRefreshing());
        // After a refresh that fails, the page's swipe-refresh flag is reset.
        assertFalse(page.bSwipeRefresh);
    }

    @Test
    public void aNoticesFileIsDownloadedOnceAndThenOpened() throws Exception {
        Home home = School.signIn("parent", "secret");
        School.waitFor(() -> School.shows(home, "Timetable"));
        // The first click on a notice's file starts its download. The test then waits for School
        // to report it done.
        School.find(home.getWindow().getDecorView(), "Timetable").performClick();
        School.downloaded(home);

        // Once the file exists, a click opens it with an ACTION_VIEW intent instead of downloading
        // again.
        School.find(home.getWindow().getDecorView(), "Timetable").performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("/Download/eSchool/notices/timetable.pdf"));
    }

    @Test
    public void theMenuListsTheChildrenAndOpensTheOnePicked() throws Exception {
        Home home = School.signIn("parent", "secret");
        // Waits until the toolbar menu holds one item per child.
        School.waitFor(() -> ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().size() == 2);
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Ayesha Khan", menu.getItem(0).getTitle().toString());
        assertEquals("Bilal Khan", menu.getItem(1).getTitle().toString());

        // The second item has id 1, so Home picks App.alChildren.get(1), whose iStudent is 502.
        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Student.class.getName(), next.getComponent().getClassName());
        assertEquals(502, ((Child) next.getSerializableExtra("Child")).iStudent);
    }

    /**
     * Fills the three password fields and presses Save.
     */
    public static void change(Home home, String current, String fresh, String confirm) {
        ((TextView) home.findViewById(R.id.etCurrentPassword)).setText(current);
        ((TextView) home.findViewById(R.id.etNewPassword)).setText(fresh);
        ((TextView) home.findViewById(R.id.etConfirmPassword)).setText(confirm);
        home.findViewById(R.id.btnSave).performClick();
    }

    /**
     * Returns "" when the layout has no error, so the checks can compare plain strings.
     */
    public static String error(Home home, int field) {
        CharSequence error = ((TextInputLayout) home.findViewById(field)).getError();
        return error == null ? "" : error.toString();
    }

    @Test
    public void passwordFieldsAreCheckedInOrder() throws Exception {
        Home home = School.signIn("parent", "secret");

        change(home, "", "new", "new");
        assertEquals("Please provide a valid Current Password", error(home, R.id.tilCurrentPasword));

        // "SECRET" against "secret" still counts as the same password, so that check ignores case.
        // The new-password field is then emptied.
        change(home, "secret", "SECRET", "SECRET");
        assertEquals("", error(home, R.id.tilCurrentPasword));
        assertEquals("The Current and New Passwords cannot be same", error(home, R.id.tilNewPassword));
        assertEquals("", ((TextView) home.findViewById(R.id.etNewPassword)).getText().toString());

        // Once the new password passes, a mismatched confirmation gets its error and takes focus.
        change(home, "secret", "fresh", "other");
        assertEquals("", error(home, R.id.tilNewPassword));
        assertEquals("Invalid Password, please re-type your password to confirm", error(home, R.id.tilConfirmPassword));
        assertTrue(home.findViewById(R.id.etConfirmPassword).hasFocus());

        // "FRESH" does not confirm "fresh", so the confirmation check is case-sensitive.
        change(home, "secret", "fresh", "FRESH");
        assertEquals("Invalid Password, please re-type your password to confirm", error(home, R.id.tilConfirmPassword));
    }

    @Test
    public void changingThePasswordOfflineAsksForTheInternet() throws Exception {
        Home home = School.signIn("parent", "secret");
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Common.isOffline returns true.
        shadowOf(manager).setActiveNetworkInfo(null);

        change(home, "secret", "fresh", "fresh");

        School.waitFor(() -> School.shows(home, "Please connect to Internet first"));
    }

    @Test
    public void theServerRefusesAWrongCurrentPasswordAndKeepsANewOne() throws Exception {
        Home home = School.signIn("parent", "secret");

        // The server's refusal is shown, and Save is enabled again for another try.
        change(home, "guess", "fresh", "fresh");
        School.waitFor(() -> School.shows(home, "The Current Password is not correct"));
        assertTrue(home.findViewById(R.id.btnSave).isEnabled());

        // On success a toast confirms the change and the current-password field is cleared.
        change(home, "secret", "fresh", "fresh");
        School.waitFor(() -> "Your Account Password has been Updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) home.findViewById(R.id.etCurrentPassword)).getText().toString());

        // Signing in with the new password proves the server kept it.
        School.signIn("parent", "fresh");
        assertEquals("7001", App.sAccountId);
    }

    @Test
    public void aPasswordChangeEndsWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        Home home = School.signIn("parent", "secret");
        List<Runnable> held = new ArrayList<>();
        // Background work is held rather than run, so the screen can be recreated while the
        // request is pending. The held work then runs on the real executor, and the success toast
        // must still appear.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        change(home, "secret", "fresh", "fresh");
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Iterates over a copy, because running the held work may queue more onto the list.
        new ArrayList<>(held).forEach(Runnable::run);

        School.waitFor(() -> "Your Account Password has been Updated successfully".equals(ShadowToast.getTextOfLatestToast()));
    }
}
