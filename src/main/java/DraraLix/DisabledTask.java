package DraraLix;

class DisabledTask extends TaggedElement
{
    /**
     * Creates a new instance of DisabledTask.
     */
    public DisabledTask()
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
