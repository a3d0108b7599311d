package DraraLix;

import java.util.ArrayList;

/**
 * The pushdown contract: which parts of a query the service takes, and what is left over.
 */
public interface QueryVisitor {

    boolean acceptNode(OrderByItem item);

    boolean isPushable(Expression expression);

    boolean acceptColumn(SelectColumn column);

    ArrayList<UnsupportedItem> getUnsupported();
}
