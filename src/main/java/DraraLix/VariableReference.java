package DraraLix;

/**
 * A reference to a variable by name, as the engine's own nodes write one (its value is a
 * variable of the RowContext); QueryParser writes none.
 */
class VariableReference extends SelectColumn {

    VariableReference(String name) {
        // The variable's name goes to SelectColumn unchanged.
        super(name);
    }
}
