/*
 * Derives the environment-dependent CAM16 values once, from a white point, an adapting luminance,
 * a background L*, a surround and a discounting flag. make maps the white point into CAM16 RGB
 * with ColorMath's matrix, then derives the surround factor, the degree of adaptation, the
 * luminance adaptation and the background terms, and last the white's achromatic response. DEFAULT
 * applies make to the D65 white with a background at L* 50.
 */
package color;

/**
 * The CAM16 viewing conditions: the values of the model that depend only on the environment.
 */
public final class ViewingConditions {

    /** sRGB-like conditions: D65 white, 200 lux, a mid-grey background and an average surround. */
    public static final ViewingConditions DEFAULT = make(
            new float[] {95.047f, 100.0f, 108.883f},
            (float) (200.0f / Math.PI * yFromLStar(50.0f) / 100.0f),
            50.0f,
            2.0f,
            false);

    /**
     * All fields are fixed at construction, and rgbD holds one adaptation gain per CAM16 RGB
     * channel.
     */
    public final float aw, nbb, ncb, c, nc, n, fl, flRoot, z;
    public final float[] rgbD;

    private ViewingConditions(final float n, final float aw, final float nbb, final float ncb,
            final float c, final float nc, final float[] rgbD, final float fl, final float flRoot,
            final float z) {
        this.n = n;
        this.aw = aw;
        this.nbb = nbb;
        this.ncb = ncb;
        this.c = c;
        this.nc = nc;
        this.rgbD = rgbD;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }

    /**
     * Computes the conditions for a white point (XYZ), an adapting luminance (cd/m^2), the L* of
     * the background, a surround from 0 (dark) to 2 (average), and whether the illuminant is
     * discounted.
     */
    public static ViewingConditions make(final float[] whitePoint, final float adaptingLuminance,
            final float backgroundLstar, final float surround, final boolean discountingIlluminant) {
        final float[][] matrix = ColorMath.XYZ_TO_CAM16RGB;
        final float rW = whitePoint[0] * matrix[0][0] + whitePoint[1] * matrix[0][1] + whitePoint[2] * matrix[0][2];
        final float gW = whitePoint[0] * matrix[1][0] + whitePoint[1] * matrix[1][1] + whitePoint[2] * matrix[1][2];
        final float bW = whitePoint[0] * matrix[2][0] + whitePoint[1] * matrix[2][1] + whitePoint[2] * matrix[2][2];
        // A surround of 0 gives f = 0.8 and a surround of 2 gives f = 1.0.
        final float f = 0.8f + surround / 10.0f;
        // With surround 2, f is 1.0 and c = lerp(0.59, 0.69, 1.0) = 0.69; with surround 0, f is
        // 0.8 and c = 0.525.
        final float c = f >= 0.9f
                ? lerp(0.59f, 0.69f, (f - 0.9f) * 10.0f)
                : lerp(0.525f, 0.59f, (f - 0.8f) * 10.0f);
        float d = discountingIlluminant
                ? 1.0f
                : f * (1.0f - (1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f));
        // The clamp keeps d in 0..1, so each rgbD gain lies between 1 (d = 0) and 100 divided by
        // that channel's white (d = 1).
        d = Math.max(0.0f, Math.min(1.0f, d));
        final float[] rgbD = {
                100.0f / rW * d + 1.0f - d,
                100.0f / gW * d + 1.0f - d,
                100.0f / bW * d + 1.0f - d,
        };
        // As the luminance rises, k and k4 shrink, so fl moves from the linear term toward the
        // cube-root term.
        final float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        final float k4 = k * k * k * k;
        final float k4F = 1.0f - k4;
        final float fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        // n compares the background's Y with the white's Y, and it feeds z, nbb and, through nbb,
        // aw.
        final float n = yFromLStar(backgroundLstar) / whitePoint[1];
        final float z = 1.48f + (float) Math.sqrt(n);
        final float nbb = 0.725f / (float) Math.pow(n, 0.2);
        // Each white channel is scaled by its gain and fl, then raised to 0.42; the next step
        // compresses each result x to 400x / (x + 27.13).
        final float[] rgbAFactors = {
                (float) Math.pow(fl * rgbD[0] * rW / 100.0f, 0.42),
                (float) Math.pow(fl * rgbD[1] * gW / 100.0f, 0.42),
                (float) Math.pow(fl * rgbD[2] * bW / 100.0f, 0.42),
        };
        final float[] rgbA = {
                400.0f * rgbAFactors[0] / (rgbAFactors[0] + 27.13f),
                400.0f * rgbAFactors[1] / (rgbAFactors[1] + 27.13f),
                400.0f * rgbAFactors[2] / (rgbAFactors[2] + 27.13f),
        };
        final float aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
        // nbb is passed for both nbb and ncb, and f is stored as nc.
        return new ViewingConditions(n, aw, nbb, nbb, c, f, rgbD, fl, (float) Math.pow(fl, 0.25), z);
    }

    private static float lerp(final float start, final float stop, final float amount) {
        return start + (stop - start) * amount;
    }

    /** The relative luminance Y (0-100) of an L* value. */
    private static float yFromLStar(final float lstar) {
        // Above L* 8, Y is the cube of (L* + 16) / 116 times 100, so L* 50 gives about 18.42.
        if (lstar > 8.0f) {
            return (float) Math.pow((lstar + 16.0) / 116.0, 3) * 100.0f;
        }
        // At or below L* 8, Y is linear in L*.
        return lstar / (24389.0f / 27.0f) * 100.0f;
    }
}
