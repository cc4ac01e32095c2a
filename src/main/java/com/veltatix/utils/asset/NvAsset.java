/*
 * Holds the metadata of one asset in public mutable fields, alongside two fixed parallel tables of
 * aspect-ratio codes and labels. Callers read and write the fields directly. The only logic is in
 * two methods: hasLocalOrRemotePath checks whether either path string is non-empty, and
 * getCategoryIndex maps categoryId to an index through a fixed chain of comparisons.
 */
package com.veltatix.utils.asset;

public class NvAsset {
    /**
     * Parallel to aspectRatioLabels: the code at each index pairs with the label at the same
     * index, and both arrays hold twelve entries, so a lookup in one is valid in the other.
     */
    public static final int aspectRatioCodes[] = {
            1, 2, 4,
            16, 8, 512,
            1024, 32, 64,
            4096, 2048, 7807,
    };

    public static final String aspectRatioLabels[] = {
            "16:9", "1:1", "9:16",
            "3:4", "4:3", "21:9",
            "9:21", "18:9", "9:18",
            "7:6", "6:7", "通用",
    };

    /**
     * String fields start as empty strings rather than null, so checks such as
     * hasLocalOrRemotePath can call isEmpty on a freshly built asset.
     */
    public String name = "";
    public int minVersion = 1;
    public int maxVersion = 1;
    public int type = 0;
    public int durationMs;
    public String thumbnailUrl = "";
    public String iconUrl = "";
    public String downloadUrl = "";
    public String previewUrl = "";
    public int sizeBytes;
    public int status = 0;
    public String md5 = "";
    public String localPath = "";
    public String remotePath = "";
    public boolean locked = false;
    public String description = "";

    public int sortOrder = 1;
    public int flags = 0;
    public int subType = 0;
    /**
     * 优先级
     */
    public int priority = 0;


    public int categoryId = 0;
    public int groupId = 0;
    public String tag = "";

    public NvAsset() {
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Returns true when at least one of the two paths is non-empty; a freshly constructed asset
     * returns false.
     */
    public boolean hasLocalOrRemotePath() {
        return !localPath.isEmpty() || !remotePath.isEmpty();
    }

    // Maps the category id to an index; unknown ids fall back to 4.
    public int getCategoryIndex() {
        // Several ids share an index: 2, 9, 24, 25 and 26 all give 0; 4 and 12 give 3; 8 and 10
        // give 5; 15 and 35 give 6. For example, categoryId 3 returns 2, while categoryId 1
        // returns 4, the same value as the default.
        int result = 4;
        if (categoryId == 1) {
            result = 4;
        } else if (categoryId == 2) {
            result = 0;
        } else if (categoryId == 3) {
            result = 2;
        } else if (categoryId == 4) {
            result = 3;
        } else if (categoryId == 30) {
            result = 16;
        } else if (categoryId == 28) {
            result = 17;
        } else if (categoryId == 29) {
            result = 18;
        } else if (categoryId == 5) {
            result = 1;
        } else if (categoryId == 8) {
            result = 5;
        } else if (categoryId == 9) {
            result = 0;
        } else if (categoryId == 35) {
            result = 6;
        } else if (categoryId == 10) {
            result = 5;
        } else if (categoryId == 12) {
            result = 3;
        } else if (categoryId == 15) {
            result = 6;
        } else if (categoryId == 16) {
            result = 7;
        } else if (categoryId == 18) {
            result = 9;
        } else if (categoryId == 19) {
            result = 8;
        } else if (categoryId == 20) {
            result = 10;
        } else if (categoryId == 21) {
            result = 11;
        } else if (categoryId == 22) {
            result = 12;
        } else if (categoryId == 24 || categoryId == 25 || categoryId == 26) {
            result = 0;
        } else if (categoryId == 31) {
            result = 19;
        } else if (categoryId == 34) {
            result = 20;
        } else if (categoryId == 33) {
            result = 21;
        }
        return result;
    }
}
