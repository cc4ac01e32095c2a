package com.veltatix.datainfo;

/**
 * A transition after a clip: by default a built-in one, named by name; with TYPE_PACKAGE, name is
 * the id of an installed transition package. A duration of 0 keeps the engine's default.
 */
public class TransitionInfo {
    public static final int TYPE_PACKAGE = 1;
    public int type;
    public String name;
    public long duration;
}
