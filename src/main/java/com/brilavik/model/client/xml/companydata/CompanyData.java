/*
 * Office record that Simple XML reads from an office element and ORMLite stores as a row of the
 * CompanyData table, each field carrying both a column and an element mapping. String fields start
 * as empty strings, and most getters turn a null value into an empty string; getMapURL returns the
 * raw stored value. isValid and toString both work from the city field, to filter and to label
 * entries.
 */
package com.brilavik.model.client.xml.companydata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This class is to hold and manipulate company's branch/travel center office data
 *
 */
@Root(name = "office")
@DatabaseTable(tableName = "CompanyData")
public class CompanyData{
	/**
	 * dbId is the table's primary key (id=true) and comes from the id element; with required=false
	 * a missing id leaves it at 0.
	 */
	@DatabaseField(columnName="dbId", id=true) @Element(name="id", required=false) protected int dbId;
	@DatabaseField(columnName="storeCode") @Element(name = "storeCode", required = false) protected String storeCode = "";
	@DatabaseField(columnName="companyName") @Element(name = "companyName", required = false) protected String companyName = "";
	@DatabaseField(columnName="companyStreet") @Element(name = "companyStreet", required = false) protected String companyStreet = "";
	@DatabaseField(columnName="companyCity") @Element(name = "companyCity", required = false) protected String companyCity = "";
	@DatabaseField(columnName="countryCode") @Element(name = "countryCode", required = false) protected String countryCode = "";
	@DatabaseField(columnName="postalCode") @Element(name = "postalCode", required = false) protected String postalCode = "";
	@DatabaseField(columnName="companyPhone") @Element(name = "companyPhone", required = false) protected String companyPhone = "";
	/**
	 * The XML element name companyEmail differs in case from the column and field name
	 * companyEMail, so the two are matched separately.
	 */
	@DatabaseField(columnName="companyEMail") @Element(name = "companyEmail", required = false) protected String companyEMail = "";
	/**
	 * This field and companyDescription read from the companyHomepage and description elements,
	 * while their columns follow the field names.
	 */
	@DatabaseField(columnName="companyPage") @Element(name = "companyHomepage", required = false) protected String companyPage = "";
	@DatabaseField(columnName="companyDescription") @Element(name = "description", required = false) protected String companyDescription = "";
	@DatabaseField(columnName="mapURL") @Element(name = "mapURL", required = false) protected String mapURL = "";
	
	public CompanyData() {}
	
	public String getStoreCode(){
		// A null can arrive through the setter, the XML or a database row, so the getter returns
		// "" in that case.
		return storeCode == null ? "" : storeCode;
	}
	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}
	public String getCompanyName() {
		return companyName == null ? "" : companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getCompanyStreet() {
		return companyStreet == null ? "" : companyStreet;
	}
	public void setCompanyStreet(String companyStreet) {
		this.companyStreet = companyStreet;
	}
	public String getCompanyCity() {
		return companyCity == null ? "" : companyCity;
	}
	public void setCompanyCity(String companyCity) {
		this.companyCity = companyCity;
	}
	public String getCountryCode() {
		return countryCode == null ? "" : countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public String getPostalCode() {
		return postalCode == null ? "" : postalCode;
	}
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	public String getCompanyPhone() {
		return companyPhone == null ? "" : companyPhone;
	}
	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}
	public String getCompanyEMail() {
		return companyEMail == null ?  "" : companyEMail;
	}
	public void setCompanyEMail(String companyEMail) {
		this.companyEMail = companyEMail;
	}
	public String getCompanyPage() {
		return companyPage == null ? "" : companyPage;
	}
	public void setCompanyPage(String companyPage) {
		this.companyPage = companyPage;
	}
	
	
	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	@Override
	public String toString() {	
		// Builds a city-then-name label, e.g. city "Oslo" and name "Central" give "Oslo Central";
		// a null city becomes an empty string, which leaves a leading space.
		return (companyCity != null ? companyCity : "") + " " + companyName;
	}

    public boolean isValid(){
        // Returns false for a null city or one containing the text "----", e.g. "---- Oslo"; an
        // empty city counts as valid.
        return companyCity != null && !companyCity.contains("----");
    }

	public String getCompanyDescription() {
		return companyDescription == null ? "" : companyDescription;
	}

    /**
     * Unlike the other getters, this returns null as stored.
     */
    public String getMapURL() {
        return mapURL;
    }

    public void setMapURL(String mapURL) {
        this.mapURL = mapURL;
    }

	public void setCompanyDescription(String companyDescription) {
		this.companyDescription = companyDescription;
	}
}
