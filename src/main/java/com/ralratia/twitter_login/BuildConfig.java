package com.ralratia.twitter_login;

public final class BuildConfig {
}
