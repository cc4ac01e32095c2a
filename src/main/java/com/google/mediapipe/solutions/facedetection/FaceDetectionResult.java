package com.google.mediapipe.solutions.facedetection;

import com.google.auto.value.AutoBuilder;
import com.google.common.collect.ImmutableList;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.solutioncore.ImageSolutionResult;

import java.util.List;

public class FaceDetectionResult extends ImageSolutionResult {
  public final ImmutableList g;

  /**
   * Fields a and b are inherited from ImageSolutionResult. The list is stored as passed.
   */
  public FaceDetectionResult(
      ImmutableList detections, Packet imagePacket, long timestamp) {
    this.g = detections;
    this.a = timestamp;
    this.b = imagePacket;
  }

  /** Returns the result list. */
  public ImmutableList g() {
    return g;
  }

  /** Returns a new builder. */
  public static Builder f() {
    // Returns the class generated from the @AutoBuilder annotation, whose a() constructs this
    // result.
    return new AutoBuilder_FaceDetectionResult_Builder();
  }

  /** Builder for {@link FaceDetectionResult}. */
  @AutoBuilder
  public abstract static class Builder {
    /** Sets the result list. */
    public abstract Builder c(List value);

    /** Sets the timestamp. */
    public abstract Builder d(long value);

    /** Sets the image packet. */
    public abstract Builder b(Packet value);

    /** Builds the result. */
    public abstract FaceDetectionResult a();
  }
}
