package com.evvemex.lv5.sdk.manager.bean;

/**
 * Outcome of a successful init: the detect type the liveness server chose.
 */
public class FaceLivenessInitResult {
    private final DetectType detectType;

    public FaceLivenessInitResult(DetectType detectType) {
        this.detectType = detectType;
    }

    public DetectType getDetectType() {
        return detectType;
    }

    /**
     * The index picks the detection screen in launchLiveness.
     */
    public enum DetectType {
        FLASH(1), ACTION(2), STILL(3), ACTION_FLASH(5), DISTANCE_FLASH(7);

        private final int index;

        DetectType(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public static DetectType of(int index) {
            for (DetectType type : values()) {
                if (type.index == index) {
                    return type;
                }
            }
            throw new IllegalArgumentException("detectType " + index);
        }
    }
}
