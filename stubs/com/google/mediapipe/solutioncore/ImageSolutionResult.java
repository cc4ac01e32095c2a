package com.google.mediapipe.solutioncore;

import android.graphics.Bitmap;
import com.google.mediapipe.framework.Packet;

/**
 * Stand-in for MediaPipe's solutioncore.ImageSolutionResult (the MediaPipe runtime is not served).
 * Field names are the ones its subclass FaceDetectionResult uses. The image packet is released
 * once the result listener returns; an image read before then stays readable.
 */
public class ImageSolutionResult {
  protected long timestamp;
  protected Packet imagePacket;
  private Bitmap cachedBitmap;

  public Bitmap inputBitmap() {
    if (cachedBitmap == null) {
      cachedBitmap = imagePacket.getBitmap();
    }
    return cachedBitmap;
  }
}
