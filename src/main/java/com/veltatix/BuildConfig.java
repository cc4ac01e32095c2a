package com.veltatix;

public final class BuildConfig {
}
