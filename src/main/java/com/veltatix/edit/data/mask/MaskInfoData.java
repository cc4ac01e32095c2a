/*
 * Has no fields; clone returns a new, empty instance.
 */
package com.veltatix.edit.data.mask;

public class MaskInfoData {
    @Override
    public MaskInfoData clone() {
        return new MaskInfoData();
    }
}
