package series;

import app.math.DecimalMath;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Maclaurin series for e^x. DecimalMath.exp only sends -1 < x < 0, where the terms never exceed 1
 * and the sum stays above 1/e, so little cancels.
 */
public final class ExpSeries {

    // Guard digits on top of the requested precision
    private static final int GUARD = 10;

    public BigDecimal calculate(BigDecimal x, MathContext mc) {
        // Fast exit
        if (x.signum() == 0) {
            return BigDecimal.ONE;
        }
        int digits = mc.getPrecision() + GUARD;
        MathContext work = new MathContext(digits, RoundingMode.HALF_EVEN);
        BigDecimal xw = x.round(work);

        // e^x = 1 + x + x^2/2! + ..., with t(n) = t(n-1) * x / n
        BigDecimal term = BigDecimal.ONE;
        BigDecimal sum = BigDecimal.ONE;
        for (int n = 1; ; n++) {
            DecimalMath.checkIterations(n);
            term = term.multiply(xw, work).divide(BigDecimal.valueOf(n), work);
            sum = sum.add(term, work);
            if (term.abs().compareTo(sum.abs().movePointLeft(digits)) <= 0) {
                return sum.round(mc);
            }
        }
    }
}
