package solvimex.emoa.main;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
