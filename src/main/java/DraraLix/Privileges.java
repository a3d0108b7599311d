package DraraLix;

/**
 * The privileges of one account: its password and host, and whether it holds each Privilege.
 */
abstract class Privileges implements Cloneable {
    private final String password;
    private final String host;

    /**
     * Both values are fixed for the life of the object.
     */
    protected Privileges(String password, String host) {
        this.password = password;
        this.host = host;
    }

    public String getPassword() {
        return password;
    }

    public String getHost() {
        return host;
    }

    /** The privileges that carry this account's password and host: these. */
    public Privileges getStore() {
        // This object itself, not a copy, so changes made through it apply here.
        return this;
    }

    /** An independent copy. */
    public abstract Privileges duplicate();

    /** Grants the privileges of a bit mask (0x1 insert ... 0x80 grant). */
    public abstract void applyMask(int mask);

    public abstract void grant(Privilege priv);

    public abstract boolean hasPrivilege(Privilege priv) throws Exception;
}
