/*
 * Turns a JSON face-analysis response into plain Java objects holding integer attribute codes for
 * the first detected face. parseFaceDetail picks the first element of FaceDetailInfos, FaceInfo
 * extracts its attributes block, and FaceDetailAttributesInfo fans out to the nested Eye, Eyebrow,
 * Hair and Hat parsers. Most attributes pass through AttributeValue, which collapses a
 * Type/Probability pair into the Type code, or into -1 when the confidence does not exceed a
 * shared threshold. Every read uses the opt accessors, so missing keys give defaults instead of
 * exceptions.
 */
package com.tencent.xmagic.face_attribute;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人脸属性详情
 */

public class FaceAttributeParser {

    /**
     * Returns null when json is null, when FaceDetailInfos is missing or empty, or when the first
     * face has no FaceDetailAttributesInfo object. Faces after index 0 are ignored.
     */
    public static FaceDetailAttributesInfo parseFaceDetail(JSONObject json) {
        if (json == null) return null;
        JSONArray array = json.optJSONArray("FaceDetailInfos");
        if (array != null && array.length() > 0) {
            // If element 0 is not a JSON object, optJSONObject yields null. build still returns an
            // empty FaceInfo, so the result is null rather than an exception.
            return FaceInfo.getAttributesInfo(FaceInfo.parse(array.optJSONObject(0)));
        }
        return null;
    }

    public static class FaceInfo {

        @SuppressWarnings({"unused"})
        private FaceRect rect;
        /**
         * Stays null when the face object or its FaceDetailAttributesInfo key is absent. This null
         * is what parseFaceDetail passes back to its caller.
         */
        private FaceDetailAttributesInfo attributesInfo;

        private FaceInfo() {
        }

        public static FaceInfo parse(JSONObject json) {
            return build(json);
        }

        private static FaceInfo build(JSONObject json) {
            FaceInfo ret = new FaceInfo();
            if (json != null) {
                ret.rect = FaceRect.parse(json.optJSONObject("FaceRect"));
                JSONObject attributes = json.optJSONObject("FaceDetailAttributesInfo");
                ret.attributesInfo = attributes != null ? FaceDetailAttributesInfo.parse(attributes) : null;
            }
            return ret;
        }

        /**
         * Expects a non-null info. parse never returns null, so any result of parse can be passed
         * here.
         */
        public static FaceDetailAttributesInfo getAttributesInfo(FaceInfo info) {
            return info.attributesInfo;
        }
    }

    public static class FaceRect {

        @SuppressWarnings({"unused"})
        public int width;
        @SuppressWarnings({"unused"})
        public int height;

        private FaceRect() {
        }

        public static FaceRect parse(JSONObject json) {
            FaceRect ret = new FaceRect();
            if (json != null) {
                // optInt gives 0 for a missing or non-numeric value, so an absent FaceRect leaves
                // both sizes at 0.
                ret.width = json.optInt("Width");
                ret.height = json.optInt("Height");
            }

            return ret;
        }
    }

    public static class FaceDetailAttributesInfo {

        public int gender;//性别
        public int age;//年龄
        public int emotion;//情绪
        public int mask;//口罩
        public int smile;//微笑
        public int shape;//脸型
        public int nose;//鼻子
        public int skin;//皮肤
        public int moustache;//胡子
        public Eye eye;
        public Eyebrow eyebrow;
        public Hair hair;
        public Hat hat;

        public static FaceDetailAttributesInfo parse(JSONObject json) {
            return build(json);
        }

