package com.galmedex.child.childvoice;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
