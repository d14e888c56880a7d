package com.ds.covestro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
