/*
 * Holds one column's definition, taken from a field's Column annotation or from a flag string, and
 * renders it as database-specific SQL or as Java source. getDBType and getDValue choose a
 * per-database type and default by testing substrings of a lowercase product name. getAlterAdd
 * joins them into an ALTER TABLE ADD statement after prepareDefaultValue fills in a default for
 * non-null columns. Several type methods write a default length back into len, so later output
 * depends on which methods ran first; instances sort by showorder.
 */
package zt.verip.sql.sql.config;

import java.lang.reflect.Field;

import zt.verip.sql.sql.PK;

public class ColumnForDefine implements Comparable<ColumnForDefine>
{
	String name;
	String type;
	String len;
	
	public ColumnForDefine() {
		super();
	}

	/**
	 * Copies the annotation's settings. An empty field() falls back to the Java field name, a
	 * length of zero or less leaves len empty, and display() feeds both comment and showName.
	 */
	public ColumnForDefine(Field fd,zt.verip.sql.sql.Column c)
	{
		name = c.field();
		
		if(name==null||"".equals(name))name = fd.getName();

		type = c.type();
		len = (c.length()>0?(c.length() + ""):"");
		allowNull = c.allowNull();
		allowCreate = c.allowCreate();
		allowUpdate = c.allowUpdate();
		lob = c.isLob();
		
		load = c.load();
		
		comment = c.display();
		
		showName = c.display();
		
		defaultValue = c.defaultValue();
	}
	
	/**
	 * Does the same copy as the two-argument constructor, and sets primary to true exactly when a
	 * PK annotation is passed, so DDL can pass the result of getAnnotation as it is.
	 */
	public ColumnForDefine(Field fd,zt.verip.sql.sql.Column c,PK pk)
	{
		name = c.field();
		
		if(name==null||"".equals(name))name = fd.getName();

		type = c.type();
		len = (c.length()>0?(c.length() + ""):"");
		allowNull = c.allowNull();
		allowCreate = c.allowCreate();
		allowUpdate = c.allowUpdate();
		lob = c.isLob();
		load = c.load();
		
		comment = c.display();
		
		showName = c.display();
		
		defaultValue = c.defaultValue();
		
		primary = (pk != null);
	}
	
	/**
	 * Runs only for columns that disallow null and have a null or blank default. For example, int
	 * gets 0, varchar gets an empty quoted string and datetime gets the epoch. Types outside these
	 * lists, such as blob, keep their blank default. It overwrites defaultValue, so the new value
	 * also shows in later getColumnAnn output.
	 */
	private void prepareDefaultValue()
	{
		// 如果不允许为空
		if(!(allowNull) && (defaultValue == null || "".equals(defaultValue.trim())))
		{
			// 默认值为1970-1-1
			if("datetime".equalsIgnoreCase(type) || "timestamp".equalsIgnoreCase(type))
			{
				defaultValue = "'1970-01-01 00:00:00'";
			}
			else if("date".equalsIgnoreCase(type))
			{
				defaultValue = "'1970-01-01'";
			}
			else if("time".equalsIgnoreCase(type))
			{
				defaultValue = "'00:00:00'";
			}
			else if("varchar".equalsIgnoreCase(type) || "char".equalsIgnoreCase(type)
					|| "text".equalsIgnoreCase(type) || "mediumtext".equalsIgnoreCase(type) 
					|| "longtext".equalsIgnoreCase(type) || "tinytext".equalsIgnoreCase(type))
			{
				defaultValue = "''";
			}
			else if("int".equalsIgnoreCase(type) || "bigint".equalsIgnoreCase(type)
					|| "float".equalsIgnoreCase(type) || "double".equalsIgnoreCase(type)
					|| "money".equalsIgnoreCase(type) || "decimal".equalsIgnoreCase(type)
					|| "numeric".equalsIgnoreCase(type) || "number".equalsIgnoreCase(type))
			{
				defaultValue = "0";
			}	
		}
	}

	
	boolean allowNull = true;
	boolean allowCreate = true;
	boolean allowUpdate = true;
	boolean lob = false;
	boolean load = true;
	
