package com.kevin.vap.flutter_vap_player;

public final class BuildConfig {
}
