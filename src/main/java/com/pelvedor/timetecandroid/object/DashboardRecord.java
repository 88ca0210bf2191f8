/*
 * Models one dashboard row or card as numbered string slots, display fields and nested lists of
 * further records, and lets it pass through an Android Parcel. writeToParcel and the Parcel
 * constructor must mirror each other: recordType, detailOne to detailNine, attendanceDetails,
 * detailTen to detailFortyOne, then tagList, children, relatedRecords and linkedRecords, in that
 * order. Every other field, from cardLabel through isCollapsed, is not parcelled and comes back at
 * its constructor default. The copy constructor copies the same slots plus ownerName and level,
 * and shares the list objects with its source. getHighlightLevel is the only derived value.
 */
package com.pelvedor.timetecandroid.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * children, relatedRecords and linkedRecords hold further DashboardRecords, so parcelling walks
 * the whole nested tree.
 */
public class DashboardRecord implements Parcelable{
	public String recordType;

	// Raw server values of a staff row: detailOne Name/UserName, detailTwo EmployeeID, detailThree
	// UserID (UID for recipient rows), detailFour LastClockingDate, detailFive Time/ClockTime,
	// detailSix..Nine LeaveType/LeaveHour/LeaveHourIn/LeaveHourOut (dashboards), detailTwelve and
	// detailThirteen clocking type and title, detailFourteen/Fifteen latitude/longitude, detailSixteen
	// to detailForty the In/Out times, short flags and breaks, detailFortyOne the Short text. The card
	// fields below (footerText, valueText, unitText, trendText, iconName, endDate ...) hold the
	// display text built from them; level holds IsRequireWork.
	public String detailOne;
	public String detailTwo;
	public String detailThree;
	public String detailFour;
	public String detailFive;
	public String detailSix;
	public String detailSeven;
	public String detailEight;
	public String detailNine;

	/**
	 * Declared, written and read between detailNine and detailTen, so the parcel order here
	 * differs from the plain detail numbering. Only the Parcel constructor creates it; otherwise
	 * it stays null until a caller assigns it.
	 */
	public List<AttendanceDetail> attendanceDetails;
	public String detailTen;
	public String detailEleven;
	public String detailTwelve;
	public String detailThirteen;
	public String detailFourteen;
	public String detailFifteen;
	public String detailSixteen;
	public String detailSeventeen;
	public String detailEighteen;
	public String detailNineteen;
	public String detailTwenty;
	public String detailTwentyOne;
	public String detailTwentyTwo;
	public String detailTwentyThree;
	public String detailTwentyFour;
	public String detailTwentyFive;
	public String detailTwentySix;
	public String detailTwentySeven;
	public String detailTwentyEight;
	public String detailTwentyNine;
	public String detailThirty;
	public String detailThirtyOne;
	public String detailThirtyTwo;
	public String detailThirtyThree;
	public String detailThirtyFour;
	public String detailThirtyFive;
	public String detailThirtySix;
	public String detailThirtySeven;
	public String detailThirtyEight;
	public String detailThirtyNine;
	public String detailForty;
	public String detailFortyOne;
	/**
	 * Apart from ownerName and level, which only the copy constructor carries over, the fields
	 * from here down are neither parcelled nor copied. They must be set again on a copy or on an
	 * unparcelled record.
	 */
	public String cardLabel;
	/**
	 * getHighlightLevel calls equalsIgnoreCase on statusCode, so statusCode must be non-null
	 * whenever isPrimary or isSecondary is true.
	 */
	public String statusCode;
	public String iconName;
	public String chartType;
	public String colorHex;
	public String ownerName;
	public String titleText;
	public String subtitleText;
	public String summaryText;
	public String valueText;
	public String unitText;
	public String trendText;
	public String changeText;
	public String footerText;
	public String totalWorkHour;
	public String totalOvertime;
	public String statusLabel;
	public boolean isToday;

	public String lastUpdated;
	/**
	 * The default constructor creates labelsList empty, and neither other constructor replaces it,
	 * so a copied or unparcelled record always has an empty list here.
	 */
	public List<String> labelsList;
	public String dataSource;
	public String startDate;
	public String endDate;
	public List<String> tagList;
	/**
	 * isPrimary and isSecondary can both be true. getHighlightLevel then returns 1, because it
	 * tests isPrimary first.
	 */
	public boolean isPrimary;
	public boolean isSecondary;
	public List<DashboardRecord> children;
	public List<DashboardRecord> relatedRecords;
	public List<DashboardRecord> linkedRecords;
	/**
	 * level starts at -1. The copy constructor carries it over, but it is not parcelled, so an
	 * unparcelled record has -1.
	 */
	public int level;
	public boolean hasAlert;
	public boolean isHighlighted;
	public boolean isCollapsed;

