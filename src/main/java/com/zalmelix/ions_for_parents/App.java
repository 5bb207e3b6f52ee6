package com.zalmelix.ions_for_parents;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zalmelix.ions_for_parents.classes.Child;

import java.util.ArrayList;

/**
 * Holds the signed-in account for every screen, and the address of the school's server.
 */
public class App extends Application {
    /**
     * Empty until Login sets them from the server's reply.
     */
    public static String sAccountId = "";
    public static String sUsername = "";
    public static String sType = "";
    public static String sBlog = "";
    public static String sEvents = "";
    public static ArrayList<Child> alChildren = new ArrayList<>();

    /**
     * The school's server; the system property "school.server" points runs and tests elsewhere.
     */
    public static String sServer = System.getProperty("school.server", "https://portal.example/api/parents/");

    @Override
    public void onCreate() {
        super.onCreate();
        // Since Android 7 a manifest entry no longer receives connectivity changes.
        registerReceiver(new InternetReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
