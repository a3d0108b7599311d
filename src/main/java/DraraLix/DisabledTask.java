package DraraLix;

class DisabledTask extends BaseTask
{
    /**
     * Creates a new instance of DisabledTask.
     */
    public DisabledTask()
    {
        super();

        // Marks the task as disabled.
        o = false;
    }

    @Override
    protected void execute()
    {
        h();
    }
}
