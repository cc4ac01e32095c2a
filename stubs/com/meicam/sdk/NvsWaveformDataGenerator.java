// Stand-in for the Meishe engine's com.meicam.sdk.NvsWaveformDataGenerator (closed native SDK, not
// served): the waveform comes from the file's own bytes (16-bit PCM for a WAV, one channel each;
// the raw bytes of any other file as one channel), as a minimum and a maximum byte per group of
// samples, delivered on the main thread.
package com.meicam.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NvsWaveformDataGenerator {
    private final Handler main = new Handler(Looper.getMainLooper());
    private WaveformDataCallback callback;
    private long lastTaskId;

    public void setWaveformDataCallback(WaveformDataCallback callback) {
        this.callback = callback;
    }

    public long getAudioFileDuration(String path) {
        NvsAVFileInfo info = NvsAVFileInfo.read(path);
        return info == null ? 0 : info.getDuration();
    }

    /** Always for the whole file; the task id is returned at once and the data come later. */
    public long generateWaveformData(String path, long samplesPerGroup, long startTime, long endTime, int flags) {
        long taskId = ++lastTaskId;
        main.post(() -> {
            if (callback == null) return;
            byte[][] channels = samples(path);
            if (channels == null || samplesPerGroup <= 0) {
                callback.onWaveformDataGenerationFailed(taskId, path, 0);
                return;
            }
            long count = channels[0].length;
            callback.onWaveformDataReady(taskId, path, count, samplesPerGroup, groups(channels[0], samplesPerGroup),
                    channels.length > 1 ? groups(channels[1], samplesPerGroup) : null);
        });
        return taskId;
    }

    public void release() {
        callback = null;
    }

    /** One byte per sample for each channel; null when the file cannot be read. */
    private static byte[][] samples(String path) {
        byte[] bytes;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            bytes = new byte[(int) file.length()];
            file.readFully(bytes);
        } catch (Exception e) {
            return null;
        }
        ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !new String(bytes, 0, 4).equals("RIFF") || !new String(bytes, 8, 4).equals("WAVE")) {
            return bytes.length == 0 ? null : new byte[][]{bytes};
        }
        int channels = 1, offset = 12;
        while (offset + 8 <= bytes.length) {
            String chunk = new String(bytes, offset, 4);
            int size = wav.getInt(offset + 4);
            if (chunk.equals("fmt ")) channels = Math.max(1, wav.getShort(offset + 10));
            if (chunk.equals("data")) {
                int frames = Math.min(size, bytes.length - offset - 8) / (2 * channels);
                byte[][] out = new byte[Math.min(channels, 2)][frames];
                for (int f = 0; f < frames; f++) {
                    for (int c = 0; c < out.length; c++) out[c][f] = (byte) (wav.getShort(offset + 8 + (f * channels + c) * 2) >> 8);
                }
                return frames == 0 ? null : out;
            }
            offset += 8 + size + (size & 1);
        }
        return null;
    }

    private static byte[] groups(byte[] samples, long samplesPerGroup) {
        int groupCount = (int) ((samples.length + samplesPerGroup - 1) / samplesPerGroup);
        byte[] out = new byte[groupCount * 2];
        for (int g = 0; g < groupCount; g++) {
            byte min = Byte.MAX_VALUE, max = Byte.MIN_VALUE;
            for (long i = g * samplesPerGroup; i < Math.min(samples.length, (g + 1) * samplesPerGroup); i++) {
                min = (byte) Math.min(min, samples[(int) i]);
                max = (byte) Math.max(max, samples[(int) i]);
            }
            out[g * 2] = min;
            out[g * 2 + 1] = max;
        }
        return out;
    }

    public interface WaveformDataCallback {
        void onWaveformDataReady(long taskId, String audioFilePath, long audioFileSampleCount, long samplesPerGroup,
                                 byte[] leftWaveformData, byte[] rightWaveformData);

        void onWaveformDataGenerationFailed(long taskId, String audioFilePath, long audioFileSampleCount);
    }
}
