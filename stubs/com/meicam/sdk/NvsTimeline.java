// Stand-in for the Meishe engine's com.meicam.sdk.NvsTimeline (closed native SDK, not served): the
// timeline model (tracks, captions, stickers, timeline fx) as plain data; its duration comes from its
// clips, and its playback position is kept by the streaming context.
package com.meicam.sdk;

import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NvsTimeline extends NvsObject {
    final NvsStreamingContext context;
    private final NvsVideoResolution videoRes;
    private final NvsRational videoFps;
    private final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    private final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    private final List<NvsTimelineCaption> captions = new ArrayList<>();
    private final List<NvsTimelineAnimatedSticker> stickers = new ArrayList<>();
    private final List<NvsTimelineVideoFx> videoFx = new ArrayList<>();
    long position;

    NvsTimeline(NvsStreamingContext context, NvsVideoResolution videoRes, NvsRational videoFps) {
        this.context = context;
        this.videoRes = videoRes;
        this.videoFps = videoFps;
    }

    /** The end of the last video clip; an audio-only timeline lasts as long as its audio. */
    public long getDuration() {
        long video = 0, audio = 0;
        for (NvsTrack track : videoTracks) video = Math.max(video, track.getDuration());
        for (NvsTrack track : audioTracks) audio = Math.max(audio, track.getDuration());
        return video > 0 ? video : audio;
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack(this);
        videoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack(this);
        audioTracks.add(track);
        return track;
    }

    public int videoTrackCount() {
        return videoTracks.size();
    }

    public NvsVideoTrack getVideoTrackByIndex(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }

    public NvsAudioTrack getAudioTrackByIndex(int index) {
        return index >= 0 && index < audioTracks.size() ? audioTracks.get(index) : null;
    }

    public NvsTimelineCaption addModularCaption(String text, long inPoint, long duration) {
        if (duration <= 0) return null;
        NvsTimelineCaption caption = new NvsTimelineCaption(this, text, inPoint, inPoint + duration);
        int at = 0;
        while (at < captions.size() && captions.get(at).getInPoint() <= inPoint) at++;
        captions.add(at, caption);
        return caption;
    }

    public NvsTimelineCaption getFirstCaption() {
        return captions.isEmpty() ? null : captions.get(0);
    }

    public NvsTimelineCaption getNextCaption(NvsTimelineCaption caption) {
        int next = captions.indexOf(caption) + 1;
        return next > 0 && next < captions.size() ? captions.get(next) : null;
    }

    /** Returns the caption that followed the removed one. */
    public NvsTimelineCaption removeCaption(NvsTimelineCaption caption) {
        NvsTimelineCaption next = getNextCaption(caption);
        captions.remove(caption);
        return next;
    }

    /** Null unless an animated sticker package of that id is installed. */
    public NvsTimelineAnimatedSticker addAnimatedSticker(long inPoint, long duration, String packageId) {
        float side = Math.min(videoRes.imageWidth, videoRes.imageHeight) / 4f;
        return addSticker(inPoint, duration, packageId, side, side);
    }

    /** As addAnimatedSticker, sized by the custom image (a file or an "assets:/" path) when it can be read. */
    public NvsTimelineAnimatedSticker addCustomAnimatedSticker(long inPoint, long duration, String packageId,
                                                               String customImagePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = context.open(customImagePath)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (Exception ignored) {
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return addAnimatedSticker(inPoint, duration, packageId);
        }
        return addSticker(inPoint, duration, packageId, bounds.outWidth, bounds.outHeight);
    }

    private NvsTimelineAnimatedSticker addSticker(long inPoint, long duration, String packageId, float width, float height) {
        if (duration <= 0 || !context.getAssetPackageManager()
                .isInstalled(packageId, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_ANIMATEDSTICKER)) {
            return null;
        }
        NvsTimelineAnimatedSticker sticker =
                new NvsTimelineAnimatedSticker(packageId, width, height, inPoint, inPoint + duration);
        stickers.add(sticker);
        return sticker;
    }

    public NvsTimelineAnimatedSticker getFirstAnimatedSticker() {
        return stickers.isEmpty() ? null : stickers.get(0);
    }

    public boolean removeAnimatedSticker(NvsTimelineAnimatedSticker sticker) {
        return stickers.remove(sticker);
    }

    /** Null unless a video fx package of that id is installed. */
    public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String packageId) {
        if (duration <= 0 || !context.getAssetPackageManager()
                .isInstalled(packageId, NvsAssetPackageManager.ASSET_PACKAGE_TYPE_VIDEOFX)) {
            return null;
        }
        NvsTimelineVideoFx fx = new NvsTimelineVideoFx(packageId, inPoint, inPoint + duration);
        videoFx.add(fx);
        return fx;
    }
}
