package com.ralderex.flutter_video_info;

public final class BuildConfig {
}
