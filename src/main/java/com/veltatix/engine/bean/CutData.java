/*
 * CutData holds no fields, so its clone is just a new empty instance.
 */
package com.veltatix.engine.bean;

public class CutData {
    @Override
    public CutData clone() {
        return new CutData();
    }
}
