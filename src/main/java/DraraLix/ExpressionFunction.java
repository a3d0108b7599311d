/*
 * Implements the EXPR function. It evaluates either a binary operation, given as an operator
 * symbol and two operands, or an expression string parsed at call time. toOperator turns the
 * symbol into an OperatorType, and OperatorEvaluator computes the result. The value is then
 * converted to the context's result type when one is set.
 */
package DraraLix;

public class ExpressionFunction extends BaseFunction
{
    private boolean deterministic;
    
    public ExpressionFunction()
    {
        this(false);
    }

    public ExpressionFunction(boolean deterministic)
    {
        super("EXPR", -99, 1, 3);
        
        this.deterministic = deterministic;
    }
   
    @Override
    public boolean isAggregate()
    {
    	return deterministic;
    }    

    public static OperatorType toOperator(String op) throws Exception
    {
        // Only these seven exact symbols are accepted; anything else, including an empty string,
        // throws a function error naming it.
        if (op.equals("||"))
        {
            return OperatorType.CONCAT;
        }
        else if(op.equals("+")) 
        {
    		return OperatorType.PLUS;
    	} 
        else if(op.equals("-")) 
        {
    		return OperatorType.MINUS;
    	} 
        else if(op.equals("*")) 
        {
    		return OperatorType.MULTIPLY;
    	} 
        else if(op.equals("/")) 
        {
    		return OperatorType.DIVIDE;
    	} 
        else if(op.equals("%")) 
        {
    		return OperatorType.MODULUS;
    	} 
        else if(op.equals("&")) 
        {
    		return OperatorType.BitwiseAND;
    	}
    		
		throw ErrorFactory.create("Function", ErrorFactory.format("Invalid expression syntax {0}.", new Object[] { op }), new Object[0]);
	}
    
    @Override
    public Object evaluate(EvaluationContext ctx, Object[] args) throws Exception
    {
        checkArgumentCount(args);

        Object result = null;

        // Three arguments mean operator, left operand and right operand; a null first argument
        // becomes "" and so fails in toOperator.
        if (args.length == 3)
        {
        	String op = "";
        	
        	if ((args[0] != null))
        	{
        		op = args[0] + "";
        	}
        	
        	OperatorType operator = toOperator(op);

    		// Null operands become typed NULL values, and a NULL result is returned as Java null.
    		TypedValue left = (isNullValue(args[1])) ? new TypedValue(ValueType.NULL, null) : TypedValueFactory.create(args[1]);
    		TypedValue right = (isNullValue(args[2])) ? new TypedValue(ValueType.NULL, null) : TypedValueFactory.create(args[2]);
            TypedValue value = OperatorEvaluator.evaluate(operator, left, right);

            result = (value.getValueType() == ValueType.NULL) ? null : value.getValue();
        }
        else if(args[0] instanceof String)
        {
            // A single string argument is an expression; a null or empty string is returned
            // unchanged without parsing.
            String expression = (String)args[0];
            
            if (OAuthUtil.isNullOrEmpty(expression))
            {
                result = expression;
            }
            else
            {
                try
                {
                    ExpressionParser parser = ExpressionParser.create(expression);
                    result = parser.evaluate(null);
                }
                catch (ExpressionParseException pe)
                {
                    String errInfo = "";

                    // The marker treats the position as 1-based: position 4 prints the expression
                    // on its own line, then three spaces and a caret under it. A position of 0 or
                    // less gives no marker.
                    if (pe.getPosition() > 0)
                    {
                        errInfo += OAuthUtil.LINE_SEPARATOR;
                        errInfo += expression;
                        errInfo += OAuthUtil.LINE_SEPARATOR;

                        for (int i = 0; i < pe.getPosition() - 1; i++)
                        {
                            errInfo += " ";
                        }

                        errInfo += "^";
                    }

                    throw ErrorFactory.create("Function", ErrorFactory.format("Invalid expression syntax {0}.", new Object[] { errInfo }), new Object[0]);
                }
            }
        }
        else
        {
            // A non-string argument in the other cases is passed through as the result.
            result = args[0];
        }
        // convert it to the result
        ResultTypeInfo resultType = ctx.getResultType();
        // Conversion applies to every branch and uses the result type's SQL type and scale.
        if (resultType != null)
        {
            result = converter.toType(result, resultType.sqlType, resultType.scale, null);
        }

        return result;
    }
}
