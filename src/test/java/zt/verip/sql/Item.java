/*
 * Mapped entity for t_item, whose five fixed rows FinderTest and QueryFacadeTest query; the
 * annotations give the table, column and UI mappings, and load is called from each of those test
 * classes before any query.
 */
package zt.verip.sql;

import java.util.Date;

import zt.verip.sql.sql.Column;
import zt.verip.sql.sql.PK;
import zt.verip.sql.sql.Table;
import zt.verip.sql.sql.UIDefine;
import zt.verip.sql.sql.UIInput;
import zt.verip.sql.sql.UITab;

@Table(name = "t_item", display = "Items")
@UIDefine(listfields = "id,name", searchfields = "name,cat", pagesize = 20,
		inputs = { @UIInput(field = "cat", type = "select", optvalues = { "f", "v" }, opttexts = { "Fruit" }) },
		tabs = { @UITab(name = "Main"), @UITab(name = "More", rfields = "cat") })
public class Item {
	public static final String PK_FIELDS = "id";
	// Lists only id, name and cat, not all six mapped columns.
	public static final String ENTITY_FIELDS = "id,name,cat";

	@PK
	@Column(field = "id", type = "int", allowNull = false)
	private Integer id;
	@Column(field = "name", type = "varchar", length = 40, display = "Name")
	private String name;
	@Column(field = "cat", type = "varchar", length = 10)
	private String cat;
	@Column(field = "qty", type = "int")
	private Integer qty;
	@Column(field = "price", type = "double")
	private Double price;
	@Column(field = "made", type = "datetime")
	private Date made;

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

	public Integer getQty() {
		return qty;
	}

	public void setQty(Integer qty) {
		this.qty = qty;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Date getMade() {
		return made;
	}

	public void setMade(Date made) {
		this.made = made;
	}

	/** Registers t_item with five fixed rows. */
	public static void load() throws Exception {
		Db.register("pg", new String[] { "t_item" }, Item.class);
		// Totals the tests rely on: fruit has 2 rows (qty 10 and 20, prices 1.5 and 0.5), veg has
		// 3 (qty 5, 7 and 3), qty sums to 45 and the highest price, 2.0, is eggplant's.
		Db.exec("pg", "insert into t_item values (1, 'apple', 'fruit', 10, 1.5, '2020-01-01 00:00:00')",
				"insert into t_item values (2, 'banana', 'fruit', 20, 0.5, '2020-02-01 00:00:00')",
				"insert into t_item values (3, 'carrot', 'veg', 5, 0.8, '2020-03-01 00:00:00')",
				"insert into t_item values (4, 'daikon', 'veg', 7, 1.2, '2020-04-01 00:00:00')",
				"insert into t_item values (5, 'eggplant', 'veg', 3, 2.0, '2020-05-01 00:00:00')");
	}
}
