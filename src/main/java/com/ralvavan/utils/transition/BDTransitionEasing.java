/*
 * Turns an easing code and an elapsed time into an interpolated value. getEquationResultforCode
 * converts time to a fraction p, finds the code's {curve, mode} pair in a table filled once by the
 * static block, and passes it to ease, which builds every mode from the single in form computed by
 * in. Codes not in the table give a straight line.
 */
package com.ralvavan.utils.transition;

import com.ralvavan.xml.screen.AveGlobalConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Penner's easing equations, chosen by the easing codes of AveGlobalConstants.
 */
public class BDTransitionEasing {

    /**
     * Curve ids used only as switch keys in in; LINEAR has no case there and falls to the default,
     * which returns p unchanged.
     */
    private static final int LINEAR = 0, QUAD = 1, CUBIC = 2, QUART = 3, QUINT = 4, SINE = 5, EXPO = 6, CIRC = 7,
            ELASTIC = 8, BACK = 9, BOUNCE = 10;
    private static final int IN = 0, OUT = 1, IN_OUT = 2, OUT_IN = 3;

    /** Easing code → {curve, mode}. */
    private static final Map<Integer, int[]> EASINGS = new HashMap<Integer, int[]>();

    static {
        // Each code gets a {curve, mode} pair; if two codes were equal, the later add would
        // replace the earlier entry in the map.
        add(AveGlobalConstants.AveEasingLinear, LINEAR, IN);
        add(AveGlobalConstants.AveEasingInQuad, QUAD, IN);
        add(AveGlobalConstants.AveEasingOutQuad, QUAD, OUT);
        add(AveGlobalConstants.AveEasingInOutQuad, QUAD, IN_OUT);
        add(AveGlobalConstants.AveEasingOutInQuad, QUAD, OUT_IN);
        add(AveGlobalConstants.AveEasingInCubic, CUBIC, IN);
        add(AveGlobalConstants.AveEasingOutCubic, CUBIC, OUT);
        add(AveGlobalConstants.AveEasingInOutCubic, CUBIC, IN_OUT);
        add(AveGlobalConstants.AveEasingOutInCubic, CUBIC, OUT_IN);
        add(AveGlobalConstants.AveEasingInQuart, QUART, IN);
        add(AveGlobalConstants.AveEasingOutQuart, QUART, OUT);
        add(AveGlobalConstants.AveEasingInOutQuart, QUART, IN_OUT);
        add(AveGlobalConstants.AveEasingOutInQuart, QUART, OUT_IN);
        add(AveGlobalConstants.AveEasingInQuint, QUINT, IN);
        add(AveGlobalConstants.AveEasingOutQuint, QUINT, OUT);
        add(AveGlobalConstants.AveEasingInOutQuint, QUINT, IN_OUT);
        add(AveGlobalConstants.AveEasingOutInQuint, QUINT, OUT_IN);
        add(AveGlobalConstants.AveEasingInSine, SINE, IN);
        add(AveGlobalConstants.AveEasingOutSine, SINE, OUT);
        add(AveGlobalConstants.AveEasingInOutSine, SINE, IN_OUT);
        add(AveGlobalConstants.AveEasingOutInSine, SINE, OUT_IN);
        add(AveGlobalConstants.AveEasingInExpo, EXPO, IN);
        add(AveGlobalConstants.AveEasingOutExpo, EXPO, OUT);
        add(AveGlobalConstants.AveEasingInOutExpo, EXPO, IN_OUT);
        add(AveGlobalConstants.AveEasingOutInExpo, EXPO, OUT_IN);
        add(AveGlobalConstants.AveEasingInCirc, CIRC, IN);
        add(AveGlobalConstants.AveEasingOutCirc, CIRC, OUT);
        add(AveGlobalConstants.AveEasingInOutCirc, CIRC, IN_OUT);
        add(AveGlobalConstants.AveEasingOutInCirc, CIRC, OUT_IN);
        add(AveGlobalConstants.AveEasingInElastic, ELASTIC, IN);
        add(AveGlobalConstants.AveEasingOutElastic, ELASTIC, OUT);
        add(AveGlobalConstants.AveEasingInOutElastic, ELASTIC, IN_OUT);
        add(AveGlobalConstants.AveEasingOutInElastic, ELASTIC, OUT_IN);
        add(AveGlobalConstants.AveEasingInBack, BACK, IN);
        add(AveGlobalConstants.AveEasingOutBack, BACK, OUT);
        add(AveGlobalConstants.AveEasingInOutBack, BACK, IN_OUT);
        add(AveGlobalConstants.AveEasingOutInBack, BACK, OUT_IN);
        add(AveGlobalConstants.AveEasingInBounce, BOUNCE, IN);
        add(AveGlobalConstants.AveEasingOutBounce, BOUNCE, OUT);
        add(AveGlobalConstants.AveEasingInOutBounce, BOUNCE, IN_OUT);
        add(AveGlobalConstants.AveEasingOutInBounce, BOUNCE, OUT_IN);
    }

