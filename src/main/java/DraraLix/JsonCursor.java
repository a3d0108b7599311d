/*
 * Holds one parsed JSON tree and a cursor on one of its nodes. parse runs the nested Parser, a
 * recursive-descent reader, over the input and puts the cursor on the root with path "/json".
 * setPath resolves a path through find, which splits it with steps and walks it with child. The
 * getters read the cursor through node(), which throws 4010 until a document is parsed. The static
 * helpers parseText, find, steps, text and toJson are package-visible and are also used by
 * JsonBuilder and JsonReader; write and quote turn a tree back into JSON text.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON document with a path cursor. parse reads the text into a tree; setPath moves the cursor
 * to a node, and the getters describe that node and its children. Paths are "/json/a/b" (or
 * "/a/b") with "[n]" for array elements, or "$.a.b", "$['a']", "$.a[n]"; indexes count from 0.
 * A name matches exactly, else ignoring case, else ignoring a "[]" suffix of the member name.
 * Strings are always decoded; options set through config are kept for reading back. Node types
 * are those of JsonNodeType.
 */
public class JsonCursor {
    /**
     * Keys are trimmed and lowercased; only config reads or writes this map.
     */
    private final Map<String, String> options = new HashMap<>();
    private String input = "";
    /**
     * False by default, so trailing text after the document is ignored.
     */
    private boolean strict;
    private Node root;
    private Node current;
    /**
     * Holds the last path given to setPath as written, or "/json" after parse; it stays "" until
     * then.
     */
    private String path = "";

    public JsonCursor() {
    }

    /** The owner is not used. */
    public JsonCursor(Object owner) {
        this();
    }

    /** "Name=Value" sets an option and returns ""; "Name" returns its value. */
    public String config(String setting) {
        // Only the first '=' splits, so "a=b=c" sets option a to "b=c".
        int eq = setting.indexOf('=');
        if (eq < 0) {
            // The lookup lowercases too, so option names are case-insensitive; an unknown name
            // gives "".
            String value = options.get(setting.trim().toLowerCase());
            return value == null ? "" : value;
        }
        options.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
        return "";
    }

    public void setInput(String input) {
        // A null input becomes "", which parse then rejects with 4011 because no value can be
        // read.
        this.input = input == null ? "" : input;
    }

    /** Text after the document is an error when strict; lenient (the default) ignores it. */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setLenient(boolean lenient) {
        // Strict and lenient share one flag, so whichever setter runs last wins.
        this.strict = !lenient;
    }

    /** The tree is always built. */
    public void setBuildDom(boolean buildDom) {
    }

    public void reset() {
        // The cursor is cleared as well, so getters throw 4010 until the next parse.
        options.clear();
        input = "";
        strict = false;
        root = null;
        current = null;
        path = "";
    }

    public void parse(String text) {
        setInput(text);
        parse();
    }

    public void parse() {
        // If parseText throws, the old root, cursor and path are left as they were.
        root = parseText(input, strict);
        current = root;
        path = "/json";
    }

