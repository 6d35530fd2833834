package com.talderex.block.puzzles;

public final class BuildConfig {

    public static final boolean DEBUG = true;
}
