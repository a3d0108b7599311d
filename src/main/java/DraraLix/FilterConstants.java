package DraraLix;

/**
 * Constants of the saved list views turned into FILTER_ views: view parameters that are no
 * filters (paging and display settings), custom-field values that filter nothing, and the view
 * types whose tables have custom fields (a dynamic table URL).
 */
public final class FilterConstants {
    public static final String[] IGNORED_KEYS = {"page", "per_page", "columns"};
    /**
     * Custom-field values that filter nothing, so no condition is made from them.
     */
    public static final String[] IGNORED_VALUES = {"", "any"};
    /**
     * View types whose tables have custom fields and so a dynamic table URL.
     */
    public static final String[] DYNAMIC_TABLE_VIEWS = {"people", "accounts"};

    private FilterConstants() {
    }
}
