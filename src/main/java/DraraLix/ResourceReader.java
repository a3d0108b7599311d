package DraraLix;

import java.io.File;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Finds and reads schema files (.rsd, as CreateSchemaCommand writes them). A name is looked up in
 * the given folder, else in the folder of the connection's Location property, then among the
 * schema files shipped under /schemas/; names match without regard to case.
 * A file reads as a list of AttributeSets: first the table's (info:title, info:description,
 * info:methods from its api:script methods, its other:* attributes and the api:set values), then
 * one for each attr (info:type "data"), input ("input") and output ("output") element, holding
 * info:name, info:datatype (xs:type), info:iskey, info:required, info:isreadonly, info:&lt;name&gt;
 * for the other plain attributes, and the other:* attributes as they are. Values are decoded
 * once more than XML does (entities, doubled backslashes), as CreateSchemaCommand encodes them.
 */
public class ResourceReader {
    private static final String SHIPPED = "/schemas/";

    private final ConnectionInfo connection;
    private final String folder;

    public ResourceReader(ConnectionInfo connection, String folder) {
        this.connection = connection;
        this.folder = folder;
    }

    /** The schema file of a table or procedure name (".rsd" may be left out), or null. */
    public URL resolve(String name) throws ConnectorException {
        // A name that already ends in ".rsd" (in any case) is kept as it is, so "Accounts.RSD" is
        // not turned into "Accounts.RSD.rsd".
        String file = name.toLowerCase().endsWith(".rsd") ? name : name + ".rsd";
        // The folder given to the constructor wins over the connection's Location; with neither,
        // only the shipped files are searched.
        String location = folder != null ? folder : connection == null ? null : connection.getProperties().get("Location");
        try {
            if (location != null && !location.isEmpty()) {
                // list() gives null when Location is not a readable folder; that case falls
                // through to the shipped files.
                String[] names = new File(location).list();
                String found = names == null ? null : match(names, file);
                if (found != null) return new File(location, found).toURI().toURL();
            }
            // The exact name is tried first; the case-insensitive scan of the shipped names is
            // needed when the resource lookup is case-sensitive, as it is inside a jar.
            URL shipped = ResourceReader.class.getResource(SHIPPED + file);
            if (shipped != null) return shipped;
            String found = match(shippedNames(), file);
            return found == null ? null : ResourceReader.class.getResource(SHIPPED + found);
        } catch (Exception e) {
            // Every lookup failure, such as a bad path or an unreadable jar, is reported as a
            // ConnectorException naming the file.
            throw new ConnectorException("", "Could not look up the schema file " + file + ": " + e.getMessage(), e);
        }
    }

