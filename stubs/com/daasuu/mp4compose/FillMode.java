// Stand-in for Mp4Composer-android's com.daasuu.mp4compose.FillMode (not served): how the input fills the output frame.
package com.daasuu.mp4compose;

public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM
}
