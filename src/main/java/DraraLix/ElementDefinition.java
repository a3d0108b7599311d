package DraraLix;

/**
 * The header, type and value elements a SequenceCodec is made with.
 */
class ElementDefinition {
    final AsnWriter header;
    final AsnWriter type;
    final AsnWriter value;

    /**
     * The three elements are kept as given and read directly from the fields.
     */
    public ElementDefinition(AsnWriter header, AsnWriter type, AsnWriter value) {
        this.header = header;
        this.type = type;
        this.value = value;
    }
}
