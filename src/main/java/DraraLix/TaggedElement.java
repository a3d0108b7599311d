package DraraLix;

/**
 * Optional element under a context tag (such as [1], 0xA1), present unless set otherwise.
 */
class TaggedElement extends FlagField {
    public TaggedElement() {
        // Starts as present; clearing present is what marks the element as left out.
        present = true;
    }
}
