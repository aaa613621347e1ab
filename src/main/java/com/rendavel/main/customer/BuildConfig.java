package com.rendavel.main.customer;

public final class BuildConfig {
}
