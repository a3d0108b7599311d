/*
 * Evaluates a path expression against JSON held by a JsonCursor and returns the selected node as
 * JSON text. build parses the expression into a JsonPath. A path that starts with "$" and has no
 * "*" is read directly; any other path is converted to slash-separated segments. buildNode walks
 * those segments, extending the cursor path one step at a time, and at a "*" recurses into every
 * child of the array or object there, joining the non-empty results with commas. buildValue
 * rebuilds the final node's text. The cursor's current node is shared state that setPath moves, so
 * child counts and names are read before each recursion.
 */
package DraraLix;

import java.util.HashMap;
import java.util.Vector;

public class JsonQueryBuilder {

    /**
     * Every build call moves this cursor's current node with setPath.
     */
    private JsonCursor cursor;

    public static JsonQueryBuilder create(String json) {

        JsonCursor cursor = new JsonCursor(null);
        
        cursor.setStrict(true);
        
        cursor.config("CacheContent=False");
        
        cursor.config("FireEventsOnBrackets=True");
        
        cursor.config("StringProcessingOptions=1");

        cursor.parse(json);
        
        return new JsonQueryBuilder(cursor);
        
    }

    /**
     * Uses a cursor the caller has already parsed and configured; nothing is set on it here.
     */
    public static JsonQueryBuilder wrap(JsonCursor reader) {
    	
        return new JsonQueryBuilder(reader);
        
    }

    private JsonQueryBuilder(JsonCursor cursor) {
    	
        this.cursor = cursor;
        
    }

    public String build(String path) {

        // Example: "$.store.name" has no "*" and is used as it is, while "$.items.*.name" is
        // converted to segments and walked.
        JsonPath p = JsonPath.parse(path);

        return buildNode(cursor, p);
        
    }

    private static String buildNode(JsonCursor reader, JsonPath path) {

        // A direct "$" path has no segments and goes straight to buildValue.
        if (path.getSegmentCount() > 0) {

            // depth is the index of the next unread segment. Each child or index step adds one, so
            // a recursive call resumes just after the "*" it expanded.
            for (int i = path.getDepth(); i < path.getSegmentCount(); i++) {

                String segment = path.getSegment(i);

                if (segment.equals("*")) {

                    // path.getPath() is the node the "*" expands; its child count and type are
                    // read before any recursion moves the cursor.
                    reader.setPath(path.getPath());

                    int length = reader.getChildCount();

                    int ntype = reader.getNodeType();

                    // Elements are addressed as "<path>.[j]". Results that SettingsUtil.isEmpty
                    // rejects are dropped, and the rest are joined with commas and no brackets, so
                    // element values 1 and 3 give 1,3.
                    if (ntype == JsonNodeType.ARRAY) {

                        StringBuilder builder = new StringBuilder();

                        for (int j = 0; j < length; j++) {

                            JsonPath fullPath = JsonPath.index(path, j);

                            String value = buildNode(reader, fullPath);

                            if (!SettingsUtil.isEmpty(value)) {

                                if (builder.length() > 0) {

                                    builder.append(",").append(value);

                                }
                                else {

                                    builder.append(value);

                                }

                            }

                        }

                        return builder.toString();

                    }
                    else if (ntype == JsonNodeType.OBJECT) {

                        // Names are collected first because each recursive buildNode calls setPath
                        // and moves the cursor off this object, after which getChildName would
                        // read another node's children.
                        Vector<String> nodeList = new Vector<String>();

                        for (int j = 0; j < length; j++) {

                            nodeList.add(reader.getChildName(j));

                        }

                        StringBuilder builder = new StringBuilder();

                        for (String nodeName : nodeList) {

                            JsonPath fullPath = JsonPath.child(path, nodeName);

                            String value = buildNode(reader, fullPath);

                            if (!SettingsUtil.isEmpty(value)) {

                                if (builder.length() > 0) {

                                    builder.append(",").append(value);

                                }
                                else {

                                    builder.append(value);

                                }

                            }

                        }

                        return builder.toString();

                    }
                    else {

                    	// A "*" on a node that is neither an array nor an object selects nothing,
                    	// and the result is null.
                    	return null;
                    	
                    }

                }

                // Each plain segment adds one ".name" step, so "$" followed by "items" gives
                // "$.items".
                path = JsonPath.child(path, segment);

            }

        }

        return buildValue(reader, path.getPath());

    }

