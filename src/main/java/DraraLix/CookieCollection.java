package DraraLix;

import java.util.Vector;

/**
 * The cookies sent with a request, rendered as one Cookie header.
 */
public class CookieCollection extends Vector<CookieEntry> {
    /** "name=value; name=value", or an empty string. */
    public String toHeaderValue() {
        StringBuilder sb = new StringBuilder();
        for (CookieEntry c : this) {
            // The separator goes only between entries: two cookies give "a=1; b=2", with none
            // trailing.
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(c.getName()).append('=').append(c.getValue());
        }
        return sb.toString();
    }
}
