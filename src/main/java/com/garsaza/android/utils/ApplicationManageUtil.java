/*
 * Wraps queries about the running application through the context returned by
 * SerendipityApplication.getContext(): store page address, vibration, external storage state,
 * foreground checks and package version. Each public method is static and independent, fetching
 * the context and system services anew on every call. The foreground checks read the front running
 * task from ActivityManager and turn any failure into false, and the version readers fall back to
 * an empty name or a zero code when the package lookup fails.
 */
package com.garsaza.android.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Vibrator;

import com.garsaza.android.SerendipityApplication;

import java.util.List;

/**
 * Application 관리 클래스
 */
public class ApplicationManageUtil {
   
    /**
     * Every method obtains its context here, so each depends on
     * SerendipityApplication.getContext() returning a usable context.
     */
    private static Context getMyApplicationContext() {
       return SerendipityApplication.getContext();
    }

    /**
     * 로그 설정 메소드 (현재 동작 없음)
     */
    public static void initLogger() {
    }

    /**
     * Update 할 수 있는 market URL 가져오는 메소드
     * @return 업데이트 URL
     */
    public static String getUpdateUrl() {
        String aPackageName = getMyApplicationContext().getPackageName();

        // The store details page is addressed by package id, so the result follows the installed
        // package name rather than any fixed value.
        String aUpdateUrl = "http://market.android.com/details?id=" + aPackageName;
        return aUpdateUrl;
    }

    /**
     * 진동 컨트롤 하는 메소드
     * 필요 권한 : <uses-permission android:name="android.permission.VIBRATE"/>
     * @param delayMiliSecond 시간
     */
    public static void vibrate(int delayMiliSecond) {
        Vibrator aVibe = (Vibrator) getMyApplicationContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        // The int duration in milliseconds is widened to the long that Vibrator.vibrate takes.
        aVibe.vibrate(delayMiliSecond);
    }

    /**
     * external memory 사용 가능 한지 여부
     * @return 사용 가능 여부
     */
    public static boolean externalMemoryAvailable() {
        // Only the fully mounted read-write state counts; read-only, shared or removed storage all
        // return false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

    }

    /**
     * Front Ground 에 떠있는지 체크 
     * @return  front에 떠 있으면 true 반환
     * 필요 권한 : <uses-permission android:name="android.permission.GET_TASKS" />
     */
    public static boolean isAppForeGround() {
        try 
        {
            ActivityManager aActivityapp = (ActivityManager) getMyApplicationContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (null == aActivityapp) {
                return false;
            }
            // Asking for one task returns just the front task, whose top activity package is
            // compared with this app's package name; an empty list or any exception, such as one
            // from a missing GET_TASKS permission, yields false.
            List<ActivityManager.RunningTaskInfo> aTaskList = aActivityapp.getRunningTasks(1);
            if (!aTaskList.isEmpty()) {
                final ComponentName aTopActivity = aTaskList.get(0).topActivity;
                String strPackage = aTopActivity.getPackageName();
                String appPackageName = getMyApplicationContext().getPackageName();
                if (appPackageName.equals(strPackage)) {
                    return true;
                }
            }

        } 
        catch (Exception e) {
            return false;
        }

        return false;

    }

    /**
     * 인자로 들어온 액티비티가 TOP으로 올라와 있는지 여부 확인하는 메소드
     * 
     * @param theActivity
     *            보여진 액티비티
     * @return 보여진 상태 여부
     */
    @SuppressWarnings("unchecked")
    public static boolean isActivityShowed(Class theActivity) {
        try {
            List<ActivityManager.RunningTaskInfo> aTopActivities;
            ActivityManager aActivityapp = (ActivityManager) getMyApplicationContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (null == aActivityapp) {
                return false;
            }
            List<ActivityManager.RunningAppProcessInfo> aRunningProcess = aActivityapp
                    .getRunningAppProcesses();
            // A null or empty process list is treated as not shown before the task list is even
            // consulted.
            if (null == aRunningProcess || aRunningProcess.size() <= 0) {
                return false;
            }
            aTopActivities = aActivityapp.getRunningTasks(1);
            if (null == aTopActivities || aTopActivities.size() <= 0) {
                return false;
            }
            final ComponentName aTopActivity = aTopActivities.get(0).topActivity;
            final String aTopActivityClassName = aTopActivity.getClassName();
            final String aCompareActivityClassName = theActivity.getName();
            // Class.getName() gives the fully qualified name, the same form
            // ComponentName.getClassName() holds, so the comparison is exact; any exception above
            // is swallowed and falls through to false.
            if (aTopActivityClassName.equals(aCompareActivityClassName)) {
                DebugLogger.i("test", "isActivityShowed return true");
                return true;
            }
        } catch (Exception e) {
        }
        DebugLogger.i("test", "isActivityShowed return false");

        return false;
    }


    /**
     * 자신의 버전 정보 얻기
     * @return 버전명
     */
    public static String getAppVersionName() {
        // Left as an empty string when the package lookup throws NameNotFoundException.
        String versionName = "";
        try {
            PackageInfo pInfo = getMyApplicationContext().getPackageManager().
            getPackageInfo(
                    getMyApplicationContext().getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionName;
    }
 

    /**
     * Reads the integer versionCode of the app's own package through the same lookup as
     * getAppVersionName, returning 0 when the lookup fails.
     */
    public static int getAppVersionCode (){
        int versionCode = 0;
        try {
            PackageInfo pInfo = getMyApplicationContext().getPackageManager().
                        getPackageInfo(
                                getMyApplicationContext().getPackageName(), 0);
            versionCode = pInfo.versionCode;
            
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return versionCode;
    }
}
