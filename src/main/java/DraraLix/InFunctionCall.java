package DraraLix;

/**
 * An IN list the engine has already cut into a batch of a longer one: IN(column) over the values.
 */
public class InFunctionCall extends FunctionCall {

    /**
     * arguments hold the column; values hold this batch only.
     */
    public InFunctionCall(ArgList<Expression> arguments, ValueList values) {
        super("IN", arguments, FilterOperator.IN, values);
    }
}
