/*
 * Logs whether the device has a usable network each time a broadcast arrives; it changes no state.
 */
package com.zalmelix.ions_for_parents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class InternetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Short-circuit order keeps the null checks ahead of the calls, so a missing service or no
        // active network counts as disconnected; otherwise the network must be both available and
        // connected.
        boolean connected = connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();

        if (connected) {
            Log.e("eSchool", "Internet Connected");
        } else {
            Log.e("eSchool", "Internet Disconnected");
        }
    }
}
