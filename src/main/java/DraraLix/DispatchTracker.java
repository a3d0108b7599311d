package DraraLix;

/**
 * State shared with DispatchingEventQueue: the dispatch being tracked, a pending entry, and a count.
 */
final class DispatchTracker {
	/**
	 * Static fields: one shared state for the whole process.
	 */
	public static Object current = null;
	public static Object pending = null;
	public static int count = 0;
}
