package DraraLix;

/**
 * Allowed key or IV sizes in bits: min to max in steps of step (0 = min only).
 */
public class KeySizeRange {
    private final int min;
    private final int max;
    private final int step;

    public KeySizeRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
    }

    boolean contains(int bits) {
        // A step of 0 allows min only and ignores max. The range 128 to 256 in steps of 64 allows
        // 128, 192 and 256.
        return step == 0 ? bits == min : bits >= min && bits <= max && (bits - min) % step == 0;
    }
}
