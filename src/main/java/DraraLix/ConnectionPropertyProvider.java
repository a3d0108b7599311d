package DraraLix;

/**
 * A connection property table: 19 entries a property, starting with name, display name, type,
 * default value, choices and description.
 */
interface ConnectionPropertyProvider {
    String[] getConnectionProperties();
}
