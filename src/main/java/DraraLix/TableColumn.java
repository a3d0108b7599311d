package DraraLix;

/**
 * Class that represents a table column
 */
class TableColumn {

    private String alias;
    private boolean nullable;
    private String name;
    private String dataType;

    /**
     * Create an instance of the default type
     * @param name The column name
     * @param type The column type
     */
    public TableColumn(String name, String type) {

        this.name = name;
        this.dataType = type;

    }

    /**
     * Return the name field
     * @return The name
     */
    public String getName() {

        return name;

    }

    /**
     * Return the data type
     * @return The data type
     */
    public String getDataType() {

        return dataType;

    }

    /**
     * Return the alias
     * @return The alias
     */
    public String getAlias() {

        return alias;

    }

    /**
     * Set the alias
     * @param value The alias
     */
    public void setAlias(String value) {

        this.alias = value;

    }

    /**
     * Indicates if a value can be null
     * @return True if null values are allowed, otherwise false
     */
    public boolean isNullable() {

        return nullable;

    }

    /**
     * Set the nullable value
     * @param value True to allow nullable values, otherwise false
     */
    public void setNullable(boolean value) {

        this.nullable = value;

    }

}
