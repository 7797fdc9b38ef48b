/*
 * Maps one site property to a "Property" XML element and a "SiteProperty" row, and implements
 * SiteObject so it can be listed alongside facilities and services. After Simple parses the
 * element, the commit hook copies the nested type's alias and name into flat columns. The
 * companySite back-reference ties the row to its site for CompanySite's eager collection; it is
 * not in the XML, so it must be set before saving. getType returns a fixed category tag, which is
 * separate from the parsed PropertyType.
 */
package com.brilavik.model.client.xml.sites;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;
import org.simpleframework.xml.core.Commit;

@DatabaseTable(tableName = "SiteProperty")
@Root(name = "Property")
public class Property implements SiteObject {
    /**
     * Primitive, so a missing id attribute leaves 0.
     */
    @DatabaseField(columnName = "id", id = true)
    @Attribute(required = false, name = "id")
    private long id;

    @DatabaseField(columnName = "name")
    @Element(required = false, name = "name")
    private String name;

    @DatabaseField(columnName = "url")
    @Element(required = false, name = "url")
    private String url;

    /**
     * Both type fields are copied from the parsed <type> child, which is required, so a property
     * without it fails the parse.
     */
    @DatabaseField(columnName = "typeAlias")
    @Transient
    private String typeAlias;

    @DatabaseField(columnName = "typeName")
    @Transient
    private String typeName;

    /**
     * Simple calls this once the element is fully read, so type is already set; alias and name may
     * still be null because both are optional.
     */
    @Commit
    private void copyTypeFields() {
        typeAlias = type.getAlias();
        typeName = type.getName();
    }

    /**
     * Declared NOT NULL, and the XML does not supply it, so setCompanySite must be called before
     * the row is stored.
     */
    @DatabaseField(columnName = "siteID", canBeNull = false, foreign = true)
    @Transient
    private CompanySite companySite;

    /**
     * Stored as a foreign reference, so only the type's id goes into the "type" column.
     */
    @Element(name = "type")
    @DatabaseField(canBeNull = true, columnName = "type", foreign = true)
    private PropertyType type;

    /**
     * Has no XML or database annotation, so rows read back through the no-argument constructor
     * always report "P".
     */
    private String stringType = "P";

    public Property() {

    }

    /**
     * Lets the caller pick the category tag that getType reports.
     */
    public Property(String type) {
        stringType = type;
    }

    @Override
    public long getId() {
        return id;
    }

    public long getPropertyID() {
        return id;
    }

    /**
     * The int parameter is widened to long, so ids beyond the int range cannot be set through
     * here.
     */
    public void setPropertyID(int propertyID) {
        this.id = propertyID;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Returns the category tag, not the parsed PropertyType; use getPropertyType for that.
     */
    @Override
    public String getType() {
        return stringType;
    }

    /**
     * Property has no map URL, address or description, so these SiteObject members return null.
     */
    @Override
    public String getMapURL() {
        return null;
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTypeAlias() {
        return typeAlias;
    }

    public void setTypeAlias(String typeAlias) {
        this.typeAlias = typeAlias;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public CompanySite getCompanySite() {
        return companySite;
    }

    public void setCompanySite(CompanySite companySite) {
        this.companySite = companySite;
    }

    public PropertyType getPropertyType() {
        return type;
    }

    public void setPropertyType(PropertyType propertyType) {
        this.type = propertyType;
    }

    public void setType(String type) {
        stringType = type;
    }

    /**
     * Alias, name and id of a property's type, read from the nested type element and also mapped
     * to database columns.
     */
    public static class PropertyType {
        @DatabaseField(columnName = "id", id = true)
        @Attribute(required = false, name = "id")
        private Long id;

        @DatabaseField(columnName = "alias")
        @Element(required = false, name = "alias")
        private String alias;

        @DatabaseField(columnName = "name")
        @Element(required = false, name = "name")
        private String name;

        /**
         * Holds the owning Property object, not a number; the column is NOT NULL and kept out of
         * XML.
         */
        @DatabaseField(columnName = "propertyId", canBeNull = false, foreign = true)
        @Transient
        private Property propertyId;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Property getPropertyId() {
            return propertyId;
        }

        public void setPropertyId(Property propertyId) {
            this.propertyId = propertyId;
        }
    }
}
