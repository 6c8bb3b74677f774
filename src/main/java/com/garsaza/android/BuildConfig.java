package com.garsaza.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
