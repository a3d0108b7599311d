package DraraLix;

/**
 * Replaces one join in the chain of joins that starts at a table source.
 */
final class JoinRewriter {

    private JoinRewriter() {
    }

    /** The chain from source with oldJoin replaced by newJoin; the sources before it are rebuilt. */
    static TableSource replaceJoin(TableSource source, Join oldJoin, Join newJoin) {
        Join join = source.getJoin();
        // The end of the chain is reached without meeting oldJoin, so the source is returned
        // unchanged.
        if (join == null)
            return source;
        // Joins are compared by identity, not equals, so only that very join object is replaced.
        // The sources before it are rebuilt all the same.
        Join next = join == oldJoin ? newJoin
                : new Join(join.getJoinType(), replaceJoin(join.getSource(), oldJoin, newJoin), join.getCondition(), join.getUsing(), join.getHint());
        // The source keeps all its other parts and gets only the new join.
        return TableSource.builder(source.getCatalog(), source.getSchema(), source.getName()).alias(source.getAlias()).join(next)
                .innerSource(source.getInnerSource()).query(source.getQuery()).function(source.getFunction()).build();
    }
}
