package DraraLix;

/**
 * Maps the VARIENCE function onto VAR and keeps the arguments and the alias.
 */
final class VarianceRewriter implements FunctionRewriter {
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
