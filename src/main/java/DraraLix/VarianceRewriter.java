package DraraLix;

/**
 * Maps the VARIENCE function onto VAR and keeps the arguments and the alias.
 */
final class VarianceRewriter implements FunctionRewriter {
   // Rewrites the VARIENCE function into VAR with the same arguments.
   @Override
   public SqlExpression transform(SqlNode node) throws Exception {
      SqlFunction function = (SqlFunction)node;
      SqlExpressionList arguments = new SqlExpressionList();

      for (SqlExpression argument : function.getArguments()) {
         arguments.add(argument);
      }

      return new SqlFunction("VAR", function.getAlias(), arguments);
   }

   @Override
   public boolean accepts(SqlNode node) {
      // Matches the name spelled VARIENCE, ignoring case.
      return node instanceof SqlFunction && OAuthUtil.equalsIgnoreCase("VARIENCE", node.getName());
   }
}
