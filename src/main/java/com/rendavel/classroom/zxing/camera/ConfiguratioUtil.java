/*
 * Orders camera preview sizes so that the best match for a target comes first. The comparator puts
 * the closest aspect ratio first, and breaks ties by the closest width and height. Its fields hold
 * the target that every size is measured against.
 */
package com.rendavel.classroom.zxing.camera;

import android.hardware.Camera;

import java.util.Comparator;

public class ConfiguratioUtil {

    // 按宽高比与目标最接近、宽高与目标差距最小的顺序排列预览尺寸
    private static class SizeComparator implements Comparator<Camera.Size> {

        /**
         * Target ratio is height divided by width, the same way compare works out each size's
         * ratio.
         */
        private float targetRatio;
        private int targetWidth, targetHeight;

        @Override
        public int compare(Camera.Size s1, Camera.Size s2) {

            int s1Width = s1.width;
            int s1Height = s1.height;
            int s2Width = s2.width;
            int s2Height = s2.height;


            // Ratio is height over width, so a 1920x1080 size gives 0.5625.
            float s1Ratio = (float) s1Height / s1Width;

            // 优先比较宽高比与目标的接近程度
            float ratioDiff1 = Math.abs(s1Ratio - targetRatio);
            float s2Ratio = (float) s2Height / s2Width;
            float ratioDiff2 = Math.abs(s2Ratio - targetRatio);
            int ratioCompare = Float.compare(ratioDiff1, ratioDiff2);
            if (ratioCompare != 0) {
                return ratioCompare;
            }

            // Used only when the ratios tie: the gap is the width difference plus the height
            // difference. With target 1280x720, 1920x1080 scores 640+360=1000 and 960x540 scores
            // 320+180=500, so 960x540 sorts first.
            int minGapSize = Math.abs(targetWidth - s1Width) + Math.abs(targetHeight - s1Height);
            int maxSize = Math.abs(targetWidth - s2Width) + Math.abs(targetHeight - s2Height);

            int sizeCompare = minGapSize - maxSize;

            if (sizeCompare != 0) {
                return sizeCompare;
            }

            return 0;
        }
    }
}
