package com.rendavel.customer;

public final class BuildConfig {
}
