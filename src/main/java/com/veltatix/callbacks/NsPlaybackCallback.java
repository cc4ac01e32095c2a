package com.veltatix.callbacks;

import com.meicam.sdk.NvsStreamingContext;

/**
 * 综合回调
 */
public interface NsPlaybackCallback extends NvsStreamingContext.PlaybackCallback, NvsStreamingContext.PlaybackCallback2 {

}
