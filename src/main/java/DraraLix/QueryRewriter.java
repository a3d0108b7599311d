package DraraLix;

import java.util.List;

/**
 * Rewrites and matches rows within a QueryContext.
 */
public interface QueryRewriter {
    void setContext(QueryContext ctx);

    boolean setEnabled(boolean enabled);

    boolean isComplete();

    boolean canUndo();

    /**
     * @param row the row
     * @return the resulting row
     */
    Row rewrite(Row row) throws Exception;

    /**
     * @param row
     * @param contributors
     * @throws Exception
     */
    void collect(Row row, List<Row> contributors) throws Exception;

    /**
     * Reports whether the row matches the left row together with any of the rights.
     */
    boolean matchPair(Row row, Row left, List<Row> rights) throws Exception;
}
