/*
 * Arbitrary-precision math on BigDecimal values: elementary, inverse, hyperbolic, logarithmic and
 * power functions, plus gamma, factorial and permutations. Most functions work at the caller's
 * precision plus seven guard digits, from contextWithPrecision or contextWithMode, and round once
 * at the end. Arguments are first reduced by symmetry or identities into ranges handled by the
 * TrigSeries, AtanSeries and ExpSeries classes. ln is built on a digit-by-digit log10, pow falls
 * back to exp(y·ln x), and gamma uses a Lanczos sum from GammaConstants. Domain errors and runaway
 * loops surface as the calculator's exception types, with loops bounded by checkIterations; the
 * only shared state is static final constants.
 */
package app.math;

import com.valralor.calculator.exceptions.InfiniteException;
import com.valralor.calculator.exceptions.OverflowException;
import com.valralor.calculator.exceptions.PrecisionException;
import com.valralor.calculator.exceptions.UndefinedException;
import com.valralor.calculator.exceptions.UnsupportedException;

import constants.GammaConstants;
import series.AtanSeries;
import series.ExpSeries;
import series.TrigSeries;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import static java.math.BigDecimal.ONE;
import static java.math.BigDecimal.ZERO;

/**
 * Holds only static members; no method keeps state between calls, so each result depends only on
 * its arguments and the constants below.
 */
public final class DecimalMath {

    // region Constants
    public static final BigDecimal E = new BigDecimal("2.71828182845904523536028747135266249775724709369995957496696762772407663035354759457138217852516642742746639193200305992181741359662904357290033429526059563073813232862794349076323382988075319525101901157383418793070215408914993488416750924476146066808226480016847741185374234544243710753907774499206955170276183860626133138458300075204493382656029760673711320070932870912744374704723069697720931014169283681902551510865746377211125238978442505695369677078544996996794686445490598793163688923009879312773617821542499922957635148220826989519366803318252886939849646510582093923982948879332036250944311730123819706841614039701983767932068328237646480429531180232878250981945581530175671736133206981125099618188159304169035159888851934580727386673858942287922849989208680582574927961048419844436346324496848756023362482704197862320900216099023530436994184914631409343173814364054625315209618369088870701676839642437814059271456354906130310720851038375051011574770417189861068739696552126715468895703503540212340784981933432106817012100562788023519303322474501585390473041995777709350366041699732972508868769664035557071622684471625607988265178713419512466520103059212366771943252786753985589448969709640975");
    /**
     * Returned rounded by acos(-1), divided by four for atan(1), and used as a known angle in
     * TRIG_TABLE.
     */
    public static final BigDecimal PI = new BigDecimal("3.14159265358979323846264338327950288419716939937510582097494459230781640628620899862803482534211706798214808651328230664709384460955058223172535940812848111745028410270193852110555964462294895493038196442881097566593344612847564823378678316527120190914564856692346034861045432664821339360726024914127372458700660631558817488152092096282925409171536436789259036001133053054882046652138414695194151160943305727036575959195309218611738193261179310511854807446237996274956735188575272489122793818301194912983367336244065664308602139494639522473719070217986094370277053921717629317675238467481846766940513200056812714526356082778577134275778960917363717872146844090122495343014654958537105079227968925892354201995611212902196086403441815981362977477130996051870721134999999837297804995105973173281609631859502445945534690830264252230825334468503526193118817101000313783875288658753320838142061717766914730359825349042875546873115956286388235378759375195778185778053217122680661300192787661119590921642019893809525720106548586327886593615338182796823030195203530185296899577362259941389124972177528347913151557485724245415069595082953311686172785588907509838175463746493931925506040092770167113900984882401286");
    /**
     * Two pi; sin and cos take the remainder by it when the angle's magnitude exceeds it, which
     * keeps the sign and leaves a value in (-2π, 2π).
     */
    public static final BigDecimal TAU = new BigDecimal("6.28318530717958647692528676655900576839433879875021164194988918461563281257241799725606965068423413596429617302656461329418768921910116446345071881625696223490056820540387704221111928924589790986076392885762195133186689225695129646757356633054240381829129713384692069722090865329642678721452049828254744917401321263117634976304184192565850818343072873578518072002266106109764093304276829390388302321886611454073151918390618437223476386522358621023709614892475992549913470377150544978245587636602389825966734672488131328617204278989279044947438140435972188740554107843435258635350476934963693533881026400113625429052712165557154268551557921834727435744293688180244990686029309917074210158455937851784708403991222425804392172806883631962725954954261992103741442269999999674595609990211946346563219263719004891891069381660528504461650668937007052386237634202000627567750577317506641676284123435533829460719650698085751093746231912572776470757518750391556371556106434245361322600385575322239181843284039787619051440213097172655773187230676365593646060390407060370593799154724519882778249944355056695826303114971448490830139190165906623372345571177815019676350927492987863851012080185540334227801969764802572");
    /**
     * Returned by asin(1) and acos(0), and subtracted from asin in acos.
     */
    public static final BigDecimal HALF_PI = new BigDecimal("1.57079632679489661923132169163975144209858469968755291048747229615390820314310449931401741267105853399107404325664115332354692230477529111586267970406424055872514205135096926055277982231147447746519098221440548783296672306423782411689339158263560095457282428346173017430522716332410669680363012457063686229350330315779408744076046048141462704585768218394629518000566526527441023326069207347597075580471652863518287979597654609305869096630589655255927403723118998137478367594287636244561396909150597456491683668122032832154301069747319761236859535108993047185138526960858814658837619233740923383470256600028406357263178041389288567137889480458681858936073422045061247671507327479268552539613984462946177100997805606451098043201720907990681488738565498025935360567499999918648902497552986586640804815929751222972767345415132126115412667234251763096559408550500156891937644329376660419071030858883457365179912674521437773436557978143194117689379687597889092889026608561340330650096393830559795460821009946904762860053274293163943296807669091398411515097601765092648449788681129970694562486088764173956575778742862122707534797541476655843086392794453754919087731873246965962753020046385083556950492441200643");
    public static final BigDecimal LN_10 = new BigDecimal("2.3025850929940456840179914546843642076011014886287729760333279009675726096773524802359972050895982983419677840422862486334095254650828067566662873690987816894829072083255546808437998948262331985283935053089653777326288461633662222876982198867465436674744042432743651550489343149393914796194044002221051017141748003688084012647080685567743216228355220114804663715659121373450747856947683463616792101806445070648000277502684916746550586856935673420670581136429224554405758925724208241314695689016758940256776311356919292033376587141660230105703089634572075440370847469940168269282808481184289314848524949");
    /**
     * ln divides a base-10 logarithm by this value; for example log10(100) = 2, and 2 / 0.434294…
     * ≈ 4.605170 = ln 100.
     */
    public static final BigDecimal LOG10_E = new BigDecimal("0.434294481903251827651128918916605082294397005803666566114453783165864649208870774729224949338431748318706106744766303733641679287158963906569221064662812265852127086568670329593370869658826688331163607738490514284434866676864658608513556148212348765343543435731725383562228139560304864665236609553937735617632343191671099141159789496299351245793492635765546907767108241915047991098967490010327753765357027008732855095173144067469795189951359408804042393151886810840254465408979702986328682876262414401345704354613292060071260510402836712595484628770786199899232674843990234817153593455107947549255248");
    /**
     * Lanczos factor that gamma multiplies into its coefficient sum.
     */
    public static final BigDecimal SQRT_TWO_PI = new BigDecimal("2.506628274631000502415765284811045253006986740609938316629923576342293654607841974946595838378057266116009972665203879644866323618126736180957855655966147931913435480458123731137327804313019938802647150234465504898425802329413862779668683613033675823844181156078490095600041375150275291651461225843861864920699060926664091188015739697252377702538748247848633488642597506589513095738763427251926880402028571859249736308099784525385500999641019298258645588137169634674801528974523304735834747756198960891889314977186485484804693652160029795239196018238091657904112979752977128848801667547005586301968241");
    public static final BigDecimal TWO = new BigDecimal("2");
    public static final BigDecimal FOUR = new BigDecimal("4");
    /**
     * Threshold between the series and the log formula in asinh, the lower edge of atan's middle
     * band, and the exponent that pow sends to sqrt.
     */
    public static final BigDecimal HALF = new BigDecimal("0.5");
    // endregion

