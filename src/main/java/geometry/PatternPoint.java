package geometry;

/**
 * A corner of a guard pattern: its column and row in the bit grid.
 */
public final class PatternPoint {

    public final float position;
    public final float row;

    public PatternPoint(float position, float row) {
        this.position = position;
        this.row = row;
    }
}
