package DraraLix;

/**
 * Reads a JSON value (the assignment) and selects nodes of it. prepare reads the assignment;
 * parse selects the node at a path ("$" the whole value, "$.a[0].b" ...); contains selects a node
 * when there is one: a path from "$", or else a member of the selected node by name (ignoring
 * case). The getters describe the selected node. Kinds: 0 object, 1 array, 2 string, 3 number,
 * 4 boolean, 5 null, -1 when no node is selected. The text of a string keeps its quotes.
 */
public class TemplateParser {
    private boolean strict;
    private String assignment = "";
    private JsonCursor.Node root;
    private JsonCursor.Node current;

    /** Text after the value is an error when strict. */
    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setAssignment(String assignment) {
        // Null becomes empty text, so prepare always has a string to read.
        this.assignment = assignment == null ? "" : assignment;
    }

    public void prepare() {
        root = JsonCursor.parseText(assignment, strict);
        // The whole value is selected first, so the getters describe the root until parse or
        // contains moves the selection.
        current = root;
    }

    public void parse(String path) {
        // A path with no node leaves current null; the getters then give kind -1, count 0 and no
        // text.
        current = JsonCursor.find(root, path);
    }

    public boolean contains(String name) {
        JsonCursor.Node node = null;
        // A name starting with "$" is always read as a path from the root, never as a member name.
        if (name.startsWith("$")) {
            node = JsonCursor.find(root, name);
        } else if (current != null && current.type == JsonNodeType.OBJECT) {
            for (JsonCursor.Node child : current.children) {
                if (child.name.equalsIgnoreCase(name)) {
                    node = child;
                    break;
                }
            }
        }
        // A miss leaves the selection where it was, unlike parse, which clears it.
        if (node != null) {
            current = node;
        }
        return node != null;
    }

    public int getKind() {
        if (current == null) {
            return -1;
        }
        // Only BOOLEAN and NULL are mapped; any other type is returned as its own value, which
        // must match kinds 0 to 3.
        return current.type == JsonNodeType.BOOLEAN ? 4 : current.type == JsonNodeType.NULL ? 5 : current.type;
    }

    /** The number of members or elements of the selected node. */
    public int getCount() {
        return current == null ? 0 : current.children.size();
    }

    public String getName(int index) {
        // Unlike the other getters, this needs a selected node and an index below getCount.
        return current.children.get(index).name;
    }

    public String getText() {
        if (current == null) {
            return null;
        }
        return current.type == JsonNodeType.STRING ? "\"" + current.text + "\"" : JsonCursor.text(current);
    }
}
