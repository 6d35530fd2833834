/*
 * Stand-in for the ad SDK's Prompter: it holds only the members the game calls and shows no ads
 * or recommendations. It never creates the data directory's Document entry.
 */
package com.appcheck;

import android.app.Activity;

public class Prompter {

    public static boolean isAdEnabled = false;

    public static void showAd(Activity activity, int position, int count, String text, int style, boolean show) {
    }

    public static void showRecommendBox(Activity activity, Object listener) {
    }

    public static void addFloatButton(Activity activity, int position, String text, int style) {
    }
}
