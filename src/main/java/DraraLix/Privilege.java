package DraraLix;

/**
 * A privilege of an account, named as the columns of mysql.user.
 */
public enum Privilege {
    /**
     * The constant names must match the mysql.user column names exactly.
     */
    All_priv, Create_priv, Create_user_priv, Drop_priv, Grant_priv, Insert_priv, Update_priv, Delete_priv,
    Select_priv, Show_db_priv, Show_view_priv, Alter_priv, Execute_priv
}
