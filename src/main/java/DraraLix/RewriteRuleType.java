package DraraLix;

/**
 * The kinds of query rewrite rule.
 */
public enum RewriteRuleType {
    AppendNestedQueryTableName
}