    public static BigDecimal acos(BigDecimal bigDecimal, MathContext mathContext) {

        // Read before the special cases because positive inputs near 1 raise it below.
        int mathContextPrecision = mathContext.getPrecision();
        if (bigDecimal.signum() == 0) {
            return HALF_PI.round(mathContext);
        }
        // Returned exactly and unrounded, unlike the other two endpoints.
        if (bigDecimal.compareTo(ONE) == 0) {
            return ZERO;
        }
        if (bigDecimal.compareTo(ONE.negate()) == 0) {
            return PI.round(mathContext);
        }
        // Only reached after the three exact values, so just magnitudes strictly above 1 throw
        // here.
        if (bigDecimal.abs().compareTo(ONE) > 0) {
            throw new UnsupportedException("BigMath: acos(X) = Imaginary");
        }

        // Extra precision when x is close to 1
        mathContextPrecision = bigDecimal.signum() > 0 ? mathContextPrecision + Math.abs(exponent(ONE.subtract(bigDecimal))) : mathContextPrecision;
        // Example: x = 0.999 at precision 20 gives 1 - x = 0.001 with exponent -3, so 23 digits,
        // and contextWithPrecision adds seven more for 30. Negative x gets no extra digits.
        MathContext mathContextCp_HU = contextWithPrecision(mathContextPrecision, RoundingMode.HALF_UP);
        BigDecimal asin = asin(bigDecimal, mathContextCp_HU);
        // Near x = 1, asin is close to π/2, so this subtraction cancels leading digits; the raised
        // precision of asin is what leaves enough correct digits after it.
        return HALF_PI.subtract(asin, mathContext);
    }

    /**
     * Snaps a value to its nearest integer (HALF_UP) when it lies within epsilon of it; zero,
     * values with scale 0 or less, and a null epsilon leave the input unchanged.
     */
    public static BigDecimal roundIfNear(BigDecimal bigDecimal, BigDecimal epsilon) {

        // Fast exit
        if (bigDecimal.signum() == 0) {
            return ZERO;
        }

        // Try to round
        if (epsilon != null && bigDecimal.scale() > 0) {
            BigDecimal integer = roundToScale(bigDecimal, 0, RoundingMode.HALF_UP);
            // A nearest integer of zero is never returned, so a tiny value such as 0.0000001 keeps
            // its own value instead of collapsing to 0.
            if (integer.signum() != 0) {
                BigDecimal difference = bigDecimal.subtract(integer).abs();
                // Example: 2.9999999 with epsilon 0.000001 rounds to 3, differs by 0.0000001, and
                // returns 3. A zero difference, as for 3.00, falls through and returns the input
                // with its scale.
                if (difference.signum() != 0 && difference.compareTo(epsilon) <= 0) {
                    return integer;
                }
            }
        }
        return bigDecimal;
    }

    /**
     * Arcsine: odd symmetry removes negatives, 1 maps to π/2, values above 1 throw, the upper
     * range goes through sqrt and acos, and the rest uses the TrigSeries built with (0, false).
     */
    public static BigDecimal asin(BigDecimal bigDecimal, MathContext mathContext) {
        // Fast exit
        if (bigDecimal.signum() == 0) {
            return ZERO;
        }
        if (bigDecimal.signum() < 0) {
            // The recursive call receives a positive value, so the sign is handled once; inputs
            // below -1 reach the throw below through this path.
            return asin(bigDecimal.abs(), mathContext).negate();
        }
        if (bigDecimal.compareTo(ONE) == 0) {
            return HALF_PI.round(mathContext);
        }
        if (bigDecimal.compareTo(ONE) > 0) {
            throw new UnsupportedException("BigMath: asin(X) = Imaginary");
        }

        // x > 0
        // Use series only derived for arcsin on [-1/sqrt(2), 1/sqrt(2)]
        if (bigDecimal.compareTo(new BigDecimal("0.707107")) >= 0) {
            // sqrt(1 - x^2)
            MathContext mathContextRoundHalfEven = contextWithPrecision(mathContext.getPrecision(), RoundingMode.HALF_EVEN);
            // asin(x) = acos(sqrt(1 - x^2)). For x >= 0.707107 the root is below 0.707107, so
            // acos calls back into asin on the series branch and does not recurse again.
            BigDecimal a = sqrt(ONE.subtract(bigDecimal.multiply(bigDecimal)), mathContextRoundHalfEven);
            // Example: x = 0.8 gives sqrt(1 - 0.64) = 0.6, and acos(0.6) = π/2 - asin(0.6) ≈
            // 0.927295, which equals asin(0.8).
            return acos(a, mathContext);
        }

        // Series converges rapidly 
        return new TrigSeries(0, false).calculate(bigDecimal, mathContext);
    }

