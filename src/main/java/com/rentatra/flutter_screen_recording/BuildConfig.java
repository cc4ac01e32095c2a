package com.rentatra.flutter_screen_recording;

public final class BuildConfig {
}
