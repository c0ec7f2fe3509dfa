/*
 * Approximates the arcsine with a fixed sum of 20 Maclaurin terms in double precision, then
 * narrows the result to float.
 */
package beltanex.games.diamonds;

/**
 * Sums the first 20 terms of the arcsine power series.
 */
public final class ArcSineSeries {

	/**
	 * Term i is (2i)! x^(2i+1) / (4^i (i!)^2 (2i+1)); it converges only for |x| <= 1.
	 */
	public static float asin(float x) {
		double result = 0.0;
		double xn = x;
		double squareX = x * x;
		double factDenom = 1.0;

		for (int i = 0; i < 20; ++i) {
			if (i > 0)
				xn *= (2 * i) * (2 * i - 1) * squareX;
			if (i > 0)
				factDenom *= 4.0;
			if (i > 1)
				factDenom *= i * i;
			// At i = 1 the term is 2x³ / (4 · 3) = x³/6, and at i = 2 factDenom is 4 · 4 · 4 = 64.
			result += xn / (factDenom * (2 * i + 1));
		}
		return (float) result;
	}
}
