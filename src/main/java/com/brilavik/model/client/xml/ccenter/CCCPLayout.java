/*
 * Groups the components of a communication-center message. Simple XML fills its type and
 * components from XML. ORMLite stores it with a foreign key to its CCCPMessage and loads its
 * components eagerly through a foreign collection. As a Parcelable it writes the id, the type, a
 * component count and then each component, and readFromParcel rebuilds the list in the same order.
 * The message link is not written to the Parcel.
 */
package com.brilavik.model.client.xml.ccenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@DatabaseTable(tableName = "CCCPLayout")
@Root(name = "layout")
public class CCCPLayout implements Parcelable {

	public static final Parcelable.Creator<CCCPLayout> CREATOR = new Parcelable.Creator<CCCPLayout>() {
		public CCCPLayout createFromParcel(Parcel in) {
			return new CCCPLayout(in);
		}

		public CCCPLayout[] newArray(int size) {
			return new CCCPLayout[size];
		}
	};

	@Transient
	@DatabaseField(generatedId = true, columnName = "id")
	protected long id;

	@DatabaseField(columnName = "type")
	@Attribute(name = "type", required = false)
	protected String type;

	/**
	 * Transient, so XML neither reads nor writes it. Because canBeNull is false, it must be set
	 * before insert.
	 */
	@DatabaseField(columnName = "messageID", canBeNull = false, foreign = true)
	@Transient
	protected CCCPMessage message;

	/**
	 * An eager foreign collection: ORMLite fills it when the layout is queried, matching the
	 * layoutID column of CCCPComponent rows.
	 */
	@ForeignCollectionField(eager = true)
	@ElementList(name = "components", required = false)
	public Collection<CCCPComponent> components = new ArrayList<CCCPComponent>();

	public CCCPLayout() {
	}

	public CCCPLayout(Parcel in) {
		readFromParcel(in);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns a copy, so adding to it does not add components to the layout; setComponents
	 * replaces the list itself.
	 */
	public Collection<CCCPComponent> getComponents() {
		return new ArrayList<CCCPComponent>(components);
	}

	public void setComponents(Collection<CCCPComponent> components) {
		this.components = components;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public CCCPMessage getMessage() {
		return message;
	}

	public void setMessage(CCCPMessage message) {
		this.message = message;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags) {
		dest.writeLong(id);
		dest.writeString(type);
		// The count goes first so readFromParcel knows how many parcelables follow. Each call to
		// getComponents makes a new copy, one for the count and one for the loop.
		dest.writeInt(getComponents().size());
		for (CCCPComponent c : getComponents()) {
			dest.writeParcelable(c, 0);
		}
	}

	private void readFromParcel(Parcel in) {
		id = in.readLong();
		type = in.readString();
		int count = in.readInt();
		// Replaces the list instead of appending, so an unparceled layout holds only the parceled
		// components.
		components = new ArrayList<CCCPComponent>();
		for (int i = 0; i < count; i++) {
			components.add((CCCPComponent) in.readParcelable(CCCPComponent.class.getClassLoader()));
		}
	}

}
