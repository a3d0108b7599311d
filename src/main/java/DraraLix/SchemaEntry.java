package DraraLix;

/**
 * One schema of a SchemaList: its name, where its tables and columns are read, and the schema
 * files that define its procedures.
 */
public class SchemaEntry {
    /**
     * The name is matched ignoring case by SchemaList.find; definitions reads the schema's files.
     */
    public final String name;
    public final MetadataSource metadata;
    public final ResourceReader definitions;

    public SchemaEntry(String name, MetadataSource metadata, ResourceReader definitions) {
        this.name = name;
        this.metadata = metadata;
        this.definitions = definitions;
    }
}
