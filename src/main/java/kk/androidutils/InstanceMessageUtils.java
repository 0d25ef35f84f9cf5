/*
 * Shows a message as a long-duration Toast from any given Context in one call.
 */
package kk.androidutils;

import android.content.Context;
import android.widget.Toast;

public class InstanceMessageUtils {
    public static void showToast(Context activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
