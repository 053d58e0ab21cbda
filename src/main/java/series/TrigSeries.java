package series;

import app.math.DecimalMath;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Maclaurin series behind DecimalMath's small-argument branches. Kind 0 is arcsin, 1 is cos and 2
 * is sin, or asinh, cosh and sinh when hyperbolic. The callers keep x in range: |x| < 0.71 for
 * arcsin, |x| < 0.5 for asinh, |x| <= 2pi for cos and sin, |x| <= 10 for cosh and sinh.
 */
public final class TrigSeries {

    // Guard digits on top of the requested precision
    private static final int GUARD = 10;

    private final int kind;
    private final boolean hyperbolic;

    public TrigSeries(int kind, boolean hyperbolic) {
        this.kind = kind;
        this.hyperbolic = hyperbolic;
    }

    public BigDecimal calculate(BigDecimal x, MathContext mc) {
        // Fast exit
        if (x.signum() == 0) {
            return kind == 1 ? BigDecimal.ONE : BigDecimal.ZERO;
        }

        int guard = GUARD;
        while (true) {
            int digits = mc.getPrecision() + guard;
            MathContext work = new MathContext(digits, RoundingMode.HALF_EVEN);
            BigDecimal[] sumAndMax = sum(x.round(work), work, digits);
            BigDecimal sum = sumAndMax[0];

            // Alternating terms larger than the sum cancel leading digits (sin near pi, cos near
            // pi/2). If that eats into the guard digits, run again with enough extra digits.
            int loss = sum.signum() == 0 ? digits : DecimalMath.exponent(sumAndMax[1]) - DecimalMath.exponent(sum);
            if (loss <= guard - 3 || guard > 4 * mc.getPrecision() + 100) {
                return sum.round(mc);
            }
            guard = Math.max(loss, guard) + GUARD;
        }
    }

    // Returns {sum, largest |term|}
    private BigDecimal[] sum(BigDecimal x, MathContext work, int digits) {
        BigDecimal x2 = x.multiply(x, work);
        // Only cos/cosh start at 1, the others at x
        BigDecimal term = kind == 1 ? BigDecimal.ONE : x;
        BigDecimal sum = term;
        BigDecimal maxTerm = term.abs();
        // Series with alternating signs: sin, cos and asinh
        boolean alternate = (kind == 0) == hyperbolic;

        for (int n = 1; ; n++) {
            DecimalMath.checkIterations(n);
            long num;
            long den;
            if (kind == 0) {
                // arcsin: t(n) = t(n-1) * x^2 * (2n-1)^2 / (2n (2n+1))
                num = (2L * n - 1) * (2L * n - 1);
                den = 2L * n * (2L * n + 1);
            } else if (kind == 1) {
                // cos: t(n) = t(n-1) * x^2 / ((2n-1) 2n)
                num = 1;
                den = (2L * n - 1) * (2L * n);
            } else {
                // sin: t(n) = t(n-1) * x^2 / (2n (2n+1))
                num = 1;
                den = 2L * n * (2L * n + 1);
            }
            term = term.multiply(x2, work).multiply(BigDecimal.valueOf(num), work).divide(BigDecimal.valueOf(den), work);
            if (alternate) {
                term = term.negate();
            }
            sum = sum.add(term, work);
            maxTerm = maxTerm.max(term.abs());

            // Stop once the term drops below the last working digit of the sum (or, when the sum
            // has cancelled away, of the largest term).
            BigDecimal scale = sum.abs().max(maxTerm.movePointLeft(digits));
            if (term.abs().compareTo(scale.movePointLeft(digits)) <= 0) {
                return new BigDecimal[]{sum, maxTerm};
            }
        }
    }
}