        private static FaceDetailAttributesInfo build(JSONObject json) {
            FaceDetailAttributesInfo ret = new FaceDetailAttributesInfo();
            if (json != null) {
                // Age and Smile are read directly as integers with default 0. The other scalar
                // fields go through the confidence filter instead and default to -1.
                ret.age = json.optInt("Age", 0);
                ret.emotion = AttributeValue.parse(json.optJSONObject("Emotion"));
                // The nested parsers always return an object, even when the key is missing. In
                // that case their fields keep the Java default 0, not -1, so 0 can mean either
                // "code 0" or "group absent".
                ret.eye = Eye.parse(json.optJSONObject("Eye"));
                ret.eyebrow = Eyebrow.parse(json.optJSONObject("Eyebrow"));
                ret.gender = AttributeValue.parse(json.optJSONObject("Gender"));
                ret.hair = Hair.parse(json.optJSONObject("Hair"));
                ret.hat = Hat.parse(json.optJSONObject("Hat"));
                ret.mask = AttributeValue.parse(json.optJSONObject("Mask"));
                ret.moustache = AttributeValue.parse(json.optJSONObject("Moustache"));
                ret.nose = AttributeValue.parse(json.optJSONObject("Nose"));
                ret.shape = AttributeValue.parse(json.optJSONObject("Shape"));
                ret.skin = AttributeValue.parse(json.optJSONObject("Skin"));
                ret.smile = json.optInt("Smile", 0);
            }
            return ret;
        }
    }

    public static class Eye {

        public int eyelidType;//双眼皮
        public int eyeSize;//眼睛大小
        public int glass;//眼镜
        public int eyeOpen;//睁眼闭眼

        public static Eye parse(JSONObject json) {
            Eye eye = new Eye();
            if (json != null) {
                eye.eyelidType = AttributeValue.parse(json.optJSONObject("EyelidType"));
                eye.eyeSize = AttributeValue.parse(json.optJSONObject("EyeSize"));
                eye.glass = AttributeValue.parse(json.optJSONObject("Glass"));
                eye.eyeOpen = AttributeValue.parse(json.optJSONObject("EyeOpen"));
            }

            return eye;
        }
    }

    public static class Eyebrow {

        public int eyebrowLength;//眉毛长短
        public int eyebrowDensity;//眉毛密度
        public int eyebrowCurve;//眉毛弯曲度

        public static Eyebrow parse(JSONObject json) {
            Eyebrow eyebrow = new Eyebrow();
            if (json != null) {
                eyebrow.eyebrowLength = AttributeValue.parse(json.optJSONObject("EyebrowLength"));
                eyebrow.eyebrowDensity = AttributeValue.parse(json.optJSONObject("EyebrowDensity"));
                eyebrow.eyebrowCurve = AttributeValue.parse(json.optJSONObject("EyebrowCurve"));
            }

            return eyebrow;
        }
    }

    public static class Hair {

        public int length;//头发长短
        public int bang;//刘海
        public int color;//头发颜色

        public static Hair parse(JSONObject json) {
            Hair hair = new Hair();
            if (json != null) {
                hair.length = AttributeValue.parse(json.optJSONObject("Length"));
                hair.bang = AttributeValue.parse(json.optJSONObject("Bang"));
                hair.color = AttributeValue.parse(json.optJSONObject("Color"));
            }

            return hair;
        }
    }

    public static class Hat {
        public int style;//帽子款式
        public int color;//帽子颜色

        public static Hat parse(JSONObject json) {
            Hat hat = new Hat();
            if (json != null) {
                hat.style = AttributeValue.parse(json.optJSONObject("Style"));
                hat.color = AttributeValue.parse(json.optJSONObject("Color"));
            }
            return hat;
        }
    }

    public static class AttributeValue {

        @SuppressWarnings({"unused"})
        private int type;
        private float probability;

        private AttributeValue() {
        }

        /**
         * Returns only the attribute code. The probability is used for filtering and then dropped.
         */
        public static int parse(JSONObject json) {
            return build(json);
        }

        private static int build(JSONObject json) {
            AttributeValue ret = new AttributeValue();
            if (json != null) {
                ret.type = json.optInt("Type");
                // A missing Probability makes optDouble return NaN, which compares false against
                // the threshold, so the attribute becomes -1. A null json leaves probability at 0,
                // with the same outcome.
                ret.probability = (float) json.optDouble("Probability");
            }

            return ret.getConfidentType();
        }

        //置信度阈值
        private static float MIN_CONFIDENT_SCORE = 0.8f;

        /**
         * The comparison is strict: Type 3 with Probability 0.85 yields 3, while Probability
         * exactly 0.8 yields -1. The threshold is a single static value shared by every parse.
         */
        private int getConfidentType() {
            return probability > MIN_CONFIDENT_SCORE ? type : -1;
        }
    }
}
