package DraraLix;

/**
 * A select-list column whose value was worked out before the query ran, under the column's alias.
 */
class ConstantColumn extends LiteralColumn {

    ConstantColumn(String alias, ValueExpr literal) {
        // The literal supplies the value; the alias given here names the column.
        super(literal);
        // Set after the base constructor, so the column answers to the given alias.
        setAlias(alias);
    }
}
