package DraraLix;

/**
 * Progress state a ProgressTask creates for its work (createState).
 */
public class ProgressState {
}
