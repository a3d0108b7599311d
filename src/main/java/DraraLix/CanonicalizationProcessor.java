/*
 * Canonicalises an XML string: transform runs a namespace-aware SAX parse whose content and
 * lexical events all go to one CanonicalWriter, which appends the canonical text to its buffer as
 * the events arrive. The writer keeps two things in step: a NamespaceSupport scope holding every
 * binding in force, and a stack of ElementNodes recording the declarations each open element
 * actually wrote. A declaration is written on an element only when its value differs from the
 * nearest one an ancestor already wrote. Exclusive mode narrows the candidate prefixes to those
 * the element and its attributes use, plus the inclusive prefix list.
 */
package DraraLix;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * C14N stage of a CanonicalizationPipe: parses the whole document with the JDK's SAX parser and
 * writes its canonical form. Transforms: 0 C14N, 1 C14N with comments, 2 exclusive C14N, 3 exclusive
 * with comments, 4 C14N 1.1, 5 C14N 1.1 with comments (for a whole document 1.1 writes as 1.0).
 * The prefix list and include-levels flag select node subsets in the suite; this stage always
 * canonicalises the whole document, so it keeps them only.
 */
class CanonicalizationProcessor extends XmlElementProcessor
{
    private int transform = 0;
    private boolean ignoreComments = false;
    private boolean includeLevels = false;
    private boolean allNamespaces = false;
    private String prefixList = "";
    private String inclusivePrefixList = "";

    CanonicalizationProcessor(XmlProcessorPipe pipe, Object owner)
    {
        super(pipe, owner);
    }

    /**
     * Parity selects comments (odd values keep them), and only 2 and 3 select exclusive rendering.
     */
    public void setTransform(int transform)
    {
        this.transform = transform;
    }

    public void setIgnoreComments(boolean ignoreComments)
    {
        this.ignoreComments = ignoreComments;
    }

    public void setIncludeLevels(boolean includeLevels)
    {
        this.includeLevels = includeLevels;
    }

    /** With exclusive C14N, renders every namespace in scope as inclusive C14N does. */
    public void setAllNamespaces(boolean allNamespaces)
    {
        this.allNamespaces = allNamespaces;
    }

    public void setPrefixList(String prefixList)
    {
        this.prefixList = prefixList;
    }

    /** Exclusive C14N: space-separated prefixes rendered as in inclusive C14N ("#default" for the default). */
    public void setInclusivePrefixList(String inclusivePrefixList)
    {
        this.inclusivePrefixList = inclusivePrefixList;
    }

