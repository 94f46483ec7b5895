/*
 * Mapped entity for t_person, used by the entity and status tests: an int key, a name, a datetime
 * and a text LOB, with a constructor for the two values most tests set.
 */
package zt.verip.sql;

import java.util.Date;

import zt.verip.sql.sql.Column;
import zt.verip.sql.sql.PK;
import zt.verip.sql.sql.Table;

@Table(name = "t_person")
public class Person {
	public static final String PK_FIELDS = "id";
	/**
	 * Lists all four mapped columns in declaration order.
	 */
	public static final String ENTITY_FIELDS = "id,name,born,note";

	@PK
	@Column(field = "id", type = "int", allowNull = false)
	private Integer id;
	@Column(field = "name", type = "varchar", length = 40)
	private String name;
	@Column(field = "born", type = "datetime")
	private Date born;
	@Column(field = "note", type = "text", isLob = true)
	private String note;

	public Person() {
	}

	public Person(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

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

	public Date getBorn() {
		return born;
	}

	public void setBorn(Date born) {
		this.born = born;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