	String comment;
	String showName;
	String defaultValue = null;
	
	int showorder = 0;
	
	boolean primary = false;
	public boolean isPrimary() {
		return primary;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}


	/**
	 * Reads positional digits, where any character other than 1 means false. Five digits are load,
	 * lob, update, create and null; four drop load; three also drop lob; with two, only the second
	 * digit counts, for allowNull. The word not becomes 0, so it only clears allowNull. For
	 * example, 01101 gives lob, update and null true and load and create false. Null or any other
	 * length changes nothing.
	 */
	public void setFlag(String flag)
	{
		if(flag != null && "not".equalsIgnoreCase(flag))
		{
			flag = "0";
		}
		if(flag != null && flag.length() == 4)
		{
			 lob = "1".equals(flag.substring(0, 1));
			 allowUpdate = "1".equals(flag.substring(1, 2));
			 allowCreate = "1".equals(flag.substring(2, 3));
			 allowNull = "1".equals(flag.substring(3, 4));
		}
		else if(flag != null && flag.length() == 5)
		{
			 load = "1".equals(flag.substring(0, 1));
			 lob = "1".equals(flag.substring(1, 2));
			 allowUpdate = "1".equals(flag.substring(2, 3));
			 allowCreate = "1".equals(flag.substring(3, 4));
			 allowNull = "1".equals(flag.substring(4, 5));
			
		}
		else if(flag != null && flag.length() == 3)
		{
			 allowUpdate = "1".equals(flag.substring(0, 1));
			 allowCreate = "1".equals(flag.substring(1, 2));
			 allowNull = "1".equals(flag.substring(2, 3));
		}
		else if(flag != null && flag.length() == 2)
		{
			 allowNull = "1".equals(flag.substring(1, 2));
		}
		else if(flag != null && flag.length() == 1)
		{
			 allowNull = "1".equals(flag);
		}
		
	}
	
	/**
	 * A varchar or char with no length gets 50, which is stored back into len, so varchar becomes
	 * varchar(50). Other types append len only when it is present: decimal with len 10,2 gives
	 * decimal(10,2). The type test is case-sensitive here.
	 */
	public String getMySqlType()
	{
		// 没有指定长度时才搞
		if(("varchar".equals(type) ||"char".equals(type)) && (len == null || "".equals(len)))
		{
			len = "50";
		}
		return type + ((len!=null && !"".equals(len))?("(" + len + ")"):"");
	}
	
	/**
	 * The length default is written before the early returns, so a varchar or char still ends with
	 * len 50. Mapped types return a fixed name with no length.
	 */
	public String getPGSqlType()
	{
		// 没有指定长度时才搞
		if(("varchar".equals(type) ||"char".equals(type)) && (len == null || "".equals(len)))
		{
			len = "50";
		}
		
		if("datetime".equals(type))
		{
			return "timestamp";
		}
		else if("double".equals(type))
		{
			return "double precision";
		}
		// 大文本类型
		else if("MEDIUMTEXT".equalsIgnoreCase(type) || "LONGTEXT".equalsIgnoreCase(type))
		{
			return "text";
		}
		// 大二进制类型
		else if("MEDIUMBLOB".equalsIgnoreCase(type) || "LONGBLOB".equalsIgnoreCase(type)
				|| "TINYBLOB".equalsIgnoreCase(type) || "byte".equalsIgnoreCase(type)
				|| "varbinary".equalsIgnoreCase(type))
		{
			return "bytea";
		}
		else if("TINYTEXT".equalsIgnoreCase(type))
		{
			return "varchar(255)";
		}
		return type + ((len!=null && !"".equals(len))?("(" + len + ")"):"");
	}
	
