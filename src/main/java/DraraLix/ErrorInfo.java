/*
 * Holds the entries of one failure in the order they were added, plus a map of named properties.
 * format joins the entries into text, toString formats them without codes, and Builder makes an
 * instance with a single entry.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The error records of one failure, with named properties.
 */
public class ErrorInfo {
    private final List<ErrorEntry> entries = new ArrayList<>();
    /**
     * setProperty with an existing name replaces the earlier value; findProperty gives null for a
     * name that was never set.
     */
    private final Map<String, String> properties = new HashMap<>();

    /**
     * Returns the list itself rather than a copy, so entries added through it belong to this
     * object.
     */
    public List<ErrorEntry> getEntries() {
        return entries;
    }

    public void add(ErrorEntry entry) {
        entries.add(entry);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String findProperty(String name) {
        return properties.get(name);
    }

    /** The messages, one a line; with codes, each is prefixed with "[source code]". */
    public String format(boolean withCodes) {
        StringBuilder sb = new StringBuilder();
        for (ErrorEntry e : entries) {
            // The separator goes only between entries, so a single entry has no line break and an
            // empty list gives "".
            if (sb.length() > 0) sb.append(System.lineSeparator());
            // The source prints as the enum constant's name; for example, an SQL entry with code
            // 393220 prints as "[SQL 393220] " before its message.
            if (withCodes) sb.append('[').append(e.getSource()).append(' ').append(e.getCode()).append("] ");
            sb.append(e.getMessage());
        }
        return sb.toString();
    }

    public void accept(ErrorVisitor visitor) throws Exception {
        // The first exception a visit throws stops the loop, so later entries are not visited.
        for (ErrorEntry e : entries) visitor.visit(e);
    }

    @Override
    public String toString() {
        return format(false);
    }

    /** Builds an ErrorInfo of one record (code 0) with properties. */
    public static class Builder {
        private ErrorSource category = ErrorSource.CORE;
        private String message;
        private final ErrorInfo info = new ErrorInfo();

        public Builder setCategory(ErrorSource category) {
            this.category = category;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setProperty(String name, String value) {
            info.setProperty(name, value);
            return this;
        }

        public ErrorInfo build() {
            // Each build call adds another code-0 entry to the same ErrorInfo and returns that
            // same instance.
            info.add(new ErrorEntry(0, category, message));
            return info;
        }
    }
}
