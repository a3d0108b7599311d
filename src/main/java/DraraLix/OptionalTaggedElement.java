package DraraLix;

class OptionalTaggedElement extends TaggedElement
{
    /**
     * Creates a new instance of OptionalTaggedElement.
     */
    public OptionalTaggedElement()
    {
        super();

        // Marks the element as absent until it is read.
        present = false;
    }

    @Override
    protected void decode()
    {
        setPresent(true);
    }
}
