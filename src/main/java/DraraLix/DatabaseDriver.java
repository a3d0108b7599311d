/*
 * Base for database adapters, plus a static registry that maps JDBC driver class names to
 * prototype adapters. forConnectionString turns a name into a fresh adapter through a prototype's
 * createInstance, or builds a ConnectorDriver or GenericDriver for unknown names. An adapter's
 * connect loads the JDBC driver class given by getDriverClassName, hands one special property to
 * it by reflection and opens the connection. Subclasses report their default class and their
 * batch, limit and offset support, which getSettings caches and renderSql passes to the SQL
 * builder.
 */
package DraraLix;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public abstract class DatabaseDriver {
   /**
    * Holds prototypes: a lookup never returns an entry itself, only what that entry's
    * createInstance gives.
    */
   private static final Hashtable<String, DatabaseDriver> driverRegistry = new Hashtable<>();
   static final DerbyEmbeddedDriver derbyDriver = new DerbyEmbeddedDriver();
   static final CloudSqlDriver cloudSqlDriver = new CloudSqlDriver();
   static final SqlServerDriver sqlServerDriver = new SqlServerDriver();
   static final SqliteDriver sqliteDriver = new SqliteDriver();
   static final MysqlDriver mysqlDriver = new MysqlDriver();
   static final MysqlDriver cdataMysqlDriver = new MysqlDriver();
   static final OracleDriver oracleDriver = new OracleDriver();
   static final OracleDriver oracleDriverAlt = new OracleDriver("oracle.jdbc.OracleDriver");
   static final OracleDriver oracleDriverLegacy = new OracleDriver("oracle.jdbc.OracleDriver");
   static final OracleThinDriver oracleThinDriver = new OracleThinDriver();
   static final OdbcBridgeDriver odbcBridgeDriver = new OdbcBridgeDriver();
   static final PostgresDriver postgresDriver = new PostgresDriver();
   static final Db2Dialect db2Driver = new Db2Dialect();
   static final MariaDbDriver mariaDbDriver = new MariaDbDriver();
   static final MariaDbDriver cdataMariaDbDriver = new MariaDbDriver();
   static final OracleOciDriver oracleOciDriver = new OracleOciDriver();
   static final SingleStoreDriver singleStoreDriver = new SingleStoreDriver();
   /**
    * Built lazily by getSettings and reused afterwards; setSettings may replace it.
    */
   private ConnectionSettings settings;
   private boolean initialized = false;
   private String[] paramNames = new String[0];
   /**
    * Filled from getDefaultDriverClass the first time getDriverClassName finds it null or empty;
    * driverClassOverride, when non-null, is returned in its place.
    */
   private String driverClassName;
   private String driverClassOverride;

   // Registry keys are upper-cased JDBC driver class names.
   static {
      driverRegistry.put("org.apache.derby.jdbc.EmbeddedDriver".toUpperCase(), derbyDriver);
      driverRegistry.put("org.apache.derby.jdbc.ClientDriver".toUpperCase(), derbyDriver);
      driverRegistry.put("com.google.cloud.sql.Driver".toUpperCase(), cloudSqlDriver);
      driverRegistry.put("com.amazon.redshift.jdbc.Driver".toUpperCase(), new RedshiftDriver());
      driverRegistry.put("net.sourceforge.jtds.jdbc.Driver".toUpperCase(), new JtdsDriver());
      // A bare name rather than a class name also resolves to Redshift; each Redshift key gets its
      // own RedshiftDriver object.
      driverRegistry.put("redshift".toUpperCase(), new RedshiftDriver());
      driverRegistry.put("cdata.jdbc.redshift.RedshiftDriver".toUpperCase(), new RedshiftDriver());
      driverRegistry.put("com.microsoft.sqlserver.jdbc.SQLServerDriver".toUpperCase(), sqlServerDriver);
      driverRegistry.put("org.sqlite.JDBC".toUpperCase(), sqliteDriver);
      driverRegistry.put("com.mysql.jdbc.Driver".toUpperCase(), mysqlDriver);
      driverRegistry.put("cdata.jdbc.mysql.MySQLDriver".toUpperCase(), cdataMysqlDriver);
      // These three puts share one key, so each replaces the last and the key ends up mapped to
      // oracleDriverLegacy; oracleDriver and oracleDriverAlt are reachable only through their
      // fields.
      driverRegistry.put("oracle.jdbc.OracleDriver".toUpperCase(), oracleDriver);
      driverRegistry.put("oracle.jdbc.OracleDriver".toUpperCase(), oracleDriverAlt);
      driverRegistry.put("oracle.jdbc.OracleDriver".toUpperCase(), oracleDriverLegacy);
      driverRegistry.put("oracle.jdbc.driver.OracleDriver".toUpperCase(), oracleThinDriver);
      driverRegistry.put("sun.jdbc.odbc.JdbcOdbcDriver".toUpperCase(), odbcBridgeDriver);
      driverRegistry.put("org.postgresql.Driver".toUpperCase(), postgresDriver);
      driverRegistry.put("com.ibm.db2.jcc.DB2Driver".toUpperCase(), db2Driver);
      driverRegistry.put("org.mariadb.jdbc.Driver".toUpperCase(), mariaDbDriver);
      driverRegistry.put("cdata.jdbc.postgresql.PostgreSQLDriver".toUpperCase(), new PostgresDriver());
      driverRegistry.put("cdata.jdbc.mariadb.MariaDBDriver".toUpperCase(), cdataMariaDbDriver);
      driverRegistry.put("cdata.jdbc.db2.DB2Driver".toUpperCase(), new Db2Dialect());
      driverRegistry.put("cdata.jdbc.singlestore.SingleStoreDriver".toUpperCase(), new SingleStoreDriver());
      driverRegistry.put("cdata.jdbc.oracleoci.OracleOciDriver".toUpperCase(), new OracleOciDriver());
      driverRegistry.put("cdata.jdbc.databricks.DatabricksDriver".toUpperCase(), new DatabricksDriver());
      driverRegistry.put("cdata.jdbc.googlebigquery.GoogleBigQueryDriver".toUpperCase(), new BigQueryDriver());
      driverRegistry.put("cdata.jdbc.snowflake.SnowflakeDriver".toUpperCase(), new SnowflakeDriver());
      driverRegistry.put("cdata.jdbc.sql.SQLDriver".toUpperCase(), new SqlServerDriver());
      driverRegistry.put("cdata.jdbc.alloydb.AlloyDBDriver".toUpperCase(), new AlloyDbDriver());
   }

   /**
    * Loads the JDBC driver with the given class loader, or with Class.forName when loader is null.
    * properties must be non-null and is changed in place: a TokenStoreFactory entry is removed
    * before the driver sees it.
    */
   public Connection connect(String connectionString, ClassLoader loader, Properties properties) throws SQLException {
      if (connectionString != null && connectionString.length() > 0) {
         Driver driver = null;

         try {
            if (loader == null) {
               Object instance = Class.forName(this.getDriverClassName()).newInstance();
               if (instance != null && instance instanceof Driver) {
                  driver = (Driver)instance;
               }
            } else {
               Class driverClass = loader.loadClass(this.getDriverClassName());
               // A class that is not a Driver fails this cast, and the ClassCastException is
               // reported below like any other load failure.
               driver = (Driver)driverClass.newInstance();
            }
         } catch (Exception e) {
            // Every reflective failure, such as a missing class or constructor, becomes a
            // DriverException naming the class.
            throw new DriverException(MessageFormatter.format("Unable to load the appropriate driver [{0}]. Details: {1}", this.getDriverClassName(), e.getMessage()));
         }

         try {
            if (driver == null) {
               throw new DriverException(MessageFormatter.format("Unable to load the appropriate driver [{0}]. Details: {1}", this.getDriverClassName(), "The driver class could not found."));
            } else {
               // TokenStoreFactory goes to the driver class through setDriverProperty rather than
               // as a connection property; the finally removes it even when setting it fails.
               if (properties.containsKey("TokenStoreFactory")) {
                  try {
                     setDriverProperty(driver, "TokenStoreFactory", properties.get("TokenStoreFactory"));
                  } catch (Throwable e) {
                     // Wrapped as SQLException, so it also passes through the masking catch below.
                     throw new SQLException(e);
                  } finally {
                     properties.remove("TokenStoreFactory");
                  }
               }

               // Under JDBC a driver that does not accept the URL returns null, and that null is
               // returned as is.
               return driver.connect(connectionString, properties);
            }
         } catch (SQLException e) {
            // Keep the connection string out of error messages.
            if (null != e.getMessage() && e.getMessage().contains(connectionString)) {
               throw new SQLException(e.getMessage().replace(connectionString, "{Your Connection String}"), e.getSQLState(), e.getErrorCode(), e.getCause());
            } else {
               throw e;
            }
         }
      } else {
         // Reached for a null or empty connection string, before any class is loaded.
         throw new DriverException(MessageFormatter.format("[{0}]: The connection string cannot be empty", this.getDriverClassName()));
      }
   }

   /**
    * The default is filled on the first call even when an override is set, e.g. with override a.B
    * the call returns a.B while driverClassName still becomes the default.
    */
   public String getDriverClassName() {
      if (this.driverClassName == null || this.driverClassName.length() <= 0) {
         this.driverClassName = this.getDefaultDriverClass();
      }

      return this.driverClassOverride != null ? this.driverClassOverride : this.driverClassName;
   }

   public void setDriverClassName(String driverClassName) {
      this.driverClassName = driverClassName;
   }

   public void setDriverClassOverride(String driverClassOverride) {
      this.driverClassOverride = driverClassOverride;
   }

   public abstract String getDefaultDriverClass();

   public void setParamNames(String[] paramNames) {
      // A null array is ignored and the previous names stay.
      if (paramNames != null) {
         this.paramNames = paramNames;
      }

   }

   public String getQuotePattern() {
      return "\"%s\"";
   }

   public Object adaptValue(Object value, int type) throws SQLException {
      return value;
   }

   public int mapType(int type) {
      return type;
   }

   /**
    * A null dialect makes renderSql fall back to the Sqlite builder.
    */
   public SqlDialect getSqlDialect() {
      return null;
   }

   public abstract boolean supportsBatch();

   public abstract boolean supportsLimit();

   public abstract boolean supportsOffset();

   public boolean supportsSchemas() {
      return true;
   }

   public boolean supportsCatalogs() {
      return false;
   }

   public boolean supportsReturning() {
      return false;
   }

   /**
    * Built once from the overridable getters, so later changes in what they return are not picked
    * up unless setSettings replaces the object.
    */
   public ConnectionSettings getSettings() {
      if (this.settings == null) {
         this.settings = new ConnectionSettings(this.getQuotePattern(), this.getPlaceholder(), this.supportsBatch(), this.supportsLimit(), this.supportsOffset(), this.supportsCatalogs(), this.supportsReturning(), false);
      }

      return this.settings;
   }

   public void setSettings(ConnectionSettings settings) {
      this.settings = settings;
   }

   public String getPlaceholder() {
      return "?";
   }

   public boolean isInitialized() {
      return this.initialized;
   }

   public abstract DatabaseDriver createInstance();

   /**
    * name must be non-null. The Android SQLite name, matched ignoring case, loads
    * core.SqlAndroidFactory by reflection; that class must be a DatabaseDriver, and any load or
    * cast failure becomes a DriverException with the cause's message.
    */
   public static DatabaseDriver forConnectionString(String name) throws SQLException {
      if (!OAuthUtil.isNullOrEmpty(name) && OAuthUtil.equalsIgnoreCase(name, "cdata.android.sqlite")) {
         try {
            Class factoryClass = Class.forName("core.SqlAndroidFactory");
            Object factory = factoryClass.newInstance();
            return (DatabaseDriver)factory;
         } catch (Exception e) {
            throw new DriverException(e.getMessage());
         }
      } else {
         DatabaseDriver registered = driverRegistry.get(name.toUpperCase());
         if (registered != null) {
            return registered.createInstance();
         } else {
            // The prefix test is case-sensitive, unlike the lookup, so cdata.jdbc.foo.FooDriver
            // gives a ConnectorDriver but CDATA.JDBC.foo.FooDriver a GenericDriver.
            return name.startsWith("cdata.jdbc.") ? new ConnectorDriver(name) : new GenericDriver(name);
         }
      }
   }

   public String renderSql(QueryContext context) throws Exception {
      SqlBuilder builder;
      if (this.getSqlDialect() == null) {
         builder = SqlBuilder.forDialectName("Sqlite");
      } else {
         builder = SqlBuilder.forDialect(this.getSqlDialect());
      }

      builder.setSettings(this.getSettings());
      return builder.build(context.getQuery());
   }

   public String quoteName(String name) throws Exception {
      // Instances of OracleDriver or DerbyEmbeddedDriver, subclasses included, upper-case the
      // whole quoted result, so with the default pattern orders becomes ORDERS inside double
      // quotes.
      return !(this instanceof OracleDriver) && !(this instanceof DerbyEmbeddedDriver) ? this.quote(name) : this.quote(name).toUpperCase();
   }

   public String formatStatement(String tableName, String batchTableName, List<String> columns, int[] keyIndexes) throws Exception {
      return null;
   }

   public String getDefaultSchema() throws Exception {
      return null;
   }

   public String quote(String name) {
      return String.format(this.getQuotePattern(), name);
   }

   /**
    * Does nothing when driver or value is null or the property is not TokenStoreFactory, compared
    * ignoring case. The public setTokenStoreFactory(Object) is looked up on the driver's class and
    * invoked with no receiver, so it must be static; lookup and invocation failures propagate.
    */
   public static void setDriverProperty(Driver driver, String property, Object value) throws Exception {
      if (null != value && null != driver) {
         Method setter;
         if (OAuthUtil.equalsIgnoreCase(property, "TokenStoreFactory")) {
            setter = driver.getClass().getMethod("setTokenStoreFactory", Object.class);
            if (null != setter) {
               setter.invoke(null, value);
            }
         }

      }
   }
}
