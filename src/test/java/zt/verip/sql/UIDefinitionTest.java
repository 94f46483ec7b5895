/*
 * Checks the UI definition Context builds for Item: its list, search, input and key fields in
 * order, page size, name, a field label, a select input's options and its tabs. It then checks
 * that the table the default factory holds for Item, after Item.load(), carries that same
 * definition object.
 */
package zt.verip.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import zt.verip.commons.core.DataList;
import zt.verip.sql.sql.config.Context;
import zt.verip.sql.sql.config.UIDefineNode;
import zt.verip.sql.sql.config.UIInputNode;

public class UIDefinitionTest {
	/**
	 * Joins field names with commas, so one assertion checks both which fields are present and
	 * their order.
	 */
	static String fields(DataList<UIInputNode> l) {
		return l.stream().map(UIInputNode::getField).collect(Collectors.joining(","));
	}

	@Test
	void definitionFromAnnotations() throws Exception {
		UIDefineNode ui = Context.getInstance().getUIDefined(Item.class);
		assertEquals("id,name", fields(ui.getListFields()));
		assertEquals("name,cat", fields(ui.getSearchFields()));
		assertEquals("name,cat", fields(ui.getInputFields()));
		assertEquals("id", fields(ui.getPKFields()));
		assertEquals(20, ui.getPagesize());
		assertEquals("Items", ui.getName());
		assertEquals("Name", ui.getAllFields().get(1).getFieldDisplay());

		UIInputNode cat = ui.getInputFields().get(1);
		assertEquals("select", cat.getType());
		assertEquals("Fruit", cat.getOptions().get(0).getText());
		// The second option's text equals its value, "v".
		assertEquals("v", cat.getOptions().get(1).getValue());
		assertEquals("v", cat.getOptions().get(1).getText());

		assertEquals(2, ui.getTabLen());
		assertEquals("More", ui.getTabs()[1].name);
		assertEquals(1, ui.getTabs()[1].getTab());

		Item.load();
		// assertSame, not assertEquals: the table must hold the identical definition object, not a
		// second one built for the class.
		assertSame(ui, Context.getInstance().getFactory("default").getTableByClassName(Item.class.getName()).getUI());
	}
}
