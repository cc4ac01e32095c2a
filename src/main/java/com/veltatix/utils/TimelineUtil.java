package com.veltatix.utils;

import android.content.Context;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;
import com.meicam.sdk.NvsVideoTransition;
import com.veltatix.datainfo.ClipInfo;
import com.veltatix.datainfo.MusicInfo;
import com.veltatix.datainfo.TimelineData;
import com.veltatix.datainfo.TransitionInfo;
import com.veltatix.datainfo.VideoClipFxInfo;

/**
 * Builds engine timelines: video track 0 and audio track 0, at 25 fps.
 */
public class TimelineUtil {
    private static final int MAX_SHORT_SIDE = 1080;

    /**
     * The resolution of an image or video file, turned by its rotation, at most 1080 on the
     * shorter side, the width a multiple of 4 and the height of 2. Null when the file cannot be
     * read or has no picture.
     */
    public static NvsVideoResolution createNvsVideoResolutionCommon(String filePath) {
        NvsAVFileInfo info = NvsStreamingContext.getAVInfoFromFile(filePath, 0);
        if (info == null || info.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_AUDIO) {
            return null;
        }
        NvsSize size = info.getVideoStreamDimension(0);
        boolean turned = info.getVideoStreamRotation(0) % 180 != 0;
        float width = turned ? size.height : size.width;
        float height = turned ? size.width : size.height;
        float scale = Math.min(1f, MAX_SHORT_SIDE / Math.min(width, height));
        NvsVideoResolution resolution = new NvsVideoResolution();
        resolution.imageWidth = Math.round(width * scale) / 4 * 4;
        resolution.imageHeight = Math.round(height * scale) / 2 * 2;
        return resolution;
    }

    /**
     * Puts every clip of the data on video track 0 (its file from inPoint to outPoint, the whole
     * file when they are unset, at startTime; with its speed, volume and fx), the transitions
     * between the clips, and the music on audio track 0. Data without a resolution take the first
     * clip's, or the default one.
     */
    public static NvsTimeline createTimeline(Context context, int flags, int index, TimelineData timelineData) {
        NvsVideoResolution resolution = timelineData.getVideoResolution();
        if (resolution == null && !timelineData.getClipInfoList().isEmpty()) {
            resolution = createNvsVideoResolutionCommon(timelineData.getClipInfoList().get(0).path);
        }
        NvsTimeline timeline = createTimeline(resolution != null ? resolution : Util.getResolution(0));
        if (timeline == null) {
            return null;
        }
        NvsVideoTrack videoTrack = timeline.getVideoTrackByIndex(0);
        for (ClipInfo clipInfo : timelineData.getClipInfoList()) {
            NvsAVFileInfo info = NvsStreamingContext.getAVInfoFromFile(clipInfo.path, 0);
            long trimIn = Math.max(clipInfo.getInPoint(), 0);
            long trimOut = clipInfo.getOutPoint() > trimIn ? clipInfo.getOutPoint() : info == null ? 0 : info.getDuration();
            NvsVideoClip clip = videoTrack.addClip(clipInfo.path, clipInfo.startTime, trimIn, trimOut);
            if (clip == null) {
                continue;
            }
            if (clipInfo.getSpeedRatio() != 1) {
                clip.changeSpeed(clipInfo.getSpeedRatio());
            }
            clip.setVolumeGain(clipInfo.volume, clipInfo.volume);
            for (Object effect : clipInfo.getEffects()) {
                VideoClipFxInfo fxInfo = (VideoClipFxInfo) effect;
                NvsTimelineVideoFx fx = timeline.addPackagedTimelineVideoFx(clip.getInPoint() + fxInfo.inPoint,
                        fxInfo.outPoint - fxInfo.inPoint, fxInfo.fxId);
                if (fx != null) {
                    fx.setFilterIntensity(fxInfo.intensity);
                }
            }
        }
        for (int i = 0; i < timelineData.getTransitions().size(); i++) {
            TransitionInfo transitionInfo = timelineData.getTransitions().get(i);
            NvsVideoTransition transition = transitionInfo.type == TransitionInfo.TYPE_PACKAGE
                    ? videoTrack.setPackagedTransition(i, transitionInfo.name)
                    : videoTrack.setBuiltinTransition(i, transitionInfo.name);
            if (transition != null && transitionInfo.duration > 0) {
                transition.setVideoTransitionDuration(transitionInfo.duration, 0);
            }
        }
        NvsAudioTrack audioTrack = timeline.getAudioTrackByIndex(0);
        for (MusicInfo musicInfo : timelineData.getMusics()) {
            if (musicInfo != null) {
                audioTrack.addClip(musicInfo.filePath, musicInfo.inPoint, musicInfo.trimIn, musicInfo.trimOut);
            }
        }
        return timeline;
    }

    /**
     * An empty timeline at the default resolution, for music.
     */
    public static NvsTimeline createAudioTimeline() {
        return createTimeline(Util.getResolution(0));
    }

    /**
     * The whole video as clip 0 of video track 0, at the video's own resolution.
     */
    public static NvsTimeline createVideoTimeline(Context context, String filePath) {
        NvsTimeline timeline = createTimeline(createNvsVideoResolutionCommon(filePath));
        NvsAVFileInfo info = NvsStreamingContext.getAVInfoFromFile(filePath, 0);
        if (timeline == null || timeline.getVideoTrackByIndex(0).addClip(filePath, 0, 0, info.getDuration()) == null) {
            return null;
        }
        return timeline;
    }

    private static NvsTimeline createTimeline(NvsVideoResolution resolution) {
        NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
        if (streamingContext == null || resolution == null) {
            return null;
        }
        NvsTimeline timeline = streamingContext.createTimeline(resolution, new NvsRational(25, 1));
        if (timeline != null) {
            timeline.appendVideoTrack();
            timeline.appendAudioTrack();
        }
        return timeline;
    }
}
