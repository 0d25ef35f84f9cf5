package kk.imagelocker;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

/**
 * Base of the screens that show an action bar with an up arrow; the screens answer it in their
 * android.R.id.home cases.
 */
public class BaseActivity extends Activity {

    /**
     * Hides the app icon in the action bar and shows the up arrow in its place.
     */
    protected void setActionBarIconGone() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
