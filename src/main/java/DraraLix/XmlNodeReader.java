package DraraLix;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document with a path cursor, read with javax.xml. The path "/" stands for the document
 * element; other paths are XPath expressions. The getters describe the child elements of the
 * node at the cursor. Options set through config are kept for reading back.
 */
public class XmlNodeReader {
    private final Map<String, String> options = new HashMap<>();
    private Document document;
    private Node current;

    public void reset() {
        // After reset, the getters and setXPath have no document or cursor to work on until parse
        // runs again.
        options.clear();
        document = null;
        current = null;
    }

    /** The parser is namespace-aware and needs well-formed XML either way. */
    public void setLenient(boolean lenient) {
    }

    /** "Name=Value" sets an option and returns ""; "Name" returns its value. */
    public String config(String setting) {
        int eq = setting.indexOf('=');
        if (eq < 0) {
            // Names are trimmed and lower-cased, so "Mode" and " mode " read the same option. A
            // missing option gives "".
            String value = options.get(setting.trim().toLowerCase());
            return value == null ? "" : value;
        }
        // Only the first '=' splits: "A = b=c" stores "b=c" under "a". "A=" stores "".
        options.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
        return "";
    }

    public void parse(String text) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace-aware parsing makes getLocalName return the local name. Without it, DOM
            // leaves localName null.
            factory.setNamespaceAware(true);
            // The document and cursor are assigned only after a successful parse. On error 4012
            // the previous document stays.
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
            current = document.getDocumentElement();
        } catch (Exception e) {
            throw new AmfException(4012, "Invalid XML: " + e.getMessage());
        }
    }

    public void setXPath(String path) {
        try {
            // Paths other than "/" are evaluated from the document, not from the current cursor.
            Node node = path.equals("/") ? document.getDocumentElement()
                    : (Node) XPathFactory.newInstance().newXPath().evaluate(path, document, XPathConstants.NODE);
            // A path that matches nothing raises 4010 and leaves the cursor where it was.
            if (node == null) {
                throw new AmfException(4010, "Invalid XML path: " + path);
            }
            current = node;
        } catch (javax.xml.xpath.XPathExpressionException e) {
            throw new AmfException(4010, "Invalid XML path: " + path);
        }
    }

    public int getChildCount() {
        // Only element children count; text, comments and processing instructions are skipped. The
        // list is rebuilt on each call.
        return children().size();
    }

    public String getChildName(int index) {
        // An index outside 0..count-1 throws IndexOutOfBoundsException.
        return children().get(index).getLocalName();
    }

    public String getChildValue(int index) {
        // getTextContent joins the text of all descendants, not just direct text.
        return children().get(index).getTextContent();
    }

    private List<Element> children() {
        List<Element> list = new ArrayList<>();
        for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
