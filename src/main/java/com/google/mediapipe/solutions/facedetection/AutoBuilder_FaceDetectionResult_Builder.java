package com.google.mediapipe.solutions.facedetection;

import com.google.common.collect.ImmutableList;
import com.google.mediapipe.formats.proto.DetectionProto.Detection;
import com.google.mediapipe.framework.Packet;

import java.util.List;

/**
 * AutoBuilder_FaceDetectionResult_Builder
 *
 * <p>Written by hand in the form the @AutoBuilder processor gives (the processor does not run on
 * these classes): it passes the three properties to the FaceDetectionResult constructor.
 */
final class AutoBuilder_FaceDetectionResult_Builder extends FaceDetectionResult.Builder {
  private List<Detection> multiFaceDetections;
  private Packet imagePacket;
  // Boxed so that null marks a timestamp that was never set.
  private Long timestamp;

  @Override
  public FaceDetectionResult.Builder setMultiFaceDetections(List<Detection> value) {
    this.multiFaceDetections = value;
    return this;
  }

  @Override
  public FaceDetectionResult.Builder setTimestamp(long value) {
    this.timestamp = value;
    return this;
  }

  @Override
  public FaceDetectionResult.Builder setImagePacket(Packet value) {
    this.imagePacket = value;
    return this;
  }

  @Override
  public FaceDetectionResult build() {
    String missing = "";
    if (multiFaceDetections == null) {
      missing += " multiFaceDetections";
    }
    if (imagePacket == null) {
      missing += " imagePacket";
    }
    if (timestamp == null) {
      missing += " timestamp";
    }
    if (!missing.isEmpty()) {
      throw new IllegalStateException("Missing required properties:" + missing);
    }
    return new FaceDetectionResult(
        ImmutableList.copyOf(multiFaceDetections), imagePacket, timestamp);
  }
}
