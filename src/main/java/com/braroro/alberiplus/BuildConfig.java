package com.braroro.alberiplus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
