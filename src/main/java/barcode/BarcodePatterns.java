/*
 * Finds the rows where a start or stop guard pattern appears in a BitMatrix and returns their four
 * corners. findCorners probes rows and tracks the match downward. findPatternRange
 * run-length-encodes one row and slides a window over it. patternMatchVariance scores each window
 * against the expected module widths.
 */
package barcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

// Locates start and stop guard patterns row by row in a bit grid
public abstract class BarcodePatterns {

	public static final int[] evenOrder = {0, 4, 1, 5};

	public static final int[] oddOrder = {6, 2, 7, 3};

	/**
	 * Module widths of alternating bars and spaces, starting with a bar; they sum to 17 modules.
	 */
	public static final int[] guardPattern = {8, 1, 1, 1, 1, 1, 1, 3};

	public static final int[] stopPattern = {7, 1, 1, 3, 1, 1, 1, 2, 1};

	public static final int[] rotationAngles = {0, 180, 270, 90};

	public static ResultPoint[] findCorners(BitMatrix blackPoints, int patternHeight,
			int patternWidth, int topRow, int startColumn, int[] countPattern) {
		ResultPoint[] cornerPoints = new ResultPoint[4];

		int row;

		int[] centerLoc;
		boolean found = false;

		int[] countPatternCache = new int[countPattern.length];
		// Rows are probed every fifth row; once a hit is found, the loop below steps up one row at
		// a time to reach the pattern's first row.
		for (; topRow < patternHeight; topRow += 5) {

			centerLoc = findPatternRange(blackPoints, startColumn, topRow, patternWidth, countPattern,
					countPatternCache);
			if (centerLoc != null) {

				int[] currentLoc = centerLoc;

				// move up while the pattern is still found in the row above
				while (topRow > 0) {
					centerLoc = findPatternRange(blackPoints, startColumn, topRow - 1, patternWidth, countPattern,
							countPatternCache);
					if (centerLoc == null) {
						break;
					}
					currentLoc = centerLoc;
					topRow--;
				}

				cornerPoints[0] = new ResultPoint(currentLoc[0], topRow);
				cornerPoints[1] = new ResultPoint(currentLoc[1], topRow);
				found = true;
				break;
			}
		}

		row = topRow + 1;
		if (found) {
			int skipRows = 0;
			int[] lastRange = {(int) cornerPoints[0].getX(), (int) cornerPoints[1].getX()};
			// Each row is searched from the previous left edge and accepted only if both edges
			// moved by less than 5 pixels. The 27th miss in a row ends the scan.
			for (; row < patternHeight; row++) {
				centerLoc = findPatternRange(blackPoints, lastRange[0], row,
						patternWidth, countPattern, countPatternCache);
				if (centerLoc != null && Math.abs(lastRange[0] - centerLoc[0]) < 5
						&& Math.abs(lastRange[1] - centerLoc[1]) < 5) {
					lastRange = centerLoc;
					skipRows = 0;
				} else {
					if (skipRows > 25) {
						break;
					}

					skipRows++;
				}
			}

			// Puts row back on the last matching row. For example, a last hit at row r followed by
			// 27 misses breaks at r+27 with skipRows 26, and subtracting 27 gives r.
			row -= skipRows + 1;
			cornerPoints[2] = new ResultPoint(lastRange[0], row);
			cornerPoints[3] = new ResultPoint(lastRange[1], row);

		}

		// Matches spanning fewer than 10 rows, and the not-found case where row is topRow+1,
		// return all four corners as null.
		if (row - topRow < 10) {
			Arrays.fill(cornerPoints, null);
		}

		return cornerPoints;
	}

	public static int[] findPatternRange(BitMatrix row, int startOffset, int rowNumber,
			int width, int[] pattern, int[] chunkCounters) {
		Arrays.fill(chunkCounters, 0, chunkCounters.length, 0);

		int patternCounterIndex = 0;

		// step back over set pixels, at most three
		byte blockNumber = 0;
		// Steps left over at most three set pixels so the window starts at the left edge of a bar.
		while (row.get(startOffset, rowNumber) && startOffset > 0) {

			if (blockNumber >= 3) {
				break;
			} else {
				--startOffset;
				blockNumber = (byte) (blockNumber + 1);
			}
		}

		int counterPosition = startOffset;

		int patternLength = pattern.length;

		boolean isWhite = false;
		for (int x = startOffset; x < width; x++) {
			if (row.get(x, rowNumber) != isWhite) {
				chunkCounters[patternCounterIndex]++;
			} else {
				if (patternCounterIndex == patternLength - 1) {
					// On success it returns the window start and x, the first pixel after the
					// window. Otherwise it drops the first bar and space, adds their widths to the
					// start position, and shifts the remaining counts left by two.
					if (patternMatchVariance(chunkCounters, pattern) < 0.42F) {
						return new int[]{counterPosition, x};
					}

					counterPosition += chunkCounters[0] + chunkCounters[1];
					System.arraycopy(chunkCounters, 2, chunkCounters, 0, patternCounterIndex - 1);
					chunkCounters[patternCounterIndex - 1] = 0;
					chunkCounters[patternCounterIndex] = 0;
					--patternCounterIndex;

				} else {
					++patternCounterIndex;
				}
				chunkCounters[patternCounterIndex] = 1;
				isWhite = !isWhite;
			}
		}

		// A window that fills up exactly at the row's end is scored here and ends at width-1.
		if (patternCounterIndex == patternLength - 1 &&
				patternMatchVariance(chunkCounters, pattern) < 0.42F) {
			return new int[]{counterPosition, width - 1};
		}

		return null;
	}

	/**
	 * Scales the pattern so its total width matches the total pixel count. It rejects the window
	 * when any run is off by more than 0.8 of a module, and otherwise returns the total deviation
	 * per pixel. For example, with 34 pixels against the 17-module guard, one module is 2 pixels,
	 * so the first run should be 16 and may be off by at most 1.6.
	 */
	public static float patternMatchVariance(int[] counters, int[] pattern) {
		int patternLength = counters.length;
		int numCounters = 0;
		int patternLengthSum = 0;
		int y = 0;
		while (y < patternLength) {
			numCounters += counters[y];
			patternLengthSum += pattern[y];
			y++;
		}
		if (numCounters < patternLengthSum) {
			return Float.POSITIVE_INFINITY;
		}
		float unitBarWidth = (float) numCounters / patternLengthSum;
		float maxIndividualVariance = 0.8F * unitBarWidth;

		float totalVariance = 0.0F;
		y = 0;
		while (y < patternLength) {
			float scaledPattern;
			int counter = counters[y];
			scaledPattern = pattern[y] * unitBarWidth;
			float variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
			if (variance > maxIndividualVariance) {
				return Float.POSITIVE_INFINITY;
			}
			totalVariance += variance;
			++y;
		}
		return totalVariance / numCounters;
	}
}
