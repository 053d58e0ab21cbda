package series;

import app.math.DecimalMath;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * atan(x), or atanh(x) when hyperbolic. DecimalMath.atan sends 0 < x <= 0.5 and x >= 1.5;
 * DecimalMath.atanh sends 0 < x <= 0.8.
 */
public final class AtanSeries {

    // Guard digits on top of the requested precision
    private static final int GUARD = 10;

    private final boolean hyperbolic;

    public AtanSeries(boolean hyperbolic) {
        this.hyperbolic = hyperbolic;
    }

    public BigDecimal calculate(BigDecimal x, MathContext mc) {
        // Fast exit
        if (x.signum() == 0) {
            return BigDecimal.ZERO;
        }
        int digits = mc.getPrecision() + GUARD;
        MathContext work = new MathContext(digits, RoundingMode.HALF_EVEN);
        BigDecimal xw = x.round(work);

        if (hyperbolic) {
            return atanh(xw, work, digits).round(mc);
        }

        // x > 1: atan(x) = pi/2 - atan(1/x), so the series sees x < 1
        if (xw.compareTo(BigDecimal.ONE) > 0) {
            BigDecimal halfPi = DecimalMath.HALF_PI.round(work);
            BigDecimal inverse = BigDecimal.ONE.divide(xw, work);
            return halfPi.subtract(euler(inverse, work, digits), work).round(mc);
        }
        return euler(xw, work, digits).round(mc);
    }

    // Euler's series: atan(x) = sum 2^2n (n!)^2 / (2n+1)! * x^(2n+1) / (1+x^2)^(n+1). All terms share
    // the sign of x and shrink by y = x^2/(1+x^2) <= 1/2 for |x| <= 1.
    private static BigDecimal euler(BigDecimal x, MathContext work, int digits) {
        BigDecimal x2 = x.multiply(x, work);
        BigDecimal onePlusX2 = BigDecimal.ONE.add(x2, work);
        BigDecimal y = x2.divide(onePlusX2, work);
        BigDecimal term = x.divide(onePlusX2, work);
        BigDecimal sum = term;

        for (int n = 1; ; n++) {
            DecimalMath.checkIterations(n);
            // t(n) = t(n-1) * y * 2n / (2n+1)
            term = term.multiply(y, work).multiply(BigDecimal.valueOf(2L * n), work).divide(BigDecimal.valueOf(2L * n + 1), work);
            sum = sum.add(term, work);
            if (term.abs().compareTo(sum.abs().movePointLeft(digits)) <= 0) {
                return sum;
            }
        }
    }

    // atanh(x) = x + x^3/3 + x^5/5 + ..., all terms with the sign of x
    private static BigDecimal atanh(BigDecimal x, MathContext work, int digits) {
        BigDecimal x2 = x.multiply(x, work);
        BigDecimal power = x;
        BigDecimal sum = x;

        for (int n = 1; ; n++) {
            DecimalMath.checkIterations(n);
            power = power.multiply(x2, work);
            BigDecimal term = power.divide(BigDecimal.valueOf(2L * n + 1), work);
            sum = sum.add(term, work);
            if (term.abs().compareTo(sum.abs().movePointLeft(digits)) <= 0) {
                return sum;
            }
        }
    }
}
