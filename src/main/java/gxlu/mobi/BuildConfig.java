package gxlu.mobi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
