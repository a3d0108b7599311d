package DraraLix;

/**
 * A reference to a column of the table by name.
 */
public class FieldRef extends SelectColumn {

    /**
     * The column name is the only state a FieldRef passes on.
     */
    public FieldRef(String name) {
        super(name);
    }
}
