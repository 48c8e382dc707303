package com.calvefen.baiwen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
