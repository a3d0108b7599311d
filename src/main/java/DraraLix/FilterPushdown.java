package DraraLix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

/**
 * Class that handles filter push-down for select statements by parsing a filter condition and recreating it
 * as supported
 */
public class FilterPushdown implements QueryVisitor {

    /**
     * Keyed by normalized field name; a second filter on the same field replaces the first.
     */
    protected final Hashtable filterMap = new Hashtable();
    /**
     * Keyed by lower-cased column name.
     */
    protected final Hashtable fieldMap = new Hashtable();
    protected String whereText = "";
    protected Query query;
    protected QueryType queryType;
    protected TableDefinition schema;
    protected TableInfo context;
    protected final ArrayList<UnsupportedItem> unsupported = new ArrayList<UnsupportedItem>();

    /**
     * Never set here, so collectFields always skips columns whose parsed value is null.
     */
    private boolean ignoreNull = false;

    /**
     * Create an instance of the default type
     * @param query The select query
     * @param schema The specified schema
     */
    public FilterPushdown(Query query, TableDefinition schema) {

        this.query = query;
        this.schema = schema;

    }

    /**
     * Attempt to convert the query
     * @throws ConnectorException
     */
    public void convert() throws ConnectorException {

        // Filters are built first so later steps see filterMap and the unsupported list already
        // filled.
        if (query.getCondition() != null) {

            ArrayList errorMessages = new ArrayList();
            // The list passed here is discarded; results land in filterMap and unsupported.
            buildFilter(query.getCondition(), errorMessages, false);

        }

        visitColumns();

        if (query instanceof SelectQuery) {

            if (((SelectQuery) query).getCondition() != null) {
                acceptExpression(((SelectQuery) query).getCondition());

            }

            if (((SelectQuery) query).getHaving() != null) {
                acceptSubtree(((SelectQuery) query).getHaving());

            }

            if (((SelectQuery) query).getOrderBy() != null) {

                for (OrderByItem item : ((SelectQuery) query).getOrderBy()) {
                    acceptNode(item);

                }

            }

        }

        // Field collection and post-processing run last, after every visitor callback.
        collectFields();
        postProcess();

    }

    protected void postProcess() throws ConnectorException {

    }

    protected void collectFields() throws ConnectorException {

        for (SelectColumn c : query.getColumns()) {

            FieldInfo meta = new FieldInfo();

            // A column with no value is skipped; the columns after it are still collected.
            if (c.getValue() == null)
                continue;

            ConfigParser.parseValue((ValueExpr) c.getValue(), meta);

            if (meta.value == null && !ignoreNull)
                continue;

            FilterValue value = new FilterValue();
            // Every column with a value must exist in the schema, since its ColumnInfo is used at
            // once.
            ColumnInfo tableColumn = schema.findColumn(c.getName());
            value.setName(tableColumn.getName());
            value.setColumn(tableColumn);
            value.setValue(meta.value);

            normalizeValue(value);

            fieldMap.put(value.getName().toLowerCase(), value);

        }

    }

    /**
     * Normalize the value of the specified FilterValue
     * @param value The FilterValue
     * @throws ConnectorException
     */
    public void normalizeValue(FilterValue value) throws ConnectorException {

        String formattedValue = value.getValue();
        int type = value.getColumn().getDataType();
        // Only DATE and TIMESTAMP values are reformatted; null values pass through unchanged.
        if (formattedValue != null && (type == java.sql.Types.DATE || type == java.sql.Types.TIMESTAMP)) {
            formattedValue = CalendarDate.format(formattedValue, false, true).toString();

        }

        value.setValue(formattedValue);

    }

    /**
     * Visit each column in the query
     * @throws ConnectorException
     */
    public void visitColumns() throws ConnectorException {

        for (SelectColumn c : query.getColumns()) {
            acceptColumn(c);

        }

    }

