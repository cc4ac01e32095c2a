/*
 * Has no fields; clone returns a new, empty instance.
 */
package com.veltatix.datainfo;

public class StickerInfo {
    @Override
    public StickerInfo clone() {
        return new StickerInfo();
    }
}
