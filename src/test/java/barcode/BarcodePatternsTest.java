/*
 * Tests BarcodePatterns' guard-pattern search on small BitMatrix grids that grid builds by hand.
 * grid draws BarcodePatterns.guardPattern at two pixels per module from column 6, followed by a
 * 4-pixel bar, in a chosen band of rows, so every expected position follows from that geometry.
 * findPatternRange scans one row for the pattern, patternMatchVariance scores measured run lengths
 * against it, and findCorners combines the row scans into four corner points.
 */
package barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;

public class BarcodePatternsTest {

    // The start guard pattern, 2 px a module, from column 6, then a bar; in rows first..last of a 60 x 40 grid
    private static BitMatrix grid(int first, int last) {
        // The grid is 60 pixels wide and 40 high, so rows up to 39 can hold the pattern.
        BitMatrix grid = new BitMatrix(60, 40);
        for (int row = first; row <= last; row++) {
            int x = 6;
            boolean black = true;
            for (int modules : BarcodePatterns.guardPattern) {
                if (black) {
                    // Only black runs are painted; white runs just move x forward.
                    grid.setRegion(x, row, modules * 2, 1);
                }
                x += modules * 2;
                black = !black;
            }
            // The bar after the pattern closes its last white gap, so the pattern's end can be
            // measured.
            grid.setRegion(x, row, 4, 1);
        }
        return grid;
    }

    @Test
    public void findsTheGuardPatternInARowAndNotInAnEmptyOne() {
        BitMatrix grid = grid(0, 0);
        int[] counters = new int[8];
        // The range runs from column 6 to column 40, where the pattern's last module ends, so the
        // drawn pattern is 34 pixels wide.
        assertArrayEquals(new int[]{6, 40}, BarcodePatterns.findPatternRange(grid, 0, 0, 60, BarcodePatterns.guardPattern, counters));
        // Row 1 was never drawn, so the search finds nothing and returns null.
        assertNull(BarcodePatterns.findPatternRange(grid, 0, 1, 60, BarcodePatterns.guardPattern, counters));
    }

    @Test
    public void scoresARunAgainstThePattern() {
        // Runs in the exact proportions of the pattern score zero.
        assertEquals(0f, BarcodePatterns.patternMatchVariance(new int[]{16, 2, 2, 2, 2, 2, 2, 6}, BarcodePatterns.guardPattern), 0f);
        // Halving every run gives infinity rather than a low score, so a pattern this narrow is
        // refused outright.
        assertEquals(Float.POSITIVE_INFINITY, BarcodePatterns.patternMatchVariance(new int[]{8, 1, 1, 1, 1, 1, 1, 2}, BarcodePatterns.guardPattern), 0f);
        // One run far longer than the pattern allows also gives infinity.
        assertEquals(Float.POSITIVE_INFINITY, BarcodePatterns.patternMatchVariance(new int[]{2, 2, 2, 2, 2, 2, 2, 22}, BarcodePatterns.guardPattern), 0f);
    }

    @Test
    public void cornersOfAPatternSpanningRowsThreeToTwentyTwo() {
        ResultPoint[] corners = BarcodePatterns.findCorners(grid(3, 22), 40, 60, 0, 0, BarcodePatterns.guardPattern);
        // Corner 0 is the top-left at column 6, row 3, where the drawn band starts.
        assertEquals(6f, corners[0].getX(), 0f);
        assertEquals(3f, corners[0].getY(), 0f);
        // Corner 1 sits at column 40, the pattern's right end.
        assertEquals(40f, corners[1].getX(), 0f);
        assertEquals(6f, corners[2].getX(), 0f);
        assertEquals(22f, corners[2].getY(), 0f);
        // Corners 2 and 3 are on row 22, the band's last row.
        assertEquals(22f, corners[3].getY(), 0f);
    }

    @Test
    public void aPatternOnFewerThanTenRowsGivesNoCorners() {
        // Rows 3 to 10 are only eight rows, too few for corners, so all four entries are null.
        assertArrayEquals(new ResultPoint[4], BarcodePatterns.findCorners(grid(3, 10), 40, 60, 0, 0, BarcodePatterns.guardPattern));
    }
}
