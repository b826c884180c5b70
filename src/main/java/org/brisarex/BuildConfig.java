package org.brisarex;

public final class BuildConfig {
}
