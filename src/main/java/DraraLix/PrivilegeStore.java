package DraraLix;

import java.util.EnumMap;

/**
 * The privileges one account holds, for the account's password as given.
 */
class PrivilegeStore implements Cloneable {
    private final String password;
    /**
     * Not final, because clone replaces the map.
     */
    private EnumMap<Privilege, PrivilegeValue> values = new EnumMap<Privilege, PrivilegeValue>(Privilege.class);

    public PrivilegeStore(String password) {
        this.password = password;
    }

    public void set(Privilege privilege, PrivilegeValue value) {
        values.put(privilege, value);
    }

    /** The value of the privilege; NO when never set. */
    public PrivilegeValue get(Privilege privilege) {
        PrivilegeValue value = values.get(privilege);
        return value == null ? PrivilegeValue.NO : value;
    }

    @Override
    public Object clone() {
        PrivilegeStore copy = new PrivilegeStore(password);
        // A new map, so setting values on the clone leaves this store unchanged.
        copy.values = new EnumMap<Privilege, PrivilegeValue>(values);
        return copy;
    }
}
