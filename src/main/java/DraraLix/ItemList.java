package DraraLix;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of plan items: select expressions, GROUP BY and ORDER BY items.
 */
public class ItemList<T> implements Iterable<T> {
    /**
     * Items keep the order they were added in, and duplicates and nulls are kept as given.
     */
    protected final List<T> items = new ArrayList<T>();

    public void add(T item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<T> iterator() {
        // This is the list's own iterator, so its remove changes the list.
        return items.iterator();
    }
}
