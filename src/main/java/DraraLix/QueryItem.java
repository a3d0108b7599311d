package DraraLix;

/**
 * An item of a query handed to a query handler, with its value of type T.
 */
public class QueryItem<T> {
    private final T value;

    /**
     * The value is fixed at construction.
     */
    public QueryItem(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
