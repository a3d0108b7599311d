package DraraLix;

/**
 * Told of a statement handler's results (StatementHandler.setListener).
 */
public interface Listener {
}
