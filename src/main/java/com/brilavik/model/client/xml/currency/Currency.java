/*
 * Currency rate entry that Simple XML reads and ORMLite stores in the Currency table, keyed by its
 * code. The code comes from an attribute, while the rate, country and sort value come from child
 * elements that are all required in the XML.
 */
package com.brilavik.model.client.xml.currency;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "Currency")
@Root
public class Currency {
	/**
	 * code is both the XML attribute and the table's primary key, so stored rows have one entry
	 * per code.
	 */
	@DatabaseField(columnName="code", id=true) @Attribute(name="code") protected String code = "";
	@DatabaseField(columnName="ratio") @Element(name="Rate") protected float ratio;
	@DatabaseField(columnName="country") @Element (name="Country") protected String country = "";
	@DatabaseField(columnName="sort") @Element (name="sort") protected int sort;
	
	public Currency(){}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
	
	/**
	 * Joins code and country with a space, e.g. code "EUR" and country "Germany" give "EUR
	 * Germany".
	 */
	public CharSequence getLabel(){
		return getCode() + " " + getCountry();
	}
}
