/*
 * Wraps the next pipeline step's query execution with log lines: the shortened SQL before it runs,
 * then success with elapsed milliseconds at level 2, or failure with the error message at level 1.
 */
package DraraLix;

/**
 * Pipeline step that writes each query, its outcome and its time to the connection's log.
 */
class LoggingPipeline extends ForwardingPipeline {
    public static boolean enabled = true;

    public LoggingPipeline(Context context, Pipeline next) {
        super(context, next);
    }

    @Override
    public QueryResult executeQuery(Query query, QueryOptions options, int flags) throws Exception {
        Logger2 logger = context instanceof ConnectionInfo ? ((ConnectionInfo) context).getLogger() : null;
        // Without a ConnectionInfo logger the query passes straight through, untimed.
        if (logger == null) return next.executeQuery(query, options, flags);
        String sql = SqlLogUtil.shorten(query.getInfo().getSql());
        long start = System.currentTimeMillis();
        logger.log(2, LogCategory.QUERY, "Executing query: [{0}]", sql);
        try {
            QueryResult result = next.executeQuery(query, options, flags);
            logger.log(2, LogCategory.QUERY, "The query [{0}] was successful ({1} ms).", sql, System.currentTimeMillis() - start);
            return result;
        } catch (Exception e) {
            // Level 1 shows failures at a verbosity that hides level-2 successes; the exception is
            // then rethrown unchanged.
            logger.log(1, LogCategory.QUERY, "The query [{0}] failed. Error: {1}.", sql, OAuthUtil.getExceptionMessage(e));
            throw e;
        }
    }
}
