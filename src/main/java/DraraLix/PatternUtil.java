package DraraLix;

/**
 * Patterns of join conditions.
 */
public final class PatternUtil {
    private PatternUtil() {
    }

    /** The path pattern of the condition, without surrounding spaces; "" when it names none. */
    public static String toPattern(JoinCondition condition) {
        // Null and blank paths both give ""; for " a.b " the pattern is "a.b".
        return condition.getPath() == null ? "" : condition.getPath().trim();
    }
}