    public void setPath(String path) {
        // Before any parse root is null, so find returns null and this throws 4010; on failure the
        // cursor and path do not move.
        Node node = find(root, path);
        if (node == null) {
            throw new AmfException(4010, "Invalid JSON path: " + path);
        }
        this.current = node;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean exists(String path) {
        return find(root, path) != null;
    }

    public int getNodeType() {
        return node().type;
    }

    /** The type's name: OBJECT, ARRAY, STRING, NUMBER, NULL or BOOLEAN. */
    public String getValueType() {
        // The array is indexed by the type constant, so its order must match the values 0 to 5 of
        // JsonNodeType.
        return TYPE_NAMES[node().type];
    }

    public String getName() {
        return node().name;
    }

    /** The text of a value, or the JSON text of an object or array. */
    public String getValue() {
        // A NULL node gives the text "null", since both Parser and JsonBuilder store that word.
        return text(node());
    }

    public int getChildCount() {
        return node().children.size();
    }

    public String getChildName(int index) {
        return node().children.get(index).name;
    }

    public String getChildText(int index) {
        return text(node().children.get(index));
    }

    public int getType(int index) {
        return node().children.get(index).type;
    }

    private Node node() {
        if (current == null) {
            throw new AmfException(4010, "No JSON document parsed.");
        }
        return current;
    }

    private static final String[] TYPE_NAMES = {"OBJECT", "ARRAY", "STRING", "NUMBER", "NULL", "BOOLEAN"};

    /** A node of the tree; scalars keep their text, containers their children. */
    static final class Node {
        final int type;
        /**
         * Not final because JsonBuilder renames the root of a parsed subtree; array elements carry
         * the array's own name.
         */
        String name;
        String text;
        final List<Node> children = new ArrayList<>();

        Node(int type, String name, String text) {
            this.type = type;
            this.name = name;
            this.text = text;
        }
    }

    static String text(Node node) {
        return node.type == JsonNodeType.OBJECT || node.type == JsonNodeType.ARRAY ? toJson(node) : node.text;
    }

    static String toJson(Node node) {
        StringBuilder sb = new StringBuilder();
        write(node, sb);
        return sb.toString();
    }

    /**
     * Object members are written as "name":value, while array children's names are dropped.
     * NUMBER, BOOLEAN and NULL text is appended unquoted.
     */
    private static void write(Node node, StringBuilder sb) {
        if (node.type == JsonNodeType.OBJECT || node.type == JsonNodeType.ARRAY) {
            boolean object = node.type == JsonNodeType.OBJECT;
            sb.append(object ? '{' : '[');
            for (int i = 0; i < node.children.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                if (object) {
                    quote(node.children.get(i).name, sb);
                    sb.append(':');
                }
                write(node.children.get(i), sb);
            }
            sb.append(object ? '}' : ']');
        } else if (node.type == JsonNodeType.STRING) {
            quote(node.text, sb);
        } else {
            sb.append(node.text);
        }
    }

    private static void quote(String s, StringBuilder sb) {
        sb.append('"').append(SettingsUtil.escapeJson(s, false)).append('"');
    }

    /** The node at the path, or null. */
    static Node find(Node root, String path) {
        Node node = root;
        for (String step : steps(path)) {
            // A missing step ends the walk with null. An empty step list, as for "/json" or "$",
            // returns the root itself.
            if (node == null) {
                return null;
            }
            node = child(node, step);
        }
        return node;
    }

    private static Node child(Node node, String step) {
        if (step.startsWith("[")) {
            // An index step does not check the node type, so "[0]" on an object gives its first
            // member. A digit string too large for int makes Integer.parseInt throw
            // NumberFormatException.
            int index = Integer.parseInt(step.substring(1, step.length() - 1));
            return index >= 0 && index < node.children.size() ? node.children.get(index) : null;
        }
        if (node.type != JsonNodeType.OBJECT) {
            return null;
        }
        // Pass 0 matches exactly, pass 1 ignores case, and pass 2 also strips a trailing "[]" from
        // the member name. For example, step "tags" reaches a member named "Tags[]" only on pass
        // 2. Within a pass the first member in document order wins.
        for (int pass = 0; pass < 3; pass++) {
            for (Node c : node.children) {
                String name = pass == 2 && c.name.endsWith("[]") ? c.name.substring(0, c.name.length() - 2) : c.name;
                if (pass == 0 ? name.equals(step) : name.equalsIgnoreCase(step)) {
                    return c;
                }
            }
        }
        return null;
    }

    /** The steps of a path: names, and "[n]" for indexes. */
    static List<String> steps(String path) {
        List<String> steps = new ArrayList<>();
        // Trace of "$.a['b c'][2]": the '.' is skipped, "a" is read up to the '[', the quoted "b
        // c" is unwrapped, and the all-digit "2" becomes "[2]". Unquoted non-digit bracket
        // content, as in "$[a]", becomes the name "a".
        if (path.startsWith("$")) {
            int i = 1;
            while (i < path.length()) {
                char c = path.charAt(i);
                if (c == '.') {
                    i++;
                } else if (c == '[') {
                    int end = path.indexOf(']', i);
                    String inner = path.substring(i + 1, end);
                    if (inner.startsWith("'") || inner.startsWith("\"")) {
                        steps.add(inner.substring(1, inner.length() - 1));
                    } else {
                        steps.add(isIndex(inner) ? "[" + inner + "]" : inner);
                    }
                    i = end + 1;
                } else {
                    int end = i;
                    while (end < path.length() && path.charAt(end) != '.' && path.charAt(end) != '[') {
                        end++;
                    }
                    steps.add(path.substring(i, end));
                    i = end;
                }
            }
            return steps;
        }
        // The leading "/" and the "json" root name are dropped only when whole, so "jsonx/a" keeps
        // "jsonx". For "/json/a/b[1]" the rest is "/a/b[1]", which splits to "", "a" and "b[1]".
        // That gives the steps "a", "b" and "[1]", and the empty segment is skipped.
        String rest = path.startsWith("/") ? path.substring(1) : path;
        if (rest.equals("json") || rest.startsWith("json/")) {
            rest = rest.substring(4);
        }
        for (String segment : rest.split("/")) {
            int bracket = segment.lastIndexOf('[');
            // Only a last bracket holding digits counts as an index, so "a[x]" stays one name. A
            // segment that is only "[2]" adds just the index step.
            if (bracket >= 0 && segment.endsWith("]") && isIndex(segment.substring(bracket + 1, segment.length() - 1))) {
                if (bracket > 0) {
                    steps.add(segment.substring(0, bracket));
                }
                steps.add(segment.substring(bracket));
            } else if (segment.length() > 0) {
                steps.add(segment);
            }
        }
        return steps;
    }

    private static boolean isIndex(String s) {
        // An empty string is not an index.
        return s.length() > 0 && s.chars().allMatch(Character::isDigit);
    }

    /** Parses JSON text into a tree whose root is named "json". */
    static Node parseText(String text, boolean strict) {
        Parser p = new Parser(text);
        p.skipSpace();
        Node root = p.value("json");
        p.skipSpace();
        // Lenient parsing reads "{} x" as an empty object. Strict parsing throws with the position
        // of the x.
        if (strict && p.pos < text.length()) {
            throw p.error();
        }
        return root;
    }

    private static final class Parser {
        private final String json;
        private int pos;

        Parser(String json) {
            this.json = json;
        }

        Node value(String name) {
            // Empty or all-whitespace input fails here at its end.
            if (pos >= json.length()) {
                throw error();
            }
            char c = json.charAt(pos);
            if (c == '{' || c == '[') {
                boolean object = c == '{';
                Node node = new Node(object ? JsonNodeType.OBJECT : JsonNodeType.ARRAY, name, null);
                pos++;
                skipSpace();
                // Only a container that is empty right after its opener returns here. A trailing
                // comma, as in "[1,]", fails later: the bare word read at "]" is empty and does
                // not parse as a number.
                if (peek() == (object ? '}' : ']')) {
                    pos++;
                    return node;
                }
                while (true) {
                    skipSpace();
                    // Array elements take the array's name, while object members take their key.
                    String childName = name;
                    if (object) {
                        childName = string();
                        skipSpace();
                        expect(':');
                        skipSpace();
                    }
                    // Duplicate keys are all kept as children, and lookups by name return the
                    // first.
                    node.children.add(value(childName));
                    skipSpace();
                    if (peek() == ',') {
                        pos++;
                    } else {
                        expect(object ? '}' : ']');
                        return node;
                    }
                }
            }
            if (c == '"') {
                return new Node(JsonNodeType.STRING, name, string());
            }
            int start = pos;
            // A bare word runs until a delimiter or whitespace. Anything Double.parseDouble
            // accepts, such as "1e3" or "-0.5", becomes a NUMBER kept exactly as written.
            while (pos < json.length() && ",}] \t\r\n".indexOf(json.charAt(pos)) < 0) {
                pos++;
            }
            String word = json.substring(start, pos);
            if (word.equals("null")) {
                return new Node(JsonNodeType.NULL, name, word);
            }
            if (word.equals("true") || word.equals("false")) {
                return new Node(JsonNodeType.BOOLEAN, name, word);
            }
            try {
                Double.parseDouble(word);
            } catch (NumberFormatException e) {
                // pos goes back to the word's start, so the error reports where the bad word
                // began.
                pos = start;
                throw error();
            }
            return new Node(JsonNodeType.NUMBER, name, word);
        }

        String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= json.length()) {
                    throw error();
                }
                char c = json.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = json.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(json.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }

        char peek() {
            // It returns 0 at the end of the text, so comparisons fail instead of throwing.
            return pos < json.length() ? json.charAt(pos) : 0;
        }

        void expect(char c) {
            if (peek() != c) {
                throw error();
            }
            pos++;
        }

        void skipSpace() {
            while (pos < json.length() && Character.isWhitespace(json.charAt(pos))) {
                pos++;
            }
        }

        AmfException error() {
            // The reported position is the zero-based pos at the point of failure.
            return new AmfException(4011, "Invalid JSON at position " + pos + ".");
        }
    }
}
