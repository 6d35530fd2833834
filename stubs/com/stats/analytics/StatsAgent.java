/*
 * Stand-in for the analytics SDK's StatsAgent: it holds only the members the game calls and
 * records nothing.
 */
package com.stats.analytics;

import android.content.Context;

public class StatsAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onError(Context context) {
    }
}