    /** The AttributeSets of the schema file; none for a null location. */
    public List<AttributeSet> load(URL resource) throws ConnectorException {
        List<AttributeSet> result = new ArrayList<AttributeSet>();
        // With no file there are no sets at all, not even the table's.
        if (resource == null) return result;
        Element root;
        try (InputStream in = resource.openStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new ConnectorException("", "Could not read the schema file " + resource + ": " + e.getMessage(), e);
        }
        // The table's set is always first, even when the file has no api:info element, and readers
        // rely on index 0 being the table.
        AttributeSet table = PropertyMapFactory.create();
        result.add(table);
        StringBuilder methods = new StringBuilder();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            if (e.getTagName().equals("api:info")) {
                table.set("info:title", decode(e.getAttribute("title")));
                // getAttribute gives "" for a missing attribute, so "desc" is read only when
                // "description" is absent, and decode never sees null.
                table.set("info:description", decode(e.hasAttribute("description") ? e.getAttribute("description") : e.getAttribute("desc")));
                copyOther(e, table);
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    String tag = c.getNodeName();
                    // Only attr, input and output children become field sets, in document order;
                    // any other child of api:info is skipped.
                    if (tag.equals("attr") || tag.equals("input") || tag.equals("output")) result.add(readField((Element) c, tag.equals("attr") ? "data" : tag));
                }
            } else if (e.getTagName().equals("api:set")) {
                // The attribute named by attr is set on the table's set and overwrites any earlier
                // value of the same name.
                table.set(e.getAttribute("attr"), decode(e.getAttribute("value")));
            } else if (e.getTagName().equals("api:script") && e.hasAttribute("method")) {
                if (methods.length() > 0) methods.append(',');
                // The methods are joined lower-cased and comma-separated, so GET and POST scripts
                // give "get,post".
                methods.append(e.getAttribute("method").toLowerCase());
            }
        }
        if (methods.length() > 0) table.set("info:methods", methods.toString());
        return result;
    }

    private static AttributeSet readField(Element e, String type) throws ConnectorException {
        AttributeSet field = PropertyMapFactory.create();
        field.set("info:type", type);
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            // Attribute names are compared lower-cased, so "Key" and "key" both map to info:iskey.
            String name = attributes.item(i).getNodeName().toLowerCase();
            String value = decode(attributes.item(i).getNodeValue());
            if (name.startsWith("other:")) field.set(name, value);
            else if (name.equals("xs:type")) field.set("info:datatype", value);
            else if (name.equals("key")) field.set("info:iskey", value);
            else if (name.equals("isrequired") || name.equals("required")) field.set("info:required", value);
            else if (name.equals("readonly")) field.set("info:isreadonly", value);
            else if (name.equals("desc")) field.set("info:description", value);
            else field.set("info:" + name, value);
        }
        return field;
    }

    private static void copyOther(Element e, AttributeSet target) throws ConnectorException {
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.item(i).getNodeName().toLowerCase();
            if (name.startsWith("other:")) target.set(name, decode(attributes.item(i).getNodeValue()));
        }
    }

    private static String decode(String value) {
        // &amp; is decoded last so that "&amp;lt;" becomes "&lt;" and not "<"; a doubled backslash
        // becomes one.
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&").replace("\\\\", "\\");
    }

    /** The names (without .rsd) of the schema files in the folder or Location and of the shipped ones. */
    public List<String> list() throws ConnectorException {
        return list(true);
    }

    /** The names (without .rsd) of the schema files in the folder or Location, and when asked of the shipped ones. */
    public List<String> list(boolean shipped) throws ConnectorException {
        List<String> names = new ArrayList<String>();
        String location = folder != null ? folder : connection == null ? null : connection.getProperties().get("Location");
        try {
            // An empty or missing Location, or a path that is not a folder, adds no local names.
            String[] local = location == null || location.isEmpty() ? null : new File(location).list();
            // Local files come before the shipped ones, so a local file hides a shipped file whose
            // name differs only in case.
            for (String[] files : new String[][] { local == null ? new String[0] : local, shipped ? shippedNames() : new String[0] })
                for (String file : files)
                    if (file.toLowerCase().endsWith(".rsd") && match(names.toArray(new String[0]), file.substring(0, file.length() - 4)) == null)
                        names.add(file.substring(0, file.length() - 4));
        } catch (Exception e) {
            throw new ConnectorException("", "Could not list the schema files: " + e.getMessage(), e);
        }
        return names;
    }

    private static String match(String[] names, String file) {
        for (String name : names)
            if (name.equalsIgnoreCase(file)) return name;
        return null;
    }

    /** The file names in the shipped schema folder, on disk or in the jar. */
    private static String[] shippedNames() throws Exception {
        URL dir = ResourceReader.class.getResource(SHIPPED);
        if (dir == null) return new String[0];
        // Outside a jar the folder is read from disk; inside one its entries have to be scanned.
        if (!"jar".equals(dir.getProtocol())) return new File(dir.toURI()).list();
        List<String> names = new ArrayList<String>();
        JarFile jar = ((JarURLConnection) dir.openConnection()).getJarFile();
        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
            String entry = entries.nextElement().getName();
            // Jar entry names have no leading slash, hence "schemas/"; the length test drops the
            // folder's own entry, and "schemas/Accounts.rsd" yields "Accounts.rsd".
            if (entry.startsWith(SHIPPED.substring(1)) && entry.length() > SHIPPED.length() - 1) names.add(entry.substring(SHIPPED.length() - 1));
        }
        return names.toArray(new String[0]);
    }
}
