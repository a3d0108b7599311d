package DraraLix;

import java.util.ArrayList;

/**
 * A list of statement parts in order: select columns, ORDER BY items.
 */
public class NodeList<T> extends ArrayList<T> {
}
