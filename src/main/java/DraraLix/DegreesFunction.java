package DraraLix;

import java.sql.Types;

/**
 * DEGREES function implementation
 *
 */
public class DegreesFunction extends BaseFunction
{
	///////////////////////////
	// Methods 
	///////////////////////////
	
	/** 
	 * Constructor
	 * 
	 */
	public DegreesFunction(){
		// The trailing arguments 1, 1 give the minimum and maximum argument count, so exactly one
		// argument is accepted.
		super("DEGREES", Types.DOUBLE, 1, 1);
	}

	/** 
	 * evaluate the DEGREES function
	 * 
	 * @param context Context for the calculation. 
	 * @param args    List of already processed arguments. 
	 * @return the result object
	 * @throws Exception Throws on any error. 
	 */
	@Override
	public Object evaluate(EvaluationContext context, Object[] args)
	throws Exception
	{
		checkArgumentCount(args);	
		if(isNullValue(args[0]))
			return null;

    	// Radians to degrees: an argument of PI gives 180.0.
    	return 180.0 / Math.PI * converter.asDouble(args[0], 0.0)  ;		
  	}
}
