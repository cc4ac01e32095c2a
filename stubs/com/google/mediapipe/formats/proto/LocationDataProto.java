package com.google.mediapipe.formats.proto;

import java.util.List;

/** Stand-in for MediaPipe's LocationData proto (plain classes, only the members called). */
public final class LocationDataProto {
  private LocationDataProto() {}

  public static final class LocationData {
    private final RelativeBoundingBox relativeBoundingBox;
    private final List<RelativeKeypoint> relativeKeypoints;

    public LocationData(RelativeBoundingBox relativeBoundingBox, List<RelativeKeypoint> relativeKeypoints) {
      this.relativeBoundingBox = relativeBoundingBox;
      this.relativeKeypoints = relativeKeypoints;
    }

    public boolean hasRelativeBoundingBox() {
      return relativeBoundingBox != null;
    }

    /**
     * Gives null when no box is set, unlike the protobuf getter, which returns the default
     * instance.
     */
    public RelativeBoundingBox getRelativeBoundingBox() {
      return relativeBoundingBox;
    }

    /**
     * Returns the list it was built with, null included, whereas a protobuf getter never returns
     * null.
     */
    public List<RelativeKeypoint> getRelativeKeypointsList() {
      return relativeKeypoints;
    }

    public RelativeKeypoint getRelativeKeypoints(int index) {
      return relativeKeypoints.get(index);
    }

    /** A box in fractions of the image size. */
    public static final class RelativeBoundingBox {
      private final float xmin, ymin, width, height;

      public RelativeBoundingBox(float xmin, float ymin, float width, float height) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.width = width;
        this.height = height;
      }

      public float getXmin() { return xmin; }
      public float getYmin() { return ymin; }
      public float getWidth() { return width; }
      public float getHeight() { return height; }
    }

    /** A point in fractions of the image size. */
    public static final class RelativeKeypoint {
      private final float x, y, score;

      public RelativeKeypoint(float x, float y, float score) {
        this.x = x;
        this.y = y;
        this.score = score;
      }

      public float getX() { return x; }
      public float getY() { return y; }
      public float getScore() { return score; }
      /** No label is set, so this is the proto's empty default. */
      public String getKeypointLabel() { return ""; }
    }
  }
}
