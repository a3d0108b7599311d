/*
 * Tests run SQL through the JDBC driver and read the service's request log to check LIKE rewrites,
 * sample variance and UNION. They also call ExpressionRewriter directly to see a default catalog
 * and schema filled in. rows() returns each result row as a list of values.
 */
package DraraLix;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Query rewrites and UNION through JDBC against the stand-in API in stubs/. */
class RewritesAndUnionTest extends StandInTestBase {

    @Test
    void likeWithoutWildcardsIsSentAsAnEquality() throws Exception {
        assertEquals(List.of(List.of(1)), rows("SELECT Id FROM People WHERE EmailAddress LIKE 'pat@acme.example'"));
        // The exact logged URI, closed by the log's quote, shows the pattern sent as an
        // email_addresses[] equality, with @ encoded as %40.
        assertTrue(requests().contains("/v2/people?per_page=100&page=1&email_addresses[]=pat%40acme.example\""));
    }

    @Test
    void onlyLikeWithoutWildcardsBecomesAComparison() throws Exception {
        // Without wildcards, NOT LIKE 'pat' excludes Pat, Id 1, leaving 2 and 3.
        assertEquals(List.of(List.of(2), List.of(3)), rows("SELECT Id FROM People WHERE FirstName NOT LIKE 'pat' ORDER BY Id"));
        // With a %, the LIKE stays a pattern.
        assertEquals(List.of(List.of(1)), rows("SELECT Id FROM People WHERE EmailAddress LIKE 'pat@%'"));
        // an escaped wildcard is the character itself, also once the LIKE is an equality
        assertEquals(List.of(List.of(1)), rows("SELECT Id FROM CRMActivityFields WHERE Field LIKE 'CallResult\\_\\_c'"));
        assertEquals(List.of(List.of(2)), rows("SELECT Id FROM CRMActivityFields WHERE Field NOT LIKE 'CallResult\\_\\_c'"));
    }

    @Test
    void tablesWithoutCatalogOrSchemaGetTheDefaults() throws Exception {
        CompoundQuery q = (CompoundQuery) new QueryParser().parse("SELECT Id FROM People UNION SELECT Id FROM crm.Accounts");
        // Both sides of the UNION are visited. The left takes catalog and schema from the scope;
        // the right keeps its written crm schema and takes only the catalog.
        new ExpressionRewriter(null, new ArrayList<>()).visit(q, new DefaultScope("cat", "sch"), null);
        TableSource left = q.getLeft().getSource(), right = q.getRight().getSource();
        assertEquals(List.of("cat", "sch", "People", "cat", "crm"),
                List.of(left.getCatalog(), left.getSchema(), left.getName(), right.getCatalog(), right.getSchema()));
        // with no scope an insert's table stays as written, as a select's does
        InsertStatement insert = new InsertStatement(null);
        insert.setTable(TableSource.named("People").build());
        new ExpressionRewriter(null, new ArrayList<>()).visit(insert, null, null);
        assertEquals(Arrays.asList(null, "People"), Arrays.asList(insert.getSource().getCatalog(), insert.getSource().getName()));
    }

    @Test
    void varienceAndVarGiveTheSampleVarianceOfTheIds() throws Exception {
        // Runs over all people, then again over those with an Id above 1.
        for (String where : new String[] {"", " WHERE Id > 1"}) {
            List<Double> ids = new ArrayList<>();
            for (List<Object> row : rows("SELECT Id FROM People" + where)) ids.add(((Number) row.get(0)).doubleValue());
            double mean = ids.stream().mapToDouble(d -> d).average().getAsDouble();
            // Sample variance divides by n - 1: Ids 1, 2, 3 give (1 + 0 + 1) / 2 = 1, and Ids 2, 3
            // give 0.5 / 1 = 0.5.
            double variance = ids.stream().mapToDouble(d -> (d - mean) * (d - mean)).sum() / (ids.size() - 1);
            // VARIENCE and VAR must give the same value; the unaliased one is labelled VAR.
            try (Connection c = DriverManager.getConnection("jdbc:salesloft:AuthScheme=APIKey;APIKey=k;URL=" + base);
                    ResultSet rs = c.createStatement().executeQuery("SELECT VARIENCE(Id) AS v, VAR(Id) FROM People" + where)) {
                assertTrue(rs.next());
                assertEquals(variance, rs.getDouble("v"), 1e-9);
                assertEquals(variance, rs.getDouble("VAR"), 1e-9);
            }
        }
        SQLException text = assertThrows(SQLException.class, () -> rows("SELECT VAR(Name) FROM Accounts WHERE Id = 1"));
        // A text value makes the aggregate fail, and the message names both the function and the
        // value.
        assertEquals("The function VAR needs numbers, not 'Acme Corp'.", text.getMessage());
    }

    @Test
    void unionReturnsBothSidesWithoutDuplicatesUnlessAll() throws Exception {
        assertEquals(List.of(List.of("Globex"), List.of("Pat")),
                rows("SELECT FirstName FROM People WHERE Id = 1 UNION SELECT Name FROM Accounts WHERE Id = 2 ORDER BY 1"));
        // Each repeated city is reduced to one row.
        assertEquals(List.of(List.of("Austin"), List.of("Boston")), rows("SELECT City FROM Accounts UNION SELECT City FROM Accounts ORDER BY City"));
        // UNION ALL keeps every row of both sides, three and three.
        assertEquals(6, rows("SELECT City FROM Accounts UNION ALL SELECT City FROM Accounts").size());
        // Arrays.asList admits the null PersonStageId of person 3, which List.of would reject.
        assertEquals(List.of(List.of(1, 1), Arrays.asList(3, null)),
                rows("SELECT Id, Id FROM People WHERE Id = 1 UNION SELECT Id, PersonStageId FROM People WHERE Id = 3"));
    }

    @Test
    void unionOfDifferentColumnCountsFails() {
        // Two columns on the left against one on the right.
        SQLException e = assertThrows(SQLException.class, () -> rows("SELECT Id, FirstName FROM People UNION SELECT Name FROM Accounts"));
        assertTrue(e.getMessage().contains("Queries combined using a UNION operator must have an equal number of expressions in their target lists"), e.getMessage());
    }
}
