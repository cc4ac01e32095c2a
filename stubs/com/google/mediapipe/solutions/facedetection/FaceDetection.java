package com.google.mediapipe.solutions.facedetection;

import android.content.Context;
import android.graphics.Bitmap;
import com.google.mediapipe.formats.proto.DetectionProto.Detection;
import com.google.mediapipe.formats.proto.LocationDataProto.LocationData;
import com.google.mediapipe.formats.proto.LocationDataProto.LocationData.RelativeBoundingBox;
import com.google.mediapipe.formats.proto.LocationDataProto.LocationData.RelativeKeypoint;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.solutioncore.ErrorListener;
import com.google.mediapipe.solutioncore.ResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for MediaPipe's FaceDetection solution (its native graph and model are not served).
 * In place of the model it finds the region of the image that differs from the border colour: one
 * detection with that region's box and six keypoints inside it, none for a uniform image. The
 * score is the share of the box's pixels that differ; below minDetectionConfidence there is no
 * detection. As with the graph, each image is worked on off the caller's thread, the result goes to
 * the result listener and the input packet is released when the listener returns; an image that
 * is not ARGB_8888 goes to the error listener.
 */
public class FaceDetection {
  // Summed difference of the four channels above which a pixel differs from the border colour.
  private static final int TOLERANCE = 48;
  // Keypoints in fractions of the box: right eye, left eye, nose tip, mouth centre, right ear,
  // left ear.
  private static final float[][] KEYPOINTS = {
      {0.3f, 0.35f}, {0.7f, 0.35f}, {0.5f, 0.55f}, {0.5f, 0.75f}, {0f, 0.4f}, {1f, 0.4f}};

  private final FaceDetectionOptions options;
  private ResultListener<FaceDetectionResult> resultListener;
  private ErrorListener errorListener;
  private volatile boolean closed;

  public FaceDetection(Context context, FaceDetectionOptions options) {
    this.options = options;
  }

  public void setResultListener(ResultListener<FaceDetectionResult> listener) {
    this.resultListener = listener;
  }

  public void setErrorListener(ErrorListener listener) {
    this.errorListener = listener;
  }

  public void send(Bitmap bitmap) {
    long timestamp = System.nanoTime() / 1000;
    new Thread(() -> process(bitmap, timestamp), "FaceDetection").start();
  }

  public void close() {
    closed = true;
  }

  private void process(Bitmap bitmap, long timestamp) {
    if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
      String message = "Unsupported bitmap config: " + bitmap.getConfig();
      if (!closed && errorListener != null) {
        errorListener.onError(message, new RuntimeException(message));
      }
      return;
    }
    Packet packet = new Packet(bitmap);
    FaceDetectionResult result = FaceDetectionResult.builder()
        .setMultiFaceDetections(detect(bitmap))
        .setImagePacket(packet)
        .setTimestamp(timestamp)
        .build();
    try {
      if (!closed && resultListener != null) {
        resultListener.run(result);
      }
    } finally {
      packet.release();
    }
  }

  private List<Detection> detect(Bitmap bitmap) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    int[] pixels = new int[w * h];
    bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    int border = pixels[0];
    int left = w, top = h, right = -1, bottom = -1, count = 0;
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        if (differs(pixels[y * w + x], border)) {
          count++;
          left = Math.min(left, x);
          right = Math.max(right, x);
          top = Math.min(top, y);
          bottom = Math.max(bottom, y);
        }
      }
    }
    if (count == 0) {
      return Collections.emptyList();
    }
    float boxWidth = right - left + 1;
    float boxHeight = bottom - top + 1;
    float score = count / (boxWidth * boxHeight);
    if (score < options.minDetectionConfidence()) {
      return Collections.emptyList();
    }
    RelativeBoundingBox box = new RelativeBoundingBox(
        (float) left / w, (float) top / h, boxWidth / w, boxHeight / h);
    List<RelativeKeypoint> keypoints = new ArrayList<>();
    for (float[] k : KEYPOINTS) {
      keypoints.add(new RelativeKeypoint(
          box.getXmin() + k[0] * box.getWidth(), box.getYmin() + k[1] * box.getHeight(), score));
    }
    return Collections.singletonList(new Detection(new LocationData(box, keypoints)));
  }

  private static boolean differs(int a, int b) {
    int d = 0;
    for (int shift = 0; shift < 32; shift += 8) {
      d += Math.abs(((a >>> shift) & 0xff) - ((b >>> shift) & 0xff));
    }
    return d > TOLERANCE;
  }
}
