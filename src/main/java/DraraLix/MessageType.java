/*
 * Enumerates five message kinds: INFO, ACTION, WARNING, SLICE and COMMENTS.
 */
package DraraLix;

public enum MessageType {
	
	INFO,
	
	ACTION,
	
	WARNING,
	
	SLICE,
	
	COMMENTS;
	
}
