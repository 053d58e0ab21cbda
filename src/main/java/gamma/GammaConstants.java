package gamma;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Lanczos data for Complex.gamma, which returns Gamma(z + 1) for the receiver z: N = 15
 * coefficients with g = 14.51, for
 * Gamma(z + 1) = sqrt(2pi) * (z + 1/2 + g)^(z + 1/2) * e^-(z + 1/2 + g) * (p0 + sum p_i / (z + i)).
 * The coefficients come from Godfrey's Chebyshev form of Lanczos' series. The relative error of
 * the approximation stays below 7e-24 for Re(z) >= -1/2, about the best a 15-term set gives.
 */
public final class GammaConstants {

    // The coefficients reach 2e7 with alternating signs, so the sum keeps 34 digits
    public static final MathContext CONTEXT = new MathContext(34, RoundingMode.HALF_EVEN);

    // The Lanczos g, added to z + 1/2
    public static final BigDecimal G = new BigDecimal("14.51");

    // p0 .. p14, fixed to 40 decimal places
    public static final BigDecimal[] COEFFICIENTS = {
        new BigDecimal("0.9999999999999999999999957437503409875792"),
        new BigDecimal("1813822.6671534039914433320573912253038713058993"),
        new BigDecimal("-8365602.4119319261804089685341891734920380076973"),
        new BigDecimal("16391334.6222977584607993608890249650276681860310"),
        new BigDecimal("-17807242.6888919339313624216207855368748309434541"),
        new BigDecimal("11747350.7661159249547843057144884927560078127738"),
        new BigDecimal("-4849628.2860483988195021814326220319053970677845"),
        new BigDecimal("1247061.0759952095967347083189747764697685063750"),
        new BigDecimal("-193094.0902962246090747183177418584784521633592"),
        new BigDecimal("16824.1212900037288887552270481782455892364042"),
        new BigDecimal("-733.5349026309172893829890891029169643051909"),
        new BigDecimal("13.0522029449385875131053120240549852340327"),
        new BigDecimal("-0.0646391203445567157738423412074489960418"),
        new BigDecimal("0.0000383226648598071850157669409636390559"),
        new BigDecimal("-0.0000000002005700604941400689794384968760")
    };
}
