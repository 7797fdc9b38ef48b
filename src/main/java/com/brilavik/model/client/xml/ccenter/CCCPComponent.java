/*
 * One component of a layout, used in three ways: Simple XML parses it from attributes and a text
 * element, ORMLite stores it as a row, and Android passes it between components as a Parcelable.
 * The layout field is the foreign key that ties the row to its parent CCCPLayout. The generated id
 * comes only from the database, never from XML. Parceling writes and reads the scalar fields in
 * one fixed order and leaves the layout out, so an unparceled component has a null layout.
 */
package com.brilavik.model.client.xml.ccenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@DatabaseTable(tableName = "CCCPComponent")
@Root(name = "component")
public class CCCPComponent implements Parcelable {

	/**
	 * CCCPMessage.getText looks for this valueType when it picks the component whose text it
	 * shows.
	 */
	public static final String VALUE_TYPE_TEXT = "TEXT";

	/**
	 * Parcel readers use this creator, and createFromParcel delegates to the Parcel constructor,
	 * which reads the fields in writeToParcel order.
	 */
	public static final Parcelable.Creator<CCCPComponent> CREATOR = new Parcelable.Creator<CCCPComponent>() {
		public CCCPComponent createFromParcel(Parcel in) {
			return new CCCPComponent(in);
		}

		public CCCPComponent[] newArray(int size) {
			return new CCCPComponent[size];
		}
	};

	/**
	 * Transient keeps the id out of XML, so parsed components stay at 0 until ORMLite assigns an
	 * id on insert.
	 */
	@Transient
	@DatabaseField(generatedId = true, columnName = "id")
	protected long id;

	@DatabaseField(columnName = "instance")
	@Attribute(name = "instance", required = false)
	protected String instance;

	@DatabaseField(columnName = "space")
	@Attribute(name = "space", required = false)
	protected String space;

	@DatabaseField(columnName = "editable")
	@Attribute(name = "editable", required = false)
	protected boolean editable;

	@DatabaseField(columnName = "highlight")
	@Attribute(name = "highlight", required = false)
	protected String highlight;

	@DatabaseField(columnName = "inputType")
	@Attribute(name = "inputType", required = false)
	protected String inputType;

	@DatabaseField(columnName = "required")
	@Attribute(name = "required", required = false)
	protected boolean required;

	@DatabaseField(columnName = "text")
	@Element(name = "text", required = false)
	protected String text;

	@DatabaseField(columnName = "refId")
	@Attribute(name = "refid", required = false)
	protected String refId;

	/**
	 * Foreign key to the owning layout. Because canBeNull = false, it must be set before the row
	 * is inserted. It has no XML mapping and is not written to the Parcel.
	 */
	@DatabaseField(columnName = "layoutID", canBeNull = false, foreign = true)
	private CCCPLayout layout;

	/**
	 * CCCPMessage matches this value against URL, DATE or TEXT to choose which component's text to
	 * return.
	 */
	@DatabaseField(columnName = "valueType")
	@Attribute(name = "valueType", required = false)
	private String valueType;

	public CCCPComponent() {
	}

	/**
	 * Restores the state from a Parcel that writeToParcel produced; the layout stays null.
	 */
	public CCCPComponent(Parcel in) {
		readFromParcel(in);
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getSpace() {
		return space;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public CCCPLayout getLayout() {
		return layout;
	}

	public void setLayout(CCCPLayout layout) {
		this.layout = layout;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Booleans are written as the ints 1 or 0 because readFromParcel turns them back by comparing
	 * with 1. Any change to the order or number of fields here must be mirrored in readFromParcel,
	 * or every later field is read from the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags) {
		dest.writeLong(id);
		dest.writeString(instance);
		dest.writeString(space);
		dest.writeInt(editable ? 1 : 0);
		dest.writeString(highlight);
		dest.writeString(inputType);
		dest.writeInt(required ? 1 : 0);
		dest.writeString(text);
		dest.writeString(refId);
		dest.writeString(valueType);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. The layout is never read, so it stays
	 * unset.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readLong();
		instance = in.readString();
		space = in.readString();
		editable = in.readInt() == 1;
		highlight = in.readString();
		inputType = in.readString();
		required = in.readInt() == 1;
		text = in.readString();
		refId = in.readString();
		valueType = in.readString();
	}
}
