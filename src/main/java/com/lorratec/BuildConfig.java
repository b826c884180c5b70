package com.lorratec;

public final class BuildConfig {
}