    @Override
    protected String transform(String xml)
    {
        CanonicalWriter writer = new CanonicalWriter();
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(validating);
            // Keeps a non-validating parse from reading an external DTD, so attribute defaults
            // declared there are not added to the output.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser parser = factory.newSAXParser();
            // Without this registration comment, startDTD and endDTD are never called, so comments
            // would always be dropped.
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", writer);
            parser.parse(new InputSource(new StringReader(xml)), writer);
        }
        catch (Exception e)
        {
            // Malformed XML and parser setup failures both end here, and nothing written so far is
            // returned.
            throw new AmfException("Failed to canonicalize XML: " + e.getMessage());
        }
        return writer.out.toString();
    }

    /** SAX handler writing the canonical form; each open element is an ElementNode holding the namespace declarations rendered on it. */
    private class CanonicalWriter extends DefaultHandler implements LexicalHandler
    {
        final StringBuilder out = new StringBuilder();
        private final Vector stack = new Vector();
        private final NamespaceSupport scope = new NamespaceSupport();
        /**
         * The prefix mappings for an element arrive before its startElement, so the first mapping
         * opens the element's scope context.
         */
        private boolean contextPushed = false;
        private boolean rootSeen = false;
        /**
         * Comments inside the DTD's internal subset are not part of the document and are skipped.
         */
        private boolean inDtd = false;

        @Override
        public void startPrefixMapping(String prefix, String uri)
        {
            if (!contextPushed)
            {
                scope.pushContext();
                contextPushed = true;
            }
            scope.declarePrefix(prefix, uri);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
        {
            if (!contextPushed)
            {
                scope.pushContext();
            }
            // Cleared so the next element's mappings open a new context, giving each element
            // exactly one context for endElement to pop.
            contextPushed = false;
            rootSeen = true;

            int colon = qName.indexOf(':');
            ElementNode node = new ElementNode(colon > 0 ? qName.substring(0, colon) : "", localName, uri);

            Vector prefixes = new Vector();
            boolean exclusive = (transform == 2 || transform == 3) && !allNamespaces;
            if (exclusive)
            {
                // The element's own prefix counts as used, with "" for the default namespace; each
                // prefixed attribute adds its prefix too.
                prefixes.add(node.prefix);
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    String name = attributes.getQName(i);
                    if (name.indexOf(':') > 0) prefixes.add(name.substring(0, name.indexOf(':')));
                }
                // An empty or blank list splits to a single "", which the isEmpty check drops.
                for (String prefix : inclusivePrefixList.trim().split("\\s+"))
                {
                    if (!prefix.isEmpty()) prefixes.add(prefix.equals("#default") ? "" : prefix);
                }
            }
            else
            {
                prefixes.add("");
                for (Enumeration e = scope.getPrefixes(); e.hasMoreElements(); ) prefixes.add(e.nextElement());
            }

            // Sorting puts the default namespace first and brings duplicates together, for example
            // [b, "", a, b] becomes ["", a, b, b].
            String[] sorted = (String[]) prefixes.toArray(new String[0]);
            Arrays.sort(sorted);
            for (int i = 0; i < sorted.length; i++)
            {
                String prefix = sorted[i];
                // The xml prefix is never declared, and a repeat of the previous prefix is
                // skipped.
                if (prefix.equals("xml") || (i > 0 && prefix.equals(sorted[i - 1]))) continue;
                String value = scope.getURI(prefix);
                // A listed prefix with no binding in scope, such as an unknown name in the
                // inclusive list, is not written.
                if (value == null && !prefix.isEmpty()) continue;
                String name = prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix;
                String rendered = renderedValue(name);
                if (value == null) value = "";
                // An unbound default is compared with "", so a root without a default namespace
                // writes no xmlns. A child that sets xmlns="" under a parent that wrote
                // xmlns="urn:a" compares "" with "urn:a" and does write xmlns="".
                if (value.equals(rendered == null && prefix.isEmpty() ? "" : rendered)) continue;
                node.addAttribute(value, name);
            }
            // The node is pushed only after its declarations are chosen, so renderedValue looks at
            // ancestors only, while descendants will see this node's declarations.
            stack.add(node);

            Integer[] order = new Integer[attributes.getLength()];
            for (int i = 0; i < order.length; i++) order[i] = i;
            // Attributes without a namespace have the URI "", so they sort ahead of qualified
            // ones. Ties on URI are broken by local name.
            Arrays.sort(order, (a, b) -> {
                int c = attributes.getURI(a).compareTo(attributes.getURI(b));
                return c != 0 ? c : attributes.getLocalName(a).compareTo(attributes.getLocalName(b));
            });

            // Namespace declarations come before all other attributes, in prefix order.
            out.append('<').append(node.qualifiedName());
            for (int i = 0; i < node.attributes.size(); i++)
            {
                XmlAttribute declaration = (XmlAttribute) node.attributes.get(i);
                appendAttribute(declaration.getName(), declaration.getValue());
            }
            for (Integer i : order)
            {
                appendAttribute(attributes.getQName(i), attributes.getValue(i));
            }
            // Empty elements are never self-closed: endElement always writes a separate end tag.
            out.append('>');
        }

        @Override
        public void endElement(String uri, String localName, String qName)
        {
            ElementNode node = (ElementNode) stack.remove(stack.size() - 1);
            out.append("</").append(node.qualifiedName()).append('>');
            // Closes the single context that startElement or startPrefixMapping opened for this
            // element.
            scope.popContext();
        }

        @Override
        public void characters(char[] ch, int start, int length)
        {
            for (int i = start; i < start + length; i++)
            {
                char c = ch[i];
                // Line ends were already normalised by the parser, so any '\r' left here came from
                // a character reference and must be written as one.
                if (c == '&') out.append("&amp;");
                else if (c == '<') out.append("&lt;");
                else if (c == '>') out.append("&gt;");
                else if (c == '\r') out.append("&#xD;");
                else out.append(c);
            }
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length)
        {
            // Whitespace that a DTD marks as ignorable is still part of the canonical text.
            characters(ch, start, length);
        }

        @Override
        public void processingInstruction(String target, String data)
        {
            // A processing instruction with no data is written with no space before "?>".
            appendTopLevel("<?" + target + (data == null || data.isEmpty() ? "" : " " + data) + "?>");
        }

        @Override
        public void comment(char[] ch, int start, int length)
        {
            // Comments are kept only for transforms 1, 3 and 5, and only while ignoreComments is
            // unset.
            if (!inDtd && transform % 2 == 1 && !ignoreComments)
            {
                appendTopLevel("<!--" + new String(ch, start, length) + "-->");
            }
        }

        @Override
        public void startDTD(String name, String publicId, String systemId)
        {
            inDtd = true;
        }

        @Override
        public void endDTD()
        {
            inDtd = false;
        }

        @Override
        public void startEntity(String name)
        {
        }

        @Override
        public void endEntity(String name)
        {
        }

        @Override
        public void startCDATA()
        {
        }

        @Override
        public void endCDATA()
        {
        }

        /** Outside the document element a node is set off from it by a line feed. */
        private void appendTopLevel(String text)
        {
            // Inside the root the text is written as it is. After the root it gets a line feed
            // before it; before the root, a line feed after it, for example "<!--x-->\n<root>".
            if (!stack.isEmpty()) out.append(text);
            else if (rootSeen) out.append('\n').append(text);
            else out.append(text).append('\n');
        }

        /** The value of a namespace declaration as last rendered by an open element, or null. */
        private String renderedValue(String name)
        {
            // Searches from the innermost open element outward, so the nearest declaration written
            // wins.
            for (int i = stack.size() - 1; i >= 0; i--)
            {
                XmlAttribute declaration = ((ElementNode) stack.get(i)).findAttribute(name);
                if (declaration != null) return declaration.getValue();
            }
            return null;
        }

        private void appendAttribute(String name, String value)
        {
            out.append(' ').append(name).append("=\"");
            for (int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                // Tab, line feed and carriage return are written as references because attribute
                // normalisation would turn them into spaces when the text is read again. '>' is
                // left as it is.
                if (c == '&') out.append("&amp;");
                else if (c == '<') out.append("&lt;");
                else if (c == '"') out.append("&quot;");
                else if (c == '\t') out.append("&#x9;");
                else if (c == '\n') out.append("&#xA;");
                else if (c == '\r') out.append("&#xD;");
                else out.append(c);
            }
            out.append('"');
        }
    }
}
