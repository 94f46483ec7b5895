/*
 * Maps one table row to an object: a non-null int key column "id" and a varchar "text" column of
 * length 100, each read and written through plain accessors.
 */
package zt.verip.sql.example;

import zt.verip.sql.sql.Column;
import zt.verip.sql.sql.PK;
import zt.verip.sql.sql.Table;

/**
 * The example's entity; its table is created when missing.
 */
@Table(name = "t_example_note")
public class Note {
	@PK
	@Column(field = "id", type = "int", allowNull = false)
	private Integer id;
	@Column(field = "text", type = "varchar", length = 100)
	private String text;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
