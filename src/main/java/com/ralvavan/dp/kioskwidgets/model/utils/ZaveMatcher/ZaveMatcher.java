package com.ralvavan.dp.kioskwidgets.model.utils.ZaveMatcher;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;

import java.util.Set;

/**
 * Chooses, among the sources of an issue, the one made for a screen closest to this device's (the
 * target values of {@link IssueKioskUtils}, read from the display when not set).
 */
public class ZaveMatcher<T extends ZaveInfo> {

    /**
     * Ranks sources made for screens wider than the device's after all those that fit.
     */
    private static final int WIDER_SCREEN_PENALTY = 10000;

    /**
     * @param sourceFormatType the format wanted, UNKNOW for any
     * @return the source of the given type that fits the device best: the widest screen not wider
     * than the device's (else the narrowest wider one), then the closest page ratio, diagonal and
     * density; multi-part sources only with multi-part access; null when no source has the type
     */
    @Nullable
    public T getBestZaveInfo(Context context, Set<T> zaveInfos, SourceInfo.SourceType sourceType, SourceInfo.SourceFormatType sourceFormatType) {
        // Fills only the device values still unset on IssueKioskUtils. They are static, so the
        // first call fixes them for all later ones.
        initDeviceValues(context);
        T best = null;
        for (T zaveInfo : zaveInfos) {
            // Skips other types, other formats unless UNKNOW is asked, and multi-part sources
            // without multi-part access. If nothing passes, null is returned.
            if (zaveInfo.getType() != sourceType
                    || (sourceFormatType != SourceInfo.SourceFormatType.UNKNOW && zaveInfo.getSourceFormatType() != sourceFormatType)
                    || (zaveInfo.getKind() == SourceInfo.SourceKind.MULTI_PART && !KioskKitController.MULTI_PART_ACCESS)) {
                continue;
            }
            // Only a strictly better info replaces the best, so among equal ones the first met in
            // the set's iteration order wins.
            if (best == null || compare(zaveInfo, best, context) < 0) {
                best = zaveInfo;
            }
        }
        return best;
    }

    private static int compare(ZaveInfo a, ZaveInfo b, Context context) {
        // Ties on each criterion fall through to the next, in order: size, ratio, diagonal,
        // density.
        int result = Integer.compare(sizeDistance(a), sizeDistance(b));
        if (result == 0) {
            result = Float.compare(ratioDistance(a), ratioDistance(b));
        }
        if (result == 0) {
            result = Float.compare(distance(a.getDiagonal(), IssueKioskUtils._deviceDiagonalInches), distance(b.getDiagonal(), IssueKioskUtils._deviceDiagonalInches));
        }
        if (result == 0) {
            // Read from the display on each comparison rather than from IssueKioskUtils.
            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            result = Float.compare(distance(a.getDensity(), densityDpi), distance(b.getDensity(), densityDpi));
        }
        return result;
    }

    private static int sizeDistance(ZaveInfo zaveInfo) {
        int category = IssueKioskUtils._targetSmallestWidthWithDPCategory;
        int size = zaveInfo.getSize();
        // With category 600: size 480 gives 120, size 600 gives 0, and size 720 gives 10000 + 120
        // = 10120, after any fitting size.
        return size <= category ? category - size : WIDER_SCREEN_PENALTY + size - category;
    }

    private static float ratioDistance(ZaveInfo zaveInfo) {
        Point resolution = zaveInfo.getResolution();
        if (resolution == null) {
            // An unknown resolution ranks after every known one.
            return Float.MAX_VALUE;
        }
        return Math.abs(ratio(resolution) - IssueKioskUtils._deviceRatio);
    }

    /**
     * An unknown value (0) is farther than any known one.
     */
    private static float distance(float value, float device) {
        // Negative values count as unknown too.
        return value <= 0 ? Float.MAX_VALUE : Math.abs(value - device);
    }

    private static float ratio(Point size) {
        // Independent of orientation: 1920x1200 and 1200x1920 both give 1.6. The floor of 1 avoids
        // dividing by zero when a side is 0.
        return (float) Math.max(size.x, size.y) / Math.max(1, Math.min(size.x, size.y));
    }

    private static void initDeviceValues(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Each value is read only while still unset (null or -1). Values set beforehand on
        // IssueKioskUtils take precedence, and the first reading is kept for later calls.
        if (IssueKioskUtils._targetDeviceSize == null) {
            IssueKioskUtils._targetDeviceSize = new Point(metrics.widthPixels, metrics.heightPixels);
        }
        if (IssueKioskUtils._targetSmallestWidthWithDP == -1) {
            IssueKioskUtils._targetSmallestWidthWithDP = context.getResources().getConfiguration().smallestScreenWidthDp;
        }
        if (IssueKioskUtils._targetSmallestWidthWithDPCategory == -1) {
            // the widest category not wider than the device, the narrowest one for smaller devices
            int category = IssueKioskUtils._smallestWidthCategoryList[0];
            for (int width : IssueKioskUtils._smallestWidthCategoryList) {
                if (width <= IssueKioskUtils._targetSmallestWidthWithDP) {
                    category = width;
                }
            }
            IssueKioskUtils._targetSmallestWidthWithDPCategory = category;
        }
        if (IssueKioskUtils._deviceRatio == -1) {
            // Needs the target size set above first.
            IssueKioskUtils._deviceRatio = ratio(IssueKioskUtils._targetDeviceSize);
        }
        if (IssueKioskUtils._deviceDiagonalInches == -1) {
            // Pixels over dpi per axis. At 200 dpi, 1200x1920 gives 6 and 9.6 inches, a diagonal
            // of about 11.3.
            float widthInches = IssueKioskUtils._targetDeviceSize.x / metrics.xdpi;
            float heightInches = IssueKioskUtils._targetDeviceSize.y / metrics.ydpi;
            IssueKioskUtils._deviceDiagonalInches = (float) Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        }
    }
}
