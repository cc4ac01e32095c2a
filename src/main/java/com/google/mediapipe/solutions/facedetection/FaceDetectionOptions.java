package com.google.mediapipe.solutions.facedetection;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class FaceDetectionOptions {
  /** Whether static image mode is on. */
  public abstract boolean staticImageMode();

  /** Model selection. */
  public abstract int modelSelection();

  /** Minimum detection confidence. */
  public abstract float minDetectionConfidence();

  /** Returns a builder filled with the default values. */
  public static Builder builder() {
    // Defaults are applied first, so build() succeeds even if the caller sets nothing else.
    return new AutoValue_FaceDetectionOptions.Builder().withDefaultValues();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    /** Sets the defaults: no static image mode, model 0, minimum confidence 0.5. */
    public Builder withDefaultValues() {
      // Each setter returns the same builder, and a later call overrides these values.
      return setStaticImageMode(false).setModelSelection(0).setMinDetectionConfidence(0.5f);
    }

    /** Sets static image mode. */
    public abstract Builder setStaticImageMode(boolean value);

    /** Sets model selection. */
    public abstract Builder setModelSelection(int value);

    /** Sets minimum detection confidence. */
    public abstract Builder setMinDetectionConfidence(float value);

    /** Builds the options. */
    public abstract FaceDetectionOptions build();
  }
}
