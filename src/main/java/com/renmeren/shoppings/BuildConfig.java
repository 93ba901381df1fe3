package com.renmeren.shoppings;

/**
 * Build settings. The Maven build has no Gradle to generate this class, so it is written here.
 */
public final class BuildConfig {
    /** The mall this build is for. */
    public static final String FLAVOR = "shopping";
}
