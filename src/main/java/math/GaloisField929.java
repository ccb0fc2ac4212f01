/*
 * Builds exponent and log tables from the powers of 3 modulo 929. Multiplication and inversion
 * become index arithmetic on these tables, and addition is a plain sum modulo 929.
 */
package math;

import app.GaloisPoly;

// Arithmetic in the prime field GF(929) with generator 3
public final class GaloisField929 {

	public static final GaloisField929 instance = new GaloisField929();

	public final int[] expTable = new int[929];
	public final int[] logTable = new int[929];
	public final GaloisPoly zeroElement;
	public final GaloisPoly oneElement;

	public GaloisField929() {
		int x = 1;
		for (int i = 0; i < 929; i++) {
			this.expTable[i] = x;
			x = (x * 3) % 929;
		}
		for (int i = 0; i < 928; i++) {
			this.logTable[this.expTable[i]] = i;
		}
		this.zeroElement = new GaloisPoly(this, new int[]{0});
		this.oneElement = new GaloisPoly(this, new int[]{1});
	}

	public int add(int a, int b) {
		return (a + b) % 929;
	}

	public int multiply(int a, int b) {
		if (a == 0 || b == 0) {
			return 0;
		}
		// For example, 3×9 gives logs 1+2=3, and expTable[3]=27.
		return expTable[(logTable[a] + logTable[b]) % 928];
	}

	public int inverse(int a) {
		if (a == 0) {
			throw new ArithmeticException();
		}
		// Relies on expTable[928] being 1, so the inverse of 1 is 1.
		return expTable[928 - logTable[a]];
	}
}
