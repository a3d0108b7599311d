/*
 * A ProgressTask that passes progress and event callbacks on to its owner when the owner is a
 * ProgressListener, and drops them otherwise. It resolves two properties itself and leaves all
 * other property names to the superclass. It also keeps column, row and group vectors that are
 * recreated on demand.
 */
package DraraLix;

import java.util.Vector;

public class ProgressForwarder extends ProgressTask<TaskInput, Object, ProgressState> {

    private Vector columns = new Vector();
    private Vector rows = new Vector();
    private Vector groups = new Vector();
    private ProgressListener listener = null;

    public ProgressForwarder(Object owner, Object context) {
        super(owner, context, 0);

        if (owner instanceof ProgressListener)
            this.listener = (ProgressListener) owner;

        initialized = true;
    }


    @Override
    protected ProgressState createState() {
        return new ProgressState();
    }


    @Override
    protected Vector getColumns() {
        // Recreated if it was set to null, so this getter never returns null; getRows and
        // getGroups do the same.
        if (columns == null)
            columns = new Vector();

        return columns;
    }

    @Override
    protected Vector getRows() {
        if (rows == null)
            rows = new Vector();

        return rows;
    }

    @Override
    protected Vector getGroups() {
        if (groups == null)
            groups = new Vector();

        return groups;
    }

    @Override
    protected String resolveProperty(ParameterParser parser) throws AmfException {
        // A name alone returns the default value; a name with a value stores it and yields an
        // empty string.
        if (parser.matchesName("GoogleProjectId")) {
            if (parser.isNameOnly())
                return defaultProjectId();
            else
                setProjectId(parser.getValue());
        } else if (parser.matchesName("OAuthAuthorization")) {
            if (parser.isNameOnly())
                return defaultOAuthToken();
            else
                setOAuthToken(parser.getValue());
        } else {
            return super.resolveProperty(parser);
        }

        return "";
    }

    @Override
    public void onProgress(int percent, int optionalData, boolean[] dirs) {
        // When the owner is not a ProgressListener, the call is ignored.
        if (listener != null) listener.onProgress(percent, optionalData, dirs);
    }

    @Override
    public void onEvent(int type, String url, String group, long itemId, String user, String userId, String date) {
        if (listener != null) listener.onEvent(type, url, group, itemId, user, userId, date);
    }

}
