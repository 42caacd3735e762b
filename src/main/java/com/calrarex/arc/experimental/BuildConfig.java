package com.calrarex.arc.experimental;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
