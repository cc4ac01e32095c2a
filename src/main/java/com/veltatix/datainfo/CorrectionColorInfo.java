/*
 * Has no fields; clone returns a new, empty instance.
 */
package com.veltatix.datainfo;

public class CorrectionColorInfo {
    @Override
    public CorrectionColorInfo clone() {
        return new CorrectionColorInfo();
    }
}
