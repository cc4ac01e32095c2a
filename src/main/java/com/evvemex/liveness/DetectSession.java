/*
 * Takes one detection from camera frames to a verdict. The camera calls onFrame, which queues
 * copies in frames; PreviewThread or PreviewTask drains the queue into processFrame. processFrame
 * writes to any active recorder and feeds FaceDelta until it reports REQUIRED_FRAMES. The first
 * caller to flip finished runs finish, which stops capture, releases the camera, and on a new
 * thread saves the delta, uploads it and passes the verdict to AppContextHolder.notifyState.
 * notifyError ends a session early; resetDetect clears the queue, the engine and the finished flag
 * so detection can run again.
 */
package com.evvemex.liveness;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;

import com.evvemex.lv5.lib.jni.FaceDelta;
import com.evvemex.lv5.sdk.manager.bean.FaceLivenessFile;
import com.evvemex.lv5.sdk.manager.bean.FacelivenessLocalFileInfo;
import com.evvemex.lv5.sdk.manager.config.BaseFaceLivenessConfig;
import com.evvemex.lv5.sdk.manager.listener.FaceLivenessDetectListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One detection: the camera, the preview texture, the frame feed into the engine, the recorder,
 * and the verdict, which is uploaded to the liveness server and then notified.
 */
public class DetectSession extends SessionBase {
    public final Context context;
    public final BaseFaceLivenessConfig config;
    /**
     * Random for each session; it names the saved .face file and goes to the engine along with the
     * delta.
     */
    public final String sessionId = UUID.randomUUID().toString();
    public String sessionKey;
    public final FaceState faceState = new FaceState();
    /**
     * Filled with the .face path in finish and handed to the listener by notifyState.
     */
    public final FacelivenessLocalFileInfo resultBuilder = new FacelivenessLocalFileInfo();
    public final List<FaceLivenessFile> livenessFiles = new ArrayList<>();

    public SurfaceTexture surfaceTexture;
    public WeakReference<Activity> activityRef;
    public int previewWidth;
    public int previewHeight;
    public int rotation;
    public final Object previewLock = new Object();
    public final FrameHandler frameHandler = new FrameHandler();
    public boolean asyncCamera;
    public PreviewThread previewThread;
    /** Queued camera frames, oldest first; a full queue drops new frames. */
    public final BlockingQueue<byte[]> frames = new ArrayBlockingQueue<>(8);

    public int recordType;
    /**
     * Guards videoRecorder between the frame thread writing to it and releaseResources stopping
     * it.
     */
    public final Lock recordLock = new ReentrantLock();
    public VideoRecorder videoRecorder;
    public boolean frameProcessEnabled;

    public int startCount;
    public long startTime;
    public boolean nativeHandle;
    public int screenMode;
    public int stepType;
    public int errorCode;
    public String videoPath;
    public final Object finishLock = new Object();
    /**
     * Flipped once by compareAndSet, so finish runs once per detection; while it is set, onFrame
     * drops incoming frames.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);

    public DetectSession(Context context, BaseFaceLivenessConfig config) {
        this.context = context;
        this.config = config;
        this.sessionKey = config.bizToken;
        faceState.sessionTag = sessionId;
        // FaceDelta is called statically; resetting it here stops frames from an earlier session
        // from counting toward this one.
        FaceDelta.reset();
        // Opens the camera now; a failure throws out of the constructor, and init turns it into
        // STOP_DEVICE_NOT_SUPPORT.
        cameraSource = new CameraSource();
    }

    /** From the camera: queues a copy of the frame. */
    public void onFrame(byte[] data) {
        if (!finished.get()) {
            // The clone keeps the queued frame independent of the array the camera passed, and
            // offer never blocks the camera callback thread.
            frames.offer(data.clone());
        }
    }

    /** Records the frame and feeds it to the engine; enough frames finish the session. */
    public void processFrame(byte[] frame) {
        // A failed write stops and detaches the recorder, and detection goes on without video.
        recordLock.lock();
        try {
            if (videoRecorder != null) {
                videoRecorder.write(frame);
            }
        } catch (IOException e) {
            stopVideoRecorder();
        } finally {
            recordLock.unlock();
        }
        // compareAndSet lets only the first caller past the threshold run finish; later frames
        // that also reach the count return without a second finish.
        if (FaceDelta.feed(frame, previewWidth, previewHeight) >= FaceDelta.REQUIRED_FRAMES && finished.compareAndSet(false, true)) {
            finish();
        }
    }

