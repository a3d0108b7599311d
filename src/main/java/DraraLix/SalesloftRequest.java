/*
 * Turns a parsed query and its table definition into a request for the Salesloft REST API: a URL
 * with query parameters and, for writes, a JSON body. During conversion addFilter and acceptColumn
 * decide, from column and table properties named "other:...", which conditions and columns go into
 * filterMap, and record the others as unsupported. convert enforces the upsert, batch and
 * required-column rules and adds impersonation filters or fields. getUrl then collects the sort
 * clause, builds the base URL in postProcess, moves array and custom-field filters into
 * customFilters and appends both as query strings, while buildJsonPayload renders fieldMap as the
 * body. Bad filter values are kept in lastException instead of being thrown.
 */
package DraraLix;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class SalesloftRequest extends FilterPushdown {
    /**
     * Holds at most one sort clause, set by acceptNode for the first supported ORDER BY column and
     * appended to the URL by getUrl.
     */
    public String orderByClause = "";
    /**
     * Filled by buildFilterParameters with the array and custom-field parameters, joined by '&'
     * with the trailing '&' removed.
     */
    public String customFilters = "";
    /**
     * Set only when the Tags table is filtered by equality on Name.
     */
    private boolean tagNameFiltered = false;
    /**
     * Label of the single COUNT(*) column that acceptColumn pushed down; null otherwise.
     */
    private String countAlias;
    /**
     * Holds the most recent value parse failure from filter handling; later failures overwrite it,
     * and nothing here clears it.
     */
    private Exception lastException;

    public SalesloftRequest(Query query, TableDefinition schema) {
        super(query, schema);
    }

    public boolean isTagNameFiltered() {
        return tagNameFiltered;
    }

    private void setTagNameFiltered(boolean value) {
        this.tagNameFiltered = value;
    }

    /*Impersonation fields*/
    private boolean impersonating;
    /**
     * Used by convert when impersonating; for a column whose impersonationType is guid, convert
     * copies this name into impersonationValue.
     */
    private String impersonationName;
    private String impersonationValue;

    public void setImpersonationName(String impersonationName) {
        this.impersonationName = impersonationName;
    }

    public void setImpersonationValue(String impersonationValue) {
        this.impersonationValue = impersonationValue;
    }

    public void setImpersonating(boolean impersonating) {
        this.impersonating = impersonating;
    }

    public Exception getLastException() {
        return this.lastException;
    }

    @Override
    public boolean addFilter(FilterOperator operator, FieldInfo left, FieldInfo right, boolean neg) throws ConnectorException {
        // For UPDATE and DELETE a key-column condition is always kept, under the lowercased column
        // name, whatever the filterable settings.
        if (left.column.isKey() && (queryType == QueryType.UPDATE || queryType == QueryType.DELETE)) {
            filterMap.put(left.column.getName().toLowerCase(), new FilterValue(left.value, right.value, operator, left.column));
            return true;
        }
        // Other conditions are pushed down only for columns marked filterable whose
        // supportedoperators list allows the operator; otherwise false is returned.
        if (SettingsUtil.toBoolean(left.column.getProperty("other:filterable"), false) && ConfigParser.supportsOperator(left.column.getProperty("other:supportedoperators"), operator)) {
            String filterName = left.column.getProperty("other:filtername");
            boolean isArrayFilter = SettingsUtil.toBoolean(left.column.getProperty("other:isarrayfilter"), false);
            boolean isCustomField = SettingsUtil.toBoolean(left.column.getProperty("other:iscustomfield"), false);
            boolean isDateobjectFilter = SettingsUtil.toBoolean(left.getColumn().getProperty("other:isdateobjectfilter"), false);
            boolean isObjectFilter = SettingsUtil.toBoolean(left.getColumn().getProperty("other:isobjectfilter"), false);
            boolean supportIsNull = SettingsUtil.toBoolean(left.getColumn().getProperty("other:supportsisnullss"), false);
            // Plain equality on a column with a filter name that is neither array nor custom
            // becomes a parameter keyed by that filter name.
            if (operator == FilterOperator.EQUAL && !SettingsUtil.isNullOrEmpty(filterName) && !isArrayFilter && !isCustomField) {
                applyFilterValue(left, right.value);
                // A BOOLEAN value is lowercased, so a value like "TRUE" is sent as "true".
                addEqualsFilter(filterName, left.getColumn().getDataType() == Types.BOOLEAN ? right.value.toLowerCase() : right.value);
                // The check uses left.value, not the column name.
                if (SettingsUtil.equalsIgnoreCase(context.getTableName(), "Tags") && SettingsUtil.equalsIgnoreCase(left.value, "Name")) {
                    setTagNameFiltered(true);
                }
            } else if (operator == FilterOperator.IN && (isArrayFilter || isCustomField)) {
                // IN on an array or custom-field column keeps all listed values in one entry.
                applyArrayFilter(left, right);
            } else if (isDateobjectFilter) {
                // A date-object column takes this path for any operator that reaches here.
                applyDateFilter(left.value, right, operator, filterName);
            } else if (isObjectFilter) {
                applyFilterValue(left, right.value);
                // The filter name, or the column text when there is none, gets the operator
                // suffix: filter name created_at with BIGGER yields created_at[gt].
                addEqualsFilter(SettingsUtil.defaultIfEmpty(filterName, left.value) + getOperatorSuffix(operator), right.value);
            } else {

                // With is-null support, an empty value becomes a parameter named after the filter
                // plus "[]" with the value _is_null, so filter name x gives x[] set to _is_null.
                if (supportIsNull && SettingsUtil.isNullOrEmpty(right.value)) {
                    addEqualsFilter(filterName + "[]", "_is_null");
                    return true;
                }
                /*Handle duplicate parameters*/
                if (!isCustomField && filterMap.containsKey(left.column.getName().toLowerCase())) {
                    // A second condition on the same non-custom column is refused, and the first
                    // one stays in filterMap.
                    return false;
                }
                applyFilterValue(left, right.value);
                if (SettingsUtil.equalsIgnoreCase(left.getColumn().getName(), "State") && SettingsUtil.equalsIgnoreCase(context.getTableName(), "BulkJobs")) {
                    // Bulk job states are sent in lower case
                    right.value = right.value.toLowerCase();
                }
                // Stored under the lowercased column name, with BOOLEAN values lowercased as in
                // the equality branch.
                filterMap.put(left.column.getName().toLowerCase(), new FilterValue(left.value, left.getColumn().getDataType() == Types.BOOLEAN ? right.value.toLowerCase() : right.value, operator, left.column));
            }
            return true;
        }
        return false;
    }

    /**
     * Parses the value only to detect bad input: the results are discarded, and a failure is
     * recorded in lastException rather than thrown.
     */
    private void applyFilterValue(FieldInfo left, String value) throws ConnectorException {
        try {
            if (left.getColumn().getDataType() == Types.BOOLEAN) {
                SettingsUtil.toBoolean(value, false);
            }

            if (left.getColumn().getDataType() == Types.INTEGER) {
                SettingsUtil.toInt(value, 1);
            }
        } catch (Exception parsEx) {
            lastException = parsEx;
        }
    }

    private void applyArrayFilter(FieldInfo left, FieldInfo right) throws ConnectorException {
        for (String value : right.values) {
            applyFilterValue(left, value);
        }
        // Stored as one EQUAL entry whose value is the stringify output with its first and last
        // characters cut off.
        filterMap.put(left.column.getName().toLowerCase(), new FilterValue(left.value, SettingsUtil.stringify(right.values).substring(1, SettingsUtil.stringify(right.values).length() - 1), FilterOperator.EQUAL, left.column));
    }

    private void applyDateFilter(String left, FieldInfo right, FilterOperator operator, String filterNameOfLeft) {
        // If the date cannot be parsed, the filter is still added with this empty value and the
        // error is kept in lastException.
        String filteredValue = "";
        try {
            CalendarDate parsedCalendar = CalendarDate.parse(right.value, false, true);
            filteredValue = parsedCalendar.format("yyyy-MM-dd'T'HH:mm:ss.ffffffZ");
        } catch (Exception ex) {
            lastException = ex;
        }
        addEqualsFilter(SettingsUtil.defaultIfEmpty(filterNameOfLeft, left) + getOperatorSuffix(operator), filteredValue);
    }

    private String getOperatorSuffix(FilterOperator operator) {
        // The map is built on each call; an operator other than these five yields null.
        HashMap operators = new HashMap();

        operators.put(FilterOperator.EQUAL, "[eq]");
        operators.put(FilterOperator.BIGGER, "[gt]");
        operators.put(FilterOperator.BIGGER_EQUAL, "[gte]");
        operators.put(FilterOperator.SMALLER, "[lt]");
        operators.put(FilterOperator.SMALLER_EQUAL, "[lte]");

        return (String) operators.get(operator);
    }

    @Override
    public void postProcess() throws ConnectorException {
        // A missing endpoint property gives an empty endpoint.
        String endPoint = SettingsUtil.defaultIfEmpty(context.getProperty("other:endpoint"), "");

        // Updates of MeetingSettings use a dedicated endpoint
        if (queryType == QueryType.UPDATE && SettingsUtil.equalsIgnoreCase(context.getTableName(), "MeetingSettings"))
            endPoint = "meetings/settings";


        // Both the id form and the plain form of the path are offered to buildWhere.
        String[] paths = new String[]{endPoint + "/{id}", endPoint};

        // whereText becomes the fixed API base address followed by whatever buildWhere makes of
        // filterMap and these paths.
        this.whereText = "https://api.salesloft.com/v2/" + buildWhere(this.filterMap, paths, true, true, true);
    }

    @Override
    public void convert() throws ConnectorException {
        // Upserts and batches are refused with error 393220 unless the table is marked
        // isupsertable, before any base conversion runs.
        if ((queryType == QueryType.UPSERT || ConfigParser.isBatch(query)) && !SettingsUtil.toBoolean(context.getProperty("other:isupsertable"), false))
            throw ErrorFactory.create(393220, ErrorSource.SQL, "This operation is not supported for the {0} table", new Object[]{query.getTableName()});

        super.convert();

        // Required columns are checked after the base conversion, and only for single-row inserts
        // and upserts.
        if ((queryType == QueryType.INSERT && !ConfigParser.isBatch(query)) || queryType == QueryType.UPSERT) {
            validateRequiredColumns();
        }

        /*Apply the impersonation value to the impersonation columns*/
        if (impersonating && !SettingsUtil.isNullOrEmpty(impersonationValue)) {
            // Runs only when impersonating with a non-empty value, and handles only columns whose
            // impersonationFiled property is true.
            for (int index = 0; index < schema.getColumnCount(); index++) {
                ColumnInfo column = schema.getColumn(index);
                if (!SettingsUtil.toBoolean(column.getProperty("other:impersonationFiled"), false))
                    continue;

                if (column.getProperty("other:impersonationType") != null && SettingsUtil.equalsIgnoreCase(column.getProperty("other:impersonationType"), "guid")) {
                    // impersonationValue is a field, so this replacement holds for every later
                    // column and call.
                    impersonationValue = impersonationName;
                }
                /*For select adding filters*/
                if (queryType == QueryType.SELECT) {
                    // When the column has a filtername property, its value is used, or
                    // internalname when it is empty; otherwise the column name is used.
                    String fieldName = column.getName();
                    if (column.getProperty("other:filtername") != null) {
                        fieldName = SettingsUtil.defaultIfEmpty(column.getProperty("other:filtername"), column.getProperty("other:internalname"));
                    }
                    if (SettingsUtil.toBoolean(column.getProperty("other:filterable"), false)) {
                        // An existing filter keyed by the column's lowercased name is kept, and no
                        // impersonation filter is added.
                        if (!filterMap.containsKey(column.getName().toLowerCase())) {
                            addEqualsFilter(fieldName, impersonationValue);
                        }
                    }
                }
                /*For insert adding fields*/
                if (queryType == QueryType.INSERT) {
                    ColumnInfo field = schema.findColumn(column.getName());
                    // A field the insert already sets is kept; otherwise the impersonation value
                    // is added and normalized like any other field.
                    if (!fieldMap.containsKey(field.getName().toLowerCase())) {
                        FilterValue fieldData = new FilterValue();
                        fieldData.setName(field.getName());
                        fieldData.setColumn(field);
                        fieldData.setValue(impersonationValue);
                        normalizeValue(fieldData);
                        fieldMap.put(fieldData.getName().toLowerCase(), fieldData);
                    }
                }
            }
        }
    }

    public String getUrl() throws ConnectorException {
        if (queryType == QueryType.SELECT) {
            // Each ORDER BY item goes through acceptNode before the URL is built; only the first
            // supported one becomes the sort clause.
            for (OrderByItem expression : ((SelectQuery) query).getOrderBy()) {
                acceptNode(expression);

            }
        }
        // Sets whereText from filterMap before the array and custom-field entries are moved out
        // below.
        postProcess();

        if (queryType != QueryType.UPDATE && queryType != QueryType.DELETE) {
            // For UPDATE and DELETE no filters are moved into customFilters.
            buildFilterParameters(getFilterMap());
        }

        if (queryType == QueryType.UPSERT) {
            // An upsert replaces the built URL with the table's upserturl property; the sort and
            // custom parameters are still appended.
            this.whereText = context.getProperty("other:upserturl");
        }
        appendQueryString(orderByClause);
        appendQueryString(customFilters);
        return whereText;
    }

    public void appendQueryString(String queryString) {
        if (!SettingsUtil.isNullOrEmpty(queryString)) {
            // Starts the query string with '?' or continues it with '&': "people" plus "a=1" gives
            // "people?a=1", and then "b=2" gives "people?a=1&b=2".
            whereText += (SettingsUtil.contains(whereText, "?", true) ? "&" : "?") + queryString;
        }
    }

    public String buildJsonPayload() throws ConnectorException {

        JsonBuilder builder = new JsonBuilder();
        // Each fieldMap entry is written with its column's type, in the order getKeys returns.
        for (String fieldName : SettingsUtil.getKeys(fieldMap)) {
            FilterValue field = (FilterValue)
                    fieldMap.get(fieldName);
            appendJsonField(builder, field.getColumn(), field.getColumn().getDataType(), field.getValue());
        }
        return builder.toString();
    }

    @Override
    public void normalizeValue(FilterValue field) throws ConnectorException {
        String value = field.getValue();
        int type = field.getColumn().getDataType();
        // TIMESTAMP and DATE values are reformatted to an ISO timestamp with microseconds.
        if (value != null && (type == Types.TIMESTAMP || type == Types.DATE)) {
            CalendarDate dateValue = CalendarDate.parse(value, false, true);
            value = dateValue.format("yyyy-MM-dd'T'HH:mm:ss.ffffffZ");
        }
        field.setValue(value);

    }

    @Override
    protected boolean handleUnsupported(SpecialExpr exp, boolean reverse) throws ConnectorException {
        // Every special expression is listed as an unsupported WHERE item and never pushed down.
        unsupported.add(new UnsupportedItem(exp.toExpression(), ClauseType.Where));
        return false;
    }

    public void appendJsonField(JsonBuilder builder, ColumnInfo column, int type, String value) throws ConnectorException {
        String fieldName;

        // The JSON name is inserttagname when set, else internalname.
        if (!SettingsUtil.isNullOrEmpty(column.getProperty("other:inserttagname"))) {
            fieldName = column.getProperty("other:inserttagname");
        } else {
            fieldName = column.getProperty("other:internalname");
        }

        if (queryType == QueryType.UPSERT && SettingsUtil.toBoolean(column.getProperty("other:isupsertkey"), false)) {

            // For an upsert key column, its JSON name is also written as the string value of
            // upsert_key.
            builder.put("json/upsert_key", fieldName, ConfigParser.typeByName("string", DataFormat.JSON));
        }

        if (SettingsUtil.toBoolean(column.getProperty("other:isarrayinsert"), false)) {
            int index = 0;
            // Comma-separated values become an indexed array: "a,b" for field tags yields
            // tags[0]=a and tags[1]=b.
            for (String element : SettingsUtil.split(value, ',')) {
                builder.put("json/" + fieldName + "[" + index + "]", element, ConfigParser.typeByCode(type, DataFormat.JSON));
                index++;
            }
        } else {
            // DATE values are sent as a plain date, yyyy-MM-dd.
            if (column.getDataType() == Types.DATE) {
                CalendarDate dateValue = CalendarDate.parse(value, false, true);
                value = dateValue.format("yyyy-MM-dd");
            }
            builder.put("json/" + fieldName, value, ConfigParser.typeByCode(type, DataFormat.JSON));
        }
    }

    protected void addEqualsFilter(String left, String right) {
        // Keyed by the name exactly as given, not lowercased, so a later call with the same name
        // replaces the earlier entry.
        filterMap.put(left, new FilterValue(left, right, FilterOperator.EQUAL, new ColumnInfo(left, right)));
    }

    @Override
    public boolean acceptNode(OrderByItem item) {
        try {
            // Only the first item whose column has supportsorderby is accepted; any later item, or
            // one whose column lookup throws, is reported unsupported.
            if (SettingsUtil.isNullOrEmpty(orderByClause)
                    && SettingsUtil.toBoolean(schema.findColumn(item.getColumnName()).getProperty("other:supportsorderby"), false)) {
                String orderName;
                // ordername is preferred over internalname.
                if (!SettingsUtil.isNullOrEmpty(schema.findColumn(item.getColumnName()).getProperty("other:ordername"))) {
                    orderName = schema.findColumn(item.getColumnName()).getProperty("other:ordername");
                } else {
                    orderName = schema.findColumn(item.getColumnName()).getProperty("other:internalname");
                }
                String orderValue = toSortDirection(item.getDirection());
                // These two tables get asc or desc in lower case.
                if (SettingsUtil.equalsIgnoreCase(context.getTableName(), "Conversations") || SettingsUtil.equalsIgnoreCase(context.getTableName(), "Transcriptions")) {
                    orderValue = orderValue.toLowerCase();
                }
                // The clause is sort_by with the name passed through SalesloftHelper.encodeEmail,
                // then sort_direction with Asc or Desc.
                orderByClause = "sort_by=" + SalesloftHelper.encodeEmail(orderName) + "&sort_direction=" + orderValue;
                appendQueryString(orderByClause);
                return true;
            } else {
                unsupported.add(new UnsupportedItem(item, ClauseType.OrderBy));
                return false;
            }

        } catch (ConnectorException e) {
            unsupported.add(new UnsupportedItem(item, ClauseType.OrderBy));
            return false;
        }
    }

    @Override
    public boolean acceptColumn(SelectColumn col) {
        try {
            if ((col instanceof FunctionCall)) {
                // Non-COUNT functions and plain columns go to the base class.
                if (!SettingsUtil.equalsIgnoreCase(col.getName(), "count")) {
                    return super.acceptColumn(col);
                } else {
                    FunctionCall functionExp = ((FunctionCall) col);
                    // COUNT is pushed down only as a COUNT(*) that is the query's only column, on
                    // a table with countsupported.
                    boolean isAllRows = (functionExp.getArguments().size() == 1 && functionExp.getArguments().get(0) instanceof AllColumnsExpression);
                    boolean isSingleFunction = query.getColumns().size() == 1;
                    boolean supportCount = SettingsUtil.toBoolean(context.getProperty("other:countsupported"), false);
                    if ( isAllRows && isSingleFunction && supportCount) {
                        // The count's column: its alias, else its name, as the engine labels it.
                        countAlias = SettingsUtil.defaultIfEmpty(col.getAlias(), col.getName());
                        // Pushing down adds two equality entries, include_paging_counts=true and
                        // limit_paging_counts=false, to filterMap.
                        addEqualsFilter("include_paging_counts", "true");
                        addEqualsFilter("limit_paging_counts", "false");
                        return true;
                    }
                    // Any other form of COUNT is refused.
                    return false;
                }
            } else {
                return super.acceptColumn(col);
            }

        } catch (Exception ex) {
            // Any exception also refuses the column.
            return false;
        }
    }

    /**
     * A null or unknown order falls back to Desc.
     */
    public static String toSortDirection(SortOrder order) {
        if (order == SortOrder.Asc) {
            return "Asc";
        } else if (order == SortOrder.Desc) {
            return "Desc";
        } else {
            return "Desc";
        }
    }

    /**
     * Moves array-filter and custom-field entries out of the given map into customFilters and
     * leaves every other entry in place.
     */
    public void buildFilterParameters(Hashtable filterTemp) throws ConnectorException {
        StringBuilder builder = new StringBuilder();
        String pattern = "{0}[]={1}&";
        Enumeration keys = filterTemp.keys();

        while (keys.hasMoreElements()) {
            String nextKey = (String) keys.nextElement();
            FilterValue field = (FilterValue) filterTemp.get(nextKey);
            String filterName = field.getColumn().getProperty("other:filtername");
            if (SettingsUtil.toBoolean(field.getColumn().getProperty("other:isarrayfilter"), false)) {
                // Each comma-separated value becomes its own name[]=value pair, trimmed and passed
                // through SalesloftHelper.encodeEmail, so ids with "1, 2" gives one pair per
                // value.
                for (String value : SettingsUtil.tokenize(field.getValue(), ",")) {
                    builder.append(SettingsUtil.format(pattern, new String[]{filterName, SalesloftHelper.encodeEmail(value.trim())}));
                }
                // The builder collects pairs across all entries, so each assignment holds every
                // pair built so far.
                if (!SettingsUtil.isNullOrEmpty(builder.toString())) {
                    customFilters = builder.toString();
                }
                filterTemp.remove(nextKey);
            } else if (SettingsUtil.toBoolean(field.getColumn().getProperty("other:iscustomfield"), false)) {
                // Custom fields add a plain name=value pair to the same builder.
                customFilters = builder.append(filterName + "=" + SalesloftHelper.encodeEmail(field.getValue()) + "&").toString();
                filterTemp.remove(nextKey);
            }
        }
        // Drops the single trailing '&' left by the last pair.
        if (!SettingsUtil.isNullOrEmpty(customFilters) && customFilters.endsWith("&")) {
            customFilters = customFilters.substring(0, customFilters.length() - 1);
        }
    }

    public String getCountAlias() {
        return countAlias;
    }

    private ArrayList<String> getRequiredColumns() {
        ArrayList<String> requiredColumns = new ArrayList<String>();
        for (ColumnInfo column : this.schema.getColumns()) {
            // Any non-empty isrequired property marks the column as required.
            if (!SettingsUtil.isNullOrEmpty(column.getProperty("other:isrequired"))) {
                requiredColumns.add(column.getName());
            }
        }
        return requiredColumns;
    }

    public void validateRequiredColumns() throws ConnectorException {
        ArrayList<String> requiredColumns = getRequiredColumns();
        Hashtable fields = getFieldMap();
        ArrayList<String> nonAvailableColumns = new ArrayList<String>();
        int processedField = 0;
        for (String col : requiredColumns) {
            // Matched against the lowercased keys of fieldMap.
            if (fields.containsKey(col.toLowerCase())) {
                processedField++;
            } else {
                nonAvailableColumns.add(col);
            }
        }
        // When any are missing, error 393218 lists them all, comma-joined.
        if (processedField != requiredColumns.size())
            throw ErrorFactory.createLocalized(393218, ErrorSource.SQL, new String[]{"exception.required_columns", SettingsUtil.join(",", nonAvailableColumns)}, "Column {0} is required", SettingsUtil.stringify(nonAvailableColumns));
    }

}
