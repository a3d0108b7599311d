package DraraLix;

/**
 * Pages by row offset, a fixed number of rows a page. Its cursor is "offset:pageSize", the first
 * row of the next page. The call that sets it up (setCursor) reads no page; the page set then
 * comes next. A page with fewer rows than the page size is the last.
 */
public class OffsetPageProvider implements PageProvider {
    private String cursor;
    private boolean started;
    private int page = 1;
    private int pageSize;

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void setCursor(String cursor) {
        // Only whether the cursor is null matters here. The cursors returned are rebuilt from page
        // and pageSize.
        this.cursor = cursor;
        this.started = false;
    }

    @Override
    public String next(int rows) {
        if (cursor == null) {
            return null;
        }
        // The first call after setCursor ignores rows and returns the current page without
        // advancing.
        if (!started) {
            started = true;
        } else if (rows < pageSize) {
            // Paging ends here, and later calls return null until setCursor is called again.
            cursor = null;
            return null;
        } else {
            page++;
        }
        // For example, page 3 with 50 rows a page gives "100:50".
        cursor = (page - 1) * pageSize + ":" + pageSize;
        return cursor;
    }

    /** The row offset of the cursor; the page size it names goes into size[0] (0 when it names none). */
    public static int parseCursor(String cursor, int[] size) {
        int colon = cursor.indexOf(':');
        // A cursor without a colon names only an offset, and its size is 0.
        size[0] = colon < 0 ? 0 : SettingsUtil.toInt(cursor.substring(colon + 1), 0);
        return SettingsUtil.toInt(colon < 0 ? cursor : cursor.substring(0, colon), 0);
    }
}