    /**
     * Stops capture, releases the camera, stores the engine's delta as the liveness file, uploads it, and notifies
     * LIVENESS_SUCCESS or LIVENESS_FAILURE by the verdict (NETWORK_ERROR when the upload fails).
     */
    public void finish() {
        // Capture stops before release, so the drain loops end before the camera closes and the
        // frame thread quits.
        stopCapture();
        releaseResources();
        boolean live = FaceDelta.isLive();
        // Read on the calling thread; the upload thread only receives the resulting bytes.
        byte[] delta = FaceDelta.getDeltaWithoutVideo(nativeHandle, EventLogger.getTag(), config.bizToken, sessionId);
        new Thread(() -> {
            // Disk and network work run on their own thread so the frame thread is not held up.
            File file = new File(new File(context.getFilesDir(), "livenessFile"), sessionId + ".face");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(delta);
                faceState.filePath = file.getPath();
                resultBuilder.setFilePath(faceState.filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The upload result decides first: e.g. a live face whose upload gets HTTP 500 is
            // NETWORK_ERROR, and only after a 200 does the live flag choose LIVENESS_SUCCESS.
            Constants verdict = !sendDelta(faceState.sessionTag, 2, delta, 4) ? Constants.NETWORK_ERROR
                    : live ? Constants.LIVENESS_SUCCESS : Constants.LIVENESS_FAILURE;
            AppContextHolder.Holder.instance.notifyState(verdict, null, delta, null);
        }).start();
    }

    /** Uploads the delta to host/result for the session's token; true when the server took it. */
    public boolean sendDelta(String sessionTag, int type, byte[] delta, int flags) {
        try {
            // The token is URL-encoded into the query, e.g. "a b" becomes bizToken=a+b, and the
            // delta bytes form the POST body.
            String url = config.host + "/result?bizToken=" + URLEncoder.encode(config.bizToken, "UTF-8");
            HttpURLConnection connection = AppContextHolder.post(url, delta);
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void stopCapture() {
        if (previewThread != null) {
            // The thread sees the flag within one 50 ms poll and exits.
            previewThread.running = false;
        }
        // Removes pending PreviewTask reposts from the handler, which ends that feed.
        frameHandler.reset();
        frames.clear();
    }

    /**
     * Prepares for another attempt while the camera and recorder stay as they are; finished must
     * be false again, or onFrame drops every frame.
     */
    public void resetDetect() {
        frames.clear();
        FaceDelta.reset();
        errorCode = 0;
        finished.set(false);
    }

    public void releaseResources() {
        // Stopping under recordLock means processFrame never writes to a recorder while it is
        // being stopped.
        recordLock.lock();
        try {
            stopVideoRecorder();
        } finally {
            recordLock.unlock();
        }
        // Repeat calls do nothing, since LegacyCamera nulls its camera on close.
        cameraSource.camera.close();
        // quitSafely lets messages already due finish; FrameHandler.prepare can start a fresh
        // thread later.
        frameHandler.quit();
    }

    public void stopVideoRecorder() {
        if (videoRecorder != null) {
            videoRecorder.stop();
            // Keeps the file path after the recorder is dropped, so the video can still be found
            // once recording stops.
            videoPath = videoRecorder.file.getPath();
            videoRecorder = null;
        }
    }

    public boolean isRecording() {
        return videoRecorder != null;
    }

    public boolean isValidVideo(String path) {
        // A missing file has length 0, so it counts as invalid just like an empty one.
        return new File(path).length() > 0;
    }

    public FaceLivenessDetectListener getDetectListener() {
        return AppContextHolder.Holder.instance.detectListener;
    }

    /** Ends the session with LIVENESS_FAILURE, the code in the extra info. */
    public void notifyError(int code) {
        // Stops capture but leaves the camera open; it is released by releaseResources, which the
        // next init calls on this session.
        errorCode = code;
        stopCapture();
        HashMap<String, Object> extra = new HashMap<>();
        // E.g. notifyError(7) gives a set listener onExtraInfo({errorCode=7}) and then
        // onResult(1005, "LIVENESS_FAILURE", ...).
        extra.put("errorCode", code);
        AppContextHolder.Holder.instance.notifyState(Constants.LIVENESS_FAILURE, null, null, extra);
    }

    public static class FaceState {
        public int type;
        public String sessionTag;
        public String filePath;
    }

    /** Takes the recorder's frames and shows them to the detect listener as preview frames. */
    public class FrameCallback {
        /**
         * Runs on whatever thread the recorder writes from; the listener is looked up on each
         * frame, so one set later is picked up.
         */
        public void onFrame(byte[] nv21, int width, int height) {
            FaceLivenessDetectListener listener = getDetectListener();
            if (listener != null) {
                listener.onPreviewFrame(nv21, width, height);
            }
        }
    }

    /** Feeds queued frames to processFrame while running. */
    public class PreviewThread extends Thread {
        public volatile boolean running;

        @Override
        public void run() {
            // The timed poll, rather than take, lets the thread notice running turning false even
            // when no frames arrive.
            try {
                while (running) {
                    byte[] frame = frames.poll(50, TimeUnit.MILLISECONDS);
                    // running is checked again so a frame polled just after stopCapture is not
                    // processed.
                    if (frame != null && running) {
                        processFrame(frame);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop.
                running = false;
            }
        }
    }

    /** Told by MediaProjectionService when the screen recording of this session stops. */
    public static class StopCallback implements StopListener {
        public final DetectSession session;

        public StopCallback(DetectSession session) {
            this.session = session;
        }
    }
}
