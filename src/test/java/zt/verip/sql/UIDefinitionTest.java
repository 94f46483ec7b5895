package zt.verip.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import zt.verip.commons.core.DataList;
import zt.verip.sql.sql.Column;
import zt.verip.sql.sql.DBContext;
import zt.verip.sql.sql.PK;
import zt.verip.sql.sql.Table;
import zt.verip.sql.sql.UIDefine;
import zt.verip.sql.sql.UIInput;
import zt.verip.sql.sql.UITab;
import zt.verip.sql.sql.config.Context;
import zt.verip.sql.sql.config.UIDefineNode;
import zt.verip.sql.sql.config.UIInputNode;

public class UIDefinitionTest {
	@Table(name = "t_ui_item", display = "Items")
	@UIDefine(listfields = "id,name", searchfields = "name,cat", pagesize = 20,
			inputs = { @UIInput(field = "cat", type = "select", optvalues = { "f", "v" }, opttexts = { "Fruit" }) },
			tabs = { @UITab(name = "Main"), @UITab(name = "More", rfields = "cat") })
	public static class UIItem {
		public static final String PK_FIELDS = "id";
		public static final String ENTITY_FIELDS = "id,name,cat";
		@PK
		@Column(field = "id", type = "int", allowNull = false)
		private Integer id;
		@Column(field = "name", type = "varchar", length = 20, display = "Name")
		private String name;
		@Column(field = "cat", type = "varchar", length = 5)
		private String cat;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCat() {
			return cat;
		}

		public void setCat(String cat) {
			this.cat = cat;
		}
	}

	static String fields(DataList<UIInputNode> l) {
		return l.stream().map(UIInputNode::getField).collect(Collectors.joining(","));
	}

	@Test
	void definitionFromAnnotations() throws Exception {
		UIDefineNode ui = Context.getInstance().getUIDefined(UIItem.class);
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
		assertEquals("v", cat.getOptions().get(1).getValue());
		assertEquals("v", cat.getOptions().get(1).getText());

		assertEquals(2, ui.getTabLen());
		assertEquals("More", ui.getTabs()[1].name);
		assertEquals(1, ui.getTabs()[1].getTab());

		Db.register("pg", new String[] { "t_ui_item" }, UIItem.class);
		DBContext.createDBFactory("default");
		assertSame(ui, Context.getInstance().getFactory("default").getTableByClassName(UIItem.class.getName()).getUI());
	}
}
