/*
 * Office-selection list that Simple XML fills from an optional OfficeSelections element and that
 * Android can pass through a Parcel. writeToParcel writes only the list, and the Parcel
 * constructor reads it back into the list made at field initialisation, so both sides must keep
 * the same order. The Parcel carries nothing inherited from GeneralResponse.
 */
package com.brilavik.model.client.xml.companydata;

import android.os.Parcel;
import android.os.Parcelable;

import com.brilavik.model.client.xml.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * This class contains a list of office selections
 */
public class OfficeSelectionResponse extends GeneralResponse implements Parcelable{

	@ElementList(name = "OfficeSelections", required = false) private List<OfficeSelection> officeSelection = new ArrayList<>();

	public OfficeSelectionResponse(){}

	/**
	 * The field initializer has already created an empty list before this body runs, so
	 * readFromParcel has a list to fill.
	 */
	public OfficeSelectionResponse(Parcel in) {
		readFromParcel(in);
	}

	public List<OfficeSelection> getOfficeSelection() {
		return officeSelection;
	}

	public void setOfficeSelection(List<OfficeSelection> officeSelection) {
		this.officeSelection = officeSelection;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(officeSelection);
	}

	private void readFromParcel(Parcel in) {
		// readList appends into the existing list, using OfficeSelection's class loader to resolve
		// the stored elements.
		in.readList(officeSelection, OfficeSelection.class.getClassLoader());
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
	 */
	public static final Creator<OfficeSelectionResponse> CREATOR = new Creator<OfficeSelectionResponse>(){
		@Override
		public OfficeSelectionResponse createFromParcel(Parcel in) {
			return new OfficeSelectionResponse(in);
		}

		@Override
		public OfficeSelectionResponse[] newArray(int size) {
			return new OfficeSelectionResponse[size];
		}
	};
}
