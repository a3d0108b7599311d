package DraraLix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A planned query over one partition: the result entries, the GROUP BY items (the first row of
 * each group is kept), the ORDER BY items, LIMIT and OFFSET. execute gives its rows, sorted and
 * paged as ExpressionEvaluator does for a SELECT.
 */
public class Statement {
    private final List<PlanEntry> entries;
    private final Partition partition;
    private final ItemList<GroupItem> groups;
    private final ItemList<OrderItem> orders;
    private Expression limit;
    private Expression offset;

    public Statement(List<PlanEntry> entries, Partition partition, ItemList<GroupItem> groups, ItemList<OrderItem> orders) {
        this.entries = entries;
        this.partition = partition;
        this.groups = groups;
        this.orders = orders;
    }

    public void setLimit(Expression limit) {
        this.limit = limit;
    }

    public void setOffset(Expression offset) {
        this.offset = offset;
    }

    /** The rows of the plan: each partition row's values of the entries, in their order. */
    public ResultSet execute() throws ConnectorException {
        String[] names = new String[entries.size()];
        ColumnInfo[] columns = new ColumnInfo[names.length];
        ColumnInfo[] positions = new ColumnInfo[names.length];
        NodeList<SelectColumn> select = new NodeList<SelectColumn>();
        for (int i = 0; i < names.length; i++) {
            PlanEntry entry = entries.get(i);
            ColumnInfo column = entry.getPartition().getColumns()[entry.getColumn()];
            names[i] = entry.getName();
            // The entry's column is reused only when the names match exactly, case included;
            // otherwise a copy under the entry name with the same type.
            columns[i] = column.getName().equals(names[i]) ? column : new ColumnInfo(names[i], column.getDataTypeName());
            // Values are keyed by position, so columns of one name keep their own; ORDER BY finds them by name as aliases.
            positions[i] = new ColumnInfo(String.valueOf(i), column.getDataTypeName());
            // Rows are keyed by position, so entries named a and a read "0" and "1" and each keeps
            // its own value.
            select.add(new FieldRef(positions[i].getName()));
            select.get(i).setAlias(names[i]);
        }

        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Set<List<Object>> seen = new HashSet<List<Object>>();
        // A null partition gives no rows; ORDER BY, LIMIT and OFFSET still run on the empty list.
        for (Object[] values : partition == null ? new ArrayList<Object[]>() : partition.getRows()) {
            Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; i < names.length; i++)
                row.put(positions[i].getName(), values[entries.get(i).getColumn()]);
            // With GROUP BY the key is the evaluated group items; the first row of each key is
            // kept and later ones are dropped, with no aggregation.
            if (groups != null && groups.size() > 0) {
                List<Object> key = new ArrayList<Object>();
                for (GroupItem group : groups)
                    key.add(ExpressionEvaluator.evaluate(group.getExpression(), row));
                // List equality compares keys item by item, so two rows with equal group values
                // count as one group.
                if (!seen.add(key))
                    continue;
            }
            rows.add(row);
        }

        NodeList<OrderByItem> orderBy = new NodeList<OrderByItem>();
        if (orders != null)
            for (OrderItem order : orders)
                orderBy.add(new OrderByItem(order.getExpression(), order.getDirection()));
        // Sorting and paging run on the position-keyed rows, with the entry names as aliases that
        // ORDER BY can name.
        SelectQuery query = new SelectQuery(null, select, null, orderBy, limit, offset);
        // The result shows the entry names, while the rows stay keyed by position.
        return new ResultSetImpl(columns, ExpressionEvaluator.execute(query, rows, positions));
    }
}
