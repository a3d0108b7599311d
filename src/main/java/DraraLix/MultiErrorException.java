package DraraLix;

import java.sql.SQLException;

public abstract class MultiErrorException extends SQLException
{
	private final ErrorInfo errorInfo;

	protected MultiErrorException(final ErrorInfo errorInfo)
	{
		super(errorInfo.toString());
		this.errorInfo = errorInfo;
	}

  private ErrorSource toErrorSource( String name )
  {
    // Name must exactly match an ErrorSource constant, or IllegalArgumentException is thrown.
    return Enum.valueOf(ErrorSource.class,name);
  }
    
	/**
	 * Unwrap: get an error information descriptor
	 *
	 * @return An error information descriptor
	 */
	public ErrorInfo unwrap()
	{
		return errorInfo;
	}

	/**
	 * True if the source is represented in a multi-record error
	 *
	 * @param sourceName the error source name (e.g. ErrorSource)
	 * @return true if the named source is represented in this exception or false if not.
	 */
	public boolean containsErrorSource(final String sourceName)
	{
		// An unknown source name throws instead of returning false.
		final ErrorSource source = toErrorSource(sourceName);

		for(final ErrorEntry entry : errorInfo.getEntries())
			if(entry.getSource() == source) return true;

		return false;
	}

	/**
	 * Get the error code of the specified source
	 *
	 * @param sourceName error source
	 * @return the error code of the specified source or -1 if no error info is available for the specified source
	 */
	public int getErrorCodeFromSource(final String sourceName)
	{
		// Returns the code of the first entry with that source; an unknown name throws rather than
		// giving -1.
		final ErrorSource source = toErrorSource(sourceName);

		for(final ErrorEntry entry : errorInfo.getEntries())
			if(entry.getSource() == source) return entry.getCode();

		return -1;
	}

	/**
	 * True if one of the sources in a multi-error exception has the specified
	 * value
	 *
	 * @param code the error code to look for
	 * @return true one of the error entries has the specified error code or false no error with the specified code was found
	 */
	public boolean containsErrorCode(final int code)
	{

		for(final ErrorEntry entry : errorInfo.getEntries())
			if(entry.getCode() == code) return true;

		return false;
	}
	/**
	 * Find an error property with the specified name. If no such property exists in the error information object
	 * this method will return null
	 *
	 * @param name the name of the property to look for
	 * @return the value of the property if found or {@code null} if no such property was passed along with this error
	 */
	public String findErrorProperty(final String name)
	{
		return errorInfo.findProperty(name);
	}

	/**
	 * Returns a formatted multi-record error output message that can be
	 * presented to the user or recorded in some other way describing all of the
	 * errors that were recorded
	 *
	 * @return A formatted multi-record error output message
	 */
	public String formatErrorRecords()
	{
		return errorInfo.format(false);
	}

	/**
	 * Visitor support
	 *
	 * @param visitor Visitor instance
	 */
	public void visit(Object visitor) throws Exception
	{
	  // The visitor is passed through an ErrorVisitor before it walks the entries.
	  ErrorVisitor errorVisitor = new ErrorVisitor( visitor );
		errorInfo.accept(errorVisitor);
	}
}