	/**
	 * Text and blob types are mapped before the length default, so TINYTEXT returns varchar(255)
	 * without touching len.
	 */
	public String getMssqlType()
	{
		// 大文本类型,sqlserver
		if("MEDIUMTEXT".equalsIgnoreCase(type) || "LONGTEXT".equalsIgnoreCase(type))
		{
			return "text";
		}
		else if("TINYTEXT".equalsIgnoreCase(type))
		{
			return "varchar(255)";
		}
		
		// 大二进制类型
		else if("MEDIUMBLOB".equalsIgnoreCase(type) || "LONGBLOB".equalsIgnoreCase(type))
		{
			return "image";
		}
		else if("TINYBLOB".equalsIgnoreCase(type))
		{
			return "varbinary(255)";
		}
		
		// 没有指定长度时才搞
		if(("varchar".equals(type) ||"char".equals(type)) && (len == null || "".equals(len)))
		{
			len = "50";
		}
		return type + ((len!=null && !"".equals(len))?("(" + len + ")"):"");
	}
	
	/**
	 * Every integer kind becomes number and every date or time kind becomes date. Decimal-like
	 * kinds keep their length, so decimal with 10,2 gives number(10,2). TINYTEXT and TINYBLOB also
	 * set len to 255, and varchar2 joins the length-50 default.
	 */
	public String getOracleType()
	{
		// 大文本类型
		if("MEDIUMTEXT".equalsIgnoreCase(type) || "LONGTEXT".equalsIgnoreCase(type))
		{
			return "CLOB";
		}
		else if("TINYTEXT".equalsIgnoreCase(type))
		{
			len = "255";
			return "varchar(255)";
		}
		
		// 大二进制类型
		else if("MEDIUMBLOB".equalsIgnoreCase(type) || "LONGBLOB".equalsIgnoreCase(type))
		{
			return "BLOB";
		}
		else if("TINYBLOB".equalsIgnoreCase(type))
		{
			len = "255";
			return "varchar(255)";
		}
		else if("date".equalsIgnoreCase(type) || "smalldatetime".equalsIgnoreCase(type)
				|| "datetime".equalsIgnoreCase(type) || "time".equalsIgnoreCase(type)
				|| "timestamp".equalsIgnoreCase(type))
		{
			return "date";
		}
		else if("int".equalsIgnoreCase(type) || "smallint".equalsIgnoreCase(type)
				|| "tinyint".equalsIgnoreCase(type) || "MEDIUMINT".equalsIgnoreCase(type)
				|| "bit".equalsIgnoreCase(type))
		{
			return "number";
		}
		else if("bigint".equalsIgnoreCase(type))
		{
			return "number";
		}
		else if("float".equalsIgnoreCase(type) || "real".equalsIgnoreCase(type))
		{
			return "number" + ((len!=null && !"".equals(len))?("(" + len + ")"):"");
		}
		else if("double".equalsIgnoreCase(type))
		{
			return "number" + ((len!=null && !"".equals(len))?("(" + len + ")"):"");
		}
		else if("enum".equalsIgnoreCase(type))
		{
			return "varchar(150)";
		}
		else if("decimal".equalsIgnoreCase(type) || "number".equalsIgnoreCase(type)
						|| "money".equalsIgnoreCase(type) || "smallmoney".equalsIgnoreCase(type)
						|| "numeric".equalsIgnoreCase(type))
		{
			return "number" + ((len!=null && !"".equals(len))?("(" + len + ")"):"");
		}
		
		// 没有指定长度时才搞
		if(("varchar".equals(type) ||"char".equals(type) || "varchar2".equals(type)) && (len == null || "".equals(len)))
		{
			len = "50";
		}
		return type + ((len!=null && !"".equals(len))?("(" + len + ")"):"");
	}
	
