/*
 * Checks that the receiver App registers logs "Internet Connected" or "Internet Disconnected"
 * under the tag "eSchool" for each connectivity broadcast, depending on whether a network is
 * active.
 */
package com.zalmelix.ions_for_parents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InternetReceiverTest {
    public static String lastLog() {
        // Idles the main looper so the broadcast is delivered before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("eSchool");
        // Returns the newest message, or "" when nothing has been logged.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void theAppLogsEachConnectivityChange() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Internet Connected", lastLog());

        // Removing the active network makes the next broadcast log the disconnected message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("Internet Disconnected", lastLog());
    }
}
