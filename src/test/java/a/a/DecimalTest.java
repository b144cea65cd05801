/*
 * Tests Decimal, a number made of a long mantissa and a long exponent, worth mantissa ×
 * 10^exponent. Exact results are compared through toString. The functions sqrt, sin, cos, tan and
 * their inverses are checked by parsing toString as a double and comparing it with Math within a
 * tolerance.
 */
package a.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DecimalTest {
    /**
     * For example, d(15, -1) is 1.5 and d(225, -2) is 2.25, which add to 3.75 once the exponents
     * are aligned.
     */
    private static Decimal d(long mantissa, long exponent) {
        return new Decimal(mantissa, exponent);
    }

    /**
     * Parsing toString means the check covers both the formatting and the value.
     */
    private static void near(double expected, Decimal actual, double tolerance) {
        assertEquals(expected, Double.parseDouble(actual.toString()), tolerance);
    }

    @Test
    public void arithmeticAlignsExponents() {
        assertEquals("3.75", d(15, -1).add(d(225, -2)).toString());
        assertEquals("-0.75", d(15, -1).subtract(d(225, -2)).toString());
        // 453.6 × 2 = 907.2, the same figure as the weight test's Pound conversion.
        assertEquals("907.2", d(4536, -1).multiply(new Decimal(2)).toString());
        assertEquals("0.9144", d(9144, -4).multiply(new Decimal(1)).divide(new Decimal(1)).toString());
        assertEquals("0.25", new Decimal(1).divide(4).toString());
        // 66.6 / 1.8 = 37, as in the Fahrenheit to Celsius test.
        assertEquals("37", d(666, -1).divide(d(18, -1)).toString());
        near(10.0 / 3, new Decimal(10).divide(3), 1e-15);
    }

    @Test
    public void multiplyLeavesItsOperandsAsTheyWere() {
        // sin works with the shared PI, which must still print its 18 decimals afterwards.
        Decimal.sin(Decimal.PI);
        assertEquals("3.141592653589793238", Decimal.PI.toString());
    }

    @Test
    public void divisionByZeroGivesNaN() {
        // new Decimal() is zero, so this is a division by zero, while zero divided by 5 stays 0.
        assertEquals("NaN", new Decimal(5).divide(new Decimal()).toString());
        assertEquals("0", new Decimal().divide(new Decimal(5)).toString());
    }

    @Test
    public void toStringPlacesPointSignAndZeros() {
        // A positive exponent is written out with trailing zeros, and digits() gives the same
        // text.
        assertEquals("12000", d(12, 3).toString());
        assertEquals("12000", d(12, 3).digits());
        assertEquals("0.005", d(5, -3).toString());
        assertEquals("-3.1415", d(-31415, -4).toString());
        assertEquals("0", d(0, -7).toString());
    }

    @Test
    public void sqrtOverItsRanges() {
        near(Math.sqrt(2), Decimal.sqrt(new Decimal(2)), 1e-9);
        near(Math.sqrt(300), Decimal.sqrt(new Decimal(300)), 1e-9);
        near(0.5, Decimal.sqrt(d(25, -2)), 1e-9);
        // A negative argument gives exactly 0.
        near(0, Decimal.sqrt(new Decimal(-4)), 0);
    }

    @Test
    public void trigonometryAgainstKnownValues() {
        near(0.5, Decimal.sin(Decimal.PI.divide(6)), 1e-6);
        // The argument 7 lies beyond 2π.
        near(Math.sin(7), Decimal.sin(new Decimal(7)), 1e-6);
        near(0.5, Decimal.cos(Decimal.PI.divide(3)), 1e-6);
        near(Math.cos(-7), Decimal.cos(new Decimal(-7)), 1e-6);
        near(1, Decimal.tan(Decimal.PI.divide(4)), 1e-6);
    }

    @Test
    public void inverseTrigonometryAgainstKnownValues() {
        near(Math.PI / 6, Decimal.asin(d(5, -1)), 1e-6);
        near(Math.PI / 2, Decimal.asin(new Decimal(1)), 1e-12);
        // Arguments outside [-1, 1] give NaN for both asin and acos.
        assertEquals("NaN", Decimal.asin(new Decimal(2)).toString());
        near(Math.PI / 3, Decimal.acos(d(5, -1)), 1e-6);
        assertEquals("NaN", Decimal.acos(new Decimal(2)).toString());
        near(Math.PI / 4, Decimal.atan(new Decimal(1)), 1e-6);
        near(Math.atan(-3), Decimal.atan(new Decimal(-3)), 1e-6);
        near(Math.PI / 4, Decimal.atan2(new Decimal(2), new Decimal(2)), 1e-6);
        near(Math.atan2(1, -1), Decimal.atan2(new Decimal(1), new Decimal(-1)), 1e-6);
        near(Math.atan2(-1, -1), Decimal.atan2(new Decimal(-1), new Decimal(-1)), 1e-6);
        // With x zero, the sign of y picks ±π/2, and 0/0 gives NaN.
        near(-Math.PI / 2, Decimal.atan2(new Decimal(-1), new Decimal()), 1e-12);
        assertEquals("NaN", Decimal.atan2(new Decimal(), new Decimal()).toString());
    }
}
