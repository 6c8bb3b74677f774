/*
 * Application subclass that, when created, stores itself in a static field for getContext, records
 * the package name and initialises MediaScanner with itself as context.
 */
package com.garsaza.android;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.garsaza.android.utils.MediaScanner;

public class SerendipityApplication extends Application
{
    private volatile static SerendipityApplication appContext = null; 

    public static String appPackageName = "";
    public static String EXT_PACKAGE_DIR = "/Android/data/com.moha.android.serendipity/";
    /**
     * Built once when the class loads, from the external storage root plus EXT_PACKAGE_DIR; later
     * changes to EXT_PACKAGE_DIR do not alter it.
     */
    public static final String DIR_IMAGES = Environment.getExternalStorageDirectory().getAbsolutePath() + EXT_PACKAGE_DIR + ".nomedia/";
    public static boolean isAppBackground = true;

    @Override
    public void onCreate()
    {
        super.onCreate();
        init();
    }

    private void init()
    {
        appContext = this;
        appPackageName = appContext.getPackageName();
        MediaScanner.initMediaScanner(appContext);
    }
    
    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext()
    {
        return appContext;
    }
    
}
