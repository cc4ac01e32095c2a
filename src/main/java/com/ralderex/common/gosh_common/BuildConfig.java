package com.ralderex.common.gosh_common;

public final class BuildConfig {
}
