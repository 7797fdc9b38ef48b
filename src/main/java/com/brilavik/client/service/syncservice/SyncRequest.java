/*
 * Parcelable holder for one notification answer to sync, carrying a type, the answer text, the
 * message id and a uuid; it travels to UpdateSyncService in Intent extras. Setters return this so
 * calls can be chained. The private Parcel constructor reads int, string, long, string in the same
 * order that writeToParcel writes them, so changing one without the other would mix up the fields.
 */
package com.brilavik.client.service.syncservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilavik.model.client.xml.ccenter.CCCPMessage;

public class SyncRequest implements Parcelable {

	private int type;
	private String answer;
	private long msgId;
	private String uuid;

	public SyncRequest() {
		super();
	}

	public SyncRequest(String answer, long msgId, String uuid) {
		super();
		this.answer = answer;
		this.msgId = msgId;
		this.uuid = uuid;
	}

	public SyncRequest(CCCPMessage message) {
		super();
		// A null message leaves every field at its default of 0 or null.
		if(message != null){
			this.type = type;
			this.answer = message.getAnswer();
			this.msgId = message.getId();
			this.uuid = message.getUuid();			
		}
	}

	private SyncRequest(Parcel in) {
		type = in.readInt();
		answer = in.readString();
		msgId = in.readLong();
		uuid = in.readString();

	}

	public int getType() {
		return type;
	}

	public SyncRequest setType(int type) {
		this.type = type;
		return this;
	}

	public String getAnswer() {
		return answer;
	}

	public SyncRequest setAnswer(String answer) {
		this.answer = answer;
		return this;
	}

	public long getMsgId() {
		return msgId;
	}

	public SyncRequest setMsgId(long msgId) {
		this.msgId = msgId;
		return this;
	}

	public String getUuid() {
		return uuid;
	}

	public SyncRequest setUuid(String uuid) {
		this.uuid = uuid;
		return this;
	}

	public static final Parcelable.Creator<SyncRequest> CREATOR = new Parcelable.Creator<SyncRequest>() {
		@Override
		public SyncRequest createFromParcel(Parcel in) {
			return new SyncRequest(in);
		}

		@Override
		public SyncRequest[] newArray(int size) {
			return new SyncRequest[size];
		}
	};

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(answer);
		dest.writeLong(msgId);
		dest.writeString(uuid);
	}

}
