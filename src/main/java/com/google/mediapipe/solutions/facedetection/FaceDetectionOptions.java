package com.google.mediapipe.solutions.facedetection;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class FaceDetectionOptions {
  /** Whether static image mode is on. */
  public abstract boolean d();

  /** Model selection. */
  public abstract int c();

  /** Minimum detection confidence. */
  public abstract float b();

  /** Returns a builder filled with the default values. */
  public static Builder a() {
    // Defaults are applied first, so a() succeeds even if the caller sets nothing else.
    return new AutoValue_FaceDetectionOptions.Builder().e();
  }

  @AutoValue.Builder
  public abstract static class Builder {
    /** Sets the defaults: no static image mode, model 0, minimum confidence 0.5. */
    public Builder e() {
      // Each setter returns the same builder, and a later call overrides these values.
      return d(false).c(0).b(0.5f);
    }

    /** Sets static image mode. */
    public abstract Builder d(boolean value);

    /** Sets model selection. */
    public abstract Builder c(int value);

    /** Sets minimum detection confidence. */
    public abstract Builder b(float value);

    /** Builds the options. */
    public abstract FaceDetectionOptions a();
  }
}
