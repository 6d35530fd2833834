/*
 * Stand-in for the ad SDK's AdManager: it holds only the members the game calls and shows no ads.
 * It never creates the data directory's Document entry.
 */
package com.appcheck;

import android.app.Activity;

public class AdManager {

    public static boolean isAdEnabled = false;

    public static void addFloatButton(Activity activity, int position, String text, int style) {
    }
}
