package DraraLix;

/**
 * Maps the VARIENCE function onto VAR and keeps the arguments and the alias; rewrite does so in a
 * SELECT's select list.
 */
final class VarianceRewriter extends ExpressionTreeRewriter implements FunctionRewriter {
   // A VARIENCE column of the select list becomes the call transform names, with the column's arguments and alias.
   @Override
   protected SelectColumn rewriteSelect(SelectColumn select) throws Exception {
      SqlFunctionCall call = new SqlFunctionCall(select.getName(), select.getAlias(), new SqlExpressionList());
      if (!(select instanceof FunctionCall) || !accepts(call))
         return select;
      FunctionCall var = new FunctionCall(transform(call).getName(), ((FunctionCall)select).getArguments());
      var.setAlias(select.getAlias());
      return var;
   }

   // Rewrites the VARIENCE function into VAR with the same arguments.
   @Override
   public SqlExpression transform(SqlNode node) throws Exception {
      SqlFunctionCall function = (SqlFunctionCall)node;
      SqlExpressionList arguments = new SqlExpressionList();

      for (SqlExpression argument : function.getArguments()) {
         arguments.add(argument);
      }

      return new SqlFunctionCall("VAR", function.getAlias(), arguments);
   }

   @Override
   public boolean accepts(SqlNode node) {
      // Matches the name spelled VARIENCE, ignoring case.
      return node instanceof SqlFunctionCall && OAuthUtil.equalsIgnoreCase("VARIENCE", node.getName());
   }
}
