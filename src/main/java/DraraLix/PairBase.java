/*
 * Holds two values fixed at construction and a kind code that starts at 0 until setKind changes
 * it.
 */
package DraraLix;

/**
 * Two values and a kind code.
 */
public class PairBase {
    private Object first;
    private Object second;
    private int kind;

    public PairBase(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
}
