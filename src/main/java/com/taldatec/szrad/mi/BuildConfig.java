package com.taldatec.szrad.mi;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
