/*
 * Converts colors between ARGB integers and the CAM16 appearance model, keeping hue, chroma C and
 * lightness J beside the CAM16-UCS values J*, a* and b*. fromArgb runs a pixel forward through
 * linearization, XYZ, CAM16 RGB, per-channel adaptation and response compression under
 * ViewingConditions.DEFAULT. fromJch fills the same fields straight from J, C and h. toArgb runs
 * the steps backwards under whatever conditions the caller passes, so it reverses fromArgb only
 * when given DEFAULT.
 */
package color;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * A color in the CAM16 color appearance model.
 */
public final class Cam16Color {

    // CAM16 hue, chroma and lightness J, then the CAM16-UCS coordinates J*, a* and b*.
    public final float hue, chroma, lightness, jStar, aStar, bStar;

    /**
     * Constructs an instance with the supplied dimensions.
     *
     * @param hue The hue of this color, in degrees.
     */
    public Cam16Color(final float hue,
                      final float chroma,
                      final float lightness,
                      final float jStar,
                      final float aStar,
                      final float bStar) {
        // Fields are stored as given with no range check: fromArgb passes a hue in [0, 360), while
        // fromJch passes its h unchanged.
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.jStar = jStar;
        this.aStar = aStar;
        this.bStar = bStar;
    }

