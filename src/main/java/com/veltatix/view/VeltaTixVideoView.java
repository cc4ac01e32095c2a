/*
 * Hosts a VideoView that previews an NvsTimeline built from one media file, and lets callers edit
 * that timeline: captions, animated stickers, one raw filter on the first video clip, background
 * audio, trims, frame grabs and export. The constructor builds timeline data from filePath,
 * creates the timeline and VideoView, then wires VideoView's callbacks back into this view, which
 * forwards playback and caption-edit events to listeners set later. Most edit methods change the
 * timeline and then call updateFragment at the current position so a paused preview redraws, with
 * a seek flag that depends on what changed. Selection lives in VideoView as a current caption or
 * sticker plus an edit mode, and the selection and delete methods here keep those in step.
 * release() stops the engine and the context, unregisters the compile callback and removes the
 * timeline.
 */
package com.veltatix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAnimatedSticker;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsCaption;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;
import com.veltatix.VeltaTixSdk;
import com.veltatix.base.utils.ScreenUtils;
import com.veltatix.callbacks.NsCompileCallback;
import com.veltatix.callbacks.NsCompileCallbackWrapper;
import com.veltatix.datainfo.TimelineData;
import com.veltatix.edit.view.DrawRect;
import com.veltatix.plugin.core.NsEngine;
import com.veltatix.utils.TimelineUtil;
import com.veltatix.utils.VideoCompileUtil;
import com.veltatix.utils.asset.NvAssetManager;

import java.util.Map;

public class VeltaTixVideoView extends FrameLayout {
    /**
     * Set when the field is initialized, before either constructor body runs. release() calls
     * stop() on this context as a whole, not only on this view's playback.
     */
    public final NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
    public VideoView videoView;
    /**
     * Created in createTimeline during construction. The edit methods all work on video track 0
     * and audio track 0, and most assume the video track holds a clip at index 0.
     */
    public NvsTimeline timeline;
    public String filePath;
    public int viewId;
    public boolean seekToStartOnInit;
    public TouchEventListener touchEventListener;
    /**
     * Filled on the first getFileInfo call that succeeds and not refreshed afterwards, even if
     * filePath is reassigned.
     */
    public NvsAVFileInfo fileInfo;// 记录当前 timeline 对应的 filePath 的 fileInfo
    public long pendingPosition = -1;
    public float bottomMarginDp = 0f;// videoView 的底部边距，单位 dp

    public VideoView.VideoFragmentListener videoFragmentListener;
    public VideoView.VideoCaptionTextEditListener captionTextEditListener;

    /**
     * Keys are caption objects. setCaptionFont stores the display name before it checks whether
     * the name is known, so setCaptionFont("Comic") returns false yet getCaptionFont then returns
     * "Comic" while the caption keeps its old font.
     */
    public Map captionFonts = new ArrayMap<>();
    /**
     * The wrapper currently registered with NsEngine, or null. setCompileCallbacks replaces it and
     * release() unregisters it.
     */
    public NsCompileCallback compileCallback = null;

    /**
     * With this constructor viewId stays 0, setId is not called and seekToStartOnInit is false, so
     * no initial seek is posted.
     */
    public VeltaTixVideoView(Context context, String filePath, float bottomMarginDp) {
        super(context);
        this.filePath = filePath;
        this.bottomMarginDp = bottomMarginDp;
        init(context);
    }

    public VeltaTixVideoView(Context context, int viewId, String filePath, float bottomMarginDp, boolean seekToStartOnInit) {
        super(context);
        this.viewId = viewId;
        this.filePath = filePath;
        this.seekToStartOnInit = seekToStartOnInit;
        this.bottomMarginDp = bottomMarginDp;
        setId(viewId);
        init(context);
    }

