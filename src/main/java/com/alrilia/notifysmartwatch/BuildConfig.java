package com.alrilia.notifysmartwatch;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