	/**
	 * Gives every list except attendanceDetails a new empty ArrayList. The other two constructors
	 * call this first, so their reads and assignments start from these values.
	 */
	public DashboardRecord() {
		isPrimary = false;
		isSecondary = false;
		labelsList = new ArrayList<>();
		tagList = new ArrayList<>();
		children = new ArrayList<>();
		relatedRecords = new ArrayList<>();
		linkedRecords = new ArrayList<>();
		level = -1;
		hasAlert = false;
		isHighlighted = false;
		isCollapsed = false;
	}

	/**
	 * Returns 1 for a primary record whose code is "100" (ignoring case), 2 for a secondary one
	 * with that code, and 0 otherwise. Example: with isPrimary false, isSecondary true and
	 * statusCode "100" it returns 2; with statusCode "200" it returns 0. When both flags are
	 * false, the && short-circuits before statusCode is read, so a null code is fine in that case.
	 */
	public int getHighlightLevel() {
		if (isPrimary && statusCode.equalsIgnoreCase("100")) {
			return 1; // Primary highlight
		} else if (isSecondary && statusCode.equalsIgnoreCase("100")) {
			return 2; // Secondary highlight
		}
		return 0; // No highlight
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of these calls is the layout the Parcel constructor reads back. Any field added,
	 * removed or moved must change in both places together; otherwise every later value is read
	 * into the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(recordType);
		dest.writeString(detailOne); dest.writeString(detailTwo); dest.writeString(detailThree);
		dest.writeString(detailFour); dest.writeString(detailFive); dest.writeString(detailSix);
		dest.writeString(detailSeven); dest.writeString(detailEight); dest.writeString(detailNine);
		// AttendanceDetail is Serializable rather than Parcelable, so writeList stores each
		// element in its serialized form.
		dest.writeList(attendanceDetails);
		dest.writeString(detailTen); dest.writeString(detailEleven); dest.writeString(detailTwelve);
		dest.writeString(detailThirteen); dest.writeString(detailFourteen); dest.writeString(detailFifteen);
		dest.writeString(detailSixteen); dest.writeString(detailSeventeen); dest.writeString(detailEighteen);
		dest.writeString(detailNineteen); dest.writeString(detailTwenty); dest.writeString(detailTwentyOne);
		dest.writeString(detailTwentyTwo); dest.writeString(detailTwentyThree); dest.writeString(detailTwentyFour);
		dest.writeString(detailTwentyFive); dest.writeString(detailTwentySix); dest.writeString(detailTwentySeven);
		dest.writeString(detailTwentyEight); dest.writeString(detailTwentyNine); dest.writeString(detailThirty);
		dest.writeString(detailThirtyOne); dest.writeString(detailThirtyTwo); dest.writeString(detailThirtyThree);
		dest.writeString(detailThirtyFour); dest.writeString(detailThirtyFive); dest.writeString(detailThirtySix);
		dest.writeString(detailThirtySeven); dest.writeString(detailThirtyEight); dest.writeString(detailThirtyNine);
		dest.writeString(detailForty); dest.writeString(detailFortyOne);
		// writeTypedList calls writeToParcel on each nested record, so every child is written with
		// this same layout.
		dest.writeStringList(tagList); dest.writeTypedList(children); dest.writeTypedList(relatedRecords);
		dest.writeTypedList(linkedRecords);
	}

	/**
	 * readTypedList below also uses CREATOR to rebuild each nested record.
	 */
	public static final Creator CREATOR = new Creator() {
		@Override
		public DashboardRecord createFromParcel(Parcel in) {
			return new DashboardRecord(in);
		}

		@Override
		public DashboardRecord[] newArray(int size) {
			return new DashboardRecord[size];
		}
	};

