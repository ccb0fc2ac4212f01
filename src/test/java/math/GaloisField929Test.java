/*
 * Checks GaloisField929's arithmetic modulo 929 against plain int arithmetic: add wraps round,
 * multiply matches a * b % 929 on a sample of pairs, every nonzero value has an inverse, and
 * inverting zero throws ArithmeticException.
 */
package math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GaloisField929Test {

    private final GaloisField929 field = GaloisField929.instance;

    @Test
    public void addsAndMultipliesModulo929() {
        // 900 + 30 is 930, which wraps to 1.
        assertEquals(1, field.add(900, 30));
        assertEquals(0, field.multiply(0, 5));
        // Strides of 37 and 41 sample the range instead of testing every pair; 928 * 928 still
        // fits in an int, so the expected value cannot overflow.
        for (int a = 1; a < 929; a += 37) {
            for (int b = 1; b < 929; b += 41) {
                assertEquals(a * b % 929, field.multiply(a, b));
            }
        }
    }

    @Test
    public void inverseTimesTheNumberIsOne() {
        // Every value from 1 to 928 is tried, so each must have an inverse.
        for (int a = 1; a < 929; a++) {
            assertEquals(1, field.multiply(a, field.inverse(a)));
        }
    }

    @Test(expected = ArithmeticException.class)
    public void zeroHasNoInverse() {
        field.inverse(0);
    }

}
