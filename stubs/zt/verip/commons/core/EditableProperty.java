package zt.verip.commons.core;

import zt.verip.commons.util.XMLNode;

/**
 * Stand-in for the host framework's editable property: one field element of a finder file.
 */
public class EditableProperty extends XMLNode {
	private static final long serialVersionUID = 1L;
}
