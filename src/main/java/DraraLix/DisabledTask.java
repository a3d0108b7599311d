package DraraLix;

class DisabledTask extends TaggedElement
{
    /**
     * Creates a new instance of DisabledTask.
     */
    public DisabledTask()
    {
        super();

        // Marks the task as disabled.
        present = false;
    }

    @Override
    protected void decode()
    {
        setPresent(true);
    }
}
