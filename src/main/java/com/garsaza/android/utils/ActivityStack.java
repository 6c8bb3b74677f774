/*
 * Keeps a process-wide, static list of live activities in registration order, with the most
 * recently registered one at the end as the top. Activities register through putActivity and leave
 * through removeActivity, while the lookup methods search the list by fully qualified class name
 * or by distance from the top. finishActivity and finishAllActivities call finish() on listed
 * activities; only finishAllActivities also empties the list, setting it to null so that the next
 * putActivity creates a new one. None of the methods synchronize on the shared list.
 */
package com.garsaza.android.utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity 스택 관리
 * 
 */
public class ActivityStack {
    private static final String TAG = "ActivityStack";

    /**
     * Created lazily by putActivity and set back to null by finishAllActivities; every reader
     * checks for null first, so null and empty both mean no activities.
     */
    private static ArrayList<Activity> activityStack = null;

    /**
     * Activity를 등록하는 메소드
     * 
     * @param aActivity
     * @return 성공 여부
     */
    public static boolean putActivity(Activity aActivity) {
        if (null == activityStack) {
            activityStack = new ArrayList<Activity>();
        }

        boolean aRetVal = false;
        // Registering the current top again changes nothing and still reports success. Otherwise
        // an existing entry is moved to the end, so each activity appears at most once: for [A, B,
        // C], putting A gives [B, C, A]. With an empty list getTopActivity returns null, so
        // putting null then returns true without adding anything.
        if (getTopActivity() == aActivity) {
            aRetVal = true;
        } else {
            if (activityStack.contains(aActivity)) {
                activityStack.remove(aActivity);
            }
            aRetVal = activityStack.add(aActivity);
        }

        return aRetVal;
    }

    /**
     * Activity를 삭제하는 메소드
     * 
     * @param aActivity
     * @return 성공 여부
     */
    public static boolean removeActivity(Activity aActivity) {
        boolean aRetVal = false;
        if (null != activityStack) {
            // Removes only the first equal entry, and returns false when the list was never
            // created or does not hold the activity.
            aRetVal = activityStack.remove(aActivity);
        }

        return aRetVal;
    }

    /**
     * 마지막 액티비티 반환
     * 
     * @return Activity 스택의 마지막에 등록된 Activity
     */
    public static Activity getTopActivity() {
        Activity aActivity = null;
        if (null != activityStack && !activityStack.isEmpty()) {
            int aSize = activityStack.size();
            // The last element is the top because putActivity always appends.
            aActivity = activityStack.get(aSize - 1);
        }

        return aActivity;
    }

    /**
     * Activity가 스택에 포함되어 있는지 확인하는 메소드
     * 
     * @param activityName
     * @return 포함 여부
     */
    public static boolean isIncludeActivity(String activityName) {
        DebugLogger.i(TAG, ">> isIncludeActivity(), activityName = "
                + activityName);

        boolean retval = false;

        if (null != activityStack && !activityStack.isEmpty()) {
            String className = null;
            DebugLogger.i(TAG, "++ activityStack.size() = "
                    + activityStack.size());

            for (final Activity aActivity : activityStack) {
                if (null == aActivity) {
                    continue;
                }

                try {
                    // Matching uses the fully qualified class name from the component name, so
                    // activityName must include the package; an element that throws here is logged
                    // and skipped rather than ending the search.
                    className = aActivity.getComponentName().getClassName();
                    DebugLogger.i(TAG, "++ className = " + className);

                    if (className.equals(activityName)) {
                        DebugLogger.i(TAG, "++ return true");
                        retval = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }

        return retval;
    }

    /**
     * 액티비티 스택에서 액티비티를 가져옴
     * 
     * @param depth
     * @return Activity 객체
     */
    public static Activity getActivityFromDepth(int depth) {
        DebugLogger.i(TAG, ">> getActivityFromDepth(), depth = " + depth);

        String className = null;
        Activity aActivity = null;
        if (null != activityStack && !activityStack.isEmpty()) {
            try {
                // Depth 0 is the top: with five entries, depth 0 reads index 4 and depth 2 reads
                // index 2. A depth outside the list throws inside the try and leaves aActivity
                // null, so null is returned; a failure while reading the class name afterwards
                // still returns the fetched activity.
                int pos = (activityStack.size() - (depth + 1));
                aActivity = activityStack.get(pos);

                className = aActivity.getComponentName().getClassName();
                DebugLogger.i(TAG, "++ className = " + className);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aActivity;
    }

    /**
     * 액티비티를 종료시키는 메소드
     * 
     * @param activityName
     */
    public static void finishActivity(String activityName) {
        DebugLogger.i(TAG, ">> finishActivity(), activityName = "
                + activityName);

        Activity aChkActivity = null;
        int activityStackSize = 0;

        if (null != activityStack && !activityStack.isEmpty()) {
            activityStackSize = activityStack.size();
            String className = null;
            DebugLogger.i(TAG, "++ activityStack.size() = "
                    + activityStackSize);

            for (final Activity aActivity : activityStack) {
                if (null == aActivity) {
                    continue;
                }
                // 마지막 액티비티는 사용하지 않음
                aChkActivity = activityStack.get(activityStackSize - 1);
                // Stopping at the top entry means only activities below it can be finished; with a
                // single entry nothing is finished.
                if (aActivity.equals(aChkActivity)) {
                    break;
                }

                try {
                    className = aActivity.getComponentName().getClassName();
                    DebugLogger.i(TAG, "++ className = " + className);

                    if (className.equals(activityName)) {
                        DebugLogger.i(TAG, "++ finish()");
                        // Only the first match from the bottom is finished, and its entry stays in
                        // the list; this method never removes anything.
                        aActivity.finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }
    }

    /**
     * 모든 액티비티를 종료시키는 메소드
     */
    public static void finishAllActivities() {
        if (null != activityStack && !activityStack.isEmpty()) {
            int iActivityCount = activityStack.size();
            Activity activity = null;
            // The count is read once before the loop; finish() is called on each non-null entry
            // from bottom to top, and an exception from one entry is logged so the rest are still
            // finished.
            for (int i = 0; i < iActivityCount; i++) {
                activity = activityStack.get(i);
                if (null != activity) {
                    try {
                        DebugLogger.e(TAG, "++ finish Activity : "
                                + activity.getClass().getSimpleName());
                        activity.finish();
                    } catch (Exception e) {
                        DebugLogger
                                .i(TAG, "When acitivity finish, exception.");
                    }
                }
            }
            activityStack.clear();
        }
        // Runs even when the list was empty, so afterwards getActivityStackSize returns 0 and the
        // next putActivity starts a new list.
        activityStack = null;
    }

    /**
     * 액티비티 스택의 사이즈를 리턴
     * 
     * @return 액티비티 스택의 사이즈
     */
    public static int getActivityStackSize() {
        if (null == activityStack) {
            return 0;
        } else {
            return activityStack.size();
        }
    }

}
