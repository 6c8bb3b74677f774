/*
 * Keeps one process-wide object slot that lets one screen hand any object to another through a
 * lazily created singleton.
 */
package com.garsaza.android.utils;

import android.content.Context;

public class TempDataManager {

	private static final String TAG = "TempDataManager";
	
    private static TempDataManager instance = null;
    private final Context mContext;
    private Object objectData;
    
    /**
     * Only the first call's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static TempDataManager getSingleTon(Context context) {
        if (instance == null) {
            instance = new TempDataManager(context);
        }
        return instance;
    }
    
    private TempDataManager(Context context) {
        this.mContext = context;
        this.objectData = null;
    }
    
    /**
     * Replaces any previous object; setting null clears the slot.
     */
    public void setObject(Object object) {
    	this.objectData = object;
    }
    
    public Object getObject() {
    	return this.objectData;
    }
    
}