    /**
     * Build a filter with the specified parameters
     * @param condition The filter condition
     * @param errorMessages Collected filter values
     * @param negated Indicates if a condition is negated
     * @return True if the condition was successfully translated, otherwise false
     * @throws ConnectorException
     */
    public boolean buildFilter(Expression condition, ArrayList<FilterValue> errorMessages, boolean negated) throws ConnectorException {

        if (condition instanceof BinaryExpr) {

            BinaryExpr binary = (BinaryExpr) condition;
            LogicalOperator op = binary.getOperator();
            ArrayList leftErrors = new ArrayList();
            boolean left = false;
            boolean right = false;

            // An And is pushed down only when both sides are; its left side writes to a separate
            // list.
            if (op == LogicalOperator.And) {
                left = buildFilter(binary.getLeft(), leftErrors, negated);
                right = buildFilter(binary.getRight(), errorMessages, negated);

            } else {

                // Any other operator is not pushed down: every leaf under it is recorded as
                // unsupported, and the method returns false.
                Stack clauses = new Stack();
                clauses.push(((BinaryExpr) condition).getLeft());
                clauses.push(((BinaryExpr) condition).getRight());

                // Walks the tree with an explicit stack, so deep nesting uses no recursion.
                while (clauses.size() > 0) {

                    Expression clause = (Expression)clauses.pop();

                    if (clause instanceof BinaryExpr) {

                        clauses.push(((BinaryExpr) clause).getLeft());
                        clauses.push(((BinaryExpr) clause).getRight());

                    } else if (clause instanceof UnaryExpr ){
                        clauses.push(((UnaryExpr) clause).getOperand());

                    } else {
                        unsupported.add(new UnsupportedItem(clause, ClauseType.Where));

                    }

                }

            }

            // Only an And with both sides pushed can return true here.
            return (right && left);

        } else if (condition instanceof UnaryExpr) {
            // The operand of a unary expression is handled as negated
            return buildFilter(((UnaryExpr) condition).getOperand(), errorMessages, true);

        } else if (condition instanceof SpecialExpr) {
            return handleUnsupported((SpecialExpr)condition, negated);

        }

        // Anything not binary, unary or special is assumed to be a CompareExpr; other types fail
        // this cast.
        CompareExpr compare = (CompareExpr) condition;

        if (compare.getFunction() instanceof FunctionCall) {
            // CONTAINS is the only function call pushed down; every other function is recorded as
            // unsupported.
            if (compare.getName().toUpperCase().equals("CONTAINS")) {
                return buildContains(compare);

            } else {
                return rejectFunction(compare);

            }

        }

        FilterOperator op = compare.getOperator();
        FieldInfo fieldMeta = new FieldInfo();
        FieldInfo valueMeta = new FieldInfo();

        // CUSTOM comparisons go to tryPushDown, which returns false unless a subclass overrides
        // it.
        if (op == FilterOperator.CUSTOM)
            return tryPushDown(compare, fieldMeta, valueMeta, schema, op, "other:internalname", compare.getAlias());

        if (ConfigParser.resolveOperands(compare,
                                         fieldMeta,
                                         valueMeta,
                                         schema,
                                         op,
                                         "other:internalname")) {

            return addFilterOrRecord(op, fieldMeta, valueMeta, negated, condition);

        } else {

            unsupported.add(new UnsupportedItem(condition, ClauseType.Where));
            return false;

        }

    }

    /**
     * Override point for special expressions; the default records them and declines.
     */
    protected boolean handleUnsupported(SpecialExpr expression, boolean negated) throws ConnectorException {

        unsupported.add(new UnsupportedItem(expression, ClauseType.Where));
        return false;

    }

    /**
     * Attempt to push the specified value down to the connector.
     * @param compare The expression to push down
     * @param fieldMeta Field metadata
     * @param valueMeta Value metadata
     * @param schema The specified schema
     * @param op The expression operator
     * @param statusColumn The metadata key of the internal name
     * @param label The alias of the expression
     * @return True if the condition was successfully pushed down, otherwise false
     * @throws ConnectorException
     */
    public boolean tryPushDown(CompareExpr compare, FieldInfo fieldMeta, FieldInfo valueMeta, TableDefinition schema,
            FilterOperator op, String statusColumn, String label) throws ConnectorException {

        // Default declines every push-down.
        return false;

    }
    /**
     * Add the specified value to the result hashtable
     * @param op The operator
     * @param fieldMeta The field metadata
     * @param valueMeta The value metadata
     * @param negated True if the condition was negated
     * @return True if the value was successfully added, false otherwise
     * @throws ConnectorException
     */
    public boolean addFilter(FilterOperator op, FieldInfo fieldMeta, FieldInfo valueMeta, boolean negated) throws ConnectorException {

        boolean result = true;

        // A field must be marked filterable and list the operator among its supported operators; a
        // missing flag counts as false.
        if (SettingsUtil.toBoolean(fieldMeta.column.getProperty("other:filterable"), false) &&
            ConfigParser.supportsOperator(fieldMeta.column.getProperty("other:supportedoperators"), op)) {

            putFilter(op, fieldMeta, valueMeta);

        } else {
            result = false;

        }

        return result;

    }

