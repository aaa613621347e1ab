package com.obvalia.teacher.settings;

public final class BuildConfig {
}
