package com.eltalor.platform;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
