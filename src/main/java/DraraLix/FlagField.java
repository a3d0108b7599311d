package DraraLix;

/**
 * Optional element: its owner writes and reads it only while it is present.
 */
class FlagField extends AsnWriter {
    /**
     * Starts false, so a new element is absent until set.
     */
    boolean present;

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }
}
