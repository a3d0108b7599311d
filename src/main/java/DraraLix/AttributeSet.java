package DraraLix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Named attributes in the order they were first set, each with one or more values, plus a label
 * and a kind. Names are compared exactly unless ignore-case is set. A name may be read as
 * "name#" (the number of values) or "name#n" (the n-th value, from 1).
 */
public class AttributeSet {
    private static final AttributeResolver RESOLVER = new SingleValueResolver();

    private final Map<String, Attribute> attributes = new LinkedHashMap<>();
    private boolean ignoreCase;
    private String label;
    private int kind;

    private static class Attribute {
        /**
         * The spelling as first set is kept, so getNames and pattern matching see it even when
         * keys are lowercased.
         */
        final String name;
        final List<String> values = new ArrayList<>();

        Attribute(String name) {
            this.name = name;
        }
    }

    private String key(String name) {
        // Locale.ROOT keeps lowercasing independent of the default locale.
        return ignoreCase ? name.toLowerCase(Locale.ROOT) : name;
    }

    private List<String> values(String name) {
        Attribute a = attributes.get(key(name));
        return a == null ? null : a.values;
    }

    /** Compares names ignoring case from now on. */
    public void setIgnoreCase(boolean ignoreCase) {
        // Rebuilds the keys under the new rule, keeping the order. When switching to ignore-case,
        // names that differ only in case collide; the first in order is kept and the rest are
        // dropped.
        List<Attribute> all = new ArrayList<>(attributes.values());
        this.ignoreCase = ignoreCase;
        attributes.clear();
        for (Attribute a : all) attributes.putIfAbsent(key(a.name), a);
    }

    /** Removes every attribute and sets the label; the kind goes back to 0. */
    public void reset(String label) {
        attributes.clear();
        this.label = label;
        kind = 0;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        for (Attribute a : attributes.values()) names.add(a.name);
        return names;
    }

    /** The names matching a pattern where '*' stands for any text and '?' for one character. */
    public List<String> findNames(String pattern) {
        List<String> names = new ArrayList<>();
        for (Attribute a : attributes.values())
            if (SettingsUtil.matches(a.name, pattern)) names.add(a.name);
        return names;
    }

    /** Removes the attributes whose names match the pattern ("*" removes all). */
    public void remove(String pattern) {
        // Names are collected first, so the map is not changed while it is iterated.
        for (String name : findNames(pattern)) attributes.remove(key(name));
    }

    /** Sets the single value; a null value removes the attribute. */
    public void set(String name, String value) {
        if (value == null) {
            attributes.remove(key(name));
            return;
        }
        // An existing attribute keeps its spelling and position; only its values are replaced.
        Attribute a = attributes.computeIfAbsent(key(name), k -> new Attribute(name));
        a.values.clear();
        a.values.add(value);
    }

    /**
     * The value of the attribute, or null when it is not set. An attribute with several values
     * cannot be read as one value.
     */
    public String getValue(String name) throws ConnectorException {
        int hash = name.lastIndexOf('#');
        // hash > 0, so a name starting with '#' reads as a plain name. An empty suffix also passes
        // allMatch: "tags#" gives the count, "tags#2" the second value.
        if (hash > 0 && name.substring(hash + 1).chars().allMatch(Character::isDigit)) {
            String base = name.substring(0, hash);
            if (hash == name.length() - 1) return String.valueOf(getValueCount(base));
            // Counts from 1. "tags#0" gives -1, which reads as null, as does an index past the
            // end. A value stored as null reads as null too.
            int index = Integer.parseInt(name.substring(hash + 1)) - 1;
            return index < getValueCount(base) && index >= 0 ? getValueAt(base, index) : null;
        }
        List<String> values = values(name);
        if (values == null) return null;
        // The shared resolver decides the single value from every stored value.
        return RESOLVER.resolve(values.toArray(new String[0]), new String[0]);
    }

    public int getValueCount(String name) {
        List<String> values = values(name);
        return values == null ? 0 : values.size();
    }

    public String getValueAt(String name, int index) {
        // An unknown name throws NullPointerException. An index out of range throws
        // IndexOutOfBoundsException.
        return values(name).get(index);
    }

    /** Sets the value at the index, adding empty (null) values up to it when needed. */
    public void setValueAt(String name, String value, int index) {
        List<String> values = attributes.computeIfAbsent(key(name), k -> new Attribute(name)).values;
        while (values.size() <= index) values.add(null);
        values.set(index, value);
    }

    /** The length of the first value, or -1 when the attribute is not set. */
    public int valueLength(String name) {
        List<String> values = values(name);
        // A null first value counts as unset and returns -1.
        return values == null || values.isEmpty() || values.get(0) == null ? -1 : values.get(0).length();
    }
}
