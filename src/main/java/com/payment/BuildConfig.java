package com.payment;

public final class BuildConfig {
}
