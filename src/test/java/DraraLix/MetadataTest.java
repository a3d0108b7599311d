/*
 * Tests metadata from the driver's schema files and from files in Location, the CreateSchema
 * command and CatalogCache, all by direct calls on ConnectionInfo, ConnectorUtils and the command
 * classes, with no JDBC connection. The CreateSchema tests hand inputs to CreateSchemaCommand
 * through a MetadataStore holding the connection under "connection". The cache tests set state
 * flags by hand to check when a fetch may answer a full list and when it must return null.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetadataTest {

    @Test
    void schemaFileGivesTableAndColumns() throws Exception {
        ConnectionInfo conn = new ConnectionInfo(Map.of());
        // Lookups take the lower-case name; getTableName returns it as People.
        TableDefinition people = new TableDefinition(ConnectorUtils.getTableInfo(conn, "people", true), ConnectorUtils.getColumns(conn, null, null, "people"));
        assertEquals("People", people.getMetadata().getTableName());
        assertFalse(people.getMetadata().isView());
        assertTrue(people.getMetadata().getProperty("other:dynamictableurl").endsWith("field_type=person"));
        assertTrue(people.getColumn(0).isKey());
        // findColumn ignores case.
        ColumnInfo email = people.findColumn("emailaddress");
        assertEquals("email_addresses", email.getProperty("other:filtername"));
        assertEquals(java.sql.Types.TIMESTAMP, people.findColumn("UpdatedAt").getDataType());
        assertEquals(">,>=,<,<=", people.findColumn("UpdatedAt").getProperty("other:supportedoperators"));
        // An unknown column throws rather than returning null.
        assertThrows(ConnectorException.class, () -> people.findColumn("NoSuchColumn"));

        assertTrue(ConnectorUtils.getTableInfo(conn, "AccountStages", true).isView());
        assertThrows(ConnectorException.class, () -> ConnectorUtils.getTableInfo(conn, "NoSuchTable", true));
        assertNull(ConnectorUtils.getTable(conn, null, null, "AccountStages", false, true));

        FieldDefinition[] fields = conn.getProcedureFields("", "", "GetRecordingSettings");
        assertEquals(1, fields[0].getKind());
        assertEquals(3, fields[fields.length - 1].getKind());
        // The last field's internalname property is recording_default.
        assertEquals("recording_default", fields[fields.length - 1].getOption("other:internalname"));
    }

    @Test
    void createSchemaWritesFileThatReadsBack(@TempDir Path dir) throws Exception {
        ConnectionInfo conn = new ConnectionInfo(Map.of("Location", dir.toString()));
        // Read before any file exists in Location, so these come from the driver's own definition.
        ColumnInfo[] original = SessionStep.listedColumns(conn, "Cadences");
        // The second run reads the table from the file the first wrote into Location.
        for (int run = 0; run < 2; run++) {
            // Each run needs a fresh store holding the connection and the inputs.
            MetadataStore store = new MetadataStore();
            store.setObject("connection", conn);
            store.getInputs().set("TableName", "Cadences");
            store.getInputs().set("FileName", "Cadences");
            // Quotes, ampersand and angle brackets test that the attribute is escaped when written
            // and reads back unchanged.
            store.getInputs().set("rsdattr:note", "say \"hi\" & <bye>");
            new CreateSchemaCommand().handle(store);
            // The first row carries the outcome under the lower-case key result.
            assertEquals("success", store.getRows().get(0).getValue("result"));
        }

        ColumnInfo[] copy = SessionStep.listedColumns(conn, "Cadences");
        // Each column must keep its name, type, key flag and these three properties.
        assertEquals(original.length, copy.length);
        for (int i = 0; i < original.length; i++) {
            assertEquals(original[i].getName(), copy[i].getName());
            assertEquals(original[i].getDataType(), copy[i].getDataType());
            assertEquals(original[i].isKey(), copy[i].isKey());
            for (String p : List.of("other:internalname", "other:filtername", "other:supportedoperators"))
                assertEquals(original[i].getProperty(p), copy[i].getProperty(p), p);
        }
        assertEquals("SalesLoft", ConnectorUtils.getTableInfo(conn, "cadences", true).getProperty("other:catalog"));
        // ResourceReader resolves the table name to its file in Location, and load gives its rows.
        ResourceReader reader = new ResourceReader(conn, null);
        assertEquals("say \"hi\" & <bye>", reader.load(reader.resolve("Cadences")).get(0).getValue("note"));
        // the procedure's info is an XML document
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader(new CreateSchemaCommand().getName())));
    }

    @Test
    void createSchemaNeedsPermission() {
        MetadataStore store = new MetadataStore();
        // With ProviderPermissions set to diskio, handle must throw.
        store.setObject("connection", new ConnectionInfo(Map.of("ProviderPermissions", "diskio")));
        store.getInputs().set("TableName", "People");
        assertThrows(ConnectorException.class, () -> new CreateSchemaCommand().handle(store));
    }

    @Test
    void catalogCacheAnswersOnlyWhatItHolds() {
        CatalogOwner owner = new CatalogOwner();
        CatalogCache cache = new CatalogCache(owner);
        // An empty cache answers null, which means unknown and not "no catalogs".
        assertNull(cache.fetch(ObjectType.Catalogs, null, null, null, null));

        cache.putEntry(ObjectType.Catalogs, "SalesLoft", null, null, new CatalogEntry(new ObjectName("SalesLoft", null), owner));
        // One entry is held but the state is not Full, so the full list can't be answered.
        assertNull(cache.fetch(ObjectType.Catalogs, null, null, null, null), "list not complete");
        // A lookup by name ignores case.
        assertEquals(1, cache.fetch(ObjectType.Catalogs, "salesloft", null, null, null).size());
        cache.state = CacheState.Full;
        assertEquals(1, cache.fetch(ObjectType.Catalogs, null, null, null, null).size());

        cache.putEntry(ObjectType.Tables, "SalesLoft", "SalesLoft", null, new String[] { "People", "Accounts" });
        assertEquals(List.of("People", "Accounts"), cache.fetch(ObjectType.Tables, "SalesLoft", "SalesLoft", null, null));
        // Null while Other is unknown; once the owner's status is Full, the cache treats what it
        // lacks as absent and returns an empty list.
        assertNull(cache.fetch(ObjectType.Tables, "Other", "SalesLoft", null, null));
        owner.status = CacheState.Full;
        assertEquals(List.of(), cache.fetch(ObjectType.Tables, "Other", "SalesLoft", null, null));

        cache.invalidate(ObjectType.Tables, "SalesLoft", "SalesLoft", null);
        // Invalidating an entry the cache doesn't hold is allowed.
        cache.invalidate(ObjectType.Tables, "Other", "SalesLoft", null);
        assertNull(cache.fetch(ObjectType.Tables, "SalesLoft", "SalesLoft", null, null));
        // Dropping a catalog sets the state back to Partial, so the full catalog list is no longer
        // answered.
        cache.invalidate(ObjectType.Catalogs, "SalesLoft", null, null);
        assertEquals(CacheState.Partial, cache.state);
        assertNull(cache.fetch(ObjectType.Catalogs, null, null, null, null));
    }

    @Test
    void catalogCacheExpiresFromFirstPut() throws Exception {
        CatalogCache cache = new CatalogCache(new CatalogOwner());
        // Before the first put nothing expires, even with duration 0.
        assertFalse(cache.isExpired(0));
        cache.putEntry(ObjectType.Tables, "SalesLoft", "SalesLoft", null, "People");
        Thread.sleep(5);
        // Duration 0 expires once 5 ms have passed, duration 60 has not, and -1 does not expire
        // here.
        assertTrue(cache.isExpired(0));
        assertFalse(cache.isExpired(60));
        assertFalse(cache.isExpired(-1));
        // touch restarts the clock.
        cache.touch();
        assertFalse(cache.isExpired(0));
    }
}
