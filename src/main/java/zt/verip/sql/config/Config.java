/*
 * Base for configuration objects built from a DOM node: subclasses implement parse and read their
 * settings through these helpers for attribute values, element text and direct children by tag
 * name. Each helper uses the stored node unless given another, and yields null or an empty list
 * for a null node.
 */
package zt.verip.sql.config;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class Config {
	protected Node node = null;

	public Config() {
	}

	public Config(Node node) {
		this.node = node;
	}

	protected abstract void parse();

	protected String getNodeValue() {
		return getNodeValue(this.node);
	}

	/**
	 * Returns the text of the node and all its descendants, untrimmed, unlike getProperty.
	 */
	protected String getNodeValue(Node n) {
		if (n != null) {
			return n.getTextContent();
		}

		return null;
	}

	/**
	 * Scans only direct children, comparing node names exactly; matches keep document order.
	 */
	protected List<Node> getChildNodes(Node nn, String tagName) {
		List<Node> list = new ArrayList<Node>();

		if (nn != null) {
			NodeList nl = nn.getChildNodes();

			for (int i = 0; i < nl.getLength(); ++i) {
				Node n = nl.item(i);

				if ((n != null) && (n.getNodeName() != null)
						&& (n.getNodeName().equals(tagName))) {
					list.add(n);
				}
			}
		}

		return list;
	}

	protected List<Node> getChildNodes(String tagName) {
		return getChildNodes(this.node, tagName);
	}

	protected Node getNode(Node parent, String tagName) {
		if (parent != null) {
			NodeList nl = parent.getChildNodes();

			for (int i = 0; i < nl.getLength(); ++i) {
				Node n = nl.item(i);

				if ((n != null) && (n.getNodeName() != null)
						&& (n.getNodeName().equals(tagName))) {
					return n;
				}
			}
		}

		return null;
	}

	protected Node getNode(String tagName) {
		return getNode(this.node, tagName);
	}

	protected String getProperty(String name) {
		return getProperty(this.node, name);
	}

	/**
	 * Attribute values are trimmed, so name=" x " gives "x"; a missing attribute gives null.
	 */
	protected String getProperty(Node nn, String name) {
		if (nn == null) {
			return null;
		}

		Node n = nn.getAttributes().getNamedItem(name);

		if (n != null) {
			String s = n.getNodeValue();
			return ((s == null) ? null : s.trim());
		}

		return null;
	}
}