    /** Converts a color from ARGB representation to CAM16. */
    public static Cam16Color fromArgb(final int argb) {
        // Every conditions value this method reads comes from DEFAULT, and the alpha channel of
        // argb is never read.
        final ViewingConditions kViewingConditions = ViewingConditions.DEFAULT;
        final float[][] toXyz = ColorMath.SRGB_TO_XYZ,
                toCam = ColorMath.XYZ_TO_CAM16RGB;
        // Each channel is linearized, taken through the two matrices to XYZ and then CAM16 RGB,
        // and scaled by rgbD. It is then compressed as 400p/(p + 27.13) with p =
        // (|x|·fl/100)^0.42, and the sign of x is put back, so p = 27.13 gives 200. rA and rB are
        // the opponent axes whose atan2 gives the hue.
        final float redL = ColorMath.linearized(Color.red(argb)),
                greenL = ColorMath.linearized(Color.green(argb)),
                blueL = ColorMath.linearized(Color.blue(argb)),
                x = toXyz[0][0] * redL + toXyz[0][1] * greenL + toXyz[0][2] * blueL,
                y = toXyz[1][0] * redL + toXyz[1][1] * greenL + toXyz[1][2] * blueL,
                z = toXyz[2][0] * redL + toXyz[2][1] * greenL + toXyz[2][2] * blueL,
                coexR = toCam[0][0] * x + toCam[0][1] * y + toCam[0][2] * z,
                coexG = toCam[1][0] * x + toCam[1][1] * y + toCam[1][2] * z,
                coexB = toCam[2][0] * x + toCam[2][1] * y + toCam[2][2] * z,
                adaptation = kViewingConditions.fl,
                rawR = kViewingConditions.rgbD[0] * coexR,
                rawG = kViewingConditions.rgbD[1] * coexG,
                rawB = kViewingConditions.rgbD[2] * coexB,
                rawRPow = (float) Math.pow(Math.abs(rawR) * adaptation / 100.0, 0.42),
                rawGPow = (float) Math.pow(Math.abs(rawG) * adaptation / 100.0, 0.42),
                rawBPow = (float) Math.pow(Math.abs(rawB) * adaptation / 100.0, 0.42),
                rawRAdapted = Math.signum(rawR) * 400.0f * rawRPow / (rawRPow + 27.13f),
                rawGAdapted = Math.signum(rawG) * 400.0f * rawGPow / (rawGPow + 27.13f),
                rawBAdapted = Math.signum(rawB) * 400.0f * rawBPow / (rawBPow + 27.13f),
                rA = (float) (rawGAdapted * -12.0 + rawRAdapted * 11.0 + rawBAdapted) / 11.0f,
                rB = (float) (rawRAdapted + rawGAdapted - rawBAdapted * 2.0) / 9.0f,
                // Auxiliary components
                rU = (21.0f * rawBAdapted + (rawRAdapted * 20.0f + rawGAdapted * 20.0f)) / 20.0f,
                rP2 = (rawRAdapted * 40.0f + rawGAdapted * 20.0f + rawBAdapted) / 20.0f,
                h = (float) Math.atan2(rB, rA) * 180.0f / (float) Math.PI;
        // atan2 yields degrees in (-180, 180], so a negative h gains 360, and -90 becomes 270. J
        // follows from the achromatic response ac = rP2·nbb divided by aw, raised to z·c and
        // scaled to 100.
        final float actualHue = h < 0.0f ? h + 360.0f : h >= 360.0f ? h - 360.0f : h,
                radiansHue = (float) Math.PI * actualHue / 180.0f,
                ac = rP2 * kViewingConditions.nbb,
                // Lightness
                j = (float) Math.pow(ac / kViewingConditions.aw,
                        kViewingConditions.z * kViewingConditions.c) * 100.0f;
        // chromaT grows with the opponent magnitude sqrt(rA² + rB²) and the eccentricity cos(hue +
        // 2) + 3.8, and is divided by rU + 0.305. alpha raises it to 0.9, chroma C scales alpha by
        // sqrt(J/100), and colorfulness m multiplies C by flRoot.
        final float chromaT = (float) (Math.cos((actualHue < 20.14 ? actualHue + 360.0f : actualHue)
                        * Math.PI / 180.0 + 2.0) + 3.8)
                        * 0.25f * 3846.1538f * kViewingConditions.nc * kViewingConditions.ncb
                        * (float) Math.sqrt(rB * rB + rA * rA) / (rU + 0.305f),
                alpha = (float) Math.pow(1.64
                        - Math.pow(0.29, kViewingConditions.n), 0.73) * (float) Math.pow(chromaT, 0.9),
                // Chroma
                cAlpha = alpha * (float) Math.sqrt(j / 100.0),
                m = kViewingConditions.flRoot * cAlpha;
        // bigM compresses m logarithmically as log(1 + 0.0228m)·43.86, so m = 0 gives a* = b* = 0.
        final float bigM = (float) Math.log(m * 0.0228f + 1.0f) * 43.85965f,
                alphaCos = bigM * (float) Math.cos(radiansHue),
                alphaSin = bigM * (float) Math.sin(radiansHue);
        // jStar is 1.7j / (1 + 0.007j), and aStar and bStar are bigM times the cosine and sine of
        // the hue. For j = 50, jStar is 85 / 1.35, about 62.96.
        return new Cam16Color(actualHue, cAlpha, j, 1.7f * j / (0.007f * j + 1.0f), alphaCos, alphaSin);
    }

    /** Creates a color from CAM16 lightness, chroma and hue. */
    public static Cam16Color fromJch(
            final float j,
            final float chroma,
            final float h) {
        // Only flRoot of DEFAULT is read here. J and C are stored as given, and a* and b* are
        // built from bigM as in fromArgb.
        final ViewingConditions kViewingConditions = ViewingConditions.DEFAULT;
        final float m = kViewingConditions.flRoot * chroma;
        final float bigM = (float) Math.log(m * 0.0228 + 1.0) * 43.85965f;
        final double radH = (float) Math.PI * h / 180.0f;
        final float rP1 =
                bigM * (float) Math.cos(radH);
        final float rP2 =
                bigM * (float) Math.sin(radH);
        return
                new Cam16Color(
                        h,
                        chroma,
                        j,
                        1.7f * j / (0.007f * j + 1.0f),
                        rP1,
                        rP2);
    }

