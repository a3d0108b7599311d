package DraraLix;

/**
 * A value with its type, as expressions and operators pass them around.
 */
public class TypedValue {
    private final ValueType valueType;
    private final Object value;
    /**
     * Not final: only the three-argument constructor sets it.
     */
    private SettingsContext typeSettings;

    public TypedValue(ValueType valueType, Object value) {
        this.valueType = valueType;
        this.value = value;
    }

    /**
     * A value the engine made under the connection's type settings, of an enumeration's type when
     * enumType is set; values here are not converted by either, so the value keeps the given type.
     */
    public TypedValue(ValueType valueType, Object value, SettingsContext typeSettings, TypeInfo enumType) {
        // typeSettings and enumType are ignored, so unlike the three-argument form getTypeSettings
        // returns null.
        this(valueType, value);
    }

    /** A value made under the type settings of another, such as the value it replaces. */
    public TypedValue(ValueType valueType, Object value, SettingsContext typeSettings) {
        this(valueType, value);
        this.typeSettings = typeSettings;
    }

    /** The type settings given to the three-argument constructor, or null. */
    public SettingsContext getTypeSettings() {
        return typeSettings;
    }

    /** The value as text, or defaultValue when it has none. */
    public String asString(String defaultValue) {
        return ValueConverter.asString(value, defaultValue);
    }

    public ValueType getValueType() {
        return valueType;
    }

    public Object getValue() {
        return value;
    }

    /** The java.sql.Types code of the type (4 for INTEGER). */
    public int getTypeCode() {
        return valueType.getSqlType();
    }

    /** The value as an int, or defaultValue when it has none. */
    public int asInt(int defaultValue) {
        // Text is trimmed and read as a number with its fraction dropped, so " 2.9 " gives 2.
        return ValueConverter.asInt(value, defaultValue);
    }
}
