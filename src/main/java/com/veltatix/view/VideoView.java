/*
 * Keeps one timeline's preview and its caption and sticker editing in step. The constructor
 * connects the timeline to the live window and registers its playback and engine callbacks with
 * NsEngine; releaseView removes them. A tap on the view picks the caption or sticker under the
 * finger in selectAt but only reports it. The owner then sets curCaption or curAnimateSticker and
 * calls refreshCaptionRect or refreshStickerRect to show the rect. Gestures on the rect move,
 * scale, align or delete the selection that editMode chooses before they reach the owner's
 * listener. Points move between view pixels and the engine's canonical space through the live
 * window.
 */
package com.veltatix.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meicam.sdk.NvsAnimatedSticker;
import com.meicam.sdk.NvsCaption;
import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoTrack;
import com.veltatix.base.view.MSLiveWindow;
import com.veltatix.callbacks.NsPlaybackCallback;
import com.veltatix.callbacks.NsPlaybackCallbackWrapper;
import com.veltatix.datainfo.TimelineData;
import com.veltatix.edit.view.DrawRect;
import com.veltatix.plugin.core.NsEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: VideoView
 * <p>
 * Description: 视频预览。一个实时窗口显示时间线，其上是选中字幕或贴纸的 DrawRect，底部可有播放条和声音按钮。
 * 播放、跳转和暂停都经共享的 NvsStreamingContext，本时间线的播放事件交给 VideoFragmentListener。
 * resType 为 RES_TYPE 时是图片翻页器里的一页。
 * </p>
 */
public class VideoView extends FrameLayout {
    /** The resource type of a video; RES_TYPE is an image, one page of the pager. */
    public static int resType = 0;
    public static final int RES_TYPE = 1;

    /**
     * The one shared engine instance, taken once at construction; every seek, play and stop below
     * goes through it with this view's timeline.
     */
    private final NvsStreamingContext streamingContext = NvsStreamingContext.getInstance();
    private final NvsTimeline timeline;
    private final MSLiveWindow liveWindow;
    private final DrawRect drawRect;
    private final SeekBar playBar;
    private final NsPlaybackCallbackWrapper playbackCallback;
    /**
     * Both callbacks are built in the constructor and handed to NsEngine; releaseView removes
     * exactly these two instances.
     */
    private final NvsStreamingContext.StreamingEngineCallback engineCallback;
    /**
     * Passed unchanged as the flags argument of playbackTimeline; 0 until setPlayFlag is called.
     */
    private int playFlag;
    /**
     * Chooses whether the rect's gestures act on curCaption or curAnimateSticker; redrawSelected
     * treats every value other than 0 as a sticker.
     */
    private int editMode;// 0: caption, 1: sticker
    /**
     * Caption alignment index, kept in 0..2 by onAlignClick; setAlignIndex lets the owner start
     * the cycle from the caption's current alignment.
     */
    private int alignIndex;
    /**
     * True only while a playback started by this view runs: set from playbackTimeline's result,
     * cleared in the stopped and EOF callbacks.
     */
    private boolean playing;
    /**
     * Marks a stop made by setPlaybackPaused(true), so that only such a stop is undone by
     * setPlaybackPaused(false).
     */
    private boolean pausedByUser;
    /**
     * Whether the current rect gesture has dragged, scaled or pinched since its down; reset on
     * each down and read on up to tell a tap from a gesture.
     */
    private boolean dragged;
    /**
     * Where the last rect touch began, reused by onBeyondDrawRectClick; null until the first down.
     */
    private PointF touchDownPoint;
    private float trackVolume = 1;
    private NvsCaption curCaption;
    private NvsAnimatedSticker curAnimateSticker;
    private VideoFragmentListener videoFragmentListener;
    private AssetEditListener assetEditListener;
    private VideoCaptionTextEditListener captionTextEditListener;
    private DrawRect.OnTouchListener drawRectOnTouchListener;

