package zt.verip.commons.util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the host framework's XML-backed node: fields are read from the element's
 * attributes and child elements become nodes of their own.
 */
public class XMLNode implements Serializable {
	private static final long serialVersionUID = 1L;

	protected transient Node node = null;

	public XMLNode() {
	}

	public XMLNode(Node node) {
		this.node = node;
	}

	protected void parse() {
	}

	/**
	 * Sets the declared String and primitive fields of c on o straight from the attributes of
	 * the same name; fields without an attribute keep their value.
	 */
	protected void parseToAttr(Class<?> c, Object o) {
		if (node == null || node.getAttributes() == null) {
			return;
		}
		for (Field f : c.getDeclaredFields()) {
			Node a = node.getAttributes().getNamedItem(f.getName());
			Class<?> t = f.getType();
			if (a == null || Modifier.isStatic(f.getModifiers()) || !(t == String.class || t.isPrimitive())) {
				continue;
			}
			String s = a.getNodeValue();
			try {
				f.setAccessible(true);
				if (t == String.class) f.set(o, s);
				else if (t == int.class) f.setInt(o, Integer.parseInt(s.trim()));
				else if (t == long.class) f.setLong(o, Long.parseLong(s.trim()));
				else if (t == double.class) f.setDouble(o, Double.parseDouble(s.trim()));
				else if (t == boolean.class) f.setBoolean(o, Boolean.parseBoolean(s.trim()));
			} catch (Exception ex) {
			}
		}
	}

	protected <T extends XMLNode> List<T> getDataTagList(Class<T> c, String name) {
		List<T> list = new ArrayList<T>();
		if (node == null) {
			return list;
		}
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE || !name.equals(n.getNodeName())) {
				continue;
			}
			try {
				T t = c.getDeclaredConstructor().newInstance();
				t.node = n;
				t.parse();
				list.add(t);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		}
		return list;
	}

	protected <T extends XMLNode> T getDataTag(Class<T> c, String name) {
		List<T> list = getDataTagList(c, name);
		return list.isEmpty() ? null : list.get(0);
	}
}
