/*
 * Declares an empty annotation type nested in a final holder class.
 */
package com.google.mediapipe.solutions.facedetection;

public final class FaceKeypoint {
  public @interface FaceKeypointType {}
}
