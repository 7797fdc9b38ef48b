package backend;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Backend stand-in (test code, not part of the app): a tiny XML tree for writing the answers and DOM
 * helpers for reading the requests. Element and attribute names are those of the app's Simple-XML
 * annotations.
 */
final class Xml {

	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<Xml> children = new ArrayList<>();
	private String text;

	Xml(String name) {
		this.name = name;
	}

	/** Adds an attribute unless value is null. */
	Xml attr(String key, Object value) {
		if (value != null) {
			attributes.put(key, String.valueOf(value));
		}
		return this;
	}

	/** Adds and returns a new child element. */
	Xml add(String childName) {
		Xml child = new Xml(childName);
		children.add(child);
		return child;
	}

	/** Adds an existing element as child and returns this element. */
	Xml add(Xml child) {
		children.add(child);
		return this;
	}

	/** Adds a child element with text content unless value is null; returns this element. */
	Xml el(String childName, Object value) {
		if (value != null) {
			add(childName).text = String.valueOf(value);
		}
		return this;
	}

	/** Sets the text of the child element name, replacing an earlier one of that name. */
	Xml set(String childName, Object value) {
		children.removeIf(c -> c.name.equals(childName));
		return el(childName, value);
	}

	/** Adds an XMLDate element (attributes millis and dateStr) for the given epoch millis. */
	Xml date(String childName, long millis) {
		add(childName).attr("millis", millis).attr("dateStr", State.formatDate(millis, "yyyy-MM-dd HH:mm:ss"));
		return this;
	}

	Xml text(Object value) {
		this.text = value == null ? null : String.valueOf(value);
		return this;
	}

	/** A list entry of a List declared with a supertype: Simple XML needs the class attribute. */
	static Xml entry(String name, String className) {
		return new Xml(name).attr("class", className);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (children.isEmpty() && text == null) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (text != null) {
			sb.append(escape(text));
		}
		for (Xml c : children) {
			c.write(sb);
		}
		sb.append("</").append(name).append('>');
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/* reading */

	/** Parses a request body into its root element. */
	static Element parse(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
	}

	/** Direct child elements named name (ignoring case); all children if name is null. */
	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		if (parent == null) {
			return list;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equalsIgnoreCase(name))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The first direct child named name (ignoring case), or null. */
	static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Text of the first direct child named name, else the attribute of that name, else null. */
	static String text(Element parent, String name) {
		Element c = child(parent, name);
		if (c != null) {
			return c.getTextContent().trim();
		}
		if (parent != null) {
			for (int i = 0; i < parent.getAttributes().getLength(); i++) {
				Node a = parent.getAttributes().item(i);
				if (a.getNodeName().equalsIgnoreCase(name)) {
					return a.getNodeValue();
				}
			}
		}
		return null;
	}
}
