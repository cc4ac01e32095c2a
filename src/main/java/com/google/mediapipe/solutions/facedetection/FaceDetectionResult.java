package com.google.mediapipe.solutions.facedetection;

import com.google.auto.value.AutoBuilder;
import com.google.common.collect.ImmutableList;
import com.google.mediapipe.formats.proto.DetectionProto.Detection;
import com.google.mediapipe.framework.Packet;
import com.google.mediapipe.solutioncore.ImageSolutionResult;

import java.util.List;

public class FaceDetectionResult extends ImageSolutionResult {
  public final ImmutableList<Detection> multiFaceDetections;

  /**
   * Fields timestamp and imagePacket are inherited from ImageSolutionResult. The list is stored as
   * passed.
   */
  public FaceDetectionResult(
      ImmutableList<Detection> multiFaceDetections, Packet imagePacket, long timestamp) {
    this.multiFaceDetections = multiFaceDetections;
    this.timestamp = timestamp;
    this.imagePacket = imagePacket;
  }

  /** Returns the result list. */
  public ImmutableList<Detection> multiFaceDetections() {
    return multiFaceDetections;
  }

  /** Returns a new builder. */
  public static Builder builder() {
    // Returns the class generated from the @AutoBuilder annotation, whose build() constructs this
    // result.
    return new AutoBuilder_FaceDetectionResult_Builder();
  }

  /** Builder for {@link FaceDetectionResult}. */
  @AutoBuilder
  public abstract static class Builder {
    /** Sets the result list. */
    public abstract Builder setMultiFaceDetections(List<Detection> value);

    /** Sets the timestamp. */
    public abstract Builder setTimestamp(long value);

    /** Sets the image packet. */
    public abstract Builder setImagePacket(Packet value);

    /** Builds the result. */
    public abstract FaceDetectionResult build();
  }
}
