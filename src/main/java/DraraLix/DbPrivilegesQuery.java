/*
 * Builds one row per account name, holding Host, the fixed Db value "%", User and one Y/N column
 * for each flag, in FLAGS order.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * mysql.db: the database privileges of each account, for every database ("%"), as Y/N flags.
 */
final class DbPrivilegesQuery extends MetadataQuery {
    /**
     * Sets the order of the flag columns; each constant's name() is also its column name.
     */
    private static final Privilege[] FLAGS = { Privilege.Select_priv, Privilege.Insert_priv, Privilege.Update_priv, Privilege.Delete_priv,
            Privilege.Create_priv, Privilege.Drop_priv, Privilege.Grant_priv, Privilege.Alter_priv, Privilege.Show_view_priv, Privilege.Execute_priv };

    private final AccountSet accounts;

    public DbPrivilegesQuery(AccountSet accounts, ColumnInfo[] columns) {
        // No schema list: the rows come only from the account set.
        super(null, columns);
        this.accounts = accounts;
    }

    @Override
    protected ResultSet build() throws Exception {
        List<AttributeSet> rows = new ArrayList<AttributeSet>();
        QueryBuilder builder = new QueryBuilderImpl();
        for (String name : accounts.getNames()) {
            Privileges info = accounts.getPrivileges(name);
            builder.put("Host", info.getHost()).put("Db", "%").put("User", name);
            // Y when the account's Privileges report the flag, else N.
            for (Privilege flag : FLAGS)
                builder.put(flag.name(), info.hasPrivilege(flag) ? "Y" : "N");
            rows.add(builder.build());
        }
        return new ResultSetImpl(queryInfo, rows, columns);
    }
}
