package DraraLix;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * What the service takes of a query (BaseFilterAdapter.analyze): the level of filter pushdown,
 * the parts left to the engine, the IN lists taken in batches (by their IN call) and whether the
 * LIMIT is taken too.
 */
public class PushdownResult {
    /**
     * Set after construction, so level is null until the analysis sets it.
     */
    PushdownLevel level;
    boolean limitPushed;
    private final ArrayList<UnsupportedItem> unsupported;
    private final Hashtable<Object, Object> evaluationFactors;

    PushdownResult(ArrayList<UnsupportedItem> unsupported, Hashtable<Object, Object> evaluationFactors) {
        this.unsupported = unsupported;
        this.evaluationFactors = evaluationFactors;
    }

    public PushdownLevel getLevel() {
        return level;
    }

    public boolean isLimitPushed() {
        return limitPushed;
    }

    public ArrayList<UnsupportedItem> getUnsupported() {
        return unsupported;
    }

    /** Whether a part of the clause is left to the engine. */
    public boolean isLeft(ClauseType clause) {
        // An empty list means nothing is left to the engine.
        for (UnsupportedItem item : unsupported) {
            if (item.clause == clause) {
                return true;
            }
        }
        return false;
    }

    public Hashtable<Object, Object> getEvaluationFactors() {
        return evaluationFactors;
    }
}
