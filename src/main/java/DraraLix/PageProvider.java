package DraraLix;

/**
 * The paging state of one query, kept in the request's MetadataStore as "PageProvider" across
 * the calls that read its pages. The caller runs the request, then asks next for the cursor of
 * the page to read on the following call (set as the "rows@next" setting), until it is null.
 */
public interface PageProvider {
    /**
     * Sets where paging starts. The next call to next then gives the cursor that follows from it.
     */
    void setCursor(String cursor);

    /** The cursor of the next page after a call that wrote that many rows, or null when no page is pending. */
    String next(int rows);
}
