package DraraLix;

/**
 * Input type of a ProgressTask.
 */
public class TaskInput {
}
