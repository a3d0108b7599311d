package DraraLix;

/**
 * The type of an expression's value.
 */
class TypeInfo {
    /**
     * Fixed at construction; only the base type is held.
     */
    final ValueType baseType;

    TypeInfo(ValueType baseType) {
        this.baseType = baseType;
    }
}
