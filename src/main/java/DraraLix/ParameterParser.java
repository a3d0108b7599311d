/*
 * Splits one text line of the form name[index]=value in its constructor, trimming each part,
 * stripping surrounding double quotes from the value and, on request, unescaping \r, \n and \t
 * inside them. The bracketed index is cut out of the name and kept as text, and getIndex turns it
 * into an int on demand. The value accessors read the stored string as text, boolean, int or long,
 * and the boolean and numeric readers throw AmfException with code 202 when the text does not fit.
 */
package DraraLix;

public class ParameterParser {

    /**
     * A null or empty line leaves every field at these defaults: empty name and value, not
     * name-only, no index.
     */
    private String name = "";

    private String value = "";

    private boolean nameOnly = false;

    /**
     * Stays -1 until getIndex parses indexText; it remains -1 when that text is empty or not a
     * number, and parsing is retried on each call while it is negative.
     */
    private int index = -1;

    private String indexText = "";

    public ParameterParser(String line) {
        this(line, false);
    }

    public ParameterParser(String line, boolean formatValue) {
        // Parses "name[index]=value"; the index and the value are optional.
        if (line == null || line.length() == 0)
            return;

        // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c".
        int delimiterIndex = line.indexOf("=");
        if (delimiterIndex == -1) {
            nameOnly = true;
            name = line.trim();
        } else {
            name = line.substring(0, delimiterIndex).trim();

            // A line ending in '=' such as "a=" keeps the empty value.
            if (delimiterIndex < line.length() - 1)
                value = line.substring(delimiterIndex + 1).trim();

            // If the value starts with a '"', it's either a quoted parameter list
            // value when it ends with a '"'; or something else if it doesn't end
            // with a '"'. Remove the quotes IF they exist.

            if (value.startsWith("\"")) {
                int end = value.length();
                // A closing quote is dropped only if present: "\"abc\"" and "\"abc" both give abc,
                // and a lone quote gives an empty value.
                if (end > 1 && value.charAt(end - 1) == '"')
                    end--;

                value = value.substring(1, end);

                if (formatValue) {
                    // Unescape \r, \n and \t; any other escaped character is kept as is.

                    StringBuffer unescaped = new StringBuffer();
                    for (int i = 0; i < value.length(); i++)
                        if (value.charAt(i) == '\\' && (i + 1) < value.length()) {
                            // A backslash in last position is copied unchanged; otherwise it is
                            // skipped and the next character decides, so a backslash before q
                            // yields just q.
                            i++;
                            if (value.charAt(i) == 'r')
                                unescaped.append('\r');
                            else if (value.charAt(i) == 'n')
                                unescaped.append('\n');
                            else if (value.charAt(i) == 't')
                                unescaped.append('\t');
                            else
                                unescaped.append(value.charAt(i));
                        } else
                            unescaped.append(value.charAt(i));
                    value = unescaped.toString();
                }
            }
        }

        // The index is cut out of the name: "col[2]x" gives name "colx" and index text "2"; with
        // no ']' as in "col[2", everything after '[' is the index text and the name is "col".
        int openBracket = name.indexOf("[");
        if (openBracket != -1) {
            int closeBracket = name.indexOf("]", openBracket);
            if (closeBracket < 0)
                closeBracket = name.length();

            if (closeBracket != openBracket)
                indexText = name.substring(openBracket + 1, closeBracket).trim();

            name = name.substring(0, openBracket)
                    + ((closeBracket == name.length()) ? "" : name.substring(closeBracket + 1));
        }
    }


    public int getIndex() {
        if (index < 0) {
            try {
                // Parse failures are ignored and leave the index at -1.
                index = Integer.parseInt(indexText);
            } catch (Exception e) {
            }
        }

        return index;
    }


    public String getIndexText() {
        return indexText;
    }


    public boolean isNameOnly() {
        return nameOnly;
    }


    public boolean matchesName(String name) {
        // Matching is done by StringUtils.matches, with this parser's name as the first argument.
        return StringUtils.matches(this.name, name);
    }


    public String getName() {
        return name;
    }


    public String getValue() {
        return value;
    }


    public String getRawValue() {
        // Returns the same stored string as getValue, after any quote stripping and unescaping.
        return value;
    }


    public boolean getBooleanValue() throws AmfException {
        // The check ignores case and surrounding spaces, so " Yes " is true; any word outside the
        // six listed throws.
        String v = value.toLowerCase().trim();
        if (v.equals("1") || v.equals("yes") || v.equals("true"))
            return true;
        if (v.equals("0") || v.equals("no") || v.equals("false"))
            return false;

        throw new AmfException(202, "Error parsing boolean value \"" + name + "\"" + ": [" + value + "]");
    }


    public int getIntValue() throws AmfException {
        String v = value.toLowerCase().trim();

        // The same words as getBooleanValue map to 1 and 0 before any number parsing.
        if (v.equals("1") || v.equals("yes") || v.equals("true"))
            return 1;

        if (v.equals("0") || v.equals("no") || v.equals("false"))
            return 0;

        // A "0x" prefix marks a hexadecimal number
        try {
            // Lowercasing first lets "0X1F" work too: it becomes parseHexInt("1f"), and the result
            // is cast to int.
            if (v.startsWith("0x"))
                return (int) StringUtils.parseHexInt(v.substring(2));

            return Integer.parseInt(v);
        } catch (Exception e) {
            throw new AmfException(202, "Error parsing integer value \"" + name + "\"" + ": [" + value + "]");
        }
    }


    /**
     * Retrieves the parameter value as a long. A "0x" prefix marks a
     * hexadecimal number.
     *
     * @return the value
     * @throws AmfException the value is not a valid number
     */
    public long getLongValue() throws AmfException {
        String v = value.toLowerCase().trim();

        try {
            if (v.startsWith("0x"))
                return StringUtils.parseHexLong(v.substring(2));
            // No yes/no words are accepted here: "true" fails Long.parseLong and ends in the
            // AmfException below.
            return Long.parseLong(v);
        } catch (Exception e) {
            throw new AmfException(202, "Error parsing long value \"" + name + "\"" + ": [" + value + "]");
        }
    }

}
