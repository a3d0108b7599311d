package DraraLix;

import java.util.Vector;

/**
 * Stand-in base of task components with string configuration and progress events. The task work
 * itself (a Google service client) is a whole product that no package provides; this base only
 * keeps the project id and OAuth authorization its subclasses read and write, answers
 * config(String) through resolveProperty, and declares the hooks and events subclasses implement.
 *
 * @param <I> task input
 * @param <O> task result
 * @param <S> progress state
 */
public abstract class ProgressTask<I, O, S> {
    /** Set by the subclass once its constructor has finished. */
    protected boolean initialized;

    /**
     * Both start as "", so the default getters do not return null unless a setter stores null.
     */
    private String projectId = "";
    private String oauthToken = "";

    protected ProgressTask(Object owner, Object context, int flags) {
    }

    protected abstract S createState();

    protected abstract Vector getColumns();

    protected abstract Vector getRows();

    protected abstract Vector getGroups();

    /** Progress of the running task. */
    public abstract void onProgress(int percent, int optionalData, boolean[] dirs);

    /** One item the task has handled. */
    public abstract void onEvent(int type, String url, String group, long itemId, String user, String userId,
            String date);

    /**
     * "Name" returns a setting, "Name=value" sets it and returns an empty string.
     */
    public String config(String setting) throws AmfException {
        // Every setting goes through resolveProperty, and without an override every name throws.
        return resolveProperty(new ParameterParser(setting));
    }

    /** Subclasses handle their settings and pass the others here. */
    protected String resolveProperty(ParameterParser parser) throws AmfException {
        // Overrides call this for names they do not handle, so unknown settings still fail.
        throw new AmfException("Unknown setting: " + parser.getName());
    }

    protected String defaultProjectId() {
        return projectId;
    }

    protected void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    protected String defaultOAuthToken() {
        return oauthToken;
    }

    protected void setOAuthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }
}
