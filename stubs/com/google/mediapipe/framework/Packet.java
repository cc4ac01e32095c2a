package com.google.mediapipe.framework;

import android.graphics.Bitmap;

/**
 * Stand-in for MediaPipe's Packet (the MediaPipe runtime is not served): it holds the input image
 * of one run until the runtime releases it.
 */
public class Packet {
  private Bitmap bitmap;

  public Packet(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public Bitmap getBitmap() {
    if (bitmap == null) {
      throw new IllegalStateException("Packet has been released");
    }
    return bitmap;
  }

  public void release() {
    bitmap = null;
  }
}
