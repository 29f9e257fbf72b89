package com.ys.shby;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
