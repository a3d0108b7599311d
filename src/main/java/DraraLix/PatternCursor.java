/*
 * Walks a pattern built from a JoinCondition over positions, and can turn one matched position
 * into several rows when columns belong to repeating groups. next() calls begin() lazily, which
 * reads a flags string from column index of rows. advance() then steps the group counters like an
 * odometer and moves position only once every counter has rolled over. Subclasses supply the
 * matching, the column list, the group extents and the value lookup. getValue uses a group's
 * current counter to pick an indexed column name, and reset(true) makes begin() run again on the
 * next call.
 */
package DraraLix;

import java.util.Hashtable;

abstract class PatternCursor implements Cursor {

    /**
     * Column of rows that holds the flags string read by begin(); a negative value makes every
     * next() return false.
     */
    private int index;
    private ArgList<Token> tokens;
    private ResultSet rows;

    private String pattern;
    private JoinCondition condition;

    /**
     * Pattern position passed to matchesAt; it moves only when no group counters remain to step.
     */
    private int position;
    private boolean repeating;
    /**
     * When set, one position that fails to match is still reported as a row, and the flag then
     * clears.
     */
    private boolean pendingFlag;
    private boolean started;
    private boolean exhausted;

    /**
     * Maps a lowercased group name to {current ordinal, count}; the same int[] objects sit in
     * iterators, so stepping a counter changes what getValue reads.
     */
    private Hashtable<String, int[]> groups = new Hashtable<String, int[]>();
    private Object[] iterators;


    protected PatternCursor(ResultSet rows, int index, JoinCondition condition) throws Exception {
        this.rows = rows;
        this.index = index;
        pattern = normalizeName(PatternUtil.toPattern(condition));
        this.condition = condition;
        started = false;

        tokens = condition.getTokens();
    }


    protected abstract String normalizeName(String pattern);

    protected abstract boolean[] parseFlags(String compact, String pattern);

    protected abstract void onReset(boolean firstTime) throws Exception;

    protected abstract String fetchValue(String name) throws Exception;

    protected abstract boolean matchesAt(String pattern, int position);

    protected abstract int countRows();

    protected abstract String columnAt(int index);

    protected abstract void collectGroup(String prefix, Hashtable<String, int[]> groups);

    protected String formatIndexed(String prefix, int ordinal, boolean zeroIndexed) {
        return zeroIndexed ? prefix + "[" + ordinal + "]" : prefix;
    }


    // Steps the group counters; a counter past its limit resets and carries into the next group
    private boolean advanceFrom(int group) {
        // Returns true only when position moved. With extents {1,2} then {1,3}, the first call
        // steps group 0 to 2 and returns false. The next call overflows group 0, resets it to 1
        // and carries group 1 to 2. When every group overflows, iterators is dropped and position
        // advances if repeating; otherwise the cursor is marked exhausted.
        if (iterators == null) {
            position++;

            return true;
        } else if (group >= iterators.length) {
            iterators = null;

            if (!repeating) {
                exhausted = true;
                return false;
            } else {
                position++;
                return true;
            }
        } else {
            int[] extent = (int[]) iterators[group];
            int limit = extent[1];

            int current = extent[0];
            boolean advanced = ++current <= limit;

            if (advanced)
                extent[0] = current;
            else {
                extent[0] = 1;
                return advanceFrom(group + 1);
            }

            return false;
        }
    }

    private boolean begin() throws Exception {
        // A blank flags string leaves repeating unchanged and arms pendingFlag; otherwise
        // parseFlags gives repeating in slot 0 and pendingFlag in slot 1.
        if (index < 0) return false;

        position = 0;
        started = true;
        String compact = (String) rows.getValue(index);

        if (SettingsUtil.isBlank(compact)) {
            pendingFlag = true;
            return true;
        }

        boolean[] flags = parseFlags(compact, pattern);
        repeating = flags[0];
        pendingFlag = flags[1];

        return true;
    }

    private boolean advance() {
        // False here means either a group counter stepped, which yields another row at the same
        // position without rematching, or the cursor is exhausted.
        if (!advanceFrom(0))
            return !exhausted;

        try {
            // Groups are collected only after a match; an unmatched position accepted through
            // pendingFlag keeps the earlier groups map.
            if (!matchCondition()) {
                if (!pendingFlag) return false;
                else {
                    pendingFlag = false;
                    return true;
                }
            }

            collectGroups();
        } catch (Exception e) {
            throw e;
        }

        return true;
    }

    private int columnCount() {
        return countRows();
    }

    private String columnName(int index) {
        return columnAt(index);
    }

    private void collectGroups() {
        // Only columns whose lowercased name matches a token of the condition go to collectGroup;
        // iterators follows the Hashtable's key order, which decides which group carries first.
        groups.clear();

        for (int i = 0, colCount = columnCount(); i < colCount; ++i) {
            String name = columnName(i).toLowerCase();

            if (name != null)
                name = name.toLowerCase();

            boolean matched = false;

            for (Token token : tokens) {
                if (SettingsUtil.matchesName(token.name, name)) {
                    matched = true;
                    break;
                }
            }

            // Map the column's groups to the current instance and the number of instances.
            if (matched)
                groupColumn(name, groups);
        }

        iterators = new Object[groups.size()];
        int current = 0;

        for (String group : groups.keySet()) {
            int[] extent = groups.get(group);
            iterators[current++] = extent;
        }
    }

    private String readValue(String name) throws Exception {
        return fetchValue(name);
    }

    private boolean matchCondition() {
        return matchesAt(pattern, position);
    }

    private void groupColumn(String prefix, Hashtable<String, int[]> groups) {
        collectGroup(prefix, groups);
    }

    protected String getValue(String name) {
        try {
            String column = name;

            if (name != null)
                name = name.toLowerCase();

            // A group column with more than one instance is read by indexed name, e.g. group tag
            // at {2,3} reads tag[2]; names not in groups keep their original case, and any failure
            // gives null.
            if (groups.containsKey(name)) {
                // Append the correct ordinal to get to the specific name, if necessary
                int[] extent = groups.get(name);

                if (extent[1] > 1)
                    column = formatIndexed(name, extent[0], true);
            }

            return readValue(column);
        }
        catch(Exception e) {
            return null;
        } finally {
            matchCondition();
        }
    }

    @Override
    public void reset(boolean full) throws Exception {
        // A full reset makes begin() reread the flags and drops all group state; a partial one
        // only rewinds position and clears exhaustion.
        if(full) {
            started = false;
            groups.clear();
            iterators = null;
        }

        exhausted = false;
        position = 0;
        onReset(full);
    }

    @Override
    public boolean next() throws Exception {
        if (exhausted) return false;
        if (!started && !begin()) return false;

        return advance();
    }

    @Override
    public String getColumnValue(String name) {
        return getValue(name);
    }

    @Override
    public boolean ownsCondition(JoinCondition condition) {
        // Ownership is decided by reference identity, not equal content.
        return this.condition == condition;
    }
}
