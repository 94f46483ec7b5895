package zt.verip.sql.sql.config;

/**
 * 选择项: one option of a select input
 */
public class UIData {
	private String value;
	private String text;

	/**
	 * Value and text are only set here, so an option cannot change after it is built.
	 */
	public UIData(String value, String text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
