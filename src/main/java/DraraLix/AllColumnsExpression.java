package DraraLix;

/**
 * The * of SELECT * and COUNT(*).
 */
public class AllColumnsExpression extends SelectColumn {

    public AllColumnsExpression() {
        // The column's name is the literal "*".
        super("*");
    }
}
