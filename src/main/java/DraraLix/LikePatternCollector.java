package DraraLix;

/**
 * Reads from the WHERE of the statement of a system table the LIKE patterns its rows can be cut
 * down to: the table pattern on the column naming the table (TABLE_NAME; ROUTINE_NAME,
 * SPECIFIC_NAME and name for the procedure tables) and the column pattern on the column naming
 * the column (COLUMN_NAME; PARAMETER_NAME). Only comparisons of the AND chain count.
 */
class LikePatternCollector {
    private final String tableColumn;
    private final String columnColumn;
    private String tablePattern;
    private String columnPattern;

    public LikePatternCollector(String systemTable) {
        // The table-naming column depends on the system table. The names are compared ignoring
        // case.
        if ("ROUTINES".equalsIgnoreCase(systemTable)) tableColumn = "ROUTINE_NAME";
        else if ("PARAMETERS".equalsIgnoreCase(systemTable)) tableColumn = "SPECIFIC_NAME";
        else if ("proc".equalsIgnoreCase(systemTable)) tableColumn = "name";
        else tableColumn = "TABLE_NAME";
        // Only PARAMETERS names its column PARAMETER_NAME. Every other table uses COLUMN_NAME.
        columnColumn = "PARAMETERS".equalsIgnoreCase(systemTable) ? "PARAMETER_NAME" : "COLUMN_NAME";
    }

    /** Reads the condition of the statement the table belongs to. */
    public void visit(TableNode table) {
        // Statements that are not a Query are not read, so both patterns stay null.
        if (table.statement instanceof Query) collect(((Query) table.statement).getCondition());
    }

    private void collect(Expression e) {
        // Only AND is walked. A LIKE under OR does not bound the rows by itself, so it cannot cut
        // them down.
        if (e instanceof BinaryExpr && ((BinaryExpr) e).getOperator() == LogicalOperator.And) {
            collect(((BinaryExpr) e).getLeft());
            collect(((BinaryExpr) e).getRight());
        } else if (e instanceof CompareExpr && ((CompareExpr) e).getOperator() == FilterOperator.LIKE
                && ((CompareExpr) e).getLeft() instanceof FieldRef && ((CompareExpr) e).getRight() instanceof ValueExpr) {
            Object pattern = ((ValueExpr) ((CompareExpr) e).getRight()).getValue();
            String column = ((CompareExpr) e).getName();
            // A later LIKE on the same column overwrites an earlier one. A null value leaves the
            // pattern as it was.
            if (pattern != null && tableColumn.equalsIgnoreCase(column)) tablePattern = pattern.toString();
            if (pattern != null && columnColumn.equalsIgnoreCase(column)) columnPattern = pattern.toString();
        }
    }

    public String getTablePattern() {
        return tablePattern;
    }

    public String getColumnPattern() {
        return columnPattern;
    }
}
