/*
 * Holds an XML element's prefix, local name, namespace URI and attributes, with helpers to add and
 * find attributes.
 */
package DraraLix;

import java.util.Vector;

public class ElementNode
{
	public String localName;
	public String prefix;
	public String namespaceUri;
	public boolean declared;

	public Vector attributes;

	public ElementNode()
	{
		this("", "", "");
	}

	public ElementNode(String prefix, String localName, String namespaceUri)
	{
		attributes = new Vector();
		this.localName = localName;
		this.namespaceUri = namespaceUri;
		this.prefix = prefix;
	}

	public String qualifiedName()
	{
		// Prefix "ds" with local name "Signature" gives "ds:Signature"; an empty prefix gives the
		// local name alone.
		if (prefix.length() > 0)
		{
			return prefix + ":" + localName;
		}
		else
		{
			return localName;
		}
	}

	/**
	 * The value comes first here but is passed second to XmlAttribute.
	 */
	public XmlAttribute addAttribute(String value, String name)
	{
		XmlAttribute attribute = new XmlAttribute(name, value);
		attributes.add(attribute);
		return attribute;
	}

	public XmlAttribute findAttribute(String attributeName)
	{
		// Searches from the end, so among duplicate names the most recently added attribute wins;
		// no match returns null.
		for (int i = attributes.size() - 1; i >= 0; i--)
		{
			XmlAttribute attribute = (XmlAttribute) attributes.get(i);
			if (attribute.getName().equals(attributeName))
			{
				return attribute;
			}
		}

		return null;
	}
}