    /** Converts this color to ARGB under the given viewing conditions. */
    public int toArgb(final ViewingConditions viewingConditions) {
        // alpha stays zero when C or J is zero, which avoids dividing by sqrt(0) when J is 0 and
        // makes t zero.
        final float alpha;
        if (chroma != 0.0 && lightness != 0.0)
            alpha = chroma / (float) Math.sqrt(lightness / 100.0);
        else
            alpha = 0.0f;
        // t inverts alpha = k·chromaT^0.9 by dividing out k = (1.64 − 0.29^n)^0.73 and raising the
        // result to 1/0.9.
        final float t = (float) Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.n), 0.73),
                1.1111111111111112);
        final double hueRadians = hue * (float) Math.PI / 180.0f;
        // viewAj undoes J = (ac/aw)^(c·z)·100, and viewA undoes ac = rP2·nbb. gamma splits the hue
        // into redGreen and yellowBlue, and the 1403 divisions recover the three adapted channels.
        // Each base inverts the 400p/(p + 27.13) compression, so |rA| = 200 gives 27.13, and
        // Math.max clamps the base to zero when |rA| exceeds 400. The power 2.3809… is 1/0.42,
        // which undoes the 0.42 exponent before the division by rgbD.
        final float eHue = (float) (Math.cos(2.0 + hueRadians) + 3.8) * 0.25f,
                viewAj = viewingConditions.aw * (float) Math.pow(lightness / 100.0,
                        1.0 / viewingConditions.c / viewingConditions.z),
                pBigP1 = eHue * 3846.1538f * viewingConditions.nc * viewingConditions.ncb,
                viewA = viewAj / viewingConditions.nbb,
                hueSin = (float) Math.sin(hueRadians),
                hueCos = (float) Math.cos(hueRadians),
                gamma = (0.305f + viewA) * 23.0f * t / (t * 108.0f * hueSin + (11.0f * t * hueCos + pBigP1 * 23.0f)),
                redGreen = hueCos * gamma,
                yellowBlue = gamma * hueSin,
                viewAScaled = viewA * 460.0f,
                rA = (288.0f * yellowBlue + (451.0f * redGreen + viewAScaled)) / 1403.0f,
                gA = (viewAScaled - 891.0f * redGreen - 261.0f * yellowBlue) / 1403.0f,
                bA = (viewAScaled - redGreen * 220.0f - yellowBlue * 6300.0f) / 1403.0f,
                flFactor = 100.0f / viewingConditions.fl,
                rCBase = (float) Math.max(0.0, Math.abs(rA) * 27.13 / (400.0 - Math.abs(rA))),
                rC = Math.signum(rA) * flFactor * (float) Math.pow(rCBase, 2.380952380952381),
                gCBase = (float) Math.max(0.0, Math.abs(gA) * 27.13 / (400.0 - Math.abs(gA))),
                gC = Math.signum(gA) * flFactor * (float) Math.pow(gCBase, 2.380952380952381),
                bCBase = (float) Math.max(0.0, Math.abs(bA) * 27.13 / (400.0 - Math.abs(bA))),
                bC = Math.signum(bA) * flFactor * (float) Math.pow(bCBase, 2.380952380952381),
                newR = rC / viewingConditions.rgbD[0],
                newG = gC / viewingConditions.rgbD[1],
                newB = bC / viewingConditions.rgbD[2];
        // The unadapted channels go back to XYZ through the CAM16RGB_TO_XYZ matrix before
        // ColorUtils turns XYZ into an ARGB int.
        final float[][] toXyz = ColorMath.CAM16RGB_TO_XYZ;
        final float xNew = toXyz[0][0] * newR + toXyz[0][1] * newG + toXyz[0][2] * newB,
                yNew = toXyz[1][0] * newR + toXyz[1][1] * newG + toXyz[1][2] * newB,
                zNew = toXyz[2][0] * newR + toXyz[2][1] * newG + toXyz[2][2] * newB;
        return ColorUtils.XYZToColor(xNew, yNew, zNew);
    }
}
