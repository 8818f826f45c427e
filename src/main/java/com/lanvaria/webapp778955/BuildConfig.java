package com.lanvaria.webapp778955;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