    /**
     * Inverse hyperbolic sine: negatives by odd symmetry, very large values as ln(2x), values from
     * 0.5 by the log formula, and smaller ones by the TrigSeries built with (0, true).
     */
    public static BigDecimal asinh(BigDecimal bigDecimal, MathContext mathContext) {
        // Fast exit
        if (bigDecimal.signum() == 0) {
            return ZERO;
        }
        if (bigDecimal.signum() < 0) {
            return asinh(bigDecimal.abs(), mathContext).negate();
        }
        // Once the integer digits exceed the precision, adding 1 under the root cannot change x²
        // at that precision, so sqrt(x² + 1) + x equals 2x.
        if (exponent(bigDecimal) > mathContext.getPrecision()) {
            // asinh(x) ~ log(2x) for large x
            return ln(bigDecimal.multiply(TWO), mathContext);
        }
        if (bigDecimal.compareTo(HALF) >= 0) {
            // asinh(x) = log(x + sqrt(x^2 + 1)) if |x| >= 0.5
            MathContext doublePrecision = contextWithPrecision(mathContext.getPrecision(), RoundingMode.HALF_UP);
            // doublePrecision holds the caller's precision plus seven digits, because
            // contextWithPrecision adds seven.
            BigDecimal a = sqrt(bigDecimal.multiply(bigDecimal, doublePrecision).add(ONE), doublePrecision);
            // Example: x = 0.75 gives sqrt(1.5625) = 1.25 and ln(0.75 + 1.25) = ln 2 ≈ 0.693147.
            return ln(a.add(bigDecimal, doublePrecision), mathContext);
        }
        // Series converges rapidly at around x < 0.5

        return new TrigSeries(0, true).calculate(bigDecimal, mathContext);
    }

    /**
     * Arctangent: odd symmetry, the exact value at 1, a band around 1 rewritten as an arcsine, and
     * AtanSeries for everything else.
     */
    public static BigDecimal atan(BigDecimal bigDecimal, MathContext mathContext) {
        // Fast exit
        if (bigDecimal.signum() < 0) {
            return atan(bigDecimal.abs(), mathContext).negate();
        }
        if (bigDecimal.signum() == 0) {
            return ZERO;
        }
        if (bigDecimal.compareTo(ONE) == 0) {
            // Divides the full-length PI, so the result is rounded straight to the caller's
            // context.
            return PI.divide(FOUR, mathContext);
        }

        // Example: x = 1.2 gives sqrt(2.44) ≈ 1.562050 and 1.2 / 1.562050 ≈ 0.768221, so asin
        // receives a value at or above 0.707107 and takes its sqrt/acos branch.
        if (bigDecimal.compareTo(HALF) > 0 && bigDecimal.compareTo(new BigDecimal("1.5")) < 0) {
            // atan(x) = asin(x / sqrt(x^2 + 1))
            MathContext mathContextCp_HE = contextWithPrecision(mathContext.getPrecision(), RoundingMode.HALF_EVEN);
            BigDecimal a = sqrt(bigDecimal.multiply(bigDecimal, mathContextCp_HE).add(ONE), mathContextCp_HE);
            BigDecimal b = bigDecimal.divide(a, mathContextCp_HE);
            return asin(b, mathContext);
        }
        
        // Values up to 0.5 and from 1.5 upward, both ends included, go to the AtanSeries built
        // with false.
        return new AtanSeries(false).calculate(bigDecimal, mathContext);
    }

    /**
     * Inverse hyperbolic tangent, defined only for magnitudes below 1.
     */
    public static BigDecimal atanh(BigDecimal bigDecimal, MathContext mathContext) {
        // Fast exit
        if (bigDecimal.signum() == 0) {
            return ZERO;
        }
        if (bigDecimal.signum() < 0) {
            return atanh(bigDecimal.abs(), mathContext).negate();
        }
        // Negative inputs arrive here as their absolute value, so -1 also ends in
        // InfiniteException and values below -1 in UnsupportedException.
        if (bigDecimal.compareTo(ONE) > 0) {
            throw new UnsupportedException("BigMath: atanh(X) = Imaginary");
        }
        if (bigDecimal.compareTo(ONE) == 0) {
            throw new InfiniteException("BigMath: atanh(1)");
        }

        // Example: x = 0.9 gives ln(1.9)/2 ≈ 0.320927 and ln(0.1)/2 ≈ -1.151293, so the result is
        // ≈ 1.472219.
        if (bigDecimal.compareTo(new BigDecimal("0.8")) > 0) {
            // atanh(x) =  log((1+x)/(1-x)) / 2 if x > 0.8
            MathContext mathContextCp_HU = contextWithMode(mathContext, RoundingMode.HALF_UP);
            BigDecimal a = ONE.add(bigDecimal, mathContextCp_HU);
            BigDecimal b = ONE.subtract(bigDecimal, mathContextCp_HU);
            BigDecimal c = ln(a, mathContextCp_HU).divide(TWO, mathContextCp_HU);
            BigDecimal d = ln(b, mathContextCp_HU).divide(TWO, mathContextCp_HU);
            // Each logarithm is halved before subtracting, and only this last step rounds to the
            // caller's context.
            return c.subtract(d, mathContext);
        }
        // Series converges rapidly at around x < 0.8

        return new AtanSeries(true).calculate(bigDecimal, mathContext);
    }

