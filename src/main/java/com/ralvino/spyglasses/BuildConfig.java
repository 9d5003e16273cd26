package com.ralvino.spyglasses;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
