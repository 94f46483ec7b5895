/*
 * Serializable holder of five string keys, five long keys, five long values and five double
 * values, each reached only through its own getter and setter. No method reads one slot to set
 * another, and nothing here checks or converts what is stored, so any meaning of the slots comes
 * from the code that fills them.
 */
package zt.verip.sql;

import java.io.Serializable;

public class DBStat implements Serializable{

	/**
	 * A fixed serial version keeps serialized DBStat instances readable across builds as long as
	 * the field layout stays compatible.
	 */
	private static final long serialVersionUID = -8958190767251649550L;
	/**
	 * String slots start as null and numeric slots as 0 until their setters are called.
	 */
	private String key;
	private String key1;
	private String key2;
	private String key3;
	private String key4;
	/**
	 * The five long keys parallel the five string keys; their accessors sit after the lvalue and
	 * dvalue accessors.
	 */
	private long lkey;
	private long lkey1;
	private long lkey2;
	private long lkey3;
	private long lkey4;
	private long lvalue;
	private long lvalue1;
	private long lvalue2;
	private long lvalue3;
	private long lvalue4;
	/**
	 * Double slots default to 0.0, so an unset dvalue cannot be told apart from a stored zero.
	 */
	private double dvalue;
	private double dvalue1;
	private double dvalue2;
	private double dvalue3;
	private double dvalue4;
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getKey1() {
		return key1;
	}
	public void setKey1(String key1) {
		this.key1 = key1;
	}
	public String getKey2() {
		return key2;
	}
	public void setKey2(String key2) {
		this.key2 = key2;
	}
	public String getKey3() {
		return key3;
	}
	public void setKey3(String key3) {
		this.key3 = key3;
	}
	public String getKey4() {
		return key4;
	}
	public void setKey4(String key4) {
		this.key4 = key4;
	}
	public long getLvalue() {
		return lvalue;
	}
	public void setLvalue(long lvalue) {
		this.lvalue = lvalue;
	}
	public double getDvalue() {
		return dvalue;
	}
	public void setDvalue(double dvalue) {
		this.dvalue = dvalue;
	}
	public long getLkey() {
		return lkey;
	}
	public void setLkey(long lkey) {
		this.lkey = lkey;
	}
	public long getLkey1() {
		return lkey1;
	}
	public void setLkey1(long lkey1) {
		this.lkey1 = lkey1;
	}
	public long getLkey2() {
		return lkey2;
	}
	public void setLkey2(long lkey2) {
		this.lkey2 = lkey2;
	}
	public long getLkey3() {
		return lkey3;
	}
	public void setLkey3(long lkey3) {
		this.lkey3 = lkey3;
	}
	public long getLkey4() {
		return lkey4;
	}
	public void setLkey4(long lkey4) {
		this.lkey4 = lkey4;
	}
	public long getLvalue1() {
		return lvalue1;
	}
	public void setLvalue1(long lvalue1) {
		this.lvalue1 = lvalue1;
	}
	public long getLvalue2() {
		return lvalue2;
	}
	public void setLvalue2(long lvalue2) {
		this.lvalue2 = lvalue2;
	}
	public long getLvalue3() {
		return lvalue3;
	}
	public void setLvalue3(long lvalue3) {
		this.lvalue3 = lvalue3;
	}
	public long getLvalue4() {
		return lvalue4;
	}
	public void setLvalue4(long lvalue4) {
		this.lvalue4 = lvalue4;
	}
	public double getDvalue1() {
		return dvalue1;
	}
	public void setDvalue1(double dvalue1) {
		this.dvalue1 = dvalue1;
	}
	public double getDvalue2() {
		return dvalue2;
	}
	public void setDvalue2(double dvalue2) {
		this.dvalue2 = dvalue2;
	}
	public double getDvalue3() {
		return dvalue3;
	}
	public void setDvalue3(double dvalue3) {
		this.dvalue3 = dvalue3;
	}
	public double getDvalue4() {
		return dvalue4;
	}
	public void setDvalue4(double dvalue4) {
		this.dvalue4 = dvalue4;
	}
	
	
}
