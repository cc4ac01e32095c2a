package com.ralderex.flutter.facedetection;

public final class BuildConfig {
}
