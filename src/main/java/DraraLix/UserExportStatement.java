/*
 * Builds a result set with one row per account name. Each row holds the user name, the stored
 * password with a known prefix removed, and a Y or N flag for each of twelve privileges. The rows
 * are passed with the given columns to ResultSetImpl.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.List;

final class UserExportStatement extends MetadataQuery {

    private final AccountSet accounts;

    public UserExportStatement(AccountSet accounts, ColumnInfo[] columns) {
        super(null, columns);
        this.accounts = accounts;
    }

    @Override
    public ResultSet build() throws Exception {
        List allRows = new ArrayList();
        final String[] names = accounts.getNames();
        // One builder serves every account, and each pass puts all fourteen keys again before
        // build().
        QueryBuilder builder = new QueryBuilderImpl();

        for (int i = 0; i < names.length; i++) {

            final String name = names[i];
            Privileges info = accounts.getPrivileges(name);
            String password = info.getPassword();
            // At most one prefix is removed, the first that matches: "SHA1SHA1:abc" becomes "abc",
            // and a value with neither prefix is kept whole.
            if (password.startsWith("SHA1SHA1:"))
                password = password.substring("SHA1SHA1:".length());
            else if (password.startsWith("aes256pk:"))
                password = password.substring("aes256pk:".length());

            // A flag is Y only when hasPrivilege returns true; an exception thrown there ends
            // build().
            builder.
                    put("User", name).
                    put("authentication_string", password).
                    put("Create_user_priv", info.hasPrivilege(Privilege.Create_user_priv) ? "Y" : "N").
                    put("Create_priv", info.hasPrivilege(Privilege.Create_priv) ? "Y" : "N").
                    put("Drop_priv", info.hasPrivilege(Privilege.Drop_priv) ? "Y" : "N").
                    put("Select_priv", info.hasPrivilege(Privilege.Select_priv) ? "Y" : "N").
                    put("Insert_priv", info.hasPrivilege(Privilege.Insert_priv) ? "Y" : "N").
                    put("Update_priv", info.hasPrivilege(Privilege.Update_priv) ? "Y" : "N").
                    put("Delete_priv", info.hasPrivilege(Privilege.Delete_priv) ? "Y" : "N").
                    put("Alter_priv", info.hasPrivilege(Privilege.Alter_priv) ? "Y" : "N").
                    put("Show_db_priv", info.hasPrivilege(Privilege.Show_db_priv) ? "Y" : "N").
                    put("Show_view_priv", info.hasPrivilege(Privilege.Show_view_priv) ? "Y" : "N").
                    put("Execute_priv", info.hasPrivilege(Privilege.Execute_priv) ? "Y" : "N").
                    put("Grant_priv", info.hasPrivilege(Privilege.Grant_priv) ? "Y" : "N");
            allRows.add(builder.build());
        }

        return new ResultSetImpl(queryInfo, allRows, columns);
    }
}
