package com.sec.android.app.gamehub;

/* Generated Class */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
