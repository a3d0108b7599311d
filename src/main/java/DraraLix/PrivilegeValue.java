package DraraLix;

/**
 * Whether an account holds a privilege.
 */
public enum PrivilegeValue {
    /**
     * NO is also what PrivilegeStore reports for a privilege never set.
     */
    YES, NO
}
