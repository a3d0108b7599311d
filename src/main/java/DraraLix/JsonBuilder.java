package DraraLix;

import java.util.List;

/**
 * Builds JSON text from values put at paths such as "json/a", "/json/a/b" or "json/a[0]" (array
 * element 0). The type (JsonNodeType) says how the value is written: STRING quoted, NUMBER and
 * BOOLEAN as they are (an empty value as null), NULL as null, OBJECT and ARRAY as the JSON text
 * they hold. A null value is written as null. Nothing put gives an empty text.
 */
public class JsonBuilder {
    private JsonCursor.Node root = new JsonCursor.Node(JsonNodeType.OBJECT, "json", null);

    public void put(String path, String value, int type) {
        List<String> steps = JsonCursor.steps(path);
        JsonCursor.Node parent = root;
        for (int i = 0; i < steps.size(); i++) {
            String step = steps.get(i);
            // An array element takes the array's name, because the step "[n]" is not a member
            // name.
            String name = step.startsWith("[") ? parent.name : step;
            // This may pad the parent array with null elements to reach the index.
            int at = position(parent, step);
            JsonCursor.Node node;
            // The last step gets the value and replaces any node already there, including a whole
            // container.
            if (i == steps.size() - 1) {
                node = value(name, value, type);
            } else {
                // The next step decides the container: a following "[n]" needs an array.
                int kind = steps.get(i + 1).startsWith("[") ? JsonNodeType.ARRAY : JsonNodeType.OBJECT;
                // An existing node is reused only if it is the needed kind. Otherwise it is
                // replaced and its children are lost. For example, "json/a/b" followed by
                // "json/a[0]" turns a from an object into an array.
                node = at >= 0 && parent.children.get(at).type == kind ? parent.children.get(at)
                        : new JsonCursor.Node(kind, name, null);
            }
            if (at < 0) {
                parent.children.add(node);
            } else {
                parent.children.set(at, node);
            }
            parent = node;
        }
    }

    public void clear() {
        root = new JsonCursor.Node(JsonNodeType.OBJECT, "json", null);
    }

    @Override
    public String toString() {
        // When nothing has been put, the result is an empty text, not "{}".
        return root.children.isEmpty() ? "" : JsonCursor.toJson(root);
    }

    /** Where the step's node stands among the parent's children, or -1; arrays grow to the index. */
    private static int position(JsonCursor.Node parent, String step) {
        if (step.startsWith("[")) {
            int index = Integer.parseInt(step.substring(1, step.length() - 1));
            // Gaps are filled with null elements. Putting "[2]" into an empty array gives
            // [null,null,value].
            while (parent.children.size() <= index) {
                parent.children.add(new JsonCursor.Node(JsonNodeType.NULL, parent.name, "null"));
            }
            return index;
        }
        // The first child with exactly that name is used; case is not ignored here.
        for (int i = 0; i < parent.children.size(); i++) {
            if (parent.children.get(i).name.equals(step)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonCursor.Node value(String name, String value, int type) {
        // An empty NUMBER or BOOLEAN is written as null, but an empty STRING stays "".
        if (value == null || type == JsonNodeType.NULL
                || (type == JsonNodeType.NUMBER || type == JsonNodeType.BOOLEAN) && value.length() == 0) {
            return new JsonCursor.Node(JsonNodeType.NULL, name, "null");
        }
        if (type == JsonNodeType.OBJECT || type == JsonNodeType.ARRAY) {
            // The text is parsed strictly, so text after the object or array throws.
            JsonCursor.Node node = JsonCursor.parseText(value, true);
            node.name = name;
            return node;
        }
        if (type == JsonNodeType.NUMBER || type == JsonNodeType.BOOLEAN) {
            // The text is written as given, without checking that it is a valid number or boolean.
            return new JsonCursor.Node(type, name, value);
        }
        return new JsonCursor.Node(JsonNodeType.STRING, name, value);
    }
}