    /**
     * Map the specified meta data into the result set
     * @param op The operator
     * @param fieldMeta The field metadata
     * @param valueMeta The value metadata
     */
    public void putFilter(FilterOperator op, FieldInfo fieldMeta, FieldInfo valueMeta) {

        // Stored under the normalized metadata name, so differently written names for the same
        // field share one entry.
        filterMap.put(SettingsUtil.normalizeName(fieldMeta.column.getName()),
                new FilterValue(fieldMeta.value, valueMeta.value, op, fieldMeta.column));

    }

    /**
     * Adds the filter or records the whole expression as unsupported; the return value says which.
     */
    public boolean addFilterOrRecord(FilterOperator op, FieldInfo fieldMeta, FieldInfo valueMeta, boolean negated, Expression condition)
            throws ConnectorException {

        // A negated comparison is not sent: the service would apply it without the negation.
        boolean added = !negated && addFilter(op, fieldMeta, valueMeta, negated);

        if (!added) {
            unsupported.add(new UnsupportedItem(condition, ClauseType.Where));
        }

        return added;

    }

    public boolean rejectFunction(CompareExpr compare) throws ConnectorException {

        unsupported.add(new UnsupportedItem(compare, ClauseType.Where));
        return false;

    }

    public boolean buildContains(CompareExpr compare) throws ConnectorException {

        FieldInfo fieldMeta = new FieldInfo();
        FieldInfo valueMeta = new FieldInfo();
        ArgList args = ((FunctionCall) compare.getFunction()).getArguments();

        // Expects the field as the first argument and the value as the second; any other shape is
        // unsupported.
        if (args.get(0) instanceof FieldRef && args.get(1) instanceof ValueExpr) {

            ConfigParser.parseField((FieldRef) args.get(0), fieldMeta, schema, "other:filtername");
            ConfigParser.parseValue((ValueExpr) args.get(1), valueMeta);

            // The right side of the comparison holds the ignore-case flag, and a missing flag
            // means ignore case. A case-sensitive match is passed on through the negated argument.
            boolean ignoreCase = SettingsUtil.toBoolean(
                    (String) ((ValueExpr) compare.getRight()).getValue(), true);

            return addFilterOrRecord(FilterOperator.CONTAINS, fieldMeta, valueMeta, !ignoreCase, compare);

        } else {

            unsupported.add(new UnsupportedItem(compare, ClauseType.Where));
            return false;

        }

    }

    @Override
    public boolean acceptNode(OrderByItem item) {

        return true;

    }

    public boolean acceptExpression(Expression condition) {

        return true;

    }

    public boolean acceptSubtree(Expression expression) {

        return true;

    }

    @Override
    public boolean isPushable(Expression condition) {

        try {
            // Checks the query's whole condition, not the expression passed in, and fills
            // filterMap and unsupported as a side effect.
            return buildFilter(query.getCondition(), new ArrayList<FilterValue>(), false);

        } catch(ConnectorException e) {
            return false;
        }

    }

    @Override
    public boolean acceptColumn(SelectColumn column) {

        // Literal columns are rejected, every other column is accepted.
        return(!(column instanceof LiteralColumn));

    }

    @Override
    public ArrayList<UnsupportedItem> getUnsupported() {
        return unsupported;

    }

    public String getWhereText() {
        return whereText;

    }

    public Hashtable getFilterMap() {
        return filterMap;

    }

    public Hashtable getFieldMap() {
        return fieldMap;

    }

    public void setContext(TableInfo table) {
        this.context = table;
    }

    public void setQueryType(QueryType queryType) {
        this.queryType = queryType;
    }

