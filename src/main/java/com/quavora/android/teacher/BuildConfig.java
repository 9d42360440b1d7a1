package com.quavora.android.teacher;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