    /**
     * Loops pass their running counter: values up to 1000 pass and 1001 throws OverflowException,
     * so a loop that checks from 0 runs at most 1001 times.
     */
    public static void checkIterations(int iterations) {
        if (iterations > 1000) {
            throw new OverflowException("BigMath: Max Iterations");
        }
    }

    /**
     * For a mod/remainder of dividend by divisor, this passes when the dividend has fewer
     * than 50 significant digits. It also passes when those digits reach its integer digits, plus
     * the divisor's leading zero decimals when the divisor is below 1 and the dividend has exactly
     * 50 digits. Otherwise it throws PrecisionException.
     */
    public static void checkPrecision(BigDecimal dividend, BigDecimal divisor) {

        // Example: a 50-digit dividend with scale -2 has 52 integer digits; a divisor of 7 has
        // exponent 0, so 50 < 52 throws. A 50-digit dividend with scale 0 has 50 integer digits
        // and passes.
        int decimalW = exponent(divisor);
        int precW = dividend.precision();
        int precWInteger = integerDigits(dividend);
        int precDivisor = decimalW < 0 && precW == 50 ? precWInteger - decimalW : precWInteger;

        if (precW < 50 || precW >= precDivisor) {
            return;
        }
        throw new PrecisionException("BigMath: Not enough precision to perform " + dividend + " mod/remainder " + divisor);
    }

    /**
     * Cosine, with an optional tolerance that lets near-exact known angles return table values
     * instead of running the TrigSeries built with (1, false).
     */
    public static BigDecimal cos(BigDecimal angle, BigDecimal tolerance, MathContext mathContext) {
        // Fast exit
        if (angle.signum() == 0) {
            return ONE;
        }

        // Try to reduce number to [-2pi, 2pi]
        BigDecimal x = angle.abs().compareTo(TAU) > 0 ? angle.remainder(TAU) : angle;

        // Check for known values as early as possible for performance  
        if (tolerance != null) {
            // Cosine is even, so |x| is compared with the angles 0, π/2, π, 3π/2 and 2π in that
            // order; the first within tolerance wins. Example: -3.14159 with tolerance 0.00001 is
            // 0.0000027 from π and returns -1.
            for (BigDecimal[] trigEntry : TRIG_TABLE) {
                BigDecimal difference = x.abs().subtract(trigEntry[0]).abs();
                if (difference.compareTo(tolerance) <= 0) {
                    return trigEntry[2];
                }
            }
        }

        // Series converges rapidly for [-2pi, 2pi]
        return new TrigSeries(1, false).calculate(x, mathContext);
    }

    /**
     * Hyperbolic cosine: the TrigSeries built with (1, true) for |x| up to 10, exponentials beyond
     * that.
     */
    public static BigDecimal cosh(BigDecimal bigDecimal, MathContext mathContext) {
        // Fast exit
        if (bigDecimal.signum() == 0) {
            return ONE;
        }

        if (bigDecimal.abs().compareTo(BigDecimal.TEN) > 0) {
            MathContext mathContextCp_HU = contextWithMode(mathContext, RoundingMode.HALF_UP);
            BigDecimal p = exp(bigDecimal, mathContextCp_HU);
            BigDecimal q = ONE.divide(p, mathContextCp_HU);
            // Decimal exponents of e^x and e^-x decide whether the smaller term can affect the
            // rounded sum.
            int pExp = exponent(p);
            int qExp = exponent(q);
            int precision = mathContext.getPrecision();
            // Example: x = 50 at precision 16: e^50 ≈ 5.18E+21 has exponent 21 and e^-50 ≈
            // 1.93E-22 has -22, a gap of 43, so only e^50 / 2 is returned.
            if (pExp - qExp > precision) {
                return p.divide(TWO, mathContext);
            }
            // For x below -10 the roles swap and q is the dominant term.
            if (qExp - pExp > precision) {
                return q.divide(TWO, mathContext);
            }

            return p.add(q).divide(TWO, mathContext);
        }
        // Series converges rapidly at around |x| < 10
        return new TrigSeries(1, true).calculate(bigDecimal, mathContext);
    }

    /**
     * e^x: negative arguments by reciprocal or ExpSeries; positive ones split into a fractional
     * part summed as a Taylor series and an integer part built from powers of E.
     */
    public static BigDecimal exp(BigDecimal x, MathContext mathContext) {

        // Caller's precision plus seven digits, used for the series and the block multiplications.
        MathContext mathContextCp_HE = contextWithMode(mathContext, RoundingMode.HALF_EVEN);

        // Fast exit for most likely cases
        int signum = x.signum();
        if (signum == 0) {
            return ONE;
        }

        if (x.compareTo(ONE) == 0) {
            return E.round(mathContext);
        }

        // e^(-x) = 1 / e^x
        if (signum < 0) {
            if (x.abs().compareTo(ONE) == 0) {
                return ONE.divide(E, mathContext);
            }
            if (x.abs().compareTo(ONE) > 0) {
                // The recursive call gets a positive argument at the guarded context, so it runs
                // the positive branch; only the final division rounds to the caller's context.
                return ONE.divide(exp(x.abs(), mathContextCp_HE), mathContext);
            }
            // Taylor series works well at |x| < 1
            return new ExpSeries().calculate(x, mathContext);
        }

        // x > 0
        // Taylor series works well at 0 < x < 1, so use taylor(remainder) * E^wholePart
        BigDecimal oneRemainder = x.remainder(ONE);
        // Example: x = 2.5 splits into a remainder of 0.5 and an integer part of 2.
        BigDecimal oneInteger = roundToScale(x, 0, RoundingMode.DOWN);

        // Starting at 1 means an integer x skips the series and keeps only the e^n factor.
        BigDecimal result = ONE;
        // Use Maclaurin Series expansion for |x| < 1
        if (oneRemainder.signum() > 0) {
            BigDecimal xRemainderStep = oneRemainder;
            // Horner form of the Taylor series: from n = working precision down to 1 it builds 1 +
            // r(1 + r/2(1 + r/3(...))), giving that many terms; for r = 0.5 it converges to ≈
            // 1.648721.
            for (int n = mathContextCp_HE.getPrecision(); n > 0; n--) {
                result = result.multiply(xRemainderStep.divide(BigDecimal.valueOf(n), mathContextCp_HE), mathContextCp_HE).add(ONE);
            }
        }
        // e^n = (e^EXP_STEP)^(n / EXP_STEP) * e^(n % EXP_STEP)
        if (oneInteger.signum() > 0) {
            // The integer part becomes a count of 100000000-sized blocks plus a leftover; for
            // example 200000003 gives 2 blocks and 3 left over.
            BigDecimal exp = oneInteger.divideToIntegralValue(EXP_STEP);
            BigDecimal a = oneInteger.remainder(EXP_STEP);
            try {
                while (exp.signum() > 0) {
                    // One multiplication by the stored e^100000000 per block.
                    result = result.multiply(E_TO_EXP_STEP, mathContextCp_HE);
                    exp = exp.subtract(ONE);
                }
            } catch (ArithmeticException e) {
                // Only an ArithmeticException whose message is exactly "Overflow" becomes
                // OverflowException; any other is rethrown unchanged.
                throw ("Overflow".equals(e.getMessage())) ? new OverflowException("BigMath: e^X = Max Scale") : e;
            }
            // Keeps at least 10 digits for the leftover power even when the working precision is
            // smaller.
            MathContext mathContextOwnPrecision = new MathContext(Math.max(10, mathContextCp_HE.getPrecision()), mathContextCp_HE.getRoundingMode());
            // The leftover is below 100000000, so intValueExact always fits an int here.
            BigDecimal eRemainder = E.pow(a.intValueExact(), mathContextOwnPrecision);
            result = result.multiply(eRemainder, mathContextCp_HE);
        }

        return result.round(mathContext);
    }

