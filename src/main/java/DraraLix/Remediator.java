package DraraLix;

/**
 * The query a statement visitor is fixing up: a visitor walking a query is handed the remediator
 * of that query, and one for each query nested in it.
 */
public class Remediator {
    private final SelectQuery query;

    /**
     * Private, so forQuery is the only way to make one.
     */
    private Remediator(SelectQuery query) {
        this.query = query;
    }

    public static Remediator forQuery(SelectQuery query) {
        return new Remediator(query);
    }
}
