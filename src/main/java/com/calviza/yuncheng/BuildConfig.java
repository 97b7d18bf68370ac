package com.calviza.yuncheng;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
