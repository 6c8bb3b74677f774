/*
 * Holds app-wide constants: Intent request codes, fixed image sizes, extra keys and one mutable
 * flag.
 */
package com.garsaza.android;

public final class SerendipityConstants
{
    /**
     * The request codes are distinct, from 1111 to 1118, so onActivityResult handlers can tell
     * which started activity returned; a new code must not reuse one of them.
     */
    public static final class REQUEST_CODE
    {
        public static final String NAME = "NAME";
        
        public static final int REQUEST_LOGINACTIVITY = 1111;
        
        public static final int REQUEST_JOINACTIVITY = 1112;
        
        public static final int REQUEST_TAKE_PICTURE = 1113;
        
        public static final int REQUEST_SELECT_PICTURE = 1114;
        
        public static final int REQUEST_SELECT_NATION = 1115;
        
        public static final int REQUEST_MESSAGE_DELETE_MODE = 1116;
        public static final int REQUEST_NEW_MESSAGE_DETAIL_MODE = 1117;
        public static final int REQUEST_NEW_MESSAGE_POSTMAN_MODE = 1118;
    }
    
    public static final int BACKGROUND_IMAGE_WIDTH = 480;
    public static final int BACKGROUND_IMAGE_HEIGHT = 221;

    public static final int MESSAGE_IMAGE_WIDTH = 500;
    public static final int MESSAGE_IMAGE_HEIGHT = 500;
    
    /**
     * Not final, so this is mutable state shared by every class that reads or sets it.
     */
    public static boolean isMessageRefresh = false;
    
    public static final String PROJECT_KEY = "YOUR_PROJECT_KEY";
    public static final String TEMP = "31474";
    
    public static final String EXTRA_FILEPATH = "EXTRA_FILEPATH";
}
