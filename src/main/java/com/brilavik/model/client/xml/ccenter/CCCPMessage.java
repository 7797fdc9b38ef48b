/*
 * One communication-center message, handled as a Notification. Simple XML fills it from a cMessage
 * element, ORMLite stores it and loads its layouts and their components eagerly, and Parcelable
 * carries it between Android components. The processing date arrives as an XMLDate.
 * prepareForDBInsert splits it into millis and string columns, and getProcessingDate rebuilds it
 * lazily from them after a database load. The text, date and URL shown to users are not fields of
 * their own; they are taken from the components of the first layout, matched by valueType.
 */
package com.brilavik.model.client.xml.ccenter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.brilavik.client.R;
import com.brilavik.model.client.xml.XMLDate;
import com.brilavik.model.client.xml.notification.Notification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

@DatabaseTable(tableName = "CCCPMessage")
@Root(name = "cMessage")
public class CCCPMessage implements Notification, Comparable<Notification>, Parcelable {
	public static final String PASSIVE = "PASSIVE";
	public static final String ACTIVE = "ACTIVE";
	public static final String QUERY = "QUERY";
	public static final String INFO = "INFO";
	public static final String BIDIRECTIONAL_INCOMPLETE = "BIDIRECTIONAL_INCOMPLETE";
	public static final String BIDIRECTIONAL = "BIDIRECTIONAL";
	public static final String UNIDIRECTIONAL_INCOMPLETE = "UNIDIRECTIONAL_INCOMPLETE";
	public static final String UNIDIRECTIONAL = "UNIDIRECTIONAL";
	public static final String TRAVEL_ALERT = "TRAVEL_ALERT";

	/**
	 * Parses the DATE component text in getDateMillis: a two-digit day and month and a four-digit
	 * year, separated by dots. One static instance serves every message.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");

	public static final Parcelable.Creator<CCCPMessage> CREATOR = new Parcelable.Creator<CCCPMessage>() {
		@Override
		public CCCPMessage createFromParcel(Parcel in) {
			return new CCCPMessage(in);
		}

		@Override
		public CCCPMessage[] newArray(int size) {
			return new CCCPMessage[size];
		}
	};

	@DatabaseField(generatedId = true, columnName = "id")
	@Transient
	protected long id;

	/**
	 * Defaults to an empty string, so getImageResource can call equals on it when the XML lacks
	 * the type attribute.
	 */
	@DatabaseField(columnName = "type")
	@Attribute(name = "type", required = false)
	protected String type = "";

	@DatabaseField(columnName = "uuid")
	@Attribute(name = "uuid", required = false)
	protected String uuid;

	@DatabaseField(columnName = "title")
	@Attribute(name = "title", required = false)
	protected String title;

	/**
	 * maxEagerLevel = 99 lets ORMLite also load the eager collections nested below this one, so
	 * querying a message brings its layouts and each layout's components.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel = 99)
	@ElementList(name = "layouts", required = false)
	public Collection<CCCPLayout> layouts = new ArrayList<CCCPLayout>();

	/**
	 * Database only, with no XML mapping. getImageResource checks it for WARNING.
	 */
	@DatabaseField(columnName = "messageType")
	private String messageType;

	/**
	 * Marked transient, so the database and Gson skip it. It exists only after XML parsing or lazy
	 * rebuilding, and prepareForDBInsert copies it into the millis and string columns.
	 */
	@Expose
	@Element(name = "processingDate", required = false)
	protected transient XMLDate processingDate;

	@DatabaseField(columnName = "expirationDateString")
	private String expirationDateString;

	@DatabaseField(columnName = "expirationDateMillis")
	private Long expirationDateMillis;

	@DatabaseField(columnName = "communicationType")
	@Attribute(name = "communicationType", required = false)
	protected String communicationType;

	@DatabaseField(columnName = "msgStatusDeviceDBID")
	@Attribute(name = "msgStatusDeviceDBID", required = false)
	protected Long msgStatusDeviceDBID;

	/**
	 * SerializedName makes Gson write these millis under the name processingDate, so in JSON the
	 * date is this number.
	 */
	@SerializedName("processingDate")
	@DatabaseField(columnName = "processingDateMillis")
	private Long processingDateMillis;

	@DatabaseField(columnName = "processingDateString")
	private String processingDateString;

	/**
	 * receiveType, read, answered, answer and commited are local state with no XML mapping;
	 * prepareForDBInsert resets all of them except receiveType.
	 */
	@DatabaseField(columnName = "receiveType")
	protected String receiveType;

