// Stand-in for the Meishe engine's com.meicam.sdk.NvsClip (closed native SDK, not served): one source
// file on a track, its trims (µs in the file), its place on the timeline, speed and volume, as data.
package com.meicam.sdk;

public class NvsClip extends NvsObject {
    final NvsTrack track;
    String filePath;
    NvsAVFileInfo fileInfo;
    long inPoint, trimIn, trimOut;
    double speed = 1;
    float leftVolume = 1, rightVolume = 1;
    boolean loop;

    NvsClip(NvsTrack track, String filePath, NvsAVFileInfo fileInfo, long inPoint, long trimIn, long trimOut) {
        this.track = track;
        this.filePath = filePath;
        this.fileInfo = fileInfo;
        this.inPoint = inPoint;
        this.trimIn = Math.max(0, trimIn);
        this.trimOut = boundedTrimOut(trimOut);
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return inPoint + (long) ((trimOut - trimIn) / speed);
    }

    /** A still image and a looped clip may run past the file's own length; others stop at its end. */
    private long boundedTrimOut(long value) {
        boolean endless = fileInfo.getAVFileType() == NvsAVFileInfo.AV_FILE_TYPE_IMAGE || loop;
        long end = endless ? value : Math.min(value, fileInfo.getDuration());
        return Math.max(end, trimIn + 1);
    }

    /** The clip keeps its in point; with affectSibling the clips after it move by the change of length. */
    public long changeTrimInPoint(long newTrimIn, boolean affectSibling) {
        long oldOut = getOutPoint();
        trimIn = Math.max(0, Math.min(newTrimIn, trimOut - 1));
        track.clipLengthChanged(this, oldOut, affectSibling);
        return trimIn;
    }

    public long changeTrimOutPoint(long newTrimOut, boolean affectSibling) {
        long oldOut = getOutPoint();
        trimOut = boundedTrimOut(newTrimOut);
        track.clipLengthChanged(this, oldOut, affectSibling);
        return trimOut;
    }

    /** Slides the trimmed range inside the file, keeping its length. */
    public void moveTrimPoint(long offset) {
        long length = trimOut - trimIn;
        trimIn = Math.max(0, trimIn + offset);
        trimOut = boundedTrimOut(trimIn + length);
        trimIn = trimOut - length;
    }

    /** Takes another file in place; false (nothing changed) when the file cannot be read. */
    public boolean changeFilePath(String path) {
        NvsAVFileInfo info = NvsAVFileInfo.read(path);
        if (info == null) return false;
        filePath = path;
        fileInfo = info;
        return true;
    }

    /** A speed of 0 or less is refused. */
    public void changeSpeed(double newSpeed) {
        if (newSpeed <= 0) return;
        long oldOut = getOutPoint();
        speed = newSpeed;
        track.clipLengthChanged(this, oldOut, true);
    }

    public void setVolumeGain(float leftVolumeGain, float rightVolumeGain) {
        leftVolume = leftVolumeGain;
        rightVolume = rightVolumeGain;
    }
}
