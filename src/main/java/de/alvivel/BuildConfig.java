package de.alvivel;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
