/*
 * Provides a JUnit rule and static helpers for the Robolectric tests. As a rule, it starts a
 * Python server script on a free local port before each test, waits for its "ready" line, sets url
 * and App.sServer, and kills the process afterwards. The helpers drive the UI: waitFor polls while
 * running the main looper, find and shows search views by exact text, typeIn and signIn go through
 * the launcher, and start builds the activity an intent names. lastDownload and downloaded read
 * the shadow DownloadManager, and swipe fires a pull-to-refresh.
 */
package com.zalmelix.ions_for_parents;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: as a rule, starts the stand-in school server (stubs/server) for each test and points
 * App at it; it also waits for the app's background work.
 */
public class School extends ExternalResource {
    /**
     * Kept so after() can stop the server.
     */
    public Process process;
    /**
     * Ends with a slash; tests append paths such as "files/picture.png".
     */
    public String url;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the OS choose a free port; the socket is closed again so the script can bind
        // it.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Merging stderr into stdout means a script that fails at start-up prints its error as the
        // first line, which the assertion message then shows.
        process = new ProcessBuilder("python3", "stubs/server/school_server.py", String.valueOf(port))
                .redirectErrorStream(true).start();
        // Blocks until the server prints a line; if it exits silently, readLine returns null and
        // the assertion fails.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertTrue("server: " + line, "ready".equals(line));
        url = "http://127.0.0.1:" + port + "/";
        // App.sServer is static, so it has to be set before any screen that reads it is built;
        // each test overwrites it with its own port.
        App.sServer = url;
    }

    @Override
    protected void after() {
        process.destroy();
    }

    /**
     * Polls for up to 20000 ms. Each round advances the main looper by 10 ms to run posted work
     * and timers, then sleeps 10 ms of real time so background threads can progress. A condition
     * that is already true returns at once.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The screen's page of that class. */
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Only fragments added directly to the activity's manager are searched, not child
        // fragments.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The first TextView under the view that shows the text, or null. */
    public static View find(View view, String text) {
        // Depth-first and parent before children. Buttons and EditTexts are TextViews too, and
        // visibility is not checked.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static boolean shows(Activity activity, String text) {
        // Searches the whole window, so a hidden view with the text still counts.
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The id and destination of the app's latest download. */
    public static String[] lastDownload(Context context) {
        // An unfiltered query returns every request on the manager; the loop keeps the last row,
        // taken as the latest. The id is turned into a string so both values fit one array.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        String[] last = null;
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                // COLUMN_LOCAL_URI holds the destination URI set on the request.
                last = new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))),
                        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))};
            }
        }
        assertTrue("no download", last != null);
        return last;
    }

    /** Writes the app's latest download where DownloadManager would have put it. */
    public static void downloaded(Context context) throws Exception {
        // Creates the parent directories and an empty file at the download's destination, so the
        // app finds the file present; an existing file is left as it is.
        File file = new File(Uri.parse(lastDownload(context)[1]).getPath());
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    /** Pulls the list down, as the user does. */
    public static void swipe(SwipeRefreshLayout layout) {
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // private mListener is read by reflection and called directly; this depends on that field
        // name.
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** Starts the launcher, fills in its form and taps Sign In. */
    public static Login typeIn(String username, String password) {
        // setup() runs the whole lifecycle; the click only starts sign-in, so callers must wait
        // for its result.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.etUsername)).setText(username);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        return login;
    }

    /** Signs in from the launcher and returns the Home screen that it opens. */
    public static Home signIn(String username, String password) throws InterruptedException {
        Login login = typeIn(username, password);
        // Login finishing marks a finished sign-in; if it never finishes, waitFor fails with
        // "timed out".
        waitFor(() -> login.isFinishing());
        // The recorded intent must lead to Home, or the cast below throws.
        Intent next = shadowOf(login).getNextStartedActivity();
        return (Home) start(next).get();
    }

    public static ActivityController<? extends Activity> start(Intent intent) throws InterruptedException {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an AssertionError instead of a checked exception.
            throw new AssertionError(e);
        }
    }
}