    /**
     * Binds the values of the query's parameters, and takes the statement kind (queryType) from the
     * query.
     */
    public void setParameters(Map<String, Object> parameters) throws ConnectorException {
        query.bindParameters(parameters);
        this.queryType = query.getType();
    }

    public static String buildWhere(Hashtable filterMap, String[] columns, boolean filterByName,
              boolean aliasesUsed, boolean includeOrder) throws ConnectorException {

        return buildWhere(filterMap, columns, filterByName, aliasesUsed, includeOrder, false);

    }

    public static String buildWhere(Hashtable filterMap, String[] columns, boolean filterByName,
            boolean aliasesUsed, boolean includeOrder, boolean randomizeOrder) throws ConnectorException {

        return buildWhere(filterMap, columns, filterByName, aliasesUsed, includeOrder, randomizeOrder, false);

    }


    /**
     * @param filterMap Hashtable of filters (name, value)
     * @param columns Array of column names
     * @param filterByName indicates the value excluded with respect to column parameter when creating the where text
     * @param aliasesUsed Indicates if internal names are used instead of filter names
     * @param includeOrder Include order by statement
     * @param randomizeOrder Indicates if filters not covered by the built records are removed from the map
     * @param keepSorting Indicates if the filters are processed in sorted key order
     */
    public static String buildWhere(Hashtable filterMap, String[] columns, boolean filterByName,
            boolean aliasesUsed, boolean includeOrder, boolean randomizeOrder, boolean keepSorting) throws ConnectorException {

        String whereText = "";
        ArrayList records = new ArrayList();

        // Sorting gives a stable clause order; Hashtable enumeration order is otherwise
        // unspecified.
        if (keepSorting) {
            String[] keys = new String[filterMap.size()];
            Enumeration keyEnum = filterMap.keys();
            int index = 0;

            while (keyEnum.hasMoreElements()) {
                keys[index] = (String)keyEnum.nextElement();
                index++;

            }

            // Every filterMap key must be a String; the casts above fail otherwise.
            keys = SettingsUtil.sortedCopy(keys);

            // Load the filter items in the map
            for (String key : keys)
                addRecord(records, aliasesUsed, (FilterValue)filterMap.get(key));

        } else  {

            Enumeration keyEnum =filterMap.keys();
            while (keyEnum.hasMoreElements())
                addRecord(records, aliasesUsed, (FilterValue)filterMap.get(keyEnum.nextElement()));

        }

        whereText = ConfigParser.buildPathAndQuery(records, columns, aliasesUsed, filterByName);

        if (includeOrder) {

            // Append the order by clause before clearing all of the records
            whereText += ConfigParser.buildOrderBy(records, true);

            // Clearing the records here means the removal pass below drops every key in filterMap.
            records = new ArrayList();

        }

        // Remove items in the filter table not covered by the records

        if (randomizeOrder) {

            ArrayList output = new ArrayList();
            ColumnDef column;
            Enumeration keyEnum = filterMap.keys();
            String key = "";
            boolean canAdd = true;

            while (keyEnum.hasMoreElements()) {

                canAdd = true;
                key = (String) keyEnum.nextElement();
                Iterator recordIterator = records.iterator();

                while (recordIterator.hasNext() && canAdd) {

                    column = (ColumnDef)recordIterator.next();

                    if (SettingsUtil.matchesName(key, column.alias) ||
                        SettingsUtil.matchesName(key, column.name)) {

                        canAdd = false;

                    }

                }

                if (canAdd)
                    output.add(key);

            }

            for (String name : (ArrayList<String>)output)
                filterMap.remove(name);

        }

        return whereText;

    }

    /**
     * Without metadata, the entry name is used for both the key and the display name.
     */
    protected static void addRecord(ArrayList<ColumnDef> records, boolean aliasesUsed, FilterValue entry) {

        if (entry.getColumn() == null) {

            records.add(new ColumnDef(entry.getName(), entry.getValue(), entry.getName(), ""));

        } else {

            String key = entry.getName();

            if (aliasesUsed) {

                // Uses the internal name as the key when one is set and aliases are in use.
                String internalName = entry.getColumn().getProperty("other:internalname");

                if (!SettingsUtil.isBlank(internalName))
                    key = internalName;

            }

            records.add(new ColumnDef(key, entry.getValue(), entry.getColumn().getName(), ""));

        }

    }

}
