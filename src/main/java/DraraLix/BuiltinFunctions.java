package DraraLix;

/**
 * Registers the built-in SQL functions with ExpressionEvaluator under their names, so queries can
 * call them. They are evaluated with text compared without case, no connection settings and no
 * expected result type. The identifier quoter is QUOTEIDENTIFIER(value[, ignored...]).
 */
final class BuiltinFunctions {
    private static final EvaluationContext CONTEXT = new EvaluationContext(false, key -> null, null);

    private BuiltinFunctions() {
    }

    static void registerAll() {
        SqlFunction[] functions = { new ContainsFunction(), new EndsWithFunction(), new IndexOfFunction(),
                new ModFunction(), new DegreesFunction(), new OctetLengthFunction(), new FormatFunction(),
                new IsDateFunction(), new CurrentTimeFunction(), new GetDateFunction(), new ExpressionFunction(),
                new JsonExtractFunction() };
        for (SqlFunction function : functions) {
            // Each entry evaluates its own function with the shared CONTEXT, under the name that
            // function reports.
            ExpressionEvaluator.register(function.getName(), args -> function.evaluate(CONTEXT, args));
        }
        StringFunction quoter = new IdentifierQuoter();
        ExpressionEvaluator.register("QUOTEIDENTIFIER", args -> {
            // The first argument is the value to quote. Any further arguments are converted to
            // strings and passed on.
            String[] rest = new String[args.length - 1];
            for (int i = 1; i < args.length; i++) rest[i - 1] = ValueConverter.asString(args[i], null);
            return quoter.quoteIdentifier(ValueConverter.asString(args[0], null), rest);
        });
    }
}
