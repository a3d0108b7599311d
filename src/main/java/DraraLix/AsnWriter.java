package DraraLix;

/**
 * BER element: tag, length and content. {@link #decode(byte[], int)} reads it and may stop where
 * the input ends; called again with the longer input from the position it returned, it goes on.
 * {@link #writeTo} writes it as DER. Elements made of fields override both content hooks.
 */
class AsnWriter {
    /** Tag byte. */
    int tag;
    /** Bytes of tag and length as read. */
    int headerLength;
    /** Length of the content; 0 when the length is indefinite. */
    int contentLength;
    /** The length byte was 0x80: the content ends at two zero bytes. */
    boolean indefiniteLength;
    /** Content of an element without fields. */
    byte[] data;
    /** The whole element has been read. */
    boolean complete;
    /** The content hook has read all of the content. */
    boolean decoded;
    /**
     * The header is parsed once. Later calls go straight to the content.
     */
    private boolean headerRead;
    /**
     * Counts the content bytes copied so far, across calls.
     */
    private int received;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    /**
     * Writes tag, length and content.
     */
    public void writeTo(AsnEncoder encoder) throws AmfException {
        encoder.writeBytes(data, tag);
    }

    /**
     * Reads the element at pos and returns the position after the bytes used.
     */
    public int decode(byte[] buffer, int pos) {
        // A complete element consumes nothing more.
        if (complete)
            return pos;
        if (!headerRead) {
            // The header is read only when all of it is in.
            if (pos + 1 >= buffer.length)
                return pos;
            int first = readUnsignedByte(buffer, pos + 1);
            // A first byte above 0x80 gives the number of length bytes that follow. For example,
            // 82 01 00 ends the header at pos + 4 with length 256. Short form and 0x80 add no
            // bytes.
            int end = pos + 2 + (first > 0x80 ? first & 0x7f : 0);
            // pos is returned unchanged, so the caller retries from the tag once more bytes
            // arrive.
            if (end > buffer.length)
                return pos;
            tag = readUnsignedByte(buffer, pos);
            indefiniteLength = first == 0x80;
            contentLength = first < 0x80 ? first : 0;
            for (int i = pos + 2; i < end; i++)
                contentLength = (contentLength << 8) | readUnsignedByte(buffer, i);
            headerLength = end - pos;
            pos = end;
            headerRead = true;
            clear();
        }
        pos = decodeContent(buffer, pos);
        if (decoded)
            complete = true;
        return pos;
    }

    /**
     * Content hook: keeps the content bytes in {@link #data}, then runs {@link #decode()}.
     */
    protected int decodeContent(byte[] buffer, int pos) {
        // Zero-length content gives an empty array and completes on the first call.
        if (received == 0)
            data = new byte[contentLength];
        // Copies only what the buffer holds. The rest comes on a later call.
        int n = Math.min(contentLength - received, buffer.length - pos);
        System.arraycopy(buffer, pos, data, received, n);
        received += n;
        if (received == contentLength) {
            decode();
            decoded = true;
        }
        return pos + n;
    }

    /**
     * Hook run once all the content bytes are in {@link #data}.
     */
    protected void decode() {
    }

    /**
     * Hook run when a new element's header has been read, before its content.
     */
    protected void clear() {
    }

    /**
     * Hook a parent runs once this element, its child, is complete.
     */
    protected void onComplete() {
    }

    /**
     * Ends the content once the fields are read: an indefinite length still needs its two
     * end-of-contents bytes.
     */
    protected int finishDecode(byte[] buffer, int pos) {
        if (indefiniteLength) {
            // Both end-of-contents bytes must be present. Otherwise pos is returned unchanged, to
            // be retried.
            if (pos + 1 >= buffer.length)
                return pos;
            pos += 2;
        }
        decoded = true;
        return pos;
    }

    /**
     * Tag at pos, or -1 past the end of the input.
     */
    static int peekTag(byte[] buffer, int pos) {
        return pos < buffer.length ? readUnsignedByte(buffer, pos) : -1;
    }

    static int readUnsignedByte(byte[] buffer, int pos) {
        // The mask turns bytes 0x80 to 0xFF into 128 to 255 rather than negative values.
        return buffer[pos] & 0xff;
    }
}