    /**
     * Serializes the node back to JSON text: an array, an object or a string is rebuilt, anything
     * else is emitted from its raw value.
     */
    private static String buildValue(JsonCursor reader, String path) {

        String returnValue = null;

        // A path with no node returns null without moving the cursor.
        if (!reader.exists(path)) {

        	return null;

        }

        reader.setPath(path);

        int ntype = reader.getNodeType();

        switch (ntype) {

	        case JsonNodeType.ARRAY: {
	
	            StringBuilder builder = new StringBuilder();
	
	            builder.append("[");
	
	            // getChildCount is read once, before the recursive calls move the cursor, and each
	            // element is addressed as path[j].
	            for (int j = 0, l = reader.getChildCount(); j < l; j++) {
	
	                if (j > 0) {
	                	
	                    builder.append(",");
	                    
	                }
	                
	                builder.append(buildValue(reader, path + "[" + j + "]"));
	                
	            }
	
	            builder.append("]");
	
	            returnValue = builder.toString();
	
	            break;
	
	        }
	
	        case JsonNodeType.OBJECT: {
	
	            // Names and types are captured up front because the recursive buildValue calls
	            // move the cursor. The type later decides whether the value is quoted.
	            JsonEntry[] list = new JsonEntry[reader.getChildCount()];
	
	            for (int j = 0, l = reader.getChildCount(); j < l; j++) {
	
	                list[j] = new JsonEntry(reader.getChildName(j), reader.getType(j));
	
	            }
	
	            StringBuilder builder = new StringBuilder();
	
	            builder.append("{");
	
	            int index = 0;
	
	            for (JsonEntry item : list) {
	
	                if (index > 0) {
	                	
	                    builder.append(",");
	                    
	                }
	
	                // Child paths use the bracket-quoted form path['name']; the raw name goes into
	                // the path and the escaped name into the output key.
	                String currpath = path + "['" + item.getName() + "']";
	
	                String name = SettingsUtil.escapeJson(item.getName(), true);
	
	                String value = buildValue(reader, currpath);
	
	                builder.append("\"").append(name).append("\"").append(":");
	
	                if (item.getType() == JsonNodeType.STRING) {
	                	
	                    // String values are already escaped in the STRING case, so only the quotes are
	                    // added here.
	                    builder.append("\"").append(value).append("\"");
	                    
	                } 
	                else {
	                	
	                    builder.append(value);
	                    
	                }
	
	                index++;
	                
	            }
	
	            builder.append("}");
	
	            returnValue = builder.toString();
	
	            break;
	
	        }
	
	        case JsonNodeType.STRING: {
	
	            returnValue = SettingsUtil.escapeJson(reader.getValue(), true);
	
	            break;
	
	        }
	
	        // Any other node type is emitted as the cursor's raw value, with no quotes or
	        // escaping.
	        default: 
	        	
	        	returnValue = reader.getValue();
	        
    	}

        return returnValue;
        
    }

    /**
     * Pairs a child's name with its node type, captured before recursion moves the cursor.
     */
    public static class JsonEntry {

        private String name;

        private int type;

        public JsonEntry(String name, int type) {
        	
            this.name = name;
            
            this.type = type;
            
        }

        public String getName() {
        	
            return name;
            
        }

        public int getType() {
        	
            return type;
            
        }

    }

    public static class JsonPath {

        /**
         * Per-thread map from the original path text to its lowercased slash form, so each thread
         * converts a given string only once. Nothing removes entries, so it holds one entry for
         * each distinct path string that thread has seen.
         */
        private static final ThreadLocal<HashMap<String, String>> cache = new ThreadLocal<HashMap<String, String>>();

        /**
         * Cursor path built so far, starting at "$".
         */
        private final String path;

        /**
         * Steps produced by toXPath, shared by every JsonPath derived through child or index; null
         * for a direct "$" path.
         */
        private final String[] segments;

        /**
         * Index of the next segment to process; -1 marks a direct path.
         */
        private final int depth;

        public static JsonPath parse(String path) {

            String fullPath = null;

            // The do-while(false) is a block that break can leave. Paths with "*", or not starting
            // with "$", fall through to conversion; all others return at once.
            do {

                if (path.contains("*") || !path.startsWith("$")) {

                    break;

                }

                fullPath = path;

                return new JsonPath(fullPath, null, -1);

            } while (false);

            HashMap<String, String> xpaths = cache.get();

            if (xpaths == null) {
            	
                xpaths = new HashMap<String, String>();
                
                cache.set(xpaths);
                
            }

            fullPath = xpaths.get(path);

            if (fullPath == null) {
            	
                fullPath = JsonQueryBuilder.JsonPath.toXPath(path);
                
                // The whole converted path is lowercased, names included, before it is cached and
                // split.
                fullPath = fullPath.toLowerCase();
                
                xpaths.put(path, fullPath);
                
            }

            String[] segments = SettingsUtil.split(fullPath, true, "/");

            // The walk starts from the root "$" at depth 0, whatever prefix the text had.
            return new JsonPath("$", segments, 0);

        }

