/*
 * Groups a list of Transfer legs into one trip item whose start, end, title, trip and dates come
 * from the first and last transfer. Across a Parcel only the transfer ids travel. writeToParcel
 * writes them, the parcel constructor stores them in transferIDList and leaves transferList empty,
 * and init must then load each Transfer through TripController. Until that has run, any method
 * that reads the first or last item throws on the empty list.
 */
package com.brilavik.model.client.xml.itinerary;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brilavik.client.controller.TripController;
import com.brilavik.model.client.xml.XMLDate;

import java.util.ArrayList;
import java.util.List;

public class TransferContainer extends TripItem2 implements Parcelable {
	List<Transfer> transferList = new ArrayList<Transfer>();
	/**
	 * Cache for getTitle; once it is set, it is not recomputed, even after setTransferList.
	 */
	String title = null;
	// IDs read from a parcel; resolved to transfers in init()
	private ArrayList<Long> transferIDList;

	public List<Transfer> getTransferList() {
		return transferList;
	}

	public void setTransferList(List<Transfer> transferList) {
		this.transferList = transferList;
	}

	public TransferContainer() {
		super();
	}

	/**
	 * Restores only the ids; title, sort_date and other inherited state are not read back, and the
	 * list stays empty until init runs.
	 */
	private TransferContainer(Parcel in) {
		transferIDList = new ArrayList<Long>();
		in.readList(transferIDList, null);
		transferList = new ArrayList<Transfer>();
	}

	@Override
	public XMLDate getCompareDate() {
		XMLDate val;
		// The container's own positive sort_date comes first. Next is the first transfer's
		// sort_date, which is copied into sort_date so later calls take the first branch. The last
		// branch, getStartDate, is reached only with a null or empty list.
		if (sort_date != null && sort_date > 0) {
			val = new XMLDate(sort_date);
		} else if (getTransferList() != null && getTransferList().size() > 0
				&& (val = new XMLDate(getTransferList().get(0).getSort_date())) != null) {
			sort_date = getTransferList().get(0).getSort_date();
		} else {
			val = getStartDate();
		}
		
		return val;
	}

	public Transfer getFirstItem() {
		return transferList.get(0);
	}

	public Transfer getLastItem() {
		return transferList.get(transferList.size() - 1);
	}

	@Override
	public String getTitle() {
		if (title != null)
			return title;

		// Example: legs A to B and B to C give "A - B - C", each leg's start followed by " - ",
		// then the last leg's destination.
		StringBuilder _title = new StringBuilder();
		for (Transfer transfer : transferList) {
			_title.append(transfer.getFromTitle() + " - ");
		}

		_title.append(getLastItem().getToHeader());

		return title = _title.toString();
	}

	@Override
	public CharSequence getDetails() {
		return null;
	}

	@Override
	public CharSequence getFromTitle() {
		return getFirstItem().getFromTitle();
	}

	@Override
	public CharSequence getFromDetail() {
		return getFirstItem().getFromDetail();
	}

	@Override
	public CharSequence getToHeader() {
		return getLastItem().getToHeader();
	}

	@Override
	public CharSequence getToDetail() {
		return getLastItem().getToDetail();
	}

	@Override
	public XMLDate getStartDate() {
		return getFirstItem().getStartDate();
	}

	@Override
	public XMLDate getToDate() {
		return getLastItem().getEndDate();
	}

	@Override
	public String getCalendarTitle(Context cxt) {
		return null;
	}

	@Override
	public String getCalendarSummary(Context cxt) {
		return null;
	}

	@Override
	public Trip getTrip() {
		return getFirstItem().getTrip();
	}

	@Override
	public Long getSort_date() {
		// getCompareDate may set sort_date as a side effect; the returned value is in
		// milliseconds.
		return (getCompareDate() != null ? getCompareDate().getMillis() : null);
	}

	public static final Parcelable.Creator<TransferContainer> CREATOR = new Parcelable.Creator<TransferContainer>() {
		@Override
		public TransferContainer createFromParcel(Parcel source) {
			return new TransferContainer(source);
		}

		@Override
		public TransferContainer[] newArray(int size) {
			return new TransferContainer[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes only the ids, in list order, so init reloads the transfers in the same order.
		List<Long> transferIDList = new ArrayList<Long>();

		for (Transfer transfer : transferList) {
			transferIDList.add(transfer.getId());
		}

		dest.writeList(transferIDList);
	}

	public void init(Context cxt) {
		// Loads only when the list is empty and ids were read from a parcel, so a second call
		// after loading does nothing. Whatever TripController returns for an id is added
		// unchanged.
		if ((getTransferList() == null || getTransferList().size() == 0)
				&& transferIDList != null && transferIDList.size() > 0) {

			for (Long transferID : transferIDList) {

				transferList.add(TripController.getTransfer(transferID, cxt));
			}

		}

	}

	public boolean hasCoordinates() {
		// True as soon as any one transfer has both a start latitude and a start longitude.
		for (Transfer t : transferList) {
			if (t.getStartLat() != null && t.getStartLon() != null)
				return true;
		}
		return false;
	}

	@Override
	public CharSequence getGateInfo(Context ct) {
		String msg = "";
		try {
			msg = getBeginDate().getHourMinute()+" - "+ getToDate().getHourMinute();
		} catch (Exception e) {
			msg = "";
		}
		return msg;
	}
}