    private static void add(int code, int curve, int mode) {
        EASINGS.put(code, new int[]{curve, mode});
    }

    /**
     * The value at time t of a change from b to b + c over the duration d, eased by the curve of the
     * code (linear for an unknown code).
     */
    public static float getEquationResultforCode(int code, float t, float b, float c, float d) {
        int[] easing = EASINGS.get(code);
        // A zero duration counts as finished (p = 1, result b + c) rather than dividing by zero.
        double p = d == 0 ? 1 : t / d;
        // Example: an in-out quad code with t = 1, d = 4, b = 0, c = 100 gives p = 0.25, in(QUAD,
        // 0.5) = 0.25, halved to 0.125, so the result is 12.5.
        return b + c * (float) (easing == null ? p : ease(easing[0], easing[1], p));
    }

    private static double ease(int curve, int mode, double p) {
        switch (mode) {
            case OUT:
                // Out mirrors in on both axes; for QUAD at p = 0.25 this is 1 - 0.75² = 0.4375.
                return 1 - in(curve, 1 - p);
            case IN_OUT:
                // Each half runs the in curve at double speed over half the height; both branches
                // give 0.5 at p = 0.5, so the two halves join.
                return p < 0.5 ? in(curve, 2 * p) / 2 : 1 - in(curve, 2 - 2 * p) / 2;
            case OUT_IN:
                // For QUAD at p = 0.25 the first branch gives (1 - 0.5²) / 2 = 0.375.
                return p < 0.5 ? (1 - in(curve, 1 - 2 * p)) / 2 : 0.5 + in(curve, 2 * p - 1) / 2;
            default:
                return in(curve, p);
        }
    }

    /** The "in" form of each curve over 0..1; the other modes are made from it. */
    private static double in(int curve, double p) {
        switch (curve) {
            case QUAD:
                return p * p;
            case CUBIC:
                return p * p * p;
            case QUART:
                return Math.pow(p, 4);
            case QUINT:
                return Math.pow(p, 5);
            case SINE:
                return 1 - Math.cos(p * Math.PI / 2);
            case EXPO:
                // Without the zero test, p = 0 would give 2⁻¹⁰, about 0.001, instead of exactly 0.
                return p == 0 ? 0 : Math.pow(2, 10 * (p - 1));
            case CIRC:
                return 1 - Math.sqrt(1 - p * p);
            // Both ends are returned as given so the curve pins exactly to 0 and 1; between them
            // the growing power of 2 scales the sine's swings, small early and largest near the
            // end.
            case ELASTIC:
                // period 0.3, amplitude 1
                return p == 0 || p == 1 ? p : -Math.pow(2, 10 * (p - 1)) * Math.sin((p - 1.075) * 2 * Math.PI / 0.3);
            // Dips below 0 before rising: at p = 0.5 it gives 0.25 × (1.35079 - 1.70158), about
            // -0.088; at p = 1 it gives exactly 1.
            case BACK:
                // overshoot 1.70158
                return p * p * (2.70158 * p - 1.70158);
            case BOUNCE:
                return 1 - bounceOut(1 - p);
            default:
                return p;
        }
    }

    /**
     * Four parabolic arcs split at p = 1/2.75, 2/2.75 and 2.5/2.75, each later one centred on its
     * interval and raised, so the dips from 1 shrink (0.75, 0.9375, 0.984375). At p = 1/2.75 the
     * first arc gives 7.5625 × (1/2.75)² = 1.
     */
    private static double bounceOut(double p) {
        if (p < 1 / 2.75) {
            return 7.5625 * p * p;
        } else if (p < 2 / 2.75) {
            p -= 1.5 / 2.75;
            return 7.5625 * p * p + 0.75;
        } else if (p < 2.5 / 2.75) {
            p -= 2.25 / 2.75;
            return 7.5625 * p * p + 0.9375;
        }
        // Last arc, for p from 2.5/2.75 up; at p = 1 it gives 7.5625 × (0.125/2.75)² + 0.984375 =
        // 1.
        p -= 2.625 / 2.75;
        return 7.5625 * p * p + 0.984375;
    }
}
