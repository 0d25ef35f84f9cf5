package kk.androidutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Links to the app store that the app is published in: its page for rating, and its maker's
 * other apps.
 */
public class StoreUtils {

    // Indexed by the store number given to initStoreName: 0 Google Play, 1 Amazon Appstore.
    private static final String[] APP_PAGES = { "market://details?id=",
            "amzn://apps/android?p=" };
    private static final String[] MORE_APPS_PAGES = { "market://search?q=pub:",
            "amzn://apps/android?showAll=1&p=" };
    private static int store;

    public static void initStoreName(int storeNumber) {
        store = storeNumber;
    }

    public static void rateToStore(Activity activity) {
        open(activity, APP_PAGES[store] + activity.getPackageName());
    }

    public static void openMoreApps(Activity activity) {
        String packageName = activity.getPackageName();
        // Play finds the maker by name, the first part of the package; Amazon by any of its apps.
        open(activity, MORE_APPS_PAGES[store]
                + (store == 0 ? packageName.substring(0, packageName.indexOf('.')) : packageName));
    }

    private static void open(Activity activity, String link) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