        public static JsonPath child(JsonPath parent, String name) {

            // Example: parent "$.items" and name "price" give "$.items.price", one level deeper.
            String value = SettingsUtil.format("{0}.{1}", new String[] {parent.path, name});

            return new JsonPath(value, parent.segments, parent.depth + 1);

        }

        public static JsonPath index(JsonPath parent, int index) {

            // Example: parent "$.items" and index 2 give "$.items.[2]"; the dot before the bracket
            // comes from the format.
            String value = SettingsUtil.format("{0}.[{1}]", new String[] {parent.path, "" + index});

            return new JsonPath(value, parent.segments, parent.depth + 1);

        }

        private JsonPath(String path, String[] segments, int depth) {
        	
            this.path = path;
            
            this.segments = segments;
            
            this.depth = depth;
            
        }

        public String getPath() {
        	
            return path;
            
        }

        public int getSegmentCount() {

        	if (segments == null) {

            	return 0;

            }

        	return segments.length;

        }

        public int getDepth() {
        	
            return depth;
            
        }

        public String getSegment(int index) {
        	
            return segments[index];
            
        }

        /**
         * Converts dot and bracket notation to a slash path. "$.a.b" becomes "/a/b", "$.a['b.c']"
         * becomes "/a/b.c", and "$.a[1]" becomes "/a[1]" when SettingsUtil.isNumeric accepts 1.
         */
        private static String toXPath(String path) {

            String expression = path;

            // Only one prefix is stripped: "$", the "x" of "x.", or "/json". A leading slash left
            // over is dropped next.
            if (expression.startsWith("$")) {
            	
                expression = path.substring(1);
                
            } 
            else if (expression.startsWith("x.")) {
            	
                expression = path.substring(1);
                
            } 
            else if (expression.startsWith("/json")) {
            	
                expression = path.substring(5);
                
            }

            if (expression.startsWith("/")) {
            	
                expression = expression.substring(1);
                
            }

            StringBuilder builder = new StringBuilder();

            builder.append("/");

            // within is true between [ and ], and item collects the bracket text. last keeps the
            // previous character so that a closing bracket can tell whether its text was quoted.
            boolean within = false;

            StringBuilder item = new StringBuilder();

            char last = '/';

            for (int i = 0; i < expression.length(); i++) {

                if (expression.charAt(i) == '.') {

                    // Outside brackets, a dot starts a new step unless the builder already ends in
                    // a slash, so a leading dot or ".." adds no empty step. Inside brackets the
                    // dot stays part of the name.
                    if (within) {
                    	
                        item.append(".");
                        
                    } 
                    else if (builder.charAt(builder.length() - 1) != '/') {
                    	
                        builder.append("/");
                        
                    }

                } 
                else if (expression.charAt(i) == '[') {
                	
                    within = true;
                    
                } 
                else if (within && (expression.charAt(i) == '\'')) {
                	
                    // quotes inside brackets are skipped
                	
                } 
                else if (expression.charAt(i) == ']') {
                	
                    within = false;
                    
                    String name = item.toString();
                    
                    // A bracket closed right after a quote is a quoted name, so it is emitted
                    // bare, as a path step of its own.
                    if (last == '\'') {
                    	
                        builder.append(builder.charAt(builder.length() - 1) == '/' ? "" : "/").append(name);
                        
                    } 
                    else if (SettingsUtil.isNumeric(name) || name.startsWith("last()") || name.startsWith("@") || name.equals("*")) {
                    	
                        // Numeric text, last() forms, @-prefixed text and * stay bracketed on the
                        // current step, as in [*].
                        builder.append("[").append(item).append("]");
                        
                    } 
                    else {
                    	
                        // Any other unquoted bracket text becomes a step of its own, the same as
                        // the quoted case.
                        builder.append(builder.charAt(builder.length() - 1) == '/' ? "" : "/").append(name);
                        
                    }

                    item.setLength(0);

                } 
                else if (within) {
                	
                    item.append(expression.charAt(i));
                    
                } 
                else {
                	
                    builder.append(expression.charAt(i));
                    
                }

                last = expression.charAt(i);
                
            }

            if (builder.toString().equals("/")) {
            	
                builder.setLength(0);
                
                builder.append("/*");
                
            }

            return builder.toString();

        }

    }

}
