package com.google.mediapipe.formats.proto;

import com.google.mediapipe.formats.proto.LocationDataProto.LocationData;

/** Stand-in for MediaPipe's Detection proto (plain class, only the members called). */
public final class DetectionProto {
  private DetectionProto() {}

  public static final class Detection {
    private final LocationData locationData;

    public Detection(LocationData locationData) {
      this.locationData = locationData;
    }

    public boolean hasLocationData() {
      return locationData != null;
    }

    /**
     * Without location data this gives null, unlike the protobuf getter, which returns the default
     * instance.
     */
    public LocationData getLocationData() {
      return locationData;
    }
  }
}
