/*
 * Runs built-in functions, EXISTS subqueries, JSON_EXTRACT and every date literal through SQL on
 * the base class's connection, checking both the rows returned and the request text logged by
 * requests(). The date-literal test first stubs POSTs that create people whose CreatedAt sits on
 * and around each range bound. It then works out the expected ids from the ranges the registry
 * itself reports, so the test follows any change to the ranges and checks only the SQL
 * comparisons.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import org.junit.jupiter.api.Test;

/** Built-in functions, constant folding and date literals through JDBC against the stand-in. */
class FunctionsSqlTest extends StandInTestBase {

    @Test
    void functionsInTheSelectListAndWhereAndConstantsFolded() throws Exception {
        // The WHERE keeps odd ids whose Title ends in "o" regardless of case, leaving Ids 1 and 3;
        // INDEXOF gives -1 where there is no match, DEGREES(1) is 57.29… and DEGREES(3) is
        // 171.88…, and EXPR('*', Id, 10) multiplies.
        assertEquals("[[1, 1, 1, 1, 1, 57.29577951308232, 3, 2024/02, 1, 10, [Pat]], [3, 0, 1, -1, 1, 171.88733853924697, 3, 2024/02, 1, 30, [Kim]]]",
                rows("SELECT Id, CONTAINS(FirstName, 'A'), ENDSWITH(Title, 'o'), INDEXOF(FirstName, 'a'), MOD(Id, 2), DEGREES(Id), "
                        + "OCTET_LENGTH(FirstName), FORMAT(CreatedAt, 'yyyy/MM'), ISDATE(CreatedAt), EXPR('*', Id, 10), QUOTEIDENTIFIER(FirstName) "
                        + "FROM People WHERE ENDSWITH(Title, 'O') = 1 AND MOD(Id, 2) = 1 ORDER BY Id").toString());
        // constant calls are folded before the request, so Id = MOD(8, 6) is sent as ids[]=2
        List<Object> row = rows("SELECT GETDATE(), CURRENT_TIME(), EXPR('2*(3+4)') AS e, Id FROM People WHERE Id = MOD(8, 6)").get(0);
        assertTrue(requests().contains("ids[]=2"));
        // Columns 2 and 3 hold the folded EXPR value 14 and the matched Id 2.
        assertEquals(List.of(14, 2), row.subList(2, 4));
        // GETDATE arrives as a Timestamp on today's date and CURRENT_TIME as a Time.
        assertTrue(row.get(0) instanceof java.sql.Timestamp && row.get(0).toString().startsWith(java.time.LocalDate.now() + " "), row.toString());
        assertTrue(row.get(1) instanceof java.sql.Time, row.toString());
    }

    @Test
    void existsInTheSelectListIsWhetherItsSubqueryGivesARow() throws Exception {
        // Each EXISTS becomes a boolean column, true when its subquery returns at least one row.
        assertEquals("[[true, false]]", rows("SELECT EXISTS (SELECT Id FROM Accounts WHERE Name = 'Acme Corp') AS HasAcme, "
                + "EXISTS (SELECT Id FROM People WHERE EmailAddress = 'no@acme.example') AS HasNo FROM Users LIMIT 1").toString());
        // The email filter is sent to the API, with @ percent-encoded as %40.
        assertTrue(requests().contains("/v2/people?per_page=100&page=1&email_addresses[]=no%40acme.example"));
    }

    @Test
    void aWrongArgumentCountGivesTheFunctionsError() {
        // The function's own argument-count message comes through inside the SQLException.
        SQLException e = assertThrows(SQLException.class, () -> rows("SELECT Id FROM People WHERE MOD(Id) = 1"));
        assertTrue(e.getMessage().contains("Two parameters are required."), e.getMessage());
    }

