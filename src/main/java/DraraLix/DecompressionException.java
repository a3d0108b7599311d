package DraraLix;

/**
 * Base of the errors met while decompressing data.
 */
public class DecompressionException extends AmfException
{
	/**
	 * Takes a message only; no code or cause is kept.
	 */
	public DecompressionException(String message)
	{
		super(message);
	}
}
