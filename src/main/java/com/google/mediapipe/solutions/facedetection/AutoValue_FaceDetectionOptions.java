/*
 * Holds an immutable set of three face detection options together with a builder that fills them.
 * Setters store values into boxed builder fields, where null marks a property that was never set,
 * and build() checks all three before calling the private constructor. equals, hashCode and
 * toString all use the three values, and equals accepts any FaceDetectionOptions by reading its
 * accessors.
 */
package com.google.mediapipe.solutions.facedetection;

/**
 * AutoValue_FaceDetectionOptions
 *
 * <p>Options for MediaPipe Face Detection.
 */
final class AutoValue_FaceDetectionOptions extends FaceDetectionOptions {
  public final boolean staticImageMode;
  public final int modelSelection;
  public final float minDetectionConfidence;

  /**
   * Only the builder calls this, after it checks that all three values are set.
   */
  private AutoValue_FaceDetectionOptions(
      boolean staticImageMode, int modelSelection, float minDetectionConfidence) {
    this.staticImageMode = staticImageMode;
    this.modelSelection = modelSelection;
    this.minDetectionConfidence = minDetectionConfidence;
  }

  @Override
  public float minDetectionConfidence() {
    return minDetectionConfidence;
  }

  @Override
  public int modelSelection() {
    return modelSelection;
  }

  @Override
  public boolean staticImageMode() {
    return staticImageMode;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FaceDetectionOptions) {
      FaceDetectionOptions that = (FaceDetectionOptions) o;
      // Floats are compared by bit pattern, so two NaN confidences count as equal while 0.0f and
      // -0.0f do not, which keeps equals consistent with hashCode.
      return staticImageMode == that.staticImageMode()
          && modelSelection == that.modelSelection()
          && Float.floatToIntBits(minDetectionConfidence) == Float.floatToIntBits(that.minDetectionConfidence());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // The boolean becomes 1231 or 1237, as Boolean.hashCode gives. The result is then twice
    // multiplied by 1000003 and XORed with the next field, so equal options always hash alike.
    return (((staticImageMode ? 1231 : 1237) ^ 0xf4243) * 1000003 ^ modelSelection) * 1000003
        ^ Float.floatToIntBits(minDetectionConfidence);
  }

  @Override
  public String toString() {
    return "FaceDetectionOptions{staticImageMode=" + staticImageMode + ", modelSelection="
        + modelSelection + ", minDetectionConfidence=" + minDetectionConfidence + "}";
  }

  public static final class Builder extends FaceDetectionOptions.Builder {
    /**
     * These are boxed so that null means the property was never set, which build() relies on.
     */
    public Boolean staticImageMode;
    public Integer modelSelection;
    public Float minDetectionConfidence;
    
    @Override
    public FaceDetectionOptions.Builder setStaticImageMode(boolean value) {
      this.staticImageMode = value;
      return this;
    }

    @Override
    public FaceDetectionOptions.Builder setModelSelection(int value) {
      this.modelSelection = value;
      return this;
    }

    @Override
    public FaceDetectionOptions.Builder setMinDetectionConfidence(float value) {
      this.minDetectionConfidence = value;
      return this;
    }

    @Override
    public FaceDetectionOptions build() {
      // Collects the names of unset properties. For example, with only setStaticImageMode called,
      // the exception reads "Missing required properties: modelSelection minDetectionConfidence".
      String missing = "";
      if (staticImageMode == null) {
        missing += " staticImageMode";
      }
      if (modelSelection == null) {
        missing += " modelSelection";
      }
      if (minDetectionConfidence == null) {
        missing += " minDetectionConfidence";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_FaceDetectionOptions(
          this.staticImageMode, this.modelSelection, this.minDetectionConfidence);
    }  
  }
}
