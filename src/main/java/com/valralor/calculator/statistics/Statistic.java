package com.valralor.calculator.statistics;

import com.valralor.calculator.Calculator;
import com.valralor.calculator.exceptions.MathException;
import com.valralor.calculator.interfaces.ICalculator;
import com.valralor.calculator.numbers.ErrorValue;
import com.valralor.calculator.numbers.FloatingPoint;
import com.valralor.calculator.numbers.NumericValue;

import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The summary statistics of a list of real values, listed in the STAT menu in declaration order.
 */
public enum Statistic {

	COUNT("Count", "n"),
	SUM("Sum", "Σx"),
	SUM_OF_SQUARES("Sum of squares", "Σx<sup>2</sup>"),
	MEAN("Mean", "x\u0304"),
	SAMPLE_STANDARD_DEVIATION("Sample standard deviation", "s<sub>n-1</sub>"),
	POPULATION_STANDARD_DEVIATION("Population standard deviation", "σ<sub>n</sub>"),
	SAMPLE_VARIANCE("Sample variance", "s<sup>2</sup><sub>n-1</sub>"),
	POPULATION_VARIANCE("Population variance", "σ<sup>2</sup><sub>n</sub>"),
	MINIMUM("Minimum", "min"),
	MAXIMUM("Maximum", "max"),
	MEDIAN("Median", "x\u0303"),
	RANGE("Range", "R");

	/** Precision of divisions and square roots */
	private static final MathContext CONTEXT = ICalculator.MATH_CONTEXT;

	/** Plain name */
	private final String name;

	/** Symbol in HtmlSpanner markup */
	private final String label;

	private Statistic(String name, String label) {
		this.name = name;
		this.label = label;
	}

	/**
	 * Returns the plain name, e.g. "Mean".
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the symbol in HtmlSpanner markup, e.g. "Σx<sup>2</sup>".
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Computes every statistic over the values. A statistic that is undefined for these values
	 * (e.g. a sample deviation of one value) or whose arithmetic fails gets an error value.
	 *
	 * @param values     the values; null slots are skipped
	 * @param calculator the calculator that formats the results
	 * @return one value per statistic, in declaration order
	 */
	public static List<StatisticValue> calculate(FloatingPoint[] values, Calculator calculator) {
		// Sorted copy without empty slots, for the order statistics
		List<FloatingPoint> present = new ArrayList<>(values.length);
		for (FloatingPoint value : values) {
			if (value != null) {
				present.add(value);
			}
		}
		FloatingPoint[] sorted = present.toArray(new FloatingPoint[0]);
		Arrays.sort(sorted);

		List<StatisticValue> results = new ArrayList<>(Statistic.values().length);
		for (Statistic statistic : Statistic.values()) {
			NumericValue result;
			try {
				result = statistic.evaluate(sorted);
			} catch (MathException e) {
				result = new ErrorValue(e);
			}
			results.add(new StatisticValue(calculator, statistic, result));
		}
		return results;
	}

	/** Computes this statistic over sorted values */
	private NumericValue evaluate(FloatingPoint[] sorted) {
		final int n = sorted.length;

		// Every statistic but the count and the sums needs a value, the sample ones two
		if ((n == 0 && ordinal() > SUM_OF_SQUARES.ordinal())
				|| (n < 2 && (this == SAMPLE_STANDARD_DEVIATION || this == SAMPLE_VARIANCE))) {
			return new ErrorValue("error_undefined");
		}

		switch (this) {
			case COUNT:
				return new FloatingPoint(n);
			case SUM:
				return sum(sorted);
			case SUM_OF_SQUARES:
				return sumOfSquares(sorted);
			case MEAN:
				return sum(sorted).divide2(new FloatingPoint(n), CONTEXT);
			case SAMPLE_STANDARD_DEVIATION:
				return variance(sorted, n - 1).sqrt(CONTEXT);
			case POPULATION_STANDARD_DEVIATION:
				return variance(sorted, n).sqrt(CONTEXT);
			case SAMPLE_VARIANCE:
				return variance(sorted, n - 1);
			case POPULATION_VARIANCE:
				return variance(sorted, n);
			case MINIMUM:
				return new FloatingPoint(sorted[0].getDecimal());
			case MAXIMUM:
				return new FloatingPoint(sorted[n - 1].getDecimal());
			case MEDIAN:
				// The middle value, or the mean of the two middle values
				if (n % 2 == 1) {
					return new FloatingPoint(sorted[n / 2].getDecimal());
				}
				return sorted[n / 2 - 1].add2(sorted[n / 2]).divide2(FloatingPoint.TWO, CONTEXT);
			case RANGE:
				return sorted[n - 1].subtract(sorted[0]);
			default:
				return new ErrorValue("error_undefined");
		}
	}

	/** Σx */
	private static FloatingPoint sum(FloatingPoint[] values) {
		FloatingPoint total = FloatingPoint.ZERO;
		for (FloatingPoint value : values) {
			total = total.add2(value);
		}
		return total;
	}

	/** Σx² */
	private static FloatingPoint sumOfSquares(FloatingPoint[] values) {
		FloatingPoint total = FloatingPoint.ZERO;
		for (FloatingPoint value : values) {
			total = total.add2(value.multiply2(value));
		}
		return total;
	}

	/**
	 * The variance (nΣx² − (Σx)²) / (n × divisor), with divisor n − 1 for a sample and n for a
	 * population. The numerator is exact, so only the division rounds.
	 */
	private static FloatingPoint variance(FloatingPoint[] values, int divisor) {
		FloatingPoint count = new FloatingPoint(values.length);
		FloatingPoint sum = sum(values);
		FloatingPoint spread = count.multiply2(sumOfSquares(values)).subtract(sum.multiply2(sum));

		// Never negative in exact arithmetic; guard against near-integer rounding of the sums
		if (spread.isNegative()) {
			spread = FloatingPoint.ZERO;
		}
		return spread.divide2(count.multiply2(new FloatingPoint(divisor)), CONTEXT);
	}
}
