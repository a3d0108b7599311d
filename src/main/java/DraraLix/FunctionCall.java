package DraraLix;

/**
 * A function call, as a column or inside an expression: its name, arguments and alias. A call
 * that stands for a predicate on its argument (such as IN over a value list) also carries that
 * operator and argument.
 */
public class FunctionCall extends SelectColumn {
    private final ArgList<Expression> arguments;
    private final FilterOperator operator;
    private final Expression argument;

    public FunctionCall(String name, ArgList<Expression> arguments) {
        // A plain call: operator and argument are both null.
        this(name, arguments, null, null);
    }

    /**
     * Operator and argument go together for a call that stands for a predicate, such as IN over a
     * value list; a null operator marks a plain call.
     */
    public FunctionCall(String name, ArgList<Expression> arguments, FilterOperator operator, Expression argument) {
        super(name);
        this.arguments = arguments;
        this.operator = operator;
        this.argument = argument;
    }

    public ArgList<Expression> getArguments() {
        return arguments;
    }

    public FilterOperator getOperator() {
        return operator;
    }

    public Expression getArgument() {
        return argument;
    }
}
