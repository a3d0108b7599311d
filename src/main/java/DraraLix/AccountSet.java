package DraraLix;

import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The accounts the connection knows, by name, with their Privileges: the account of the User
 * property, its Password kept as "SHA1SHA1:" and the hex of SHA-1 applied twice, from any host.
 * It holds every privilege, or only Select and Show on a Readonly connection. Without a User
 * there is no account.
 */
class AccountSet {
    private final Map<String, Privileges> accounts = new LinkedHashMap<String, Privileges>();

    public AccountSet(ConnectionInfo connection) throws Exception {
        String user = connection.get("User");
        // A null or empty User leaves the map empty, so getNames returns an empty array.
        if (OAuthUtil.isNullOrEmpty(user)) return;
        // A missing or empty Password is stored as "". Otherwise the UTF-8 bytes are hashed twice
        // and written as 40 uppercase hex characters.
        String password = OAuthUtil.isNullOrEmpty(connection.get("Password")) ? "" : "SHA1SHA1:" + HexFormat.of().withUpperCase()
                .formatHex(MessageDigest.getInstance("SHA-1").digest(MessageDigest.getInstance("SHA-1").digest(connection.get("Password").getBytes("UTF-8"))));
        Privileges privileges = new UserPrivileges(password, "%");
        // Readonly is false when unset. A readonly account gets the mask instead of the full
        // grant.
        if (SettingsUtil.toBoolean(connection.get("Readonly"), false)) privileges.applyMask(0x18);
        else privileges.grant(Privilege.All_priv);
        accounts.put(user, privileges);
    }

    public String[] getNames() {
        return accounts.keySet().toArray(new String[0]);
    }

    public Privileges getPrivileges(String name) {
        // Returns null for a name with no account.
        return accounts.get(name);
    }
}
