/*
 * Keeps the field and the array it is given, without copying the array or stripping leading zeros;
 * index 0 is the highest degree, so {3, 0, 1} means 3x² + 1.
 */
package app;

import math.GaloisField929;

/**
 * A polynomial over GF(929), coefficients from the highest degree down.
 */
public final class GaloisPoly {

    public final GaloisField929 field;
    public final int[] coefficients;

    public GaloisPoly(GaloisField929 field, int[] coefficients) {
        this.field = field;
        this.coefficients = coefficients;
    }
}
