/*
 * Creates the parent directories and sets the store name with 0 before the base Application
 * startup runs.
 */
package kk.imagelocker;

import android.app.Application;

import kk.androidutils.StoreUtils;
import kk.utils.GetImageFiles;

public class UILApplication extends Application {

    @Override
    public void onCreate() {
        GetImageFiles.createParentDirectorys();
        StoreUtils.initStoreName(0);
        super.onCreate();
    }

}
