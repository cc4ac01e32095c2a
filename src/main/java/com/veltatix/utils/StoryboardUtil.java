/*
 * Maps a width-to-height ratio to one of a fixed set of aspect codes, each a distinct power of
 * two; getAspect picks the code of the nearest listed ratio.
 */
package com.veltatix.utils;

public class StoryboardUtil {
    public enum AspectRatio {
        //1:1-->2
        //4：3-->8
        //16：9-->1
        //3：4-->16
        //9:16-->4
        //9:18-->64
        //18：9-->32
        //9:21-->1024
        //21:9-->512
        ASPECT_16V9(1,1.7777778f),
        ASPECT_9V16(4,0.5625f),
        ASPECT_1V1(2,1.0f),
        ASPECT_4V3(8,1.3333334f),
        ASPECT_3V4(16,0.75f),
        ASPECT_9V18(64,0.5f),
        ASPECT_18V9(32,2.0f),
        ASPECT_9V21(1024,0.42857143f),
        ASPECT_21V0(512,2.3333333f);

        /**
         *
         *width:height，宽度比例（带小数）
             */

        private int aspect;
        private float ratio;

        AspectRatio(int aspect, float ratio) {
            this.aspect = aspect;
            this.ratio = ratio;
        }

        /**
         * 根据比值获取保持的Aspect，取误差小于0.1且最接近的一项
         * @param ratio 宽度比例（带小数）
         * @return 匹配的Aspect，没有匹配时返回0
         */
        static public int getAspect(float ratio){
            int aspect=0;
            float minDiff=0.1f;
            AspectRatio[] values = AspectRatio.values();
            for (AspectRatio value : values) {
                float diff = Math.abs(value.ratio - ratio);
                // The threshold starts at 0.1 and shrinks to the best difference found so far, so
                // the closest match is kept, and on an exact tie the earlier constant wins. For
                // 1.7 only 16:9 is within 0.1 (diff about 0.078), giving 1; for 1.5 none is,
                // giving 0.
                if (diff < minDiff) {
                    minDiff=diff;
                    aspect=value.aspect;
                }
            }
            return aspect;
        }

        public float getRatio() {
            return ratio;
        }
    }
}