    /**
     * The seek to 0 is posted to videoView's queue with a 100 ms delay, so it runs after
     * construction has returned and the view has been added.
     */
    public final void init(Context context) {
        initVideoFragment();
        if (seekToStartOnInit) {
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.seekTo(0);
                }
            }, 100);
        }
    }

    /**
     * Uses the application context so the timeline and asset manager do not hold on to an
     * Activity. The asset manager is initialized after the timeline exists.
     */
    public final void createTimeline(TimelineData timelineData) {
        Context appContext = getContext().getApplicationContext();
        timeline = TimelineUtil.createTimeline(appContext, 0, 0, timelineData);
        NvAssetManager.init(appContext);
    }


    /**
     * Must run before anything touches videoView, because every delegating method below
     * dereferences it. The timeline data decides both the preview ratio and the VideoView size.
     */
    public final void initVideoFragment() {
        TimelineData timelineData = VeltaTixSdk.createTimelineData(getContext(), filePath);
        createTimeline(timelineData);

        // Hides the title area, bottom area, play bar and voice button, so the preview shows only
        // the picture.
        Bundle bundle = new Bundle();
        bundle.putInt("titleHeight", 0);
        bundle.putInt("bottomHeight", 0);
        bundle.putInt("ratio", timelineData.getRatio());
        bundle.putBoolean("playBarVisible", false);
        bundle.putBoolean("voiceButtonVisible", false);

        videoView = new VideoView(getContext(), bundle,
                timeline, timelineData, new Size(timelineData.getVideoResolution().imageWidth,
                timelineData.getVideoResolution().imageHeight), getResType());
        videoView.setPlayFlag(2080);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The preview fills the parent except for a bottom margin converted from dp to pixels.
        params.bottomMargin = ScreenUtils.dp2px(getContext(), bottomMarginDp);
        addView(videoView, params);

        videoView.setVideoFragmentCallBack(new VideoView.VideoFragmentListener() {
            @Override
            public void playBackEOF(NvsTimeline nvsTimeline) {
                // With a duration of 10,000,000 and a stop at 9,970,000 the gap is 30,000, at most
                // 40,000, so the seek bar and preview go back to 0. A stop 100,000 before the end
                // keeps its position.
                long currentPosition = getTimelineCurrentPosition();
                // Near the end of the timeline: rewind to the start
                if (nvsTimeline.getDuration() - currentPosition <= 40000L) {
                    videoView.updateSeekBarPosition(0);
                    updateFragment(0, 0);
                }
                // Forwarded after the rewind, so a listener that reads the position here already
                // sees 0.
                if (videoFragmentListener != null) {
                    videoFragmentListener.playBackEOF(nvsTimeline);
                }
            }

            @Override
            public void playbackTimelinePosition(NvsTimeline nvsTimeline, long timeStamp) {
                if (videoFragmentListener != null) {
                    videoFragmentListener.playbackTimelinePosition(nvsTimeline, timeStamp);
                }
            }

            @Override
            public void playStopped(NvsTimeline nvsTimeline) {
                if (videoFragmentListener != null) {
                    videoFragmentListener.playStopped(nvsTimeline);
                }
            }

            @Override
            public void streamingEngineStateChanged(int state) {
                if (videoFragmentListener != null) {
                    videoFragmentListener.streamingEngineStateChanged(state);
                }
            }
        });
        // Only delete and selection have effect here; the other asset events are ignored.
        videoView.setAssetEditListener(new VideoView.AssetEditListener() {
            @Override
            public void onAssetScale() {

            }

            @Override
            public void onAssetAlign(int alignIndex) {

            }

            @Override
            public void onAssetDelete() {
                deleteSelected();
            }

            @Override
            public void onAssetShowChanged(boolean show) {

            }

            @Override
            public void onAssetTranslation() {

            }

            @Override
            public void onAssetSelected(PointF pointF, NvsObject nvsObject) {
                // A tap that hits no object leaves the current selection as it was.
                if (nvsObject != null) {
                    selectObject(nvsObject);
                }

            }

            @Override
            public void onDrawRectShowChanged(boolean show) {

            }
        });

        videoView.setCaptionTextEditListener(new VideoView.VideoCaptionTextEditListener() {
            @Override
            public void onCaptionTextEdit() {
                if (captionTextEditListener != null) {
                    captionTextEditListener.onCaptionTextEdit();
                }
            }
        });
    }

    /**
     * Clears the other kind first so only one object is selected. It sets edit mode 0 for a
     * caption and 1 for a sticker, the same values deleteSelected reads. Other object types change
     * nothing.
     */
    public final void selectObject(NvsObject nvsObject) {
        if (nvsObject instanceof NvsCaption) {
            selectAnimatedSticker(null);
            videoView.setEditMode(0);
            selectCaption((NvsCaption) nvsObject);
        } else if (nvsObject instanceof NvsAnimatedSticker) {
            selectCaption(null);
            videoView.setEditMode(1);
            selectAnimatedSticker((NvsAnimatedSticker) nvsObject);
        }
    }

    /**
     * Passing null deselects: the coordinates are still updated with null, and the drawn rectangle
     * is hidden instead of refreshed.
     */
    public final void selectCaption(NvsCaption timelineCaption){
        videoView.setCurCaption(timelineCaption);
        videoView.updateCaptionCoordinate(timelineCaption);
        if (timelineCaption == null) {
            videoView.setDrawRectVisible(View.GONE);
        } else {
            videoView.refreshCaptionRect();
        }
    }

    /**
     * Same flow as selectCaption, applied to the sticker selection.
     */
    public final void selectAnimatedSticker(NvsAnimatedSticker animatedSticker){
        videoView.setCurAnimateSticker(animatedSticker);
        videoView.updateAnimatedStickerCoordinate(animatedSticker);
        if (animatedSticker == null) {
            videoView.setDrawRectVisible(View.GONE);
        } else {
            videoView.refreshStickerRect();
        }
    }

    public void setVideoListener(VideoView.VideoFragmentListener listener){
        this.videoFragmentListener = listener;
    }

    public void setCaptionTextEditListener(VideoView.VideoCaptionTextEditListener listener) {
        this.captionTextEditListener = listener;
    }

    public void setDrawRectOnTouchListener(DrawRect.OnTouchListener listener) {
        videoView.setDrawRectOnTouchListener(listener);
    }

    public void seekTo(long timelinePosition) {
        videoView.seekTo(timelinePosition);
    }

    public void startPlayback() {
        videoView.startPlay();
    }

    /**
     * Any earlier wrapper is unregistered first, so each view has at most one registered. Inside
     * the anonymous class compileCallback names the parameter, which shadows the field. Neither
     * callback may be null, since each is called without a check. The five-argument
     * onCompileCompleted does nothing, and completion reaches the caller only through
     * compileCallback2.
     */
    public void setCompileCallbacks(long handler, NvsStreamingContext.CompileCallback compileCallback, NvsStreamingContext.CompileCallback2 compileCallback2) {
        if (this.compileCallback != null) {
            NsEngine.removeCompileCallback(this.compileCallback);
        }
        // Bound to this view's timeline: the engine's compile events reach every registered
        // callback, and another timeline's compile is not this view's.
        this.compileCallback = new NsCompileCallbackWrapper(timeline, new NsCompileCallback() {
            @Override
            public void onCompileCompleted(NvsTimeline nvsTimeline, boolean isCanceled, int errorType, String errorString, int flags) {

            }

            @Override
            public void onCompileFailed(NvsTimeline timeline) {
                compileCallback.onCompileFailed(timeline);

            }

            @Override
            public void onCompileFinished(NvsTimeline timeline) {
                // Compile ends, reset the compile configurations
                getStreamingContext().setCompileConfigurations(null);
                compileCallback.onCompileFinished(timeline);
            }

            @Override
            public void onCompileProgress(NvsTimeline timeline, int progress) {
                compileCallback.onCompileProgress(timeline, progress);
            }

            @Override
            public void onCompileCompleted(NvsTimeline timeline, boolean isCanceled) {
                compileCallback2.onCompileCompleted(timeline, isCanceled);
            }
        });
        NsEngine.addCompileCallback(this.compileCallback);
    }

    /**
     * Callbacks are registered before the compile starts so no event is missed. The export always
     * covers the whole timeline, from 0 to its duration.
     */
    public void compileVideo(boolean bitrateGradeHigh, String outputPath, NvsStreamingContext.CompileCallback compileCallback, NvsStreamingContext.CompileCallback2 compileCallback2) {
        setCompileCallbacks(System.currentTimeMillis(), compileCallback, compileCallback2);
        VideoCompileUtil.compileVideo(getContext(), streamingContext, bitrateGradeHigh, timeline, outputPath, 0, timeline.getDuration());
    }

    /**
     * Renders the frame at the given timeline position with a 1:1 proxy scale.
     */
    public Bitmap grabFrame(long timelinePosition){
        return streamingContext.grabImageFromTimeline(timeline, timelinePosition, new NvsRational(1, 1), 256);
    }

    /**
     * A null result is not cached, so a file that cannot be read is queried again on every call.
     */
    public NvsAVFileInfo getFileInfo() {
        if (fileInfo == null) {
            fileInfo = NvsStreamingContext.getAVInfoFromFile(filePath, 0);
        }
        return fileInfo;
    }

    /**
     * Reports an edit if there is any caption, any sticker or any raw fx, or if the clip is
     * trimmed at either end. For example, a trim-in of 2,000,000 against an in point of 0 counts
     * as edited, and so does a trim-out shorter than the file duration. Background audio and
     * volume play no part in the result. The video track must contain clip 0.
     */
    public boolean isTimelineEdited() {
        NvsVideoClip videoClip = timeline.getVideoTrackByIndex(0).getClipByIndex(0);
        if (timeline.getFirstCaption() != null) {
            return true;
        }
        if (timeline.getFirstAnimatedSticker() != null) {
            return true;
        }

        if (videoClip.getRawFxCount() > 0) {
            return true;
        }
        if (videoClip.getTrimIn() != videoClip.getInPoint()) {
            return true;
        }
        fileInfo = getFileInfo();
        if (fileInfo != null && fileInfo.getDuration() != videoClip.getTrimOut()) {
            return true;
        }
        return false;

    }

    public boolean removeAllVideoFx() {
        NvsVideoTrack videoTrack = timeline.getVideoTrackByIndex(0);
        NvsVideoClip clip = videoTrack.getClipByIndex(0);
        boolean removed = clip.removeAllVideoFx();
        // The preview is redrawn only while paused; during playback the next rendered frames
        // already show the change.
        if (!videoView.isPlaying()) {
            updateFragment(getTimelineCurrentPosition(), 0);
        }
        return removed;
    }

    public void setTouchEventListener(TouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only single-finger moves made while VideoView is in edit mode are reported, with
        // coordinates relative to this view. The call always returns what super returns, so
        // reporting never changes whether the event is intercepted.
        if ((ev.getAction() == MotionEvent.ACTION_MOVE)
                && (ev.getPointerCount() == 1)) {
            if (touchEventListener != null && videoView != null) {
                boolean isEditMode = videoView.isEditing();
                if (isEditMode) {
                    PointF pointF = new PointF(ev.getX(), ev.getY());
                    touchEventListener.onTouchMove(pointF);
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * True plays from the current position, false pauses.
     */
    public void setPlaybackFlag(boolean playbackFlag) {
        if (playbackFlag) {
            startPlayback();
        } else {
            setPlaybackPaused(true);
        }
    }

    /**
     * Takes the timeline back to the file as it was opened: no caption, sticker, fx or music, and
     * the clip untrimmed, so isTimelineEdited is false again.
     */
    public void restoreTimeline() {
        // Removes the first item until none is left, because removing one changes which item is
        // first.
        while (timeline.getFirstCaption() != null) {
            timeline.removeCaption(timeline.getFirstCaption());
        }
        while (timeline.getFirstAnimatedSticker() != null) {
            timeline.removeAnimatedSticker(timeline.getFirstAnimatedSticker());
        }
        // Done after the removals so VideoView no longer holds the deleted caption or sticker.
        selectCaption(null);
        selectAnimatedSticker(null);
        clearAudioClips();
        NvsAVFileInfo info = getFileInfo();
        if (info != null) {
            // The clip is reset to the whole file only when the file can be read; otherwise its
            // trims stay as they were.
            trimVideoClip(0, info.getDuration());
        }
        // Placed last because it also redraws a paused preview, which then shows all the earlier
        // removals at once.
        removeAllVideoFx();
    }

    /**
     * Seeking to the current position is how the edit methods force the paused preview to redraw.
     */
    public void updateFragment(long timelinePosition, int seekFlag) {
        videoView.seekTimeline(timelinePosition, seekFlag);
    }

    /**
     * After this the view cannot be used again: the engine is stopped, the view released, the
     * callback unregistered, and the timeline removed from the context.
     */
    public void release() {
        videoView.stopEngine();
        videoView.releaseView();
        if (compileCallback != null) {
            NsEngine.removeCompileCallback(compileCallback);
        }
        streamingContext.stop();
        streamingContext.removeTimeline(timeline);
    }

    public void setPlaybackPaused(boolean playbackPaused) {
        if (videoView != null) {
            videoView.setPlaybackPaused(playbackPaused);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns null when nothing is selected or no font name has been stored for the selected
     * caption.
     */
    public String getCaptionFont() {
        NvsCaption caption = videoView.getCurCaption();
        if (caption != null) {
            return (String) captionFonts.get(caption);
        }
        return null;
    }

    public String getCaptionText() {
        NvsCaption caption = videoView.getCurCaption();
        if (caption != null) {
            return caption.getText();
        }
        return null;
    }

    public int getCaptionTextAlignment() {
        NvsCaption caption = videoView.getCurCaption();
        if (caption != null) {
            return caption.getTextAlignment();
        }
        // Falls back to 1 when nothing is selected, the same alignment addModularCaption gives new
        // captions.
        return 1;
    }

    public long getTimelineCurrentPosition() {
        return streamingContext.getTimelineCurrentPosition(timeline);
    }

    /**
     * Returns the highest caption z value plus one. Captions at 1, 3 and 2 give 4; with no
     * captions, or only negative values, the result starts from 0 and gives 1.
     */
    public float getCurCaptionZVal() {
        float result = 0;
        NvsTimelineCaption caption = timeline.getFirstCaption();
        while (caption != null) {
            float zVal = caption.getZValue();
            if (zVal > result) {
                result = zVal;
            }
            caption = timeline.getNextCaption(caption);
        }
        return (float) (result + 1.0);
    }

    /**
     * Returns the first raw fx of clip 0. insertFx clears existing effects before inserting, so
     * only that one is normally present.
     */
    public NvsVideoFx getCurRawFx() {
        NvsVideoTrack videoTrack = timeline.getVideoTrackByIndex(0);
        NvsVideoClip clip = videoTrack.getClipByIndex(0);
        if (clip.getRawFxCount() > 0) {
            return clip.getRawFxByIndex(0);
        }
        return null;
    }

    public int getResType() {
        return VideoView.resType;
    }

    /**
     * The coordinates are recomputed after the redraw so the selection rectangle matches the
     * caption's size with the new text.
     */
    public void setCaptionText(String text) {
        NvsCaption captionAsset = videoView.getCurCaption();
        if(captionAsset != null){
            captionAsset.setText(text);
            updateFragment(getTimelineCurrentPosition(), 2);
            videoView.updateCaptionCoordinate(captionAsset);
        }
    }

    public void setCaptionTextAlignment(int alignmentVal) {
        NvsCaption timelineCaption = videoView.getCurCaption();
        if(timelineCaption == null) {
            return;
        }
        timelineCaption.setTextAlignment(alignmentVal);
        updateFragment(getTimelineCurrentPosition(), 2);
        videoView.updateAlignment(alignmentVal);
    }

    public void setCaptionColor(NvsColor captionColor) {
        NvsCaption captionAsset = videoView.getCurCaption();
        if (captionAsset != null) {
            captionAsset.setTextColor(captionColor);
            updateFragment(getTimelineCurrentPosition(), 2);
        }
    }

    /**
     * Maps a display name to a bundled font file; for example "AbrilFatface" gives
     * assets:/font/abril.ttf. An unknown name returns false and leaves the font unchanged.
     * fontType must not be null while a caption is selected, because the switch on a null string
     * throws.
     */
    public boolean setCaptionFont(String fontType) {
        String fontName = null;
        NvsCaption captionAsset = videoView.getCurCaption();
        if (captionAsset != null) {
            captionFonts.put(captionAsset, fontType);
            switch (fontType) {
                case "Sriracha":
                    fontName = "sriracha";
                    break;
                case "Fugaz":
                    fontName = "fugaz";
                    break;
                case "Allan":
                    fontName = "allan";
                    break;
                case "Katibeh":
                    fontName = "katibeh";
                    break;
                case "Archivo":
                    fontName = "archivo";
                    break;
                case "AbrilFatface":
                    fontName = "abril";
                    break;
            }
            if (fontName != null) {
                String path = "assets:/font/"+fontName+".ttf";
                captionAsset.setFontByFilePath(path);
                updateFragment(getTimelineCurrentPosition(), 2);
                videoView.updateCaptionCoordinate(captionAsset);
                return true;
            }
        }
        return false;
    }

    public void setDrawRectVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        videoView.setDrawRectVisibility(visibility, false);
    }

    /**
     * Accepts only timeline captions and returns false for null or any other caption. It does not
     * clear VideoView's selection; deleteSelected does that.
     */
    public boolean removeCaption(NvsCaption caption) {
        if (caption instanceof NvsTimelineCaption) {
            NvsTimelineCaption timelineCaption = (NvsTimelineCaption) caption;
            timeline.removeCaption(timelineCaption);
            updateFragment(getTimelineCurrentPosition(), 2);
            return true;
        }
        return false;
    }

    /**
     * Null or non-timeline stickers are ignored without a redraw.
     */
    public void removeAnimatedSticker(NvsAnimatedSticker animatedSticker) {
        if (animatedSticker instanceof NvsTimelineAnimatedSticker) {
            timeline.removeAnimatedSticker((NvsTimelineAnimatedSticker) animatedSticker);
            updateFragment(getTimelineCurrentPosition(), 4);
        }
    }

    public void addAnimatedSticker(String packageId) {
        VeltaTixSdk.getAsset(4, packageId);
        // The sticker spans the whole timeline, from 0 to its current duration. It is not
        // selected, and the drawn rectangle is hidden once it exists.
        NvsTimelineAnimatedSticker animatedSticker = timeline.addAnimatedSticker(0, timeline.getDuration(), packageId);
        updateFragment(getTimelineCurrentPosition(), 4);
        if(animatedSticker != null) {
            videoView.setDrawRectVisible(View.GONE);
        }
    }

    /**
     * Sets the gain of the original sound on video track 0, left and right separately.
     */
    public void setVideoTrackVolume(float leftVolume, float rightVolume) {
        if (streamingContext != null && timeline != null) {
            NvsVideoTrack videoTrack = timeline.getVideoTrackByIndex(0);
            videoTrack.setVolumeGain(leftVolume, rightVolume);
        }
    }

    /**
     * Changes only the first raw fx and does nothing when the clip has none.
     */
    public void setFilterIntensity(float intensity) {
        NvsVideoFx videoFx = getCurRawFx();
        if (videoFx != null) {
            setFxIntensity(videoFx, intensity);
        }
    }

    public void setFxIntensity(NvsVideoFx videoFx, float intensity) {
        if (videoFx != null) {
            videoFx.setFilterIntensity(intensity);
            if (!videoView.isPlaying()) {
                updateFragment(getTimelineCurrentPosition(), 0);
            }
        }
    }

    /**
     * Works only when the package resolves as an asset. Existing effects are removed before the
     * insert, so if the insert then returns null the clip is left with no fx. It returns null for
     * an unknown package or a failed insert.
     */
    public NvsVideoFx insertFx(String packageId, float intensity) {
        if (VeltaTixSdk.getAsset(2, packageId) != null) {
            removeAllVideoFx();
            NvsVideoFx videoFx = timeline.getVideoTrackByIndex(0).getClipByIndex(0).insertRawPackagedFx(packageId, 0);
            if (videoFx == null) {
                return null;
            }
            videoFx.setFilterIntensity(intensity);
            if (!videoView.isPlaying()) {
                updateFragment(getTimelineCurrentPosition(), 0);
            }
            return videoFx;
        }
        return null;
    }

    /**
     * Removes only the clips; the audio track and its volume gain stay.
     */
    public void clearAudioClips() {
        if (streamingContext != null && timeline != null) {
            timeline.getAudioTrackByIndex(0).removeAllClips();
        }
    }

    public void addModularCaption(String text) {
        // The caption spans the whole timeline, and the method returns silently if it cannot be
        // added.
        NvsTimelineCaption nvsTimelineCaption = timeline.addModularCaption(text, 0, timeline.getDuration());
        if (nvsTimelineCaption == null) {
            return;
        }
        nvsTimelineCaption.setTextAlignment(1);
        // The new caption is already on the timeline, so its own z value is part of the maximum.
        // With one other caption at 2 and the new one at 0, it is set to 3 and drawn above all
        // others.
        nvsTimelineCaption.setZValue(getCurCaptionZVal());
        updateFragment(getTimelineCurrentPosition(), 2);
        // Makes the new caption the selection and shows its rectangle, so it can be edited at
        // once.
        videoView.setCurCaption(nvsTimelineCaption);
        videoView.updateCaptionCoordinate(nvsTimelineCaption);
        int textAlignment = nvsTimelineCaption.getTextAlignment();
        videoView.setAlignIndex(textAlignment);
        videoView.refreshCaptionRect();
    }

    public NvsStreamingContext getStreamingContext() {
        return streamingContext;
    }

    public NvsTimeline getTimeline() {
        return timeline;
    }

    /**
     * Only the field changes; the VideoView keeps the timeline it was given in initVideoFragment.
     */
    public void setTimeline(NvsTimeline nvsTimeline) {
        this.timeline = nvsTimeline;
    }

    public void setAudioClipLoop(Boolean isLoop) {
        if (streamingContext == null || timeline == null) {
            return;
        }
        // Only the first audio clip is affected; with no clip nothing happens.
        NvsAudioTrack audioTrack = timeline.getAudioTrackByIndex(0);
        if (audioTrack.getClipCount() > 0) {
            NvsAudioClip audioClip = audioTrack.getClipByIndex(0);
            audioClip.setLoopAudio(isLoop);
        }
    }

    public void setAudioTrackVolume(float leftVolume, float rightVolume) {
        if (streamingContext != null && timeline != null) {
            timeline.getAudioTrackByIndex(0).setVolumeGain(leftVolume, rightVolume);
        }
    }

    /**
     * All audio clips are replaced by one clip that covers the whole file from timeline position
     * 0. A null path, or a file that cannot be read, does nothing.
     */
    public void setAudioClip(String audioFilePath) {
        if (audioFilePath != null) {
            if (streamingContext != null && timeline != null) {
                NvsAVFileInfo audioInfo = streamingContext.getAVFileInfo(audioFilePath);
                if (audioInfo == null) {
                    return;
                }
                long audioDuration = audioInfo.getDuration();
                NvsAudioTrack audioTrack = timeline.getAudioTrackByIndex(0);
                audioTrack.removeAllClips();
                // Inserted at timeline position 0 with a trim from 0 to the file's duration. A
                // 30-second track behind a 10-second video still keeps its full 30-second length.
                audioTrack.addClip(audioFilePath, 0, 0, audioDuration);
            }
        }
    }

    /**
     * The in point is changed before the out point. Both values are positions in the source file,
     * not on the timeline.
     */
    public void trimVideoClip(long startPoint, long endPoint) {
        NvsVideoClip clip = timeline.getVideoTrackByIndex(0).getClipByIndex(0);
        clip.changeTrimInPoint(startPoint, true);
        clip.changeTrimOutPoint(endPoint, true);
    }

    /**
     * The int parameters are widened to long, so points above Integer.MAX_VALUE cannot be passed.
     * With no audio clip nothing changes.
     */
    public void trimAudioClip(int startPoint, int endPoint) {
        if (streamingContext == null || timeline == null) {
            return;
        }
        NvsAudioTrack audioTrack = timeline.getAudioTrackByIndex(0);
        if (audioTrack.getClipCount() > 0) {
            NvsAudioClip audioClip = audioTrack.getClipByIndex(0);
            audioClip.changeTrimInPoint(startPoint, true);
            audioClip.changeTrimOutPoint(endPoint, true);
        }
    }

    public void pauseCompiling() {
        streamingContext.pauseCompiling();
    }

    public void resumeCompiling() {
        streamingContext.resumeCompiling();
    }

    public void deleteSelected() {
        // Any edit mode other than 0 or 1 leaves everything unchanged.
        int editMode = videoView.getEditMode();
        NvsCaption caption = null;
        NvsAnimatedSticker sticker = null;
        // Edit mode 1: animated sticker, 0: caption
        if (editMode == 1) {
            sticker = videoView.getCurAnimateSticker();
            removeAnimatedSticker(sticker);
            videoView.setCurAnimateSticker(null);
        } else if (editMode == 0) {
            caption = videoView.getCurCaption();
            removeCaption(caption);
            videoView.setCurCaption(null);
        }
        // Refreshed after the current object has been set to null, so the rectangle for the
        // deleted item is updated and no longer shows it.
        if (editMode == 1) {
            videoView.refreshStickerRect();
        } else if (editMode == 0) {
            videoView.refreshCaptionRect();
        }
    }

}
