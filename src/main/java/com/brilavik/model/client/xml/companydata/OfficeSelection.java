package com.brilavik.model.client.xml.companydata;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An office a new user can register for (office list, request type 218). Its token is sent as
 * the customer of the registration.
 */
@Root(name = "OfficeSelection")
public class OfficeSelection implements Parcelable {

	@Element(name = "name", required = false)
	private String name;

	@Element(name = "street", required = false)
	private String street;

	@Element(name = "city", required = false)
	private String city;

	@Element(name = "token", required = false)
	private String token;

	/**
	 * For Simple XML.
	 */
	public OfficeSelection() {
	}

	private OfficeSelection(Parcel in) {
		name = in.readString();
		street = in.readString();
		city = in.readString();
		token = in.readString();
	}

	/**
	 * @return the name of the office
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the street of the office
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * @return the city of the office
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @return the registration token of the office
	 */
	public String getToken() {
		return token;
	}

	/**
	 * The label in the office picker: name, street and city, leaving out missing parts. For
	 * example "Travel Office, Main Street 1, Berlin".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name != null ? name : "");
		for (String part : new String[] { street, city }) {
			if (part != null && part.length() > 0) {
				sb.append(sb.length() > 0 ? ", " : "").append(part);
			}
		}
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Read back in the same order by the Parcel constructor.
		dest.writeString(name);
		dest.writeString(street);
		dest.writeString(city);
		dest.writeString(token);
	}

	public static final Creator<OfficeSelection> CREATOR = new Creator<OfficeSelection>() {
		@Override
		public OfficeSelection createFromParcel(Parcel in) {
			return new OfficeSelection(in);
		}

		@Override
		public OfficeSelection[] newArray(int size) {
			return new OfficeSelection[size];
		}
	};
}
