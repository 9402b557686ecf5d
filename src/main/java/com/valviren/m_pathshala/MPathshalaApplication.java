package com.valviren.m_pathshala;

import android.app.Application;

/**
 * The application: keeps whether one of its activities is in the foreground,
 * which decides how MyFirebaseMessagingService shows a push.
 */
public class MPathshalaApplication extends Application {

    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
