package DraraLix;

import java.util.ArrayList;

/**
 * The arguments of a function call, in order.
 */
public class ArgList<T> extends ArrayList<T> {
}