	/**
	 * Expects a lowercase product name, as DDL passes, because the substring tests are
	 * case-sensitive. mysql is tested first, and any name that matches nothing falls back to the
	 * MySQL type. A null argument throws NullPointerException.
	 */
	public String getDBType(String dbtype)
	{
		if(dbtype.indexOf("mysql") >= 0)
		{
			return getMySqlType();
		}
		else if(dbtype.indexOf("oracle") >= 0)
		{
			return getOracleType();
		}
		else if(dbtype.indexOf("postgres") >= 0)
		{
			return getPGSqlType();
		}
		else if((dbtype.indexOf("sqlserver") >= 0) || (dbtype.indexOf("microsoft sql server") >= 0) || 
				(dbtype.indexOf("mssql") >= 0))
		{
			return getMssqlType();
		}
		return getMySqlType();
	}
	
	/**
	 * Uses the same dispatch as getDBType and hands the current defaultValue, which may be null,
	 * to the matching TableForDefine helper.
	 */
	public String getDValue(String dbtype)
	{
		String def = defaultValue;
		if(dbtype.indexOf("mysql") >= 0)
		{
			return TableForDefine.getMySQLDEF(def);
		}
		else if(dbtype.indexOf("oracle") >= 0)
		{
			return TableForDefine.getOracleDEF(def);
		}
		else if(dbtype.indexOf("postgres") >= 0)
		{
			return TableForDefine.getPGSQLDEF(def);
		}
		else if((dbtype.indexOf("sqlserver") >= 0) || (dbtype.indexOf("microsoft sql server") >= 0) ||
				(dbtype.indexOf("mssql") >= 0))
		{
			return TableForDefine.getMSSQLDEF(def);
		}
		return TableForDefine.getMySQLDEF(def);
	}
	
	/**
	 * prepareDefaultValue runs first so that a NOT NULL column gets a default. Example: table
	 * user, column age of type int with allowNull false and no default, on mysql, gives "alter
	 * table user add age int", then the MySQL default text built from 0, then NOT NULL.
	 */
	public String getAlterAdd(String tb,String dbtype)
	{
		prepareDefaultValue();
		String s = "alter table " + tb + " add " + name + " " + getDBType(dbtype) + ""
		+ getDValue(dbtype);
		s += (allowNull?"":" NOT NULL");
		return s;
	}

	/**
	 * enum is matched before the lob test, so an enum is always String. Among lob columns, only
	 * text-like types stay String, and any other lob, such as a blob, becomes java.io.File.
	 */
	public String getJavaType()
	{
		if("int".equalsIgnoreCase(type) || "smallint".equalsIgnoreCase(type)
				|| "tinyint".equalsIgnoreCase(type) || "MEDIUMINT".equalsIgnoreCase(type))
		{
			return "Integer";
		}
		
		else if("bigint".equalsIgnoreCase(type))
		{
			return "Long";
		}
		else if("float".equalsIgnoreCase(type) || "real".equalsIgnoreCase(type))
		{
			return "Float";
		}
		else if("double".equalsIgnoreCase(type))
		{
			return "Double";
		}
		// 数字类型的即分
		else if("decimal".equalsIgnoreCase(type) || "number".equalsIgnoreCase(type)
						|| "money".equalsIgnoreCase(type) || "smallmoney".equalsIgnoreCase(type)
						|| "numeric".equalsIgnoreCase(type))
		{
			return "java.math.BigDecimal";
		}
		else if("date".equalsIgnoreCase(type) || "smalldatetime".equalsIgnoreCase(type)
				|| "datetime".equalsIgnoreCase(type) || "time".equalsIgnoreCase(type)
				|| "timestamp".equalsIgnoreCase(type))
		{
			return "java.util.Date";
		}
		else if("bit".equalsIgnoreCase(type))
		{
			return "Boolean";
		}
		else if("enum".equalsIgnoreCase(type))
		{
			return "String";
		}
		// 大文本类型
		else if(lob )
		{
			if("text".equalsIgnoreCase(type) ||"mediumtext".equalsIgnoreCase(type) ||
					"ntext".equalsIgnoreCase(type) || "CLOB".equalsIgnoreCase(type))
			{
				return "String";
			}
			return "java.io.File";
		}
		else
		{
			return "String";
		}
	}
	
