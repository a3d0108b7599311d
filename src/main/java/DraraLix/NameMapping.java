/*
 * Keeps two lookup tables, source names to target names and source aliases to target aliases. Each
 * table is a pair of lists kept index-aligned by addSourceMapping and addAliasMapping. Lookups
 * scan from the first entry and write the paired target into the caller's NameToken, so the
 * earliest duplicate wins. Beside the tables the object carries a text buffer, a modified flag and
 * a position, which reset sets to empty, false and -1. The copy methods export source names,
 * target names or source aliases into a caller's StringList.
 */
package DraraLix;

class NameMapping {
    /**
     * Entry i of sourceNames pairs with entry i of targetNames, and the same holds for the alias
     * lists.
     */
    private StringList sourceNames = new StringList();
    private StringList targetNames = new StringList();
    private StringList sourceAliases = new StringList();
    private StringList targetAliases = new StringList();
    private NameToken buffer = new NameToken();
    private boolean modified;
    private int position;

    public NameMapping() {
        // The constructor relies on reset, so a new mapping starts at position -1.
        this.reset();
    }

    public void reset() {
        this.sourceNames.clear();
        this.targetNames.clear();
        this.sourceAliases.clear();
        this.targetAliases.clear();
        this.buffer.clear();
        this.modified = false;
        this.position = -1;
    }

    public String getBuffer() {
        return this.buffer.getValue();
    }

    public void setBuffer(String newBuffer) {
        this.buffer.setValue(newBuffer);
    }

    public boolean isModified() {
        return this.modified;
    }

    public void setModified(boolean changed) {
        this.modified = changed;
    }

    public void addSourceMapping(String sourceName, String targetName) {
        this.sourceNames.add(sourceName);
        this.targetNames.add(targetName);
    }

    public void addAliasMapping(String sourceAlias, String targetAlias) {
        this.sourceAliases.add(sourceAlias);
        this.targetAliases.add(targetAlias);
    }

    public boolean findSource(String sourceName, NameToken targetHolder) {
        return lookupMapping(this.sourceNames, this.targetNames, sourceName, targetHolder);
    }

    /**
     * Static so it works on any pair of parallel lists. When nothing matches it returns false and
     * leaves the resolved holder untouched.
     */
    public static boolean lookupMapping(StringList sources, StringList targets, String sourceValue, NameToken resolved) {
        NameToken sourceToken = new NameToken();
        sourceToken.setValue(sourceValue);

        for(int index = 0; index < sources.size(); ++index) {
            // A match is decided by NameToken.equals against each stored string, and the first
            // match wins.
            if (sourceToken.equals(sources.get(index))) {
                resolved.setValue(targets.get(index));
                return true;
            }
        }

        return false;
    }

    public boolean findAlias(String aliasName, NameToken targetHolder) {
        NameToken needle = new NameToken();
        needle.setValue(aliasName);

        for(int index = 0; index < this.sourceAliases.size(); ++index) {
            if (needle.equals(this.sourceAliases.get(index))) {
                targetHolder.setValue(this.targetAliases.get(index));
                return true;
            }
        }

        return false;
    }

    /**
     * Compares only the text after the first colon on both sides, and a value without a colon is
     * compared whole; for example, "a:x" matches a stored "b:x" and yields its target.
     */
    public boolean findAliasStripped(String aliasName, NameToken targetHolder) {
        NameToken needle = new NameToken();
        NameToken slice = new NameToken();
        needle.setValue(aliasName);
        int delimiter = needle.indexOf(":");
        if (delimiter >= 0) {
            // removeStart(delimiter + 1) drops the prefix together with the colon, so "t:col"
            // becomes "col".
            needle.removeStart(delimiter + 1);
        }

        for(int index = 0; index < this.sourceAliases.size(); ++index) {
            // Each stored alias is stripped in the slice token the same way before the comparison.
            slice.setValue(this.sourceAliases.get(index));
            delimiter = slice.indexOf(":");
            if (delimiter >= 0) {
                slice.removeStart(delimiter + 1);
            }

            if (needle.equals(slice.getValue())) {
                targetHolder.setValue(this.targetAliases.get(index));
                return true;
            }
        }

        return false;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public void copyNamesTo(StringList destination) {
        this.copyNamesTo(destination, false);
    }

    public void copyTargetNamesTo(StringList target) {
        for(int index = 0; index < this.targetNames.size(); ++index) {
            // A target name already present in the list is not added again, so duplicates among
            // the target names collapse too.
            if (target.indexOf(this.targetNames.get(index)) == -1) {
                target.add(this.targetNames.get(index));
            }
        }

    }

    public void copyNamesTo(StringList target, boolean skipExisting) {
        for(int index = 0; index < this.sourceNames.size(); ++index) {
            // With skipExisting false every source name is appended, duplicates included.
            if (!skipExisting || target.indexOf(this.sourceNames.get(index)) == -1) {
                target.add(this.sourceNames.get(index));
            }
        }

    }

    public void copyAliasesTo(StringList destination) {
        for(int index = 0; index < this.sourceAliases.size(); ++index) {
            // Aliases are appended without a duplicate check.
            destination.add(this.sourceAliases.get(index));
        }

    }

    @Override
    public String toString() {
        NameToken builder = new NameToken();
        // The text has the form "buffer: source names".
        builder.setValue(this.buffer.toString());
        builder.append(": ");
        builder.append(this.sourceNames.toString());
        return builder.toString();
    }
}
