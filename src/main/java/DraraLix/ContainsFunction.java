package DraraLix;

import java.sql.Types;

/**
 * Contains function
 */
public class ContainsFunction extends BaseFunction {

    public ContainsFunction() {

        super("CONTAINS", Types.INTEGER, 1, 3);

    }

    @Override
    public Object evaluate(EvaluationContext context, Object[] arguments) throws Exception {
    	
        checkArgumentCount(arguments);

        // A null source yields 0 (false) rather than an error, while a null pattern is rejected
        // below.
        if (isNullValue(arguments[0])) {
        	
        	return 0;
        	
        }

        if (isNullValue(arguments[1])) {
        	
            throw ErrorFactory.create("Function", ErrorFactory.text("The parameter is not a valid value."));
            
        }

        String text = converter.asString(arguments[0], null);
        String pattern = converter.asString(arguments[1], null);
        
        // With no case sensitivity, both the lowercase and uppercase forms are compared. Matching
        // either one counts, which covers characters whose case folds differ between the two
        // directions.
        boolean caseSensitive = context.isCaseSensitive();

        return containsText(text, pattern, caseSensitive) ? 1 : 0;
        
    }

    /**
     * Returns true if the first string contains the second string, otherwise returns false.
     * 
     * @param string a source string.
     * @param find a string that contains in the first string.
     * @param caseSensitive specifies whether the comparison is case sensitive
     * 
     * @return true if the first argument contains a substring specified by the second 
     * argument, otherwise returns false.
     */
    private static boolean containsText(String string, String find, boolean caseSensitive) {
    	
        // A null source never contains anything.
        if (string == null) {
        	
        	return false;
        	
        }
        
        if (caseSensitive == false) {

        	boolean lowerIsContain = string.toLowerCase().contains(find.toLowerCase());
        	
        	boolean upperIsContain = string.toUpperCase().contains(find.toUpperCase());
        	
        	return lowerIsContain || upperIsContain;
        	
        }
        else {
        	
        	return string.contains(find);
        	
        }

    }

}
