package com.zennofen.abriiz;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