	/**
	 * Makes a shallow copy. Strings, recordType, ownerName and level are copied.
	 * attendanceDetails, tagList, children, relatedRecords and linkedRecords become the same list
	 * objects as in record, so adding to one record's list changes the other's. record must be
	 * non-null.
	 */
	public DashboardRecord(DashboardRecord record){
		this();
		this.ownerName = record.ownerName; this.level = record.level; this.recordType = record.recordType;
		this.detailOne = record.detailOne; this.detailTwo = record.detailTwo; this.detailThree = record.detailThree;
		this.detailFour = record.detailFour; this.detailFive = record.detailFive; this.detailSix = record.detailSix;
		this.detailSeven = record.detailSeven; this.detailEight = record.detailEight; this.detailNine = record.detailNine;
		this.attendanceDetails = record.attendanceDetails;
		this.detailTen = record.detailTen; this.detailEleven = record.detailEleven;
		this.detailTwelve = record.detailTwelve; this.detailThirteen = record.detailThirteen;
		this.detailFourteen = record.detailFourteen; this.detailFifteen = record.detailFifteen;
		this.detailSixteen = record.detailSixteen; this.detailSeventeen = record.detailSeventeen;
		this.detailEighteen = record.detailEighteen; this.detailNineteen = record.detailNineteen;
		this.detailTwenty = record.detailTwenty; this.detailTwentyOne = record.detailTwentyOne;
		this.detailTwentyTwo = record.detailTwentyTwo; this.detailTwentyThree = record.detailTwentyThree;
		this.detailTwentyFour = record.detailTwentyFour; this.detailTwentyFive = record.detailTwentyFive;
		this.detailTwentySix = record.detailTwentySix; this.detailTwentySeven = record.detailTwentySeven;
		this.detailTwentyEight = record.detailTwentyEight; this.detailTwentyNine = record.detailTwentyNine;
		this.detailThirty = record.detailThirty; this.detailThirtyOne = record.detailThirtyOne;
		this.detailThirtyTwo = record.detailThirtyTwo; this.detailThirtyThree = record.detailThirtyThree;
		this.detailThirtyFour = record.detailThirtyFour; this.detailThirtyFive = record.detailThirtyFive;
		this.detailThirtySix = record.detailThirtySix; this.detailThirtySeven = record.detailThirtySeven;
		this.detailThirtyEight = record.detailThirtyEight; this.detailThirtyNine = record.detailThirtyNine;
		this.detailForty = record.detailForty; this.detailFortyOne = record.detailFortyOne;
		this.tagList = record.tagList; this.children = record.children; this.relatedRecords = record.relatedRecords;
		this.linkedRecords = record.linkedRecords;
	}

	public DashboardRecord(Parcel in) {
		// this() runs first so that tagList, children, relatedRecords and linkedRecords already
		// exist as empty lists for the reads at the end to fill.
		this();
		recordType = in.readString();
		detailOne = in.readString(); detailTwo = in.readString(); detailThree = in.readString();
		detailFour = in.readString(); detailFive = in.readString(); detailSix = in.readString();
		detailSeven = in.readString(); detailEight = in.readString(); detailNine = in.readString();
		// The fresh list gives readList a target and leaves attendanceDetails non-null after
		// unparcelling.
		attendanceDetails = new ArrayList<>();
		in.readList(attendanceDetails,DashboardRecord.class.getClassLoader());
		detailTen = in.readString(); detailEleven = in.readString(); detailTwelve = in.readString();
		detailThirteen = in.readString(); detailFourteen = in.readString(); detailFifteen = in.readString();
		detailSixteen = in.readString(); detailSeventeen = in.readString(); detailEighteen = in.readString();
		detailNineteen = in.readString(); detailTwenty = in.readString(); detailTwentyOne = in.readString();
		detailTwentyTwo = in.readString(); detailTwentyThree = in.readString();
		detailTwentyFour = in.readString(); detailTwentyFive = in.readString();
		detailTwentySix = in.readString(); detailTwentySeven = in.readString();
		detailTwentyEight = in.readString(); detailTwentyNine = in.readString();
		detailThirty = in.readString(); detailThirtyOne = in.readString(); detailThirtyTwo = in.readString();
		detailThirtyThree = in.readString(); detailThirtyFour = in.readString(); detailThirtyFive = in.readString();
		detailThirtySix = in.readString(); detailThirtySeven = in.readString(); detailThirtyEight = in.readString();
		detailThirtyNine = in.readString(); detailForty = in.readString(); detailFortyOne =in.readString();
		// Each nested record is rebuilt through CREATOR, which recurses into this constructor.
		in.readStringList(tagList); in.readTypedList(children,CREATOR); in.readTypedList(relatedRecords,CREATOR);
		in.readTypedList(linkedRecords,CREATOR);
	}
}
