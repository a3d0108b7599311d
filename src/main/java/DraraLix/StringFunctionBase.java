package DraraLix;

/**
 * Base of the string formatters.
 */
public abstract class StringFunctionBase implements StringFunction {
}
