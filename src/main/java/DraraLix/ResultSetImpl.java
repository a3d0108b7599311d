package DraraLix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A result held in memory: its columns and its rows of values.
 */
public class ResultSetImpl implements ResultSet {
    private final ColumnInfo[] columns;
    private final List<Object[]> rows;
    private int position = -1;

    public ResultSetImpl(ColumnInfo[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * The rows of a system table, read by the names of its columns; for a SELECT (the syntax tree
     * of the query info) with its WHERE, ORDER BY, LIMIT and select list applied.
     */
    public ResultSetImpl(QueryInfo query, List<AttributeSet> rows, ColumnInfo[] layout) throws ConnectorException {
        // Without a SELECT the rows come out as they are, in the layout's column order.
        this(labelled(select(query), layout), values(select(query), rows, layout));
    }

    private static SelectQuery select(QueryInfo query) {
        // Anything but a SELECT syntax tree, or a null query, counts as no select.
        return query != null && query.getSyntaxTree() instanceof SelectQuery ? (SelectQuery) query.getSyntaxTree() : null;
    }

    private static String[] names(ColumnInfo[] layout) {
        String[] names = new String[layout.length];
        for (int i = 0; i < names.length; i++) names[i] = layout[i].getName();
        return names;
    }

    /** The layout's column of each label of the select list; a text column for a label naming none. */
    private static ColumnInfo[] labelled(SelectQuery select, ColumnInfo[] layout) {
        if (select == null) return layout;
        String[] labels = ExpressionEvaluator.getColumnLabels(select, names(layout));
        ColumnInfo[] columns = new ColumnInfo[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // When the layout has two columns of the same name (in any case), the later one is
            // used.
            for (ColumnInfo c : layout) if (c.getName().equalsIgnoreCase(labels[i])) columns[i] = c;
            // A label that matches no layout column, such as a computed expression, is typed as a
            // string.
            if (columns[i] == null) columns[i] = new ColumnInfo(labels[i], "string");
        }
        return columns;
    }

    /** The rows' values by column name, those of int columns as numbers. */
    private static List<Object[]> values(SelectQuery select, List<AttributeSet> rows, ColumnInfo[] layout) throws ConnectorException {
        String[] names = names(layout);
        List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
        for (AttributeSet row : rows) {
            // Column names are looked up without regard to case, as the SELECT's names may differ
            // in case from the layout's.
            Map<String, Object> map = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
            for (ColumnInfo c : layout) {
                String value = row.getValue(c.getName());
                // A non-null value of an INTEGER column that is not an integer throws
                // NumberFormatException.
                map.put(c.getName(), value != null && c.getDataType() == java.sql.Types.INTEGER ? Integer.valueOf(value) : value);
            }
            maps.add(map);
        }
        // The WHERE, ORDER BY, LIMIT and select list are applied here; the result's columns follow
        // the labels from labelled().
        if (select != null) return ExpressionEvaluator.execute(select, maps, layout);
        List<Object[]> values = new ArrayList<Object[]>();
        for (Map<String, Object> map : maps) {
            Object[] v = new Object[names.length];
            for (int i = 0; i < names.length; i++) v[i] = map.get(names[i]);
            values.add(v);
        }
        return values;
    }

    /** The number of rows. */
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public boolean next() {
        // position stops at rows.size(), so calls to next() after the end keep returning false.
        if (position < rows.size()) position++;
        return position < rows.size();
    }

    @Override
    public Object getValue(int index) {
        // Valid only after next() returned true.
        return rows.get(position)[index];
    }

    @Override
    public ColumnInfo[] getColumns() {
        return columns;
    }

    @Override
    public void close() {
        // After close, next() returns false.
        position = rows.size();
    }
}
