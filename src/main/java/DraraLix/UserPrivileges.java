/*
 * Privileges backed by a PrivilegeStore of per-privilege values. applyMask and grant only set
 * values to YES, and hasPrivilege treats YES for All_priv as granting every privilege. duplicate
 * copies the store through clone() and wraps the copy in PrivilegeCopy.
 */
package DraraLix;

final class UserPrivileges extends Privileges {
    private final PrivilegeStore privileges;

    public UserPrivileges(String password, String host) {
        // A null password or host reaches the superclass as the default from valueOrDefault, while
        // the store is built from the password as given.
        super(SettingsUtil.valueOrDefault(password, ""), SettingsUtil.valueOrDefault(host, ""));
        privileges = new PrivilegeStore(password);
    }

    private UserPrivileges(PrivilegeStore privileges) {
        super(null, null);
        this.privileges = privileges;
    }

    @Override
    public Privileges duplicate() {
        return new PrivilegeCopy(getStore(), new UserPrivileges((PrivilegeStore) privileges.clone()));
    }

    @Override
    public void applyMask(int mask) {
        // Bits only add grants. For example, mask 0x21 sets Create_priv, Create_user_priv and
        // Insert_priv, and no bit covers Alter_priv or Execute_priv.
        if ((mask & 0x20) > 0) {
            privileges.set(Privilege.Create_priv, PrivilegeValue.YES);
            privileges.set(Privilege.Create_user_priv, PrivilegeValue.YES);
        }

        if ((mask & 0x40) > 0)
            privileges.set(Privilege.Drop_priv, PrivilegeValue.YES);

        if ((mask & 0x80) > 0)
            privileges.set(Privilege.Grant_priv, PrivilegeValue.YES);

        if ((mask & 0x1) > 0)
            privileges.set(Privilege.Insert_priv, PrivilegeValue.YES);

        if ((mask & 0x2) > 0)
            privileges.set(Privilege.Update_priv, PrivilegeValue.YES);

        if ((mask & 0x4) > 0)
            privileges.set(Privilege.Delete_priv, PrivilegeValue.YES);

        if ((mask & 0x8) > 0)
            privileges.set(Privilege.Select_priv, PrivilegeValue.YES);

        if ((mask & 0x10) > 0) {
            privileges.set(Privilege.Show_db_priv, PrivilegeValue.YES);
            privileges.set(Privilege.Show_view_priv, PrivilegeValue.YES);
        }
    }


    @Override
    public void grant(Privilege priv) {
        privileges.set(priv, PrivilegeValue.YES);
    }


    @Override
    public boolean hasPrivilege(Privilege priv) throws Exception {
        if (PrivilegeValue.YES == privileges.get(Privilege.All_priv))
            return true;

        return (privileges.get(priv) == PrivilegeValue.YES);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to duplicate, so the copy gets its own cloned store.
        return duplicate();
    }
}
