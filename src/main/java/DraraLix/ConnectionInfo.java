package DraraLix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The connection: its properties by case-insensitive name, values as given, and the defaults of the
 * connection property table for what was not given; its catalog and schema, the state kept for its
 * lifetime, its permissions (ProviderPermissions), and the columns of its tables and the fields of
 * its procedures as their schema files define them.
 */
public class ConnectionInfo implements Context, ConfigContext, SettingsContext, ConnectionBase {
    private Logger2 logger;
    private final Map<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> defaults = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final ExtensionState state = new ExtensionState();

    public ConnectionInfo(Map<String, String> given) {
        String[] table = ConnectionProperties.instance.getConnectionProperties();
        for (int i = 0; i + 18 < table.length; i += 19) defaults.put(table[i], table[i + 3]);
        properties.putAll(given);
    }

    /** The given value of the property, else its default, else null. */
    public String get(String name) {
        String value = properties.get(name);
        return value != null ? value : defaults.get(name);
    }

    /** The properties as given. */
    public Map<String, String> getProperties() {
        return properties;
    }

    /** The property as a number; the default when it is not set or not a number. */
    public int getInt(String name, int defaultValue) {
        return SettingsUtil.toInt(get(name), defaultValue);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getCatalog() {
        return "SalesLoft";
    }

    public String getSchema() {
        return "SalesLoft";
    }

    @Override
    public ExtensionState getState() {
        return state;
    }

    /**
     * UseOAuth is "true" when AuthScheme is an OAuth scheme; the other settings are the connection
     * properties of the same name, when given.
     */
    @Override
    public String getSetting(ConfigKey key, String defaultValue) {
        if (key == ConfigKey.UseOAuth) return get("AuthScheme").toLowerCase().startsWith("oauth") ? "true" : defaultValue;
        String value = properties.get(key.name());
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /** The setting as a Boolean (AllowDateLiterals as text), or null when not set. */
    @Override
    public Object get(ConfigKey key) {
        String value = getSetting(key, null);
        return value == null || key == ConfigKey.AllowDateLiterals ? value : Boolean.valueOf(value);
    }

    /** Dates of date literals stay as computed, in local time. */
    @Override
    public DateConverter getDateConverter() {
        return date -> date;
    }

    /**
     * Fails unless the ProviderPermissions property is "All" or lists the permission (a comma
     * list, any case).
     */
    public void checkPermission(String permission, String operation) throws ConnectorException {
        for (String granted : get("ProviderPermissions").split(","))
            if (granted.trim().equalsIgnoreCase("All") || granted.trim().equalsIgnoreCase(permission)) return;
        throw ExceptionFactory.create(ErrorSource.CORE, "The " + operation + " operation requires the " + permission + " permission.");
    }

    /** The columns (and pseudo-columns) the table's schema file defines; none for an unknown table. */
    public ColumnInfo[] getColumns(String catalog, String schema, String table, QueryOptions options) throws ConnectorException {
        List<ColumnInfo> columns = new ArrayList<>();
        ResourceReader reader = new ResourceReader(this, null);
        for (AttributeSet definition : reader.load(reader.resolve(table))) {
            String type = definition.getValue("info:type");
            if ("data".equals(type) || "input".equals(type))
                columns.add(new ColumnInfo(catalog == null ? getCatalog() : catalog, schema == null ? getSchema() : schema, table, definition));
        }
        return columns.toArray(new ColumnInfo[0]);
    }

    /** The input and output fields of the procedure's schema file. */
    public FieldDefinition[] getProcedureFields(String catalog, String schema, String procedure) throws ConnectorException {
        ResourceReader reader = new ResourceReader(this, null);
        List<AttributeSet> definitions = reader.load(reader.resolve(procedure));
        if (definitions.isEmpty()) throw ExceptionFactory.create(ErrorSource.METADATA, "The procedure " + procedure + " was not found.");
        List<FieldDefinition> fields = new ArrayList<>();
        for (AttributeSet definition : definitions.subList(1, definitions.size())) fields.add(new FieldDefinition(definition));
        return fields.toArray(new FieldDefinition[0]);
    }

    /**
     * The connection's logger: the Logfile target (a file, or JAVALOG://name) at the Verbosity
     * level, with the API key, token and password masked; null when no Logfile is set.
     */
    public Logger2 getLogger() {
        if (logger == null && !OAuthUtil.isNullOrEmpty(get("Logfile"))) {
            DelegatingLog target = new DelegatingLog(DriverLogBase.create("SalesLoft", get("Logfile"), null), null);
            target.setVerbosity(OAuthUtil.parseInt(get("Verbosity"), 1));
            SecretMaskingLogger masked = new SecretMaskingLogger(target);
            masked.setSecret(OAuthUtil.defaultIfEmpty(get("APIKey"), OAuthUtil.defaultIfEmpty(get("OAuthAccessToken"), "")));
            logger = new Logger2(masked);
        }
        return logger;
    }
}
