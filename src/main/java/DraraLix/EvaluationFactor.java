package DraraLix;

/**
 * How the service takes an IN list: in batches of count values (EvaluativeIn), or not at all, the
 * engine evaluating it (Ultimate).
 */
public class EvaluationFactor {
    public enum Kind {
        EvaluativeIn, Ultimate
    }

    private final Kind kind;
    private final int count;

    public EvaluationFactor(Kind kind) {
        // Without a count the batch size is 0, which suits Ultimate.
        this(kind, 0);
    }

    public EvaluationFactor(Kind kind, int count) {
        this.kind = kind;
        this.count = count;
    }

    public boolean isEvaluative() {
        // Only EvaluativeIn uses batches, so getCount is meaningful only in that case.
        return kind == Kind.EvaluativeIn;
    }

    public int getCount() {
        return count;
    }
}
