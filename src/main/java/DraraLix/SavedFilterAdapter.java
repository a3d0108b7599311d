/*
 * Tunes filter pushdown for a table. createRequest looks up the table's info once and stores it in
 * tableInfo. The other checks read that state: saved filter views refuse pushdown, limits go down
 * only within a range, and IN lists become batched evaluation factors. After the base analysis,
 * the page URL the filter would produce is measured; when it is too long, the IN batch sizes are
 * halved and pushdown drops to partial.
 */
package DraraLix;

import java.util.Enumeration;
import java.util.Hashtable;

public class SavedFilterAdapter extends BaseFilterAdapter {

  /**
   * When this is null, canPushdown defers wholly to the base, supportsLimit returns false and
   * computeFilterLength returns 0.
   */
  private TableInfo tableInfo;

  @Override
  protected PushdownResult analyzeFilter(FilterExpression filter) {

    // The base result is returned unchanged; the length check only alters the evaluation factors
    // and the pushdown level.
    PushdownResult result = super.analyzeFilter(filter);
    try {
      // A request URL that grows too long gets its IN-list batches halved.
      if (computeFilterLength(filter) > 8000) {
        Hashtable filterMap = getEvaluationFactors();
        if (filterMap != null && halveEvaluativeLimits(filterMap)) {
          // Pushdown becomes partial only if at least one factor was actually halved.
          setPushdownLevel(PushdownLevel.Partial);
        }
      }
    } catch (Exception ignored) {
    }
    return result;
  }

  @Override
  protected QueryVisitor createRequest(Query queryRequest, TableDefinition table) {

    SalesloftRequest request = new SalesloftRequest(queryRequest, table);
    String objectName = statementContext.getQuery().getTable().getName();
    // System tables and reserved names get no table info, which makes later checks fall back to
    // base behaviour.
    if (!table.getMetadata().isSystemTable() && !TableNames.isReserved(objectName)) {
      try {
        tableInfo = ConnectorUtils.getTableInfo(
            connection, objectName, true
        );
        request.setContext(tableInfo);
      } catch (Exception e) {
        // A failed lookup is stored in lastError, and tableInfo keeps whatever value it had
        // before.
        lastError = e;
      }
    }

    return request;
  }

  @Override
  protected Object getEvaluationFactor(FunctionCall function, Filter filter, String columnName)
      throws ConnectorException {

    try {
      if (function instanceof InFunctionCall) {
        // A batch the engine has already cut takes the same column, list and size checks.
        return getEvaluationFactor(new FunctionCall("IN", function.getArguments(), FilterOperator.IN, function.getArgument()), filter, columnName);
      }

      if (function.getOperator() != FilterOperator.IN) {

        return null;
      }

      if (!(function.getArgument() instanceof ValueList)) {

        return null;
      }

      ColumnInfo columnInfo = schema.findColumn(columnName);
      // A column must be marked as a custom field or as filterable to get any factor.
      if (!OAuthUtil.toBoolean(columnInfo.getProperty("other:iscustomfield"), false) &&
          !OAuthUtil.toBoolean(columnInfo.getProperty("other:filterable"), false)) {

        return null;
      }

      if (!ConfigParser.supportsOperator(
          columnInfo.getProperty("other:supportedoperators"), function.getOperator()
      )) {

        // If the column's supported operators exclude IN, the factor is Ultimate with count -1.
        return new EvaluationFactor(EvaluationFactor.Kind.Ultimate, -1);
      }

      ValueList list = (ValueList) function.getArgument();
      Expression[] constants = list.getItems();
      int size = constants == null ? 0 : constants.length;
      // Lists of 0 or 1 values get no factor; a 3-value list yields EvaluativeIn with count 3.
      if (size <= 1) {
        return null;
      }

      return new EvaluationFactor(EvaluationFactor.Kind.EvaluativeIn, size);
    } catch (Exception e) {
      // Any failure while classifying means no factor.
      return null;
    }
  }

  @Override
  protected boolean canPushdown(Expression filter, ExecutionContext request) {

    try {
      if (tableInfo == null) {

        return super.canPushdown(filter, request);
      }
      // Saved filter views never take filter pushdown.
      if (OAuthUtil.toBoolean(tableInfo.getProperty("other:issavedfilterview"), false)) {
        return false;
      }
    } catch (Exception e) {
      // Errors reading table properties are logged at level 3, and the base check then runs.
      if (connection.getLogger() != null) {
        connection.getLogger().log(
            3, LogCategory.PUSHDOWN, OAuthUtil.getExceptionMessage(e)
        );
      }
    }

    boolean completed = super.canPushdown(filter, request);
    // The base check can leave an exception on the shared request; it is copied into lastError.
    if (((SalesloftRequest) serviceRequest).getLastException() != null) {
      lastError = ((SalesloftRequest) serviceRequest).getLastException();
    }

    // A filter on tag name keeps the result but lowers pushdown to partial.
    if (((SalesloftRequest) serviceRequest).isTagNameFiltered()) {
      setPushdownLevel(PushdownLevel.Partial);
    }

    return completed;
  }

  @Override
  protected boolean supportsLimit(Expression filter) {

    if (tableInfo == null) {

      return false;
    }

    try {
      if (!OAuthUtil.toBoolean(tableInfo.getProperty("other:supportlimit"), false)) {

        return false;
      }
      int limit =
          OAuthUtil.parseInteger(((LiteralValue) filter).getValue());
      // Only limits from 1 to 99 are pushed down; 100 or 0 returns false.
      return limit > 0 && limit < 100;
    } catch (ConnectorException e) {
      return false;
    }
  }

  private boolean halveEvaluativeLimits(Hashtable<Object, Object> filterMap) {

    boolean changed = false;
    Enumeration keys = filterMap.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = filterMap.get(key);
      // Only entries that map an IN call on a value list to an evaluative factor are changed.
      if (!(key instanceof FunctionCall) || !(value instanceof EvaluationFactor)) {
        continue;
      }

      FunctionCall call = (FunctionCall) key;
      EvaluationFactor factor = (EvaluationFactor) value;
      if (call.getOperator() != FilterOperator.IN) {

        continue;
      }

      if (!(call.getArgument() instanceof ValueList)) {

        continue;
      }

      if (!factor.isEvaluative()) {
        continue;
      }

      // Integer halving never goes below 1: a count of 7 gives 3, and a count of 1 gives max(1, 0)
      // = 1.
      int size = Math.max(1, factor.getCount() / 2);
      filterMap.put(
          call, new EvaluationFactor(EvaluationFactor.Kind.EvaluativeIn, size)
      );
      changed = true;
    }

    return changed;
  }

  private int computeFilterLength(FilterExpression filter) {

    try {
      if (tableInfo == null || schema == null) {
        return 0;
      }

      QueryContext queryContext = new QueryContext(filter);
      SalesloftRequest request =
          SalesloftHelper.buildRequest(schema, queryContext, tableInfo);
      // The URL is built for the filtered request, and its length is what analyzeFilter compares
      // against 8000.
      String url = SalesloftHelper.buildPageUrl(
          tableInfo, request, null, 100
      );

      return url == null ? 0 : url.length();
    } catch (Exception e) {
      // Any failure counts as length 0, so no halving is triggered.
      return 0;
    }
  }
}
