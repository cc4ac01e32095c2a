package com.evvemex.lv5.sdk.manager.bean;

/**
 * One file of a session, packed into the liveness file.
 */
public class FaceLivenessFile {
    public final String path;
    public final String type;
    public final String name;
    public final boolean deleteAfterPack;

    public FaceLivenessFile(String path, String type, String name, boolean deleteAfterPack) {
        this.path = path;
        this.type = type;
        this.name = name;
        this.deleteAfterPack = deleteAfterPack;
    }
}
