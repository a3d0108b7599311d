package DraraLix;

import java.util.Hashtable;

/**
 * Pattern cursor that parses template values with a {@link TemplateParser}.
 */
class TemplateSplitter extends PatternCursor {
    private TemplateParser parser;
    private boolean formatted;

    /**
     * Constructs an instance that will parse the data.
     * @param source the source of the values
     * @param pos starting substring index
     * @param matchFormat the match/replacement format
     */
    public TemplateSplitter(ResultSet source, int pos, MatchFormat matchFormat)
    throws Exception {
        super(source, pos, matchFormat);
    }

    /**
     * Returns "$" when the name is empty, otherwise the name.
     */
    @Override
    protected String normalizeName(String name) {
        // An empty or null name maps to "$".
        return OAuthUtil.isNullOrEmpty(name) ? "$" : name;
    }

    /**
     * Drops the parser when cancelled.
     */
    @Override
    protected void onReset(boolean cancel) throws Exception {
        if (cancel) {
            // Only a cancel drops the parser; after that, getValue returns null and matchesAt
            // returns false.
            parser = null;
        }
    }

    /**
     * Determines if the next value is the start of a value.
     */
    @Override
    protected boolean matchesAt(String data, int pos) {
        // Looks at the index one before pos and uses the formatted flag set by parseFlags.
        return (parser != null && parser.contains(formatIndexed(data, pos - 1, formatted)));
    }

    /**
     * Returns the value if a parser is present.
     */
    @Override
    protected String getValue(String name) {
        return parser == null ? null : super.getValue(name);
    }

    /**
     * Returns the parsed value for the given name, unquoting it when needed.
     */
    @Override
    protected String fetchValue(String data) throws Exception {
        // When the parser holds no entries, the "##value" name still matches. This method assumes
        // parseFlags has already created the parser.
        if (parser.contains(data) || (parser.getCount() <= 0 && OAuthUtil.equalsExact("##value", data))) {
            String value = null;

            switch (parser.getKind()) {
            case 2:
                // Kind 2 values have their enclosing characters stripped; kinds 3 and 4 are
                // returned as they are; any other kind yields null.
                value = readValue(parser.getText());

                break;

            case 3:
            case 4:
                value = parser.getText();

                break;

            default:
                break;
            }

            return value;
        }

        return null;
    }

    /**
     * Strips the first and last character of the value.
     *
     * @param value the matched value
     * @return the value without its enclosing characters.
     */
    private String readValue(String value) {
        if (value == null || value.length() == 0) {
            return value;
        }

        // A one-character value gives an empty string.
        return value.substring(1, Math.max(1, value.length() - 1));
    }

    @Override
    protected int countRows() {
        return parser.getCount();
    }

    @Override
    protected String columnAt(int pos) {
        return parser.getName(pos);
    }

    /**
     * Sets up the parser for this chunk.
     */
    @Override
    protected boolean[] parseFlags(String assignment, String data) {
        // A new strict parser is built for every chunk, replacing the previous one.
        parser = new TemplateParser();
        parser.setStrict(true);
        parser.setAssignment(assignment);
        parser.prepare();

        parser.parse(data);
        formatted = (parser.getKind() == 1);

        // The array holds the formatted flag and whether the parser found no entries.
        return new boolean[] { formatted, parser.getCount() == 0 };
    }

    /**
     * Adds the specified name with a default entry if it is not present yet.
     */
    @Override
    protected void collectGroup(String name, Hashtable<String, int[]> cols) {
        if (!cols.containsKey(name)) {
            // Existing entries are never overwritten; new names start with {1, 1}.
            cols.put(name, new int[] { 1, 1 });
        }
    }
}
