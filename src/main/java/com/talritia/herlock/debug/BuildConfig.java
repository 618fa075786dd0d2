package com.talritia.herlock.debug;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