    /**
     * Factorial: non-integers by gamma, negative integers rejected, non-negative integers by
     * permutation.
     */
    public static BigDecimal factorial(BigDecimal bigDecimal, MathContext mathContext) {
        if (!isInteger(bigDecimal)) {
            // Example: 0.5! = Γ(1.5) ≈ 0.886227.
            return gamma(bigDecimal.add(ONE), mathContext);
        }

        if (bigDecimal.signum() < 0) {
            throw new InfiniteException("BigMath: (-X)!");
        }

        // permutation(n, n) multiplies n, n-1, …, 1, and its iteration check makes n above 1000
        // throw OverflowException; 0! returns 1 through the r = 0 case.
        return permutation(bigDecimal, bigDecimal, mathContext);
    }

    /**
     * Gamma function: integers as factorials, negative non-integers by shifting upward, positive
     * non-integers by a Lanczos approximation.
     */
    public static BigDecimal gamma(BigDecimal bigDecimal, MathContext mathContext) {

        // Fast ending
        MathContext mathContextCp_HE = contextWithMode(mathContext, RoundingMode.HALF_EVEN);

        if (isInteger(bigDecimal)) {
            // Γ(n) = (n-1)!, so 0 and negative integers reach factorial with a negative integer
            // and throw InfiniteException.
            return factorial(bigDecimal.subtract(ONE), mathContext);
        }

        // Negative resolution
        if (bigDecimal.signum() < 0) {
            BigDecimal step = ONE;
            int n = 0;
            // Gamma(z) = Gamma(z + n) / (z * (z + 1) * ... * (z + n - 1))

            do {
                checkIterations(n);
                // Example: z = -1.5 multiplies step by -1.5, then by -0.5, giving 0.75 with z =
                // 0.5; Γ(0.5) / 0.75 ≈ 1.772454 / 0.75 ≈ 2.363272.
                step = step.multiply(bigDecimal, mathContextCp_HE);
                bigDecimal = bigDecimal.add(ONE);
                n++;
            } while (bigDecimal.signum() < 0);

            // The loop stops as soon as z turns positive, and z is not an integer, so the
            // recursion lands on the Lanczos branch with z in (0, 1).
            return gamma(bigDecimal, mathContextCp_HE).divide(step, mathContext);
        }

        // x > 0: Lanczos approximation
        BigDecimal zS = bigDecimal.subtract(ONE);

        // Sums c0 + Σ c_n / (z - 1 + n) for n = 1 to 35, reading coefficients 0 through 35, all in
        // GammaConstants.MATH_CONTEXT rather than the caller's context.
        BigDecimal series = GammaConstants.COEFFICIENTS[0];
        for (int n = 1; n < 36; n++) {
            series = series.add(GammaConstants.COEFFICIENTS[n].divide(zS.add(BigDecimal.valueOf(n), GammaConstants.MATH_CONTEXT), GammaConstants.MATH_CONTEXT), GammaConstants.MATH_CONTEXT);
        }

        // base is z - 0.5 and a is base + G, for Γ(z) = √(2π) · sum · a^base / e^a.
        BigDecimal base = zS.add(HALF);
        BigDecimal a = base.add(GammaConstants.G);
        BigDecimal b = series.multiply(SQRT_TWO_PI, GammaConstants.MATH_CONTEXT);

        b = b.multiply(pow(a, base, GammaConstants.MATH_CONTEXT), GammaConstants.MATH_CONTEXT).divide(exp(a, GammaConstants.MATH_CONTEXT), GammaConstants.MATH_CONTEXT);

        // Only this final step uses the caller's context.
        return b.round(mathContext);
    }

    /**
     * floor(log10 |x|): 123.45 gives 2, 0.00123 gives -3, and zero is mapped to 0.
     */
    public static int exponent(BigDecimal bigDecimal) {
        if (bigDecimal.signum() == 0) {
            return 0;
        }
        return integerDigits(bigDecimal) - 1;
    }

    /**
     * Precision minus scale: 123.45 gives 5 - 2 = 3, 0.00123 gives 3 - 5 = -2, 1.2E+3 gives 2 + 2
     * = 4, and zero gives 0.
     */
    public static int integerDigits(BigDecimal bigDecimal) {
        if (bigDecimal.signum() == 0) {
            return 0;
        }
        return bigDecimal.precision() - bigDecimal.scale();
    }

    /**
     * True for integral values with trailing zeros too: 2.00 truncates to 2 and compares equal,
     * while 2.50 truncates to 2 and does not.
     */
    public static boolean isInteger(BigDecimal bigDecimal) {
        if (bigDecimal.signum() == 0 || bigDecimal.scale() <= 0) {
            return true;
        }
        BigDecimal stripped = roundToScale(bigDecimal, 0, RoundingMode.DOWN);

        return stripped.compareTo(bigDecimal) == 0;
    }

