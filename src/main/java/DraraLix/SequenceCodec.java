package DraraLix;

/**
 * SEQUENCE that starts with three fields, header, type and value; a subclass reads and writes
 * them with the fields that follow.
 */
abstract class SequenceCodec extends AsnWriter {
    AsnWriter headerField = new AsnWriter();
    AsnWriter typeField = new AsnWriter();
    AsnWriter valueField = new AsnWriter();

    public SequenceCodec() {
        // 48 is 0x30, the DER tag of a constructed SEQUENCE.
        tag = 48;
    }

    public SequenceCodec(ElementDefinition entry) {
        this();
        // The fields are the definition's own objects, so what this codec writes into them shows
        // in the entry.
        headerField = entry.header;
        typeField = entry.type;
        valueField = entry.value;
    }
}
