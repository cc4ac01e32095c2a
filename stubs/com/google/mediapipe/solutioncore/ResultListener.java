package com.google.mediapipe.solutioncore;

/** Stand-in for MediaPipe's solutioncore.ResultListener (the MediaPipe runtime is not served). */
public interface ResultListener<T> {
  void run(T result);
}