    @Test
    void jsonExtractReadsJsonTextAndGivesNullForBadJson() throws Exception {
        // A path that finds nothing and text that is not valid JSON both give null, while a valid
        // document gives the text of the element found.
        assertEquals(List.of(Arrays.asList(null, "2", null)),
                rows("SELECT JSON_EXTRACT(Title, '$[1]'), JSON_EXTRACT('{\"a\":{\"b\":[1,2]}}', '$.a.b[1]'), JSON_EXTRACT('{x', '$.a') FROM People WHERE Id = 3"));
    }

    /**
     * People are created with CreatedAt at each bound of each literal's range and a second either
     * side of it; each of the 27 literals is then compared with CreatedAt through SQL, the operators
     * taken in turn, and must select exactly the rows its range (from DateLiteralRegistry) gives.
     */
    @Test
    void dateLiteralsInWhereSelectTheRowsOfTheirRange() throws Exception {
        // Fills the static handler list; the empty connection info leaves every setting at its
        // default.
        DateLiteralRegistry.initHandlers(new ConnectionInfo(new HashMap<>()));
        List<DateLiteral> literals = DateLiteralRegistry.handlers;
        assertEquals(27, literals.size());
        Set<Instant> dates = new TreeSet<>();
        for (DateLiteral literal : literals) {
            // The count is set before the bounds are read, so counted literals give the same range
            // as the "(2)" used in the SQL below.
            literal.setCount(2);
            for (LiteralValue bound : new LiteralValue[] { literal.getStart(), literal.getEnd() }) {
                Instant t = ((CalendarDate) bound.getValue()).toDate().toInstant();
                // The TreeSet orders the instants and drops duplicates, such as one literal's end
                // equal to another's start.
                dates.addAll(List.of(t.minusSeconds(1), t, t.plusSeconds(1)));
            }
        }
        int n = 0;
        for (Instant t : dates)
            stub("POST", "/v2/people", "{\"email_address\":\"d" + n++ + "@x.example\",\"created_at\":\"" + t + "\"}");
        // Maps each created Id to its CreatedAt, read back through SQL rather than from the
        // stubbed values.
        Map<Object, Instant> created = new TreeMap<>();
        for (List<Object> row : rows("SELECT Id, CreatedAt FROM People"))
            created.put(row.get(0), ((java.sql.Timestamp) row.get(1)).toInstant());
        String[] operators = { "=", "<>", ">", ">=", "<", "<=" };
        for (int i = 0; i < literals.size(); i++) {
            DateLiteral literal = literals.get(i);
            // Literal i gets operator i mod 6, so each operator is used on several literals
            // without running all 27 × 6 = 162 queries.
            String op = operators[i % operators.length];
            boolean counted = literal.getName().contains("_N_");
            literal.setCount(2);
            Instant start = ((CalendarDate) literal.getStart().getValue()).toDate().toInstant();
            Instant end = ((CalendarDate) literal.getEnd().getValue()).toDate().toInstant();
            Set<Object> expected = new TreeSet<>();
            created.forEach((id, t) -> {
                // Ranges include start and exclude end: a row exactly at end counts as after, so =
                // means start ≤ t < end, > means t ≥ end and <= means t < end.
                boolean before = t.isBefore(start), after = !t.isBefore(end);
                if (op.equals("=") ? !before && !after : op.equals("<>") ? before || after : op.equals(">") ? after
                        : op.equals(">=") ? !before : op.equals("<") ? before : !after)
                    expected.add(id);
            });
            Set<Object> actual = new TreeSet<>();
            // Only literals with _N_ in the name take a count.
            for (List<Object> row : rows("SELECT Id FROM People WHERE CreatedAt " + op + " L_" + literal.getName() + (counted ? "(2)" : "")))
                actual.add(row.get(0));
            assertEquals(expected, actual, op + " L_" + literal.getName());
        }
        String requests = requests();
        // At least some comparisons reach the API as created_at[gte] and created_at[lt] filters.
        assertTrue(requests.contains("created_at[gte]=") && requests.contains("created_at[lt]="));
    }
}