	/**
	 * Upper-cases the first character to build getter and setter names, so userName gives
	 * UserName; name must be non-empty.
	 */
	public String getJavaName()
	{
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}

	/**
	 * For enum, len holds the value set and is emitted as sets. Otherwise one number becomes
	 * length, and a pair such as 10,2 becomes scale=10, point=2. A length that does not parse as
	 * an integer is dropped without any error.
	 */
	public String getColumnAnn()
	{
		String dis = "";
		// 只有显示名称
		if(showName != null && !"".equals(showName))
		{
			dis = ", display=\"" + showName + "\"";
		}
		String s = "@Column(defaultValue=\"" + (defaultValue != null ? defaultValue : "") + "\", " + "type=\"" + type + "\", " + "load=" + load + ", "
		+ "allowNull=" + allowNull + ", " + "allowCreate=" + allowCreate
		+ ", " + "allowUpdate=" + allowUpdate + ", " + "isLob=" + lob + dis;
		if("enum".equalsIgnoreCase(type))
		{
			s += ", sets=\"" + len + "\"";
		}
		else if(len != null && !"".equals(len))
		{
			String[] ln = len.split(",");
			if(ln.length == 1)
			{
				try
				{
					s += ", length=" + Integer.parseInt(len);
				}
				catch(Exception eee)
				{
				}
			}
			else if(ln.length == 2)
			{
				try
				{
					s += ", scale=" + Integer.parseInt(ln[0]);
					s += ", point=" + Integer.parseInt(ln[1]);
				}
				catch(Exception eee)
				{
				}
			}
		}
		s += ")";
		return s;
	}
	
	/**
	 * Emits the field with an optional PK annotation, then a setter and a getter, using tab
	 * indentation and CRLF line ends. len is printed as it stands, so it shows a default only if a
	 * type method has already stored one.
	 */
	public String getAccess()
	{
		String a = "";
		String p = "";
		if(isPrimary())
		{
			p = "	@PK\r\n";
		}
		p += "	" + getColumnAnn() + "\r\n";
		a += "\r\n" + p + "	private " + getJavaType() + " " + name + ";\r\n";
		a += "	/**\r\n" +
				"	 * Setter for " + name +
				"(Length:" + len + ", Type:" + type + ", AllowNull: " + allowNull + ", AllowCreate: " + allowCreate + ", AllowUpdate: " + allowUpdate + ", Lob: " + lob + ")<br/>\r\n" +
				"	 * " + comment + "\r\n" +
				"	 * @param " + name + "\r\n" +
				"	 */\r\n" +
				"	public void set" + getJavaName() +"(" + getJavaType() + " " + name + ")\r\n	{\r\n";
		a += "		this." + name + " = " + name + ";\r\n";
		a += "	}\r\n";
		
		a += "	/**\r\n" +
				"	 * Getter for " + name +
				"(Length:" + len + ", Type:" + type + ", AllowNull: " + allowNull + ", AllowCreate: " + allowCreate + ", AllowUpdate: " + allowUpdate + ", Lob: " + lob + ")<br/>\r\n" +
				"	 * " + comment + "\r\n" +
				"	 * @return " + getJavaType() + "\r\n" +
				"	 */\r\n" +
				"	public " + getJavaType() + " get" + getJavaName() +"()\r\n	{\r\n";
		a += "		return this." + name + ";\r\n";
		a += "	}\r\n";
		return a;
	}

	public int getShoworder()
	{
		return showorder;
	}
	
	public void setShoworder(int showorder)
	{
		this.showorder = showorder;
	}
	

	/**
	 * Orders ascending by showorder; equal orders compare as equal, so Collections.sort keeps
	 * their insertion order.
	 */
	@Override
	public int compareTo( ColumnForDefine o) 
	{
		return this.showorder - o.showorder;
	}
}
