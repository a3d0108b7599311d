/*
 * Carries one column's schema-file definition as values that only the nested ColumnBuilder can
 * set, since every field is private and read through getters alone. A builder owns a single
 * ColumnMeta from its creation, and each setter writes straight into it and returns the builder
 * for chaining. Defaults come from the field initialisers, except the flags left false and
 * nullable, which stays null until set so readers can tell unset from false.
 */
package DraraLix;

import java.util.Hashtable;
import java.util.Map;

/**
 * A column as a schema file defines it, made with ColumnBuilder. Text values default to empty,
 * the data type to "string", the size to -1 (unknown); a column is standard unless set otherwise.
 */
public class ColumnMeta {
    /**
     * The name, table, catalog and schema start as null, not empty, until the builder sets them.
     */
    private String name;
    private String tableName;
    private String catalog;
    private String schema;
    private boolean key;
    /**
     * Any data type text is kept as given; string applies only when the builder never sets one.
     */
    private String dataType = "string";
    private String description = "";
    private boolean filterable;
    private String internalName = "";
    private String filterName = "";
    private String aggregate = "";
    private boolean hidden;
    private int columnSize = -1;
    private boolean readOnly;
    private boolean required;
    private boolean forcedRequired;
    private String references = "";
    private String values = "";
    /**
     * Empty text, not null, stands for no default value, no value list and no references.
     */
    private String defaultValue = "";
    private boolean pseudoColumn;
    /**
     * Precision and scale are kept as text, empty when the definition gives none.
     */
    private String precision = "";
    private String scale = "";
    private boolean dbGenerated;
    private boolean standardColumn = true;
    private Boolean nullable;
    /**
     * A Hashtable, so a null name or value passed in throws NullPointerException; a repeated name
     * replaces the earlier value.
     */
    private final Hashtable<String, String> extraProperties = new Hashtable<String, String>();

    public String getName() { return name; }
    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public boolean isKey() { return key; }
    public String getDataType() { return dataType; }
    public String getDescription() { return description; }
    public boolean isFilterable() { return filterable; }
    public String getInternalName() { return internalName; }
    public String getFilterName() { return filterName; }
    public String getAggregate() { return aggregate; }
    public boolean isHidden() { return hidden; }
    public int getColumnSize() { return columnSize; }
    public boolean isReadOnly() { return readOnly; }
    public boolean isRequired() { return required; }
    public boolean isForcedRequired() { return forcedRequired; }
    public String getReferences() { return references; }
    public String getValues() { return values; }
    public String getDefault() { return defaultValue; }
    public boolean isPseudoColumn() { return pseudoColumn; }
    public String getPrecision() { return precision; }
    public String getScale() { return scale; }
    public boolean isDbGenerated() { return dbGenerated; }
    public boolean isStandardColumn() { return standardColumn; }
    /** True or false when the definition says, else null. */
    public Boolean getNullable() { return nullable; }
    /** Further properties by name (other:* and others), written after the standard ones. */
    public Hashtable<String, String> getExtraProperties() { return extraProperties; }

    /**
     * Builds a ColumnMeta value by value.
     */
    public static class ColumnBuilder {
        /**
         * The builder fills this one instance in place; build() hands it out without copying, so
         * calls after build() still change the returned column.
         */
        private final ColumnMeta column = new ColumnMeta();

        public ColumnBuilder name(String v) { column.name = v; return this; }
        public ColumnBuilder tableName(String v) { column.tableName = v; return this; }
        public ColumnBuilder catalog(String v) { column.catalog = v; return this; }
        public ColumnBuilder schema(String v) { column.schema = v; return this; }
        public ColumnBuilder key(boolean v) { column.key = v; return this; }
        public ColumnBuilder dataType(String v) { column.dataType = v; return this; }
        public ColumnBuilder description(String v) { column.description = v; return this; }
        public ColumnBuilder filterable(Boolean v) { column.filterable = v; return this; }
        public ColumnBuilder internalName(String v) { column.internalName = v; return this; }
        public ColumnBuilder filterName(String v) { column.filterName = v; return this; }
        public ColumnBuilder aggregate(String v) { column.aggregate = v; return this; }
        public ColumnBuilder hidden(boolean v) { column.hidden = v; return this; }
        public ColumnBuilder columnSize(int v) { column.columnSize = v; return this; }
        public ColumnBuilder readOnly(boolean v) { column.readOnly = v; return this; }
        public ColumnBuilder required(boolean v) { column.required = v; return this; }
        public ColumnBuilder forcedRequired(boolean v) { column.forcedRequired = v; return this; }
        public ColumnBuilder references(String v) { column.references = v; return this; }
        public ColumnBuilder values(String v) { column.values = v; return this; }
        public ColumnBuilder defaultValue(String v) { column.defaultValue = v; return this; }
        public ColumnBuilder pseudoColumn(boolean v) { column.pseudoColumn = v; return this; }
        public ColumnBuilder precision(String v) { column.precision = v; return this; }
        public ColumnBuilder scale(String v) { column.scale = v; return this; }
        public ColumnBuilder dbGenerated(boolean v) { column.dbGenerated = v; return this; }
        public ColumnBuilder standardColumn(boolean v) { column.standardColumn = v; return this; }
        /**
         * Once called, getNullable returns true or false instead of null; nothing resets it to
         * null.
         */
        public ColumnBuilder nullable(boolean v) { column.nullable = v; return this; }
        /**
         * Adds to the same table as properties(...), so whichever call comes last wins for a name.
         */
        public ColumnBuilder property(String name, String value) { column.extraProperties.put(name, value); return this; }

        public ColumnBuilder properties(Map<?, ?> properties) {
            // Keys and values are turned to text with String.valueOf, so a null value in the map
            // is stored as the text null rather than rejected.
            for (Map.Entry<?, ?> e : properties.entrySet()) column.extraProperties.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            return this;
        }

        /**
         * Returns the builder's own instance; a second build() returns the same object.
         */
        public ColumnMeta build() {
            return column;
        }
    }
}