    /**
     * This returns the natural logarithm. The method log10 yields log base 10, and dividing by
     * log10(e) converts it. Every logarithm inside this class goes through this method.
     */
    public static BigDecimal ln(BigDecimal bigDecimal, MathContext mathContext) {

        // Caller's precision plus seven digits, HALF_UP, for both the log10 and the division.
        MathContext ownMathContext = contextWithMode(mathContext, RoundingMode.HALF_UP);

        // log10(x) / log10(e)
        return log10(bigDecimal, ownMathContext).divide(LOG10_E, ownMathContext).round(mathContext);
    }

    /**
     * This returns the base-10 logarithm. The integer part is the digit count
     * minus one, and each later decimal digit comes from raising the [1,10) mantissa to the 10th
     * power. Example: x = 2 gives "0.", then 2^10 = 1024 appends 3, 1.024^10 ≈ 1.27 appends 0, and
     * 1.27^10 ≈ 10.7 appends 1, so the text reads "0.301".
     */
    public static BigDecimal log10(BigDecimal bigDecimal, MathContext mathContext) {
        // log10(0) throws InfiniteException and negative inputs throw UnsupportedException.
        if (bigDecimal.signum() == 0) {
            throw new InfiniteException("BigMath: log(0)");
        }

        if (bigDecimal.signum() < 0) {
            throw new UnsupportedException("BigMath: log(-X) = Imaginary");
        }

        // Fast ending
        if (bigDecimal.compareTo(ONE) == 0) {
            return ZERO;
        }

        // w < 1 
        if (bigDecimal.compareTo(ONE) < 0) {

            // log10(u * 10^-s) = log10(u) - s
            BigDecimal unscaledVal = new BigDecimal(bigDecimal.unscaledValue());
            // Example: 0.05 has unscaled value 5 and scale 2, so the result is log10(5) + (-2) ≈
            // -1.301030.
            int scale = -bigDecimal.scale();
            BigDecimal scaleBigDecimal = new BigDecimal(scale);
            int precision = mathContext.getPrecision();
            // Raises the working precision by the input's own digit count, and
            // contextWithPrecision adds seven more.
            MathContext mathContextIncreasedPrecision = contextWithPrecision(bigDecimal.precision() + precision, RoundingMode.HALF_EVEN);
            BigDecimal lnUnscaled = log10(unscaledVal, mathContextIncreasedPrecision);
            return lnUnscaled.add(scaleBigDecimal).round(mathContext);
        }

        // w > 1 
        // Digit by digit: raising to the 10th power shifts the next digit into the integer part
        StringBuilder valueContinuous;
        MathContext mathContextCp_HE = contextWithMode(mathContext, RoundingMode.HALF_EVEN);
        int log;
        int digits = integerDigits(bigDecimal);
        valueContinuous = new StringBuilder().append(digits - 1);
        // When the integer part alone has more digits than requested, it is returned rounded; for
        // example 1E+20 at precision 1 gives "20", which rounds to 2E+1.
        if (mathContext.getPrecision() < valueContinuous.length()) {
            return new BigDecimal(valueContinuous.toString()).round(mathContext);
        }
        valueContinuous.append(".");
        // Inputs just above 1 get one extra digit per leading zero of the result; for 1.001, x - 1
        // = 0.001 has exponent -3, so 3 extra digits, since log10(1.001) ≈ 0.000434.
        int padding = bigDecimal.compareTo(TWO) < 0 ? Math.abs(exponent(bigDecimal.subtract(ONE))) : 0;
        int precision = mathContextCp_HE.getPrecision() + padding;
        MathContext mathContextIncreasedPrecision = new MathContext(precision, mathContextCp_HE.getRoundingMode());
        // Runs up to the guarded precision plus padding plus one times; the checkIterations call
        // throws once n passes 1000.
        for (int n = 0; n <= mathContextCp_HE.getPrecision() + padding; n++) {
            checkIterations(n);
            digits--;
            // Moving the point left by the exponent puts the mantissa in [1, 10), and its 10th
            // power has one integer digit more than the next decimal digit; for 2 this is 1024,
            // with four digits, so 3 is appended.
            bigDecimal = (bigDecimal.movePointLeft(digits)).pow(10, mathContextIncreasedPrecision);
            digits = integerDigits(bigDecimal);
            // On the first pass an 11-digit result stands for a digit of 10, so the "." is
            // dropped, the integer part is increased by one, and the text continues as "k.0".
            if (n == 0 && digits == 11) {
                valueContinuous.setLength(valueContinuous.length() - 1);
                log = Integer.parseInt(valueContinuous.toString());
                valueContinuous = new StringBuilder((log + 1) + ".0");
            } else {
                valueContinuous.append(digits - 1);
            }
            // A power of exactly 1 means every later digit is zero; for 10 the text becomes "1.0"
            // and the loop stops.
            if ((bigDecimal).compareTo(ONE) == 0) {
                break;
            }
        }
        return new BigDecimal(valueContinuous.toString()).round(mathContext);
    }

