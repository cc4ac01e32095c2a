package com.veltatix.datainfo;

import com.meicam.sdk.NvsVideoResolution;
import com.veltatix.utils.StoryboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: TimelineData
 * <p>
 * Description: 时间线描述类，TimelineUtil.createTimeline 按它建时间线
 * </p>
 */
public class TimelineData {
    private NvsVideoResolution videoResolution;
    /**
     * clips and clipInfoList are one list: setClips keeps the reference it is given, so clips
     * added to it afterwards are on the timeline too.
     */
    private List<ClipInfo> clipInfoList = new ArrayList<>();
    private List<TransitionInfo> transitions = new ArrayList<>();
    private List<MusicInfo> musics = new ArrayList<>();
    private int mode;

    public NvsVideoResolution getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(NvsVideoResolution videoResolution) {
        this.videoResolution = videoResolution;
    }

    public List<ClipInfo> getClipInfoList() {
        return clipInfoList;
    }

    public void setClipInfoList(List<ClipInfo> clipInfoList) {
        this.clipInfoList = clipInfoList;
    }

    public List<ClipInfo> getClips() {
        return clipInfoList;
    }

    public void setClips(List<ClipInfo> clips) {
        this.clipInfoList = clips;
    }

    /**
     * transitions[i] joins clip i and clip i + 1.
     */
    public List<TransitionInfo> getTransitions() {
        return transitions;
    }

    public void setTransitions(List<TransitionInfo> transitions) {
        this.transitions = transitions;
    }

    public List<MusicInfo> getMusics() {
        return musics;
    }

    public void setMusics(List<MusicInfo> musics) {
        this.musics = musics;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The aspect code of the resolution (StoryboardUtil.AspectRatio), 0 when none is near.
     */
    public int getRatio() {
        return StoryboardUtil.AspectRatio.getAspect((float) videoResolution.imageWidth / videoResolution.imageHeight);
    }
}
