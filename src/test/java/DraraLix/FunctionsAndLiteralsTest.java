/*
 * Calls the SQL function classes directly with evaluation contexts that differ in case handling
 * and result type, runs a parsed SELECT through ExpressionEvaluator over in-memory rows, and
 * resolves date-literal calls through DateLiteralRegistry. The config returns each setting's
 * default and leaves dates unchanged, so literal ranges depend only on today's date. Expected
 * ranges are computed from LocalDate.now() with weeks starting on Sunday, quarters starting in
 * January, April, July and October, and each range running from midnight at its start to midnight
 * at its end.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class FunctionsAndLiteralsTest {
    /**
     * A false first argument makes the text functions ignore case, as the tests show; the key
     * lookup answers null for every key and no result type is set.
     */
    private static final EvaluationContext IGNORE_CASE = new EvaluationContext(false, key -> null, null);
    private static final EvaluationContext WITH_CASE = new EvaluationContext(true, key -> null, null);

    /**
     * Each setting falls back to its default and the converter returns dates unchanged.
     */
    private static final ConfigContext CONFIG = new ConfigContext() {
        public String getSetting(ConfigKey key, String defaultValue) {
            return defaultValue;
        }

        public DateConverter getDateConverter() {
            return date -> date;
        }
    };

    /**
     * Passes the arguments straight to evaluate, bypassing the parser.
     */
    private static Object call(SqlFunction f, EvaluationContext ctx, Object... args) throws Exception {
        return f.evaluate(ctx, args);
    }

    /**
     * Builds a row keyed by the column names given to execute.
     */
    private static Map<String, Object> row(Object id, String name) {
        Map<String, Object> row = new HashMap<>();
        row.put("Id", id);
        row.put("Name", name);
        return row;
    }

    @Test
    void builtinFunctionsAreFoundByNameInSelectAndWhere() throws Exception {
        // The WHERE keeps names containing "an" regardless of case and ending in "n": Ann and Joan
        // pass, Bob and Anna (ends in "a") do not.
        SelectQuery q = (SelectQuery) new QueryParser().parse("SELECT MOD(Id, 3), INDEXOF(Name, 'n'), "
                + "EXPR('2*(3+4)'), QUOTEIDENTIFIER(Name) FROM People WHERE CONTAINS(Name, 'AN') = 1 AND ENDSWITH(Name, 'N') = 1");
        List<Object[]> result = ExpressionEvaluator.execute(q, Arrays.asList(row(7, "Ann"), row(5, "Bob"), row(4, "Joan"), row(2, "Anna")),
                new ColumnInfo[] { new ColumnInfo("Id", "int"), new ColumnInfo("Name", "string") });
        assertEquals(2, result.size());
        // For Ann: MOD(7, 3) is 1, the first "n" is at index 1 counted from 0, EXPR gives 2*7 =
        // 14, and the identifier is bracketed.
        assertEquals("[1, 1, 14, [Ann]]", Arrays.toString(result.get(0)));
        // For Joan: MOD(4, 3) is 1 and the first "n" is at index 3.
        assertEquals("[1, 3, 14, [Joan]]", Arrays.toString(result.get(1)));
    }

    @Test
    void textFunctionsFollowTheContextCase() throws Exception {
        assertEquals(1, call(new ContainsFunction(), IGNORE_CASE, "Salesloft", "LOFT"));
        assertEquals(0, call(new ContainsFunction(), WITH_CASE, "Salesloft", "LOFT"));
        // A null text gives 0, but a null search string throws.
        assertEquals(0, call(new ContainsFunction(), WITH_CASE, null, "x"));
        assertThrows(ConnectorException.class, () -> call(new ContainsFunction(), WITH_CASE, "a", null));
        assertEquals(1, call(new EndsWithFunction(), IGNORE_CASE, "report.CSV", ".csv"));
        assertEquals(0, call(new EndsWithFunction(), WITH_CASE, "report.CSV", ".csv"));
        // Starting at index 1 skips the "a" at 0, so the first match ignoring case is the "A" at
        // 3.
        assertEquals(3, call(new IndexOfFunction(), IGNORE_CASE, "abcABC", "A", 1));
        // With a start past the end of the text the result is the last "c", at index 5.
        assertEquals(5, call(new IndexOfFunction(), IGNORE_CASE, "abcabc", "c", 10));
        assertNull(call(new IndexOfFunction(), IGNORE_CASE, null, "c"));
        // OCTET_LENGTH counts UTF-8 bytes: é takes two and "1" one, making 3.
        assertEquals(3, call(new OctetLengthFunction(), IGNORE_CASE, "é1"));
        assertNull(call(new OctetLengthFunction(), IGNORE_CASE, (Object) null));
    }

    @Test
    void numberAndDateFunctions() throws Exception {
        assertEquals(1, call(new ModFunction(), IGNORE_CASE, 7, 3));
        // MOD keeps the operand type: integers give an integer, a double gives 1.5, and a
        // BigDecimal with a string divisor gives BigDecimal 0.5.
        assertEquals(1.5, call(new ModFunction(), IGNORE_CASE, 7.5, 3));
        assertEquals(new BigDecimal("0.5"), call(new ModFunction(), IGNORE_CASE, new BigDecimal("7.5"), "1"));
        assertNull(call(new ModFunction(), IGNORE_CASE, null, 3));
        assertEquals(180.0, (Double) call(new DegreesFunction(), IGNORE_CASE, Math.PI), 1e-9);
        assertEquals("2024/03/05", call(new FormatFunction(), IGNORE_CASE, "2024-03-05", "yyyy/MM/dd"));
        // A numeric pattern pads with zeros to six digits.
        assertEquals("012345", call(new FormatFunction(), IGNORE_CASE, 12345, "000000"));
        assertEquals(1, call(new IsDateFunction(), IGNORE_CASE, "2024-02-29"));
        // February 29 is a valid date only in a leap year.
        assertEquals(0, call(new IsDateFunction(), IGNORE_CASE, "2023-02-29"));
        assertEquals(1, call(new IsDateFunction(), IGNORE_CASE, "29.02.2024", "dd.MM.yyyy"));
        assertEquals(LocalDate.now().getYear(), ((CalendarDate) call(new GetDateFunction(), IGNORE_CASE)).getYear());
        // CURRENT_TIME yields a time-only value of kind 2.
        assertEquals(2, ((CalendarDate) call(new CurrentTimeFunction(), IGNORE_CASE)).getKind());
    }

    @Test
    void exprEvaluatesTextAndOperators() throws Exception {
        ExpressionFunction expr = new ExpressionFunction();
        // % and * bind tighter than -: 7 % 5 is 2, 3 * 2 * 2 is 12, and 1 - 12 - 4 is -15.
        assertEquals(-15, call(expr, IGNORE_CASE, "1 - 3 * (7 % 5) * 2 - 4"));
        // || binds looser than +, so 1 + 2 becomes 3 before being appended: "ab3".
        assertEquals("ab3", call(expr, IGNORE_CASE, "'a' || 'b' || 1 + 2"));
        // With more than one argument the first names the operator: / on integers truncates 7/2 to
        // 3, and & is bitwise, 0110 & 1100 = 0100 = 4.
        assertEquals(3, call(expr, IGNORE_CASE, "/", 7, 2));
        assertEquals(4, call(expr, IGNORE_CASE, "&", 6, 12));
        // A null operand gives null instead of an error.
        assertNull(call(expr, IGNORE_CASE, "+", null, 1));
        EvaluationContext decimal = new EvaluationContext(false, key -> null, new ResultTypeInfo(Types.DECIMAL, 2));
        // A DECIMAL result type with scale 2 turns 7.0 / 2 into 3.50.
        assertEquals(new BigDecimal("3.50"), call(expr, decimal, "7.0 / 2"));
        ConnectorException e = assertThrows(ConnectorException.class, () -> call(expr, IGNORE_CASE, "1 +"));
        // The syntax error text includes a caret line marking where parsing failed.
        assertTrue(e.getMessage().contains("Invalid expression syntax") && e.getMessage().contains("   ^"), e.getMessage());
        // An unknown operator and division by zero both throw.
        assertThrows(ConnectorException.class, () -> call(expr, IGNORE_CASE, "^", 1, 2));
        assertThrows(ConnectorException.class, () -> call(expr, IGNORE_CASE, "/", 1, 0));
    }

    @Test
    void wrongArgumentCountGivesTheFunctionsError() {
        // Each row holds a function, an argument list of the wrong size, and a fragment of the
        // message expected from that function.
        Object[][] cases = {
            { new ContainsFunction(), new Object[0], "You must set 1 to 3 parameters." },
            { new ModFunction(), new Object[] { 1 }, "Two parameters are required." },
            { new DegreesFunction(), new Object[] { 1, 2 }, "You must set one parameter." },
            { new GetDateFunction(), new Object[] { 1 }, "No parameters are accepted." },
            { new ExpressionFunction(), new Object[] { "+", 1, 2, 3 }, "You must set 1 to 3 parameters." } };
        for (Object[] c : cases) {
            ConnectorException e = assertThrows(ConnectorException.class, () -> ((SqlFunction) c[0]).evaluate(IGNORE_CASE, (Object[]) c[1]));
            assertTrue(e.getMessage().contains((String) c[2]), e.getMessage());
        }
    }

    /**
     * Integer arguments become INTEGER literals and all others STRING; findHandler returns null
     * for a name that is not a date literal.
     */
    private static DateLiteral literal(String name, Object... args) throws Exception {
        ArgList<Expression> list = new ArgList<>();
        for (Object a : args) list.add(new LiteralValue(a instanceof Integer ? ValueType.INTEGER : ValueType.STRING, a));
        return DateLiteralRegistry.findHandler(new FunctionCall(name, list), CONFIG);
    }

    /**
     * Ranges are compared as text, so both bounds must fall exactly at midnight.
     */
    private static void assertRange(LocalDate start, LocalDate end, DateLiteral literal) {
        assertEquals(start + "T00:00:00", literal.getStart().getValue().toString(), literal.getName() + " start");
        assertEquals(end + "T00:00:00", literal.getEnd().getValue().toString(), literal.getName() + " end");
    }

    @Test
    void dateLiteralsGiveMidnightRanges() throws Exception {
        LocalDate today = LocalDate.now();
        // getDayOfWeek runs from Monday 1 to Sunday 7, so % 7 makes Sunday 0 and week is the
        // latest Sunday; on a Wednesday it is 3 days back.
        LocalDate week = today.minusDays(today.getDayOfWeek().getValue() % 7);
        LocalDate month = today.withDayOfMonth(1);
        // The month is moved back to its quarter's first month: for May, (5 - 1) % 3 = 1 gives
        // April 1.
        LocalDate quarter = month.minusMonths((today.getMonthValue() - 1) % 3);
        assertRange(today, today.plusDays(1), literal("l_today"));
        assertRange(today.plusDays(1), today.plusDays(2), literal("L_TOMORROW"));
        // The last two weeks end where the current week starts, so the current week is left out.
        assertRange(week.minusWeeks(2), week, literal("L_LAST_N_WEEKS", 2));
        // The next three weeks begin at next Sunday, leaving out the rest of this week.
        assertRange(week.plusWeeks(1), week.plusWeeks(4), literal("L_NEXT_N_WEEKS", 3));
        assertRange(quarter, quarter.plusMonths(3), literal("L_THIS_QUARTER"));
        assertRange(month.minusMonths(1), month, literal("L_LAST_MONTH"));
        // as many months back as the month's number always starts on December 1 of last year
        assertRange(LocalDate.of(today.getYear() - 1, 12, 1), month, literal("L_LAST_N_MONTHS", today.getMonthValue()));
        // (month + 2) / 3 is the current quarter's number, e.g. 7 / 3 = 2 in May; going back that
        // many quarters from April 1 always reaches October 1 of the previous year.
        assertRange(quarter.minusMonths(3 * ((today.getMonthValue() + 2) / 3)), quarter,
                literal("L_LAST_N_QUARTERS", (today.getMonthValue() + 2) / 3));
        // The last 90 days end at today's midnight, so today is not in the range.
        assertRange(today.minusDays(90), today, literal("L_LAST_90_DAYS"));
        // The next five days begin tomorrow, so today is not in the range.
        assertRange(today.plusDays(1), today.plusDays(6), literal("L_NEXT_N_DAYS", 5));
        assertRange(LocalDate.of(today.getYear() + 1, 1, 1), LocalDate.of(today.getYear() + 3, 1, 1), literal("L_NEXT_N_YEARS", 2));
        assertRange(LocalDate.of(today.getYear() - 2, 1, 1), LocalDate.of(today.getYear(), 1, 1), literal("L_LAST_N_YEARS", 2));
        // a literal keeps its count when another query uses the same literal with another count
        DateLiteral twoDays = literal("L_LAST_N_DAYS", 2);
        literal("L_LAST_N_DAYS", 7);
        assertRange(today.minusDays(2), today, twoDays);
    }

    @Test
    void dateLiteralRegistryRejectsBadCountsAndIgnoresOtherNames() throws Exception {
        // Names without the L_ prefix, and unknown L_ names, are not literals and give null.
        assertNull(literal("TODAY"));
        assertNull(literal("L_NO_SUCH_RANGE"));
        // A zero count, a count given as text, and two arguments are all rejected.
        assertThrows(ConnectorException.class, () -> literal("L_LAST_N_DAYS", 0));
        assertThrows(ConnectorException.class, () -> literal("L_LAST_N_DAYS", "7"));
        assertThrows(ConnectorException.class, () -> literal("L_LAST_N_DAYS", 1, 2));
    }
}