    /**
     * Bundle: "titleHeight" and "bottomHeight" (px) keep the live window clear of the bars above and
     * below it; "playBarVisible" and "voiceButtonVisible" show the seek bar and the mute button. The
     * frame is fitted into the window keeping its aspect, so videoSize and "ratio" need no more.
     */
    public VideoView(Context context, Bundle bundle, NvsTimeline timeline, TimelineData timelineData, Size videoSize, int resType) {
        super(context);
        this.timeline = timeline;
        LayoutParams windowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Bundle.getInt gives 0 for a missing key and getBoolean gives false, so an empty bundle
        // means no margins and both bars hidden.
        windowParams.topMargin = bundle.getInt("titleHeight");
        windowParams.bottomMargin = bundle.getInt("bottomHeight");
        liveWindow = new MSLiveWindow(context);
        liveWindow.setFillMode(1);
        addView(liveWindow, windowParams);
        drawRect = new DrawRect(context);
        drawRect.setVisibility(GONE);
        drawRect.setOnTouchListener(rectTouchListener);
        // The rect gets a copy of the window's params, margins included, so it covers the same
        // area and the view points from toView line up with it.
        addView(drawRect, new LayoutParams(windowParams));

        playBar = new SeekBar(context);
        // The bar counts milliseconds: a 12_345_678 µs timeline gives a max of 12345.
        playBar.setMax((int) (timeline.getDuration() / 1000));
        playBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves seek. setProgress from updateSeekBarPosition also fires this
                // method and would otherwise seek again on every playback tick.
                if (fromUser) {
                    // Back to microseconds: progress 12345 seeks to 12_345_000.
                    seekTimeline(progress * 1000L, 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        playBar.setVisibility(bundle.getBoolean("playBarVisible") ? VISIBLE : GONE);
        addView(playBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // 声音按钮：视频轨静音与恢复
        TextView voiceButton = new TextView(context);
        voiceButton.setText("Voice");
        voiceButton.setOnClickListener(v -> {
            // Switches between mute and full volume; the button's alpha drops to 0.5 while muted.
            trackVolume = trackVolume > 0 ? 0 : 1;
            NvsVideoTrack videoTrack = timeline.getVideoTrackByIndex(0);
            videoTrack.setVolumeGain(trackVolume, trackVolume);
            v.setAlpha(trackVolume > 0 ? 1f : 0.5f);
        });
        voiceButton.setVisibility(bundle.getBoolean("voiceButtonVisible") ? VISIBLE : GONE);
        addView(voiceButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        // The window shows this timeline from here on; onSelectedInWindow repeats this when
        // several views share the context.
        streamingContext.connectTimelineWithLiveWindow(timeline, liveWindow);
        playbackCallback = new NsPlaybackCallbackWrapper(timeline, new NsPlaybackCallback() {
            @Override
            public void onPlaybackPreloadingCompletion(NvsTimeline nvsTimeline) {
            }

            @Override
            public void onPlaybackStopped(NvsTimeline nvsTimeline) {
                playing = false;
                if (videoFragmentListener != null) {
                    videoFragmentListener.playStopped(nvsTimeline);
                }
            }

            @Override
            public void onPlaybackEOF(NvsTimeline nvsTimeline) {
                playing = false;
                if (videoFragmentListener != null) {
                    videoFragmentListener.playBackEOF(nvsTimeline);
                }
            }

            @Override
            public void onPlaybackTimelinePosition(NvsTimeline nvsTimeline, long position) {
                updateSeekBarPosition(position);
                if (videoFragmentListener != null) {
                    videoFragmentListener.playbackTimelinePosition(nvsTimeline, position);
                }
            }
        });
        engineCallback = new NvsStreamingContext.StreamingEngineCallback() {
            @Override
            public void onStreamingEngineStateChanged(int state) {
                if (videoFragmentListener != null) {
                    videoFragmentListener.streamingEngineStateChanged(state);
                }
            }

            @Override
            public void onFirstVideoFramePresented(NvsTimeline nvsTimeline) {
            }
        };
        // Each constructed view should be paired with a releaseView call, which removes both
        // callbacks registered here.
        NsEngine.addPlaybackCallback(playbackCallback);
        NsEngine.addEngineCallback(engineCallback);
    }

    public void setPlayFlag(int playFlag) {
        this.playFlag = playFlag;
    }

    public void seekTo(long timelinePosition) {
        // Unlike seekTimeline alone, this also moves the seek bar, which does not follow seeks by
        // itself.
        seekTimeline(timelinePosition, 0);
        updateSeekBarPosition(timelinePosition);
    }

    public void seekTimeline(long timelinePosition, int seekFlag) {
        // The seekFlag is passed through unchanged: 0 from the seek bar, seekTo and the refreshes,
        // and 2 or 4 from redrawSelected.
        streamingContext.seekTimeline(timeline, timelinePosition, 1, seekFlag);
    }

    /**
     * Plays from the current position to the end; from the start when it stands at the end.
     */
    public void startPlay() {
        long start = streamingContext.getTimelineCurrentPosition(timeline);
        // The last microsecond counts as the end: on a 10_000_000 µs timeline, a position of
        // 9_999_999 restarts from 0.
        if (start >= timeline.getDuration() - 1) {
            start = 0;
        }
        // playing records whether the engine accepted the start.
        playing = streamingContext.playbackTimeline(timeline, start, -1, 1, true, playFlag);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Pausing stops the playback and remembers it, so that un-pausing resumes only a playback that
     * was paused here.
     */
    public void setPlaybackPaused(boolean paused) {
        // A pause while nothing plays changes nothing, so a later un-pause does not start
        // playback.
        if (paused && playing) {
            pausedByUser = true;
            streamingContext.stop();
        } else if (!paused && pausedByUser) {
            pausedByUser = false;
            // Resumes from wherever the engine now stands, through startPlay's end check.
            startPlay();
        }
    }

    public void stopEngine() {
        // Unlike a pause, this does not set pausedByUser, so setPlaybackPaused(false) does not
        // undo it.
        if (playing) {
            streamingContext.stop();
        }
    }

    public void releaseView() {
        // The timeline stays connected to the window; only the callbacks and the child views are
        // removed.
        NsEngine.removePlaybackCallback(playbackCallback);
        NsEngine.removeEngineCallback(engineCallback);
        removeAllViews();
    }

    public void updateSeekBarPosition(long timelinePosition) {
        playBar.setProgress((int) (timelinePosition / 1000));
    }

    public void setVideoFragmentCallBack(VideoFragmentListener listener) {
        videoFragmentListener = listener;
    }

    public void setAssetEditListener(AssetEditListener listener) {
        assetEditListener = listener;
    }

    public void setCaptionTextEditListener(VideoCaptionTextEditListener listener) {
        captionTextEditListener = listener;
    }

    public void setDrawRectOnTouchListener(DrawRect.OnTouchListener listener) {
        drawRectOnTouchListener = listener;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public int getEditMode() {
        return editMode;
    }

    /** A caption or sticker is selected and its rect shows. */
    public boolean isEditing() {
        // Both must hold: a visible rect with nothing selected, or a selection whose rect is
        // hidden, does not count as editing.
        return drawRect.getVisibility() == VISIBLE && (curCaption != null || curAnimateSticker != null);
    }

    public void setCurCaption(NvsCaption caption) {
        curCaption = caption;
    }

    public NvsCaption getCurCaption() {
        return curCaption;
    }

    public void setCurAnimateSticker(NvsAnimatedSticker sticker) {
        curAnimateSticker = sticker;
    }

    public NvsAnimatedSticker getCurAnimateSticker() {
        return curAnimateSticker;
    }

    /** Puts the rect around the caption; null leaves it as it is. */
    public void updateCaptionCoordinate(NvsCaption caption) {
        if (caption != null) {
            // The engine gives canonical vertices, and they are mapped to view pixels first. The
            // second argument is 0 here and 1 for stickers, the same values as editMode.
            drawRect.setDrawRect(toView(caption.getCaptionBoundingVertices(0)), 0);
        }
    }

    public void updateAnimatedStickerCoordinate(NvsAnimatedSticker sticker) {
        if (sticker != null) {
            drawRect.setDrawRect(toView(sticker.getBoundingRectangleVertices()), 1);
        }
    }

    /** Shows the rect around the current caption, which becomes the edited object, or hides it. */
    public void refreshCaptionRect() {
        if (curCaption != null) {
            // Set before the rect shows, so the next gestures act on the caption and not on a
            // sticker still held in curAnimateSticker.
            editMode = 0;
            updateCaptionCoordinate(curCaption);
        }
        // Goes through setDrawRectVisible, so the AssetEditListener hears when the rect appears or
        // disappears.
        setDrawRectVisible(curCaption != null ? VISIBLE : GONE);
    }

    public void refreshStickerRect() {
        if (curAnimateSticker != null) {
            editMode = 1;
            updateAnimatedStickerCoordinate(curAnimateSticker);
        }
        setDrawRectVisible(curAnimateSticker != null ? VISIBLE : GONE);
    }

    public void setAlignIndex(int alignIndex) {
        this.alignIndex = alignIndex;
    }

    /** The alignment changes where the text stands in its box, so the rect is drawn again. */
    public void updateAlignment(int alignIndex) {
        this.alignIndex = alignIndex;
        updateCaptionCoordinate(curCaption);
    }

    public void setDrawRectVisible(int visibility) {
        setDrawRectVisibility(visibility, true);
    }

    /** With notify, the AssetEditListener hears of a change of the rect's visibility. */
    public void setDrawRectVisibility(int visibility, boolean notify) {
        // Read before the change, so setting the same visibility twice notifies only once: GONE to
        // GONE sends nothing.
        boolean changed = drawRect.getVisibility() != visibility;
        drawRect.setVisibility(visibility);
        if (notify && changed && assetEditListener != null) {
            assetEditListener.onDrawRectShowChanged(visibility == VISIBLE);
        }
    }

    /** While an object is edited, horizontal drags move it instead of turning the page. */
    public boolean canSwipe() {
        return isEditing();
    }

    /** A page of the pager takes another image in place of its own. */
    public void handleImageClick(String path) {
        // Only the file of clip 0 changes; the seek to the same position repaints the frame from
        // the new file.
        timeline.getVideoTrackByIndex(0).getClipByIndex(0).changeFilePath(path);
        seekTimeline(streamingContext.getTimelineCurrentPosition(timeline), 0);
    }

    /** The pages share one streaming context: the selected page takes it and shows its frame. */
    public void onSelectedInWindow() {
        streamingContext.connectTimelineWithLiveWindow(timeline, liveWindow);
        seekTimeline(streamingContext.getTimelineCurrentPosition(timeline), 0);
    }

    /**
     * Maps each canonical point through the live window into view pixels, keeping their order.
     */
    private List<PointF> toView(List<PointF> canonical) {
        List<PointF> points = new ArrayList<>();
        for (PointF point : canonical) {
            points.add(liveWindow.mapCanonicalToView(point));
        }
        return points;
    }

    private PointF toCanonical(PointF viewPoint) {
        return liveWindow.mapViewToCanonical(viewPoint);
    }

    /** A tap with no rect shown selects what lies under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only the lift of a finger selects. The y is taken relative to the live window, which
            // sits titleHeight below this view's top. The x needs no shift, because the window has
            // no side margin.
            selectAt(new PointF(event.getX(), event.getY() - liveWindow.getTop()));
        }
        // Returning true for every action, the down included, is what lets the up event reach this
        // view.
        return true;
    }

    /**
     * The topmost caption, else a sticker, under the point becomes the selection; nothing there
     * clears it.
     */
    private void selectAt(PointF viewPoint) {
        NvsObject hit = null;
        float topZ = Float.NEGATIVE_INFINITY;
        for (NvsTimelineCaption caption = timeline.getFirstCaption(); caption != null; caption = timeline.getNextCaption(caption)) {
            // The highest z wins, and because the test is >=, an equal z goes to the later caption
            // in the timeline's order. Example: if captions with z 1, 3 and 3 are all hit, the
            // third is picked.
            if (caption.getZValue() >= topZ && contains(caption.getCaptionBoundingVertices(0), viewPoint)) {
                hit = caption;
                topZ = caption.getZValue();
            }
        }
        // Stickers are checked only when no caption was hit; the first sticker hit, in order,
        // wins, and no z is compared.
        for (NvsTimelineAnimatedSticker sticker = timeline.getFirstAnimatedSticker(); hit == null && sticker != null; sticker = timeline.getNextAnimatedSticker(sticker)) {
            if (contains(sticker.getBoundingRectangleVertices(), viewPoint)) {
                hit = sticker;
            }
        }
        if (assetEditListener != null) {
            // Sent on every tap, whether or not something was hit.
            assetEditListener.onAssetShowChanged(hit != null);
        }
        if (hit != null) {
            if (assetEditListener != null) {
                // The hit is only reported: curCaption, curAnimateSticker and the rect stay as
                // they were until the listener sets and refreshes them.
                assetEditListener.onAssetSelected(viewPoint, hit);
            }
        } else {
            // A miss drops both selections and hides the rect, with notice to the listener.
            curCaption = null;
            curAnimateSticker = null;
            setDrawRectVisible(GONE);
        }
    }

    private boolean contains(List<PointF> canonical, PointF viewPoint) {
        // Both sides of the test are in view pixels: the vertices through toView, and the point as
        // selectAt received it.
        return DrawRect.bounds(toView(canonical)).contains(viewPoint.x, viewPoint.y);
    }

    private void redrawSelected() {
        if (editMode == 0) {
            updateCaptionCoordinate(curCaption);
        } else {
            updateAnimatedStickerCoordinate(curAnimateSticker);
        }
        // A seek at the current position makes the engine render the moved or scaled object; the
        // flag differs for captions and stickers.
        seekTimeline(streamingContext.getTimelineCurrentPosition(timeline), editMode == 0 ? 2 : 4);
    }

    private void scaleSelected(float scaleX, float scaleY) {
        if (editMode == 0 && curCaption != null) {
            // Captions scale each axis separately, multiplying the current scale: 2.0 times 1.5
            // gives 3.0.
            curCaption.setScaleX(curCaption.getScaleX() * scaleX);
            curCaption.setScaleY(curCaption.getScaleY() * scaleY);
        } else if (editMode == 1 && curAnimateSticker != null) {
            // Stickers take a single scale, so only scaleX counts: a scale of 1.2 by 0.8 makes the
            // sticker 1.2 times larger.
            curAnimateSticker.setScale(curAnimateSticker.getScale() * scaleX);
        }
        redrawSelected();
    }

    /** The rect's gestures edit the selection, then go on to the listener the owner set. */
    private final DrawRect.OnTouchListener rectTouchListener = new DrawRect.OnTouchListener() {
        @Override
        public void onTouchDown(PointF point) {
            touchDownPoint = point;
            dragged = false;
            if (drawRectOnTouchListener != null) {
                drawRectOnTouchListener.onTouchDown(point);
            }
        }

        @Override
        public void onTouchUp(PointF point) {
            // A tap inside the rect of a caption asks for its text to be edited.
            if (!dragged && editMode == 0 && curCaption != null && drawRect.contains(point)
                    && captionTextEditListener != null) {
                captionTextEditListener.onCaptionTextEdit();
            }
            if (drawRectOnTouchListener != null) {
                drawRectOnTouchListener.onTouchUp(point);
            }
        }

        @Override
        public void onDrag(PointF prePoint, PointF nowPoint) {
            dragged = true;
            // Both points are converted to canonical coordinates before subtracting, so the offset
            // is in the engine's units whatever the window's size.
            PointF from = toCanonical(prePoint);
            PointF to = toCanonical(nowPoint);
            PointF offset = new PointF(to.x - from.x, to.y - from.y);
            if (editMode == 0 && curCaption != null) {
                curCaption.translateCaption(offset);
            } else if (editMode == 1 && curAnimateSticker != null) {
                curAnimateSticker.translateAnimatedSticker(offset);
            }
            redrawSelected();
            if (drawRectOnTouchListener != null) {
                drawRectOnTouchListener.onDrag(prePoint, nowPoint);
            }
        }

        @Override
        public void onScale(float scaleX, PointF anchor, float scaleY) {
            dragged = true;
            scaleSelected(scaleX, scaleY);
            if (drawRectOnTouchListener != null) {
                drawRectOnTouchListener.onScale(scaleX, anchor, scaleY);
            }
        }

        @Override
        public void onDel() {
            if (assetEditListener != null) {
                assetEditListener.onAssetDelete();
            }
            if (drawRectOnTouchListener != null) {
                drawRectOnTouchListener.onDel();
            }
        }

        @Override
        public void onMoveStateChanged(boolean moving) {
            // Only the end of a move (moving false) is reported to the AssetEditListener, once per
            // move.
            if (!moving && assetEditListener != null) {
                assetEditListener.onAssetTranslation();
            }
            if (drawRectOnTouchListener != null) {
                drawRectOnTouchListener.onMoveStateChanged(moving);
            }
        }

        @Override
        public void onScaleStateChanged(boolean scaling) {
            if (!scaling && assetEditListener != null) {
                assetEditListener.onAssetScale();
            }
            if (drawRectOnTouchListener != null) {
                drawRectOnTouchListener.onScaleStateChanged(scaling);
            }
        }

        /** Left, centre, right in turn. */
        @Override
        public void onAlignClick() {
            if (curCaption != null) {
                // Example: after 2 comes 0, so a third click returns to the first alignment.
                alignIndex = (alignIndex + 1) % 3;
                curCaption.setTextAlignment(alignIndex);
                updateAlignment(alignIndex);
                if (assetEditListener != null) {
                    assetEditListener.onAssetAlign(alignIndex);
                }
            }
            if (drawRectOnTouchListener != null) {
                drawRectOnTouchListener.onAlignClick();
            }
        }

        @Override
        public void onPinch(float scaleX, float scaleY, PointF focus) {
            dragged = true;
            scaleSelected(scaleX, scaleY);
            if (drawRectOnTouchListener != null) {
                drawRectOnTouchListener.onPinch(scaleX, scaleY, focus);
            }
        }

        @Override
        public void onBeyondDrawRectClick() {
            // Runs the same selection as a tap on the view, at the point where this touch went
            // down, so a click outside the rect selects another object or clears the selection.
            selectAt(touchDownPoint);
            if (drawRectOnTouchListener != null) {
                drawRectOnTouchListener.onBeyondDrawRectClick();
            }
        }
    };

    /**
     * Called from the playback callbacks built in the constructor, and streamingEngineStateChanged
     * from the engine callback; each call is skipped while no listener is set.
     */
    public interface VideoFragmentListener {
        void playBackEOF(NvsTimeline timeline);

        void playbackTimelinePosition(NvsTimeline timeline, long stamp);

        void playStopped(NvsTimeline timeline);

        void streamingEngineStateChanged(int state);
    }

    public interface VideoCaptionTextEditListener {
        void onCaptionTextEdit();
    }

    /**
     * Hears selections and edits: onAssetSelected on a hit, onAssetShowChanged on every tap, the
     * ends of moves and scales, align clicks, the delete button and changes in the rect's
     * visibility.
     */
    public interface AssetEditListener {
        void onAssetScale();

        void onAssetAlign(int alignIndex);

        void onAssetDelete();

        void onAssetShowChanged(boolean show);

        void onAssetTranslation();

        void onAssetSelected(PointF point, NvsObject nvsObject);

        void onDrawRectShowChanged(boolean show);
    }
}
