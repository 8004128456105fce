package com.garbenix.android.proastro;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