	@DatabaseField(columnName = "read")
	protected boolean read;

	@DatabaseField(columnName = "answered")
	protected boolean answered;

	@DatabaseField(columnName = "answer")
	protected String answer;

	@DatabaseField(columnName = "commited")
	protected boolean commited;

	public CCCPMessage() {
	}

	public CCCPMessage(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Delegates to getTitle(Context) with no context, which that method does not use.
	 */
	public String getTitle() {
		return getTitle(null);
	}

	@Override
	public String getTitle(Context cxt) {
		// Trims surrounding whitespace; a missing title stays null.
		return title != null ? title.trim() : null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns a copy; setLayouts replaces the stored collection.
	 */
	public Collection<CCCPLayout> getLayouts() {
		return new ArrayList<CCCPLayout>(layouts);
	}

	public void setLayouts(Collection<CCCPLayout> layouts) {
		this.layouts = layouts;
	}

	/**
	 * Returns a new XMLDate on each call and reads none of this message's fields.
	 */
	public XMLDate getExpirationDate() {
		return new XMLDate();
	}

	public void setExpirationDate(XMLDate expirationDate) {
	}

	@Override
	public String getCommunicationType() {
		return communicationType;
	}

	public void setCommunicationType(String communicationType) {
		this.communicationType = communicationType;
	}

	public Long getMsgStatusDeviceDBID() {
		return msgStatusDeviceDBID;
	}

	public void setMsgStatusDeviceDBID(Long msgStatusDeviceDBID) {
		this.msgStatusDeviceDBID = msgStatusDeviceDBID;
	}

	public String getExpirationDateString() {
		return expirationDateString;
	}

	public void setExpirationDateString(String expirationDateString) {
		this.expirationDateString = expirationDateString;
	}

	/**
	 * Null until expiration millis are set.
	 */
	public Long getExpirationDateMillis() {
		return expirationDateMillis;
	}

	/**
	 * Takes a primitive, so after any call to this setter the boxed field is no longer null.
	 */
	public void setExpirationDateMillis(long expirationDateMillis) {
		this.expirationDateMillis = expirationDateMillis;
	}

	/**
	 * Builds the XMLDate from the stored string and millis the first time it is requested, for
	 * example after ORMLite loads a row, and then caches it.
	 */
	public XMLDate getProcessingDate() {
		if (processingDate == null) {
			processingDate = new XMLDate(processingDateString, processingDateMillis);
		}
		return processingDate;
	}

	public void setProcessingDate(XMLDate processingDate) {
		this.processingDate = processingDate;
	}

	public String getProcessingDateString() {
		return processingDateString;
	}

	public void setProcessingDateString(String processingDateString) {
		this.processingDateString = processingDateString;
	}

	public Long getProcessingDateMillis() {
		return processingDateMillis;
	}

	public void setProcessingDateMillis(Long processingDateMillis) {
		this.processingDateMillis = processingDateMillis;
	}

	@Override
	public String getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(String receiveType) {
		this.receiveType = receiveType;
	}

	@Override
	public boolean isRead() {
		return read;
	}

	@Override
	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public boolean isCommited() {
		return commited;
	}

	public void setCommited(boolean commited) {
		this.commited = commited;
	}

	/**
	 * Call this before inserting a freshly parsed message. It copies the parsed processing date,
	 * if present, into its two columns, resets read, commited and answered to false, and sets
	 * answer to empty, so any local state is lost on insert.
	 */
	@Override
	public void prepareForDBInsert() {
		if (processingDate != null) {
			processingDateMillis = processingDate.getMillis();
			processingDateString = processingDate.getInputDate();
		}
		read = false;
		commited = false;
		answer = "";
		answered = false;
	}

	@Override
	public int compareTo(Notification another) {
		// The ids are boxed so that Long.compareTo can order them. Comparing the other id with
		// this one sorts by id descending; for example, ids 3 and 7 sort as 7 then 3.
		Long thisID = this.getId();
		Long otherID = another.getId();

		return otherID.compareTo(thisID);
	}

	/**
	 * A WARNING messageType takes priority over type, and a TRAVEL_ALERT type gets the info
	 * drawable. Every other message, including ACTIVE ones, keeps the drawable assigned first.
	 */
	@Override
	public int getImageResource() {
		int i = R.drawable.gefahr;

		if (this.getMessageType() != null && this.getMessageType().equals("WARNING")) {
			i = R.drawable.warnung;
		} else if (this.getType().equals(TRAVEL_ALERT)) {
			i = R.drawable.info;
		} else if (ACTIVE.equals(this.getCommunicationType())) {
		}

		return i;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order is the contract with readFromParcel. Layouts are preceded by their count,
	 * and messageType comes last. msgStatusDeviceDBID may be null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int parcelableFlags) {
		dest.writeLong(id);
		dest.writeString(type);
		dest.writeString(uuid);
		dest.writeString(title);
		dest.writeString(answer);
		dest.writeString(communicationType);
		dest.writeString(receiveType);
		if (getExpirationDate() != null) {
			dest.writeString(getExpirationDate().getInputDate());
			dest.writeLong(getExpirationDate().getMillis());
		} else if (expirationDateString != null && expirationDateMillis != null) {
			dest.writeString(expirationDateString);
			dest.writeLong(expirationDateMillis);
		} else {
			dest.writeString("0");
			dest.writeString("0");
		}
		// writeValue tags the value's type, so a null id survives the round trip; readFromParcel
		// reads it back with readValue.
		dest.writeValue(msgStatusDeviceDBID);
		dest.writeInt(read ? 1 : 0);
		dest.writeInt(answered ? 1 : 0);
		dest.writeInt(commited ? 1 : 0);
		dest.writeInt(getLayouts().size());
		for (CCCPLayout l : getLayouts()) {
			dest.writeParcelable(l, 0);
		}
		dest.writeString(messageType);
	}

	/**
	 * Mirrors writeToParcel step by step; the expiration pair is read as a string and then a long.
	 */
	private void readFromParcel(Parcel in) {
		id = in.readLong();
		type = in.readString();
		uuid = in.readString();
		title = in.readString();
		answer = in.readString();
		communicationType = in.readString();
		receiveType = in.readString();
		expirationDateString = in.readString();
		expirationDateMillis = in.readLong();
		if (expirationDateMillis.equals("0") && expirationDateString.equals("0")) {
		}
		msgStatusDeviceDBID = (Long) in.readValue(Long.class.getClassLoader());
		read = in.readInt() == 1;
		answered = in.readInt() == 1;
		commited = in.readInt() == 1;
		int count = in.readInt();
		// Appends to the field's initial empty list, which field initialization has already
		// created before the Parcel constructor calls this method.
		for (int i = 0; i < count; i++) {
			Parcelable p = in.readParcelable(CCCPLayout.class.getClassLoader());
			layouts.add((CCCPLayout) p);
		}
		messageType = in.readString();
	}

	/**
	 * Scans only the first layout in collection order and returns the text of its first component
	 * whose valueType is URL. Returns an empty string when no such component exists.
	 */
	public String getURL() {
		if (layouts != null && layouts.size() > 0) {
			CCCPLayout layout = layouts.toArray(new CCCPLayout[] {})[0];
			if (layout.getComponents() != null && layout.getComponents().size() > 0) {
				for (CCCPComponent ccp : layout.getComponents()) {
					if (ccp.getValueType().equals("URL")) {
						return ccp.getText();
					}
				}
			}
		}
		return "";
	}

	@Override
	public String getDate() {
		if (layouts != null && layouts.size() > 0) {
			CCCPLayout layout = layouts.toArray(new CCCPLayout[] {})[0];
			if (layout.getComponents() != null && layout.getComponents().size() > 0) {
				for (CCCPComponent ccp : layout.getComponents()) {
					if ("DATE".equals(ccp.getValueType())) {
						return ccp.getText();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Returns null when the date is empty or does not fit the day.month.year pattern, because any
	 * parse exception is swallowed.
	 */
	public Long getDateMillis() {
		Long l = null;
		try {
			l = simpleDateFormat.parse(getDate()).getTime();
		} catch (Exception e) {
		}
		return l;
	}

	@Override
	public String getText(Context cxt) {
		if (layouts != null && layouts.size() > 0) {
			CCCPLayout layout = layouts.toArray(new CCCPLayout[] {})[0];
			if (layout.getComponents() != null && layout.getComponents().size() > 0) {
				for (CCCPComponent ccp : layout.getComponents()) {
					if (CCCPComponent.VALUE_TYPE_TEXT.equals(ccp.getValueType())) {
						return (ccp.getText() != null) ? ccp.getText().trim() : "";
					}
				}
			}
		}
		return "";
	}

	@Override
	public boolean isCCCP() {
		return true;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

}
