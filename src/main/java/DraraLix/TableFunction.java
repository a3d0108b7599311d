package DraraLix;

/**
 * A function call used as a table source: FROM name(arguments).
 */
public class TableFunction extends FunctionCall {

    /**
     * Built like any function call; only the class marks its use as a FROM source.
     */
    public TableFunction(String name, ArgList<Expression> arguments) {
        super(name, arguments);
    }
}
