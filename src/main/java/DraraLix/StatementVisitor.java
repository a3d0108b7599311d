package DraraLix;

import java.util.List;

/**
 * Base of the visitors that walk a statement under a DefaultScope (the default catalog and schema)
 * with the Remediator of the query being walked. parent is the visitor this one works for (null at
 * the top); errors collects what the walk reports without stopping.
 */
public abstract class StatementVisitor {
    protected final StatementVisitor parent;
    protected final List<Exception> errors;

    /**
     * errors is kept, not copied, so visitors given the same list report into one place.
     */
    protected StatementVisitor(StatementVisitor parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = errors;
    }

    /**
     * Walks node under scope, adding errors that shouldn't stop the walk to errors instead of
     * throwing them.
     */
    public abstract void visit(SqlStatement node, DefaultScope scope, Remediator remediator) throws Exception;
}
