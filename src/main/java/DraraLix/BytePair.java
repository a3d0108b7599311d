/*
 * Holds two byte arrays, first and second, as public mutable fields.
 */
package DraraLix;

class BytePair {
    public byte[] first;
    public byte[] second;
}
