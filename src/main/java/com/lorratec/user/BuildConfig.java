package com.lorratec.user;

public final class BuildConfig {
}
