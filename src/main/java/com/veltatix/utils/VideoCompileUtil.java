package com.veltatix.utils;

import android.content.Context;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;

public class VideoCompileUtil {
    private static final int COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM = 256;

    /**
     * Starts compiling start..end of the timeline to outputPath at the timeline's own height, at
     * the high bitrate grade (2) or the medium one (1). The engine's compile callbacks report the
     * rest. False when the compile cannot start.
     */
    public static boolean compileVideo(Context context, NvsStreamingContext streamingContext, boolean bitrateGradeHigh,
                                       NvsTimeline timeline, String outputPath, long start, long end) {
        if (streamingContext == null || timeline == null) {
            return false;
        }
        streamingContext.setCustomCompileVideoHeight(timeline.getVideoRes().imageHeight);
        return streamingContext.compileTimeline(timeline, start, end, outputPath,
                COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM, bitrateGradeHigh ? 2 : 1, 0);
    }
}
