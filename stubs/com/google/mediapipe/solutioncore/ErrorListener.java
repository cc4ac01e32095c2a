package com.google.mediapipe.solutioncore;

/** Stand-in for MediaPipe's solutioncore.ErrorListener (the MediaPipe runtime is not served). */
public interface ErrorListener {
  void onError(String message, RuntimeException e);
}
