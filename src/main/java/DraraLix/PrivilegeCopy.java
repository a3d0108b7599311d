package DraraLix;

/**
 * A copy of an account's privileges: the account (password and host) of the original, the
 * privileges of the copy it wraps.
 */
class PrivilegeCopy extends Privileges {
    private final Privileges copy;

    public PrivilegeCopy(Privileges original, Privileges copy) {
        super(original.getPassword(), original.getHost());
        this.copy = copy;
    }

    @Override
    public Privileges duplicate() {
        // The new copy takes this wrapper's password and host and a separate duplicate of the
        // wrapped privileges.
        return new PrivilegeCopy(this, copy.duplicate());
    }

    @Override
    public void applyMask(int mask) {
        // Changes go only to the wrapped privileges; the original passed in is not touched.
        copy.applyMask(mask);
    }

    @Override
    public void grant(Privilege priv) {
        copy.grant(priv);
    }

    @Override
    public boolean hasPrivilege(Privilege priv) throws Exception {
        return copy.hasPrivilege(priv);
    }
}