    /**
     * Permutations nPr = n! / (n - r)!, with real-valued n and r.
     */
    public static BigDecimal permutation(BigDecimal n, BigDecimal r, MathContext mathContext) {

        MathContext mathContextCp_HE = contextWithMode(mathContext, RoundingMode.HALF_EVEN);

        boolean nIsInteger = isInteger(n);
        boolean rIsInteger = isInteger(r);

        // Example: n = -3 with r = -1 (an integer above n) throws UndefinedException, while r =
        // 2.5 throws InfiniteException.
        if (nIsInteger && n.signum() < 0) {
            if (rIsInteger && r.compareTo(n) > 0) {
                throw new UndefinedException("BigMath: -N nPr R");
            } else {
                throw new InfiniteException("BigMath: -N nPr R");
            }
        }
        // Checked after the negative-integer n rejection, so r = 0 gives 1 for every other n.
        if (r.signum() == 0) {
            return ONE;
        }
        if (!rIsInteger) {
            // Example: n = 2, r = 2.5 gives n - r = -0.5 and 2 / Γ(0.5) ≈ 1.128379; n = 0.5, r =
            // 1.5 gives -1, a pole of the divisor, so 0.
            BigDecimal nMinusR = n.subtract(r, mathContextCp_HE);
            if (nMinusR.signum() < 0 && isInteger(nMinusR)) {
                return ZERO;
            }
            return factorial(n, mathContextCp_HE).divide(factorial(nMinusR, mathContextCp_HE), mathContext);
        }

        // 1 / ((n+1) * ... * (n+|r|))
        if (r.signum() < 0) {
            // Example: n = 5, r = -2 multiplies 6 · 7 = 42 and returns 1/42, which equals 5!/7!.
            BigDecimal step = ONE;
            int factors = 1;
            BigDecimal index = n.add(step);
            while (r.signum() < 0) {
                // Counts factors from 1, so at most 1000 factors pass.
                checkIterations(factors);
                step = step.multiply(index, mathContextCp_HE);
                index = index.add(ONE);
                r = r.add(ONE);
                factors++;
            }

            return ONE.divide(step, mathContext);
        }

        // An integer n below a positive integer r leaves a zero factor, as in 3P5.
        if (nIsInteger && n.compareTo(r) < 0) {
            return ZERO;
        }
        // (100)4! -> 100 * 99 * 98 ...

        BigDecimal step = ONE;
        int factors = 1;
        // Multiplies r falling factors of n; n = 100, r = 3 gives 970200, and a non-integer n also
        // works, as in n = 2.5, r = 2 giving 3.75.
        while (r.signum() > 0) {
            checkIterations(factors);
            step = step.multiply(n, mathContextCp_HE);
            n = n.subtract(ONE);
            r = r.subtract(ONE);
            factors++;
        }
        return step.round(mathContext);
    }

    /**
     * x^y: zero-base rules, fast cases, integer exponents through BigDecimal.pow, and exp(y · ln
     * x) otherwise.
     */
    public static BigDecimal pow(BigDecimal bigDecimal, BigDecimal exponent, MathContext mathContext) {

        // 0^0 throws UndefinedException, a negative exponent throws InfiniteException, and a
        // positive exponent gives 0.
        if (bigDecimal.signum() == 0) {
            if (exponent.signum() == 0) {
                throw new UndefinedException("BigMath: 0^0");
            } else if (exponent.signum() < 0) {
                throw new InfiniteException("BigMath: 0^-Y");
            } else {
                return ZERO;
            }
        }

        MathContext mathContextCp_HU = contextWithMode(mathContext, RoundingMode.HALF_UP);

        // Fast ending
        if (exponent.signum() == 0) {
            return ONE;
        }
        if (bigDecimal.compareTo(ONE) == 0) {
            return ONE;
        }
        if (exponent.compareTo(ONE) == 0) {
            return bigDecimal.round(mathContext);
        }
        // An exponent of exactly 0.5 goes to Newton's square root instead of the log route.
        if (exponent.compareTo(HALF) == 0) {
            return sqrt(bigDecimal, mathContext);
        }
        // Example: (-2)^3 computes 2^3 = 8, finds 3 mod 2 nonzero and returns -8; (-2)^0.5 throws
        // UnsupportedException.
        if (bigDecimal.signum() < 0) {
            boolean expIsInteger = isInteger(exponent);
            if (!expIsInteger) {
                throw new UnsupportedException("BigMath: (-X)^(Decimal) = Imaginary");
            }
            BigDecimal posBigDecimal = pow(bigDecimal.negate(), exponent, mathContextCp_HU);
            if (exponent.remainder(TWO, mathContextCp_HU).signum() != 0) {
                posBigDecimal = posBigDecimal.negate();
            }
            return posBigDecimal.round(mathContext);
        }

        try {
            // intValueExact throws for fractional or out-of-range exponents, and BigDecimal.pow
            // rejects magnitudes above 999999999; both are caught and fall through to the log
            // route.
            return bigDecimal.pow(exponent.intValueExact(), mathContext);
        } catch (Exception e) {
            // Not an int exponent, fall back to exp/log below
        }

        // x^y = e^(y * log(x))
        BigDecimal lnBigDecimal = ln(bigDecimal, mathContextCp_HU);
        // Example: 4^1.5 gives ln 4 ≈ 1.386294, times 1.5 ≈ 2.079442, and exp of that ≈ 8.
        BigDecimal lnPow = lnBigDecimal.multiply(exponent, mathContextCp_HU);
        return exp(lnPow, mathContext);
    }

    /**
     * Only lowers the scale: (2.5, 0, HALF_UP) gives 3, while (2, 3, any mode) returns 2
     * unchanged, without added trailing zeros.
     */
    public static BigDecimal roundToScale(BigDecimal x, int scale, RoundingMode roundingMode) {
        if (scale >= x.scale()) {
            return x;
        }

        try {
            // If setScale throws, as with UNNECESSARY when digits would be lost, the message goes
            // to standard output and x is returned unrounded.
            return x.setScale(scale, roundingMode);
        } catch (Exception e) {
            System.out.println("Could not round big decimal to scale. Number: " + x + ", Scale: " + scale + " RoundingMode: " + roundingMode + " Reason: " + e.getMessage());
            return x;
        }
    }

    /**
     * Sine, with the same tolerance table as cos and the TrigSeries built with (2, false)
     * otherwise.
     */
    public static BigDecimal sin(BigDecimal angle, BigDecimal tolerance, MathContext mathContext) {

        // Fast exit
        if (angle.signum() == 0) {
            return ZERO;
        }

        // Try to reduce number to [-2pi, 2pi]
        BigDecimal x = angle.abs().compareTo(TAU) > 0 ? angle.remainder(TAU) : angle;

        // Check for known values as early as possible for performance  
        if (tolerance != null) {
            for (BigDecimal[] trigEntry : TRIG_TABLE) {
                BigDecimal difference = x.abs().subtract(trigEntry[0]).abs();
                if (difference.compareTo(tolerance) <= 0) {
                    // The table holds sines of positive angles, so the sign of x is applied;
                    // -1.5708 within tolerance of π/2 returns -1.
                    return x.signum() >= 0 ? trigEntry[1] : trigEntry[1].negate();
                }
            }
        }

        // Series converges rapidly for [-2pi, 2pi]
        return new TrigSeries(2, false).calculate(x, mathContext);
    }

