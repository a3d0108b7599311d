package DraraLix;

/**
 * A reference to a statement parameter by name, as the engine's own nodes write one (its value
 * is a variable of the RowContext); QueryParser writes ? and @name as ValueExpr parameters.
 */
class ParameterReference extends SelectColumn {

    ParameterReference(String name) {
        // The parameter name is stored as the SelectColumn name.
        super(name);
    }
}
