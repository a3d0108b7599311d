package DraraLix;

/**
 * Thrown when the compressed data are corrupted.
 *
 */
public class CorruptDataException extends DecompressionException
{
	/**
	 * Constructor.
	 * Initializes the superclass's error message.
	 * 
	 */
	public CorruptDataException()
	{
		// The same fixed message is used for every instance, so callers cannot tell different
		// kinds of corruption apart by text.
		super("Compressed data is corrupt");
	}
}
