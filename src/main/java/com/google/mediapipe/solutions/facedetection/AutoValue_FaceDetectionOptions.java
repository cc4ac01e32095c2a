package com.google.mediapipe.solutions.facedetection;

/**
 * AutoValue_FaceDetectionOptions
 *
 * <p>Options for MediaPipe Face Detection.
 */
final class AutoValue_FaceDetectionOptions extends FaceDetectionOptions {
  // staticImageMode
  public final boolean a;
  // modelSelection
  public final int b;
  // minDetectionConfidence
  public final float c;

  /**
   * Only the builder calls this, after it checks that all three values are set. Fields a, b and c
   * hold static image mode, model selection and minimum confidence, in that order.
   */
  private AutoValue_FaceDetectionOptions(
      boolean staticImageMode, int modelSelection, float minDetectionConfidence) {
    this.a = staticImageMode;
    this.b = modelSelection;
    this.c = minDetectionConfidence;
  }

  @Override
  public float minDetectionConfidence() {
    return c;
  }

  @Override
  public int modelSelection() {
    return b;
  }

  @Override
  public boolean staticImageMode() {
    return a;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any FaceDetectionOptions through its accessors, not only this class.
    if (o instanceof FaceDetectionOptions) {
      FaceDetectionOptions that = (FaceDetectionOptions) o;
      // Floats are compared by bit pattern, so NaN equals NaN and 0.0f differs from -0.0f. This
      // matches hashCode.
      return a == that.staticImageMode()
          && b == that.modelSelection()
          && Float.floatToIntBits(c) == Float.floatToIntBits(that.minDetectionConfidence());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // 1231 and 1237 are Boolean.hashCode values. Each field is folded in with the multiplier
    // 1000003.
    return (((a ? 1231 : 1237) ^ 0xf4243) * 1000003 ^ b) * 1000003 ^ Float.floatToIntBits(c);
  }

  @Override
  public String toString() {
    return "FaceDetectionOptions{staticImageMode=" + a + ", modelSelection=" + b
        + ", minDetectionConfidence=" + c + "}";
  }

  public static final class Builder extends FaceDetectionOptions.Builder {
    /**
     * Boxed so that null marks a property that was never set.
     */
    public Boolean a;
    public Integer b;
    public Float c;
    
    @Override
    public FaceDetectionOptions.Builder setStaticImageMode(boolean value) {
      this.a = value;
      return this;
    }

    @Override
    public FaceDetectionOptions.Builder setModelSelection(int value) {
      this.b = value;
      return this;
    }

    @Override
    public FaceDetectionOptions.Builder setMinDetectionConfidence(float value) {
      this.c = value;
      return this;
    }

    @Override
    public FaceDetectionOptions build() {
      String missing = "";
      if (a == null) {
        missing += " staticImageMode";
      }
      if (b == null) {
        missing += " modelSelection";
      }
      if (c == null) {
        missing += " minDetectionConfidence";
      }
      // Every missing property is named in one message, for example "Missing required properties:
      // modelSelection minDetectionConfidence".
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FaceDetectionOptions(this.a, this.b, this.c);
    }  
  }
}
