/*
 * Resolves an attribute to its single value. More than one value throws an error pointing to name#
 * and name#1, checked first, and an empty array or a null first value throws an attribute-missing
 * error.
 */
package DraraLix;

class SingleValueResolver implements AttributeResolver {

    @Override
    public String resolve(String[] attributeValues, String[] paramNames) throws ConnectorException {

        if (attributeValues.length > 1) {
        	
            throw LocalizedMessages.createException("rsb:evaluation", "An array was accessed as a value. Use name# to get the count, or name#1 to reference a value.");
            
        }
        
        if ((attributeValues.length <= 0) || (attributeValues[0] == null)) {
        	
            throw LocalizedMessages.createException("rsb:evaluation", "The value of the attribute could not be accessed: The attribute does not exist.");
            
        }
        
        return attributeValues[0];
        
    }
    
}
