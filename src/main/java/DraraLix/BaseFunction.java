/*
 * Provides the shared base for scalar SQL functions. A subclass passes its name, return type code
 * and argument bounds to the constructor and implements evaluate, which in the shown subclasses
 * calls checkArgumentCount first. The defaults mark a function as deterministic, not aggregate and
 * not window, and getReturnType ignores its arguments. The helpers let subclasses treat a Java
 * null and a NULL-typed TypedValue alike, turn NaN or infinite doubles into null, read a boolean
 * setting with a fallback, and get a CalendarDate from any value.
 */
package DraraLix;

public abstract class BaseFunction implements SqlFunction {
    /**
     * One converter is shared by every function instance; the shown subclasses use it to coerce
     * their arguments.
     */
    protected static ValueConverter converter = new ValueConverter();
    private final String name;
    private final int returnType;
    /**
     * In the ranged check a bound below zero disables that side; equal bounds mean a fixed
     * argument count.
     */
    private final int minArgs;
    private final int maxArgs;

    public BaseFunction(String name, int returnType, int minArgs, int maxArgs) {
        this.name = name;
        this.returnType = returnType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public int[] getArgumentTypes() {
        return null;
    }

    @Override
    public int getReturnType(Object[] args) {
        return this.returnType;
    }

    @Override
    public int getMaxArgs() {
        return this.maxArgs;
    }

    @Override
    public int getMinArgs() {
        return this.minArgs;
    }

    @Override
    public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

    @Override
    public boolean isDeterministic() {
        return true;
    }

    @Override
    public boolean isAggregate() {
        return false;
    }

    @Override
    public boolean isWindow() {
        return false;
    }

    protected void checkArgumentCount(Object[] params) throws Exception {
        // A null argument array counts as zero arguments.
        int count = params == null ? 0 : params.length;
        // With equal bounds the count must match exactly, and each fixed count has its own
        // message.
        if (this.minArgs == this.maxArgs) {
            if (this.minArgs == 0 && count != 0) {
                throw ErrorFactory.create("Function", ErrorFactory.text("No parameters are accepted."), new Object[0]);
            }

            if (this.minArgs == 1 && count != 1) {
                throw ErrorFactory.create("Function", ErrorFactory.text("You must set one parameter."), new Object[0]);
            }

            if (this.minArgs == 2 && count != 2) {
                throw ErrorFactory.create("Function", ErrorFactory.text("Two parameters are required."), new Object[0]);
            }

            if (this.minArgs == 3 && count != 3) {
                throw ErrorFactory.create("Function", ErrorFactory.text("You must set three parameters."), new Object[0]);
            }

            if (this.minArgs == 4 && count != 4) {
                throw ErrorFactory.create("Function", ErrorFactory.text("You must set four parameters."), new Object[0]);
            }

            if (this.minArgs == 5 && count != 5) {
                throw ErrorFactory.create("Function", ErrorFactory.text("You must set five parameters."), new Object[0]);
            }

            if (this.minArgs == 7 && count != 7) {
                throw ErrorFactory.create("Function", ErrorFactory.text("You must set seven parameters."), new Object[0]);
            }

            if (this.minArgs == 8 && count != 8) {
                throw ErrorFactory.create("Function", ErrorFactory.text("Eight parameters are required."), new Object[0]);
            }
        } else {
            // For example, ISDATE has bounds 1 and 2, so three arguments fail here with "You must
            // set 1 to 2 parameters."
            if (this.minArgs > -1 && count < this.minArgs) {
                throw ErrorFactory.create("Function", ErrorFactory.format("You must set {0} to {1} parameters.", this.minArgs, this.maxArgs), new Object[0]);
            }

            if (this.maxArgs > -1 && count > this.maxArgs) {
                throw ErrorFactory.create("Function", ErrorFactory.format("You must set {0} to {1} parameters.", this.minArgs, this.maxArgs), new Object[0]);
            }
        }

    }

    protected boolean isNullValue(Object value) {
        if (value == null) {
            return true;
        } else {
            // A TypedValue whose value type is NULL counts as null; any other non-null object does
            // not.
            return value instanceof TypedValue ? ((TypedValue)value).getValueType() == ValueType.NULL : false;
        }
    }

    protected Object finiteOrNull(double value) {
        // For example, 0.0 / 0.0 gives NaN and so yields null, while 2.5 is returned boxed.
        return !Double.isNaN(value) && !Double.isInfinite(value) ? Double.valueOf(value) : null;
    }

    protected boolean evaluateBoolean(SettingsContext context, ConfigKey key, boolean defaultValue) {
        Object fetched = context.get(key);
        // A missing setting or one that is not a Boolean yields the default.
        return fetched instanceof Boolean ? ((Boolean)fetched).booleanValue() : defaultValue;
    }

    protected CalendarDate cloneOrCast(EvaluationContext context, Object value, CalendarDate defaultValue) throws Exception {
        // A CalendarDate is cloned so the caller can change the result without touching the
        // argument; other values go through the context's value reader with the default.
        return value instanceof CalendarDate ? ((CalendarDate)value).clone() : context.getValueReader().toCalendarDate(value, defaultValue);
    }
}