    /**
     * Hyperbolic sine: the TrigSeries built with (2, true) for |x| up to 10, exponentials beyond
     * that.
     */
    public static BigDecimal sinh(BigDecimal bigDecimal, MathContext mathContext) {
        // Fast exit
        if (bigDecimal.signum() == 0) {
            return ZERO;
        }

        if (bigDecimal.abs().compareTo(BigDecimal.TEN) > 0) {
            MathContext mathContextCp_HU = contextWithMode(mathContext, RoundingMode.HALF_UP);
            BigDecimal p = exp(bigDecimal, mathContextCp_HU);
            // Negated so that p + q is e^x - e^-x.
            BigDecimal q = ONE.divide(p, mathContextCp_HU).negate();
            int pExp = exponent(p);
            int qExp = exponent(q);
            int precision = mathContext.getPrecision();
            // Example: x = -50 gives p ≈ 1.93E-22 (exponent -22) and q ≈ -5.18E+21 (exponent 21),
            // so q / 2 is returned, negative as sinh(-50) must be.
            if (pExp - qExp > precision) {
                return p.divide(TWO, mathContext);
            }
            if (qExp - pExp > precision) {
                return q.divide(TWO, mathContext);
            }

            return p.add(q).divide(TWO, mathContext);
        }

        // Series converges rapidly at around |x| < 10
        return new TrigSeries(2, true).calculate(bigDecimal, mathContext);
    }

    /**
     * Square root by Newton iteration, starting from a guess scaled by half the integer digits.
     */
    public static BigDecimal sqrt(BigDecimal x, MathContext mathContext) {
        // Fast exit
        if (x.signum() == 0) {
            return ZERO;
        }
        if (x.compareTo(ONE) == 0) {
            return ONE;
        }
        if (x.signum() < 0) {
            throw new UnsupportedException("BigMath: √(-X) = Imaginary");
        }

        // Newton's method: r = (x / r + r) / 2
        int mathContextPrecision = mathContext.getPrecision();
        MathContext mathContextHE;
        BigDecimal result, firstGuess;
        int firstGuessExp, initialScale;
        // Working precision is the digits of x plus the requested precision plus seven.
        mathContextHE = contextWithPrecision(x.precision() + mathContextPrecision, RoundingMode.HALF_EVEN);

        // First guess: the digits of x shifted left by half its integer digits
        double xDouble = Math.floor(integerDigits(x) / 2.0);
        // Example: 12345 has 5 integer digits, floor(2.5) = 2, so the guess is 123.45 (root ≈
        // 111.108); 0.0004 has -3, floor(-1.5) = -2, so the guess is 0.04 (root 0.02).
        firstGuessExp = (int) xDouble;
        initialScale = x.scale() + firstGuessExp;
        firstGuess = new BigDecimal(x.unscaledValue(), initialScale);
        result = firstGuess;

        // Store last result so we can exit once it stops changing
        BigDecimal lastResult = result;
        int n = 0;
        do {
            checkIterations(n);
            result = x.divide(result, mathContextHE).add(result, mathContextHE).divide(TWO, mathContextHE);
            n++;

            // Check if our result is the same as last iteration
            if (result.compareTo(lastResult) == 0) {
                return result.round(mathContext);
            }
            lastResult = result;

        } while (true);
    }

    /**
     * Adds seven guard digits, so a requested 20 becomes 27; every guarded context in this class
     * comes from here.
     */
    public static MathContext contextWithPrecision(int mathContextPrecision, RoundingMode mathContextRoundingMode) {
        int precision = 7 + mathContextPrecision;
        return new MathContext(precision, mathContextRoundingMode);
    }

    /**
     * Keeps the caller's precision, which contextWithPrecision still raises by seven, and swaps
     * the rounding mode.
     */
    public static MathContext contextWithMode(MathContext mathContext, RoundingMode mathContextRoundingMode) {
        return contextWithPrecision(mathContext.getPrecision(), mathContextRoundingMode);
    }

    // Known angles: {angle, sin, cos}
    public static final BigDecimal[][] TRIG_TABLE = new BigDecimal[][]{
        {ZERO, ZERO, ONE}, {HALF_PI, ONE, BigDecimal.ZERO}, {PI, BigDecimal.ZERO, ONE.negate()},
        {new BigDecimal("4.71238898038468985769396507491925432629575409906265873146241688846172460942931349794205223801317560197322212976992345997064076691432587334758803911219272167617542615405290778165833946693442343239557294664321646349890016919271347235068017474790680286371847285038519052291568148997232009041089037371191058688050990947338226232228138144424388113757304655183888554001699579582323069978207622042791226741414958590554863938792963827917607289891768965767782211169356994412435102782862908733684190727451792369475051004366098496462903209241959283710578605326979141555415580882576443976512857701222770150410769800085219071789534124167865701413668441376045576808220266135183743014521982437805657618841953388838531302993416819353294129605162723972044466215696494077806081702499999755946707492658959759922414447789253668918302036245396378346238001702755289289678225651500470675812932988129981257213092576650372095539738023564313320309673934429582353068139062793667278667079825684020991950289181491679386382463029840714288580159822879491829890423007274195234545292805295277945349366043389912083687458266292521869727336228586368122604392624429967529259178383361264757263195619740897888259060139155250670851477323601929"), ONE.negate(), BigDecimal.ZERO},
        {TAU, BigDecimal.ZERO, ONE}
    };

    /**
     * Block size for the integer part of exp; it must be declared before the next field, because
     * static initializers run in textual order and that field reads it.
     */
    public static final BigDecimal EXP_STEP = new BigDecimal("100000000");

    /**
     * e^100000000 to 100 significant digits with HALF_EVEN, computed once when the class loads and
     * multiplied in once per block by exp.
     */
    public static final BigDecimal E_TO_EXP_STEP = E.pow(EXP_STEP.intValue(), new MathContext(100, RoundingMode.HALF_EVEN));
}
