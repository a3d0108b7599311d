package DraraLix;

import java.sql.Types;

/**
 * A named parameter of a statement built in code, such as @_0; its value is given when the
 * statement runs.
 */
public class SqlParameter extends ValueExpr {

    public SqlParameter(String name) {
        // One leading @ is dropped, so @_0 and _0 name the same parameter; the value stays null
        // until bound.
        super(null, Types.NULL, name.startsWith("@") ? name.substring(1) : name);
    }
}
