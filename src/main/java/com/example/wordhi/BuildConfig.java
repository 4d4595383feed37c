package com.example.wordhi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
