/*
 * Holds one user report about a train or station and converts it to and from the webservice JSON.
 * parseFrom builds a Report from an NJSONObject, and toNJSONObject writes back the subset of
 * fields sent when creating a report. The three nested enums map wire codes to values, match codes
 * without regard to case, and carry display text that is read from the app translation when each
 * enum is first initialised. Some getters fill in defaults lazily, so reading the type or the
 * report type can change the stored field. Dates are parsed and formatted with SimpleDateFormat in
 * the UK locale, using different patterns for reading and writing.
 */
package uk.co.lorsalin.eyewitness.util.model;

import android.content.Context;
import android.content.res.ColorStateList;

import dk.nodes.webservice.parser.NJSONArray;
import dk.nodes.webservice.parser.NJSONObject;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.R;

public class Report implements Serializable {
	/**
	 * Changing this value makes Reports that were serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2L;
	private int id;
	private ReportStatus reportStatus;
	private Type type;
	private ReportType reportType;
	private String typeId;
	private int categoryId;
	/**
	 * This is the raw status code from the server, kept alongside reportStatus; parseFrom fills
	 * both from the same "status" key.
	 */
	private String status;
	private int likeCount;
	private int badgeCount;
	private boolean hasLiked;
	private Date date;
	private String description;
	/**
	 * The list starts empty and nothing in this class fills it; getFiles hands out this same list,
	 * so callers add files to it in place.
	 */
	private LinkedList<File> files = new LinkedList<File>();
	private ArrayList<String> imageUrls= new ArrayList<String>();
	private User user;
	private String stationName;
	private String originStationName;
	private String destinationStationName;
	private String coachNumber;
	private Date departureTime;

	public ReportStatus getReportStatus() {
		return reportStatus;
	}
	
	public void setReportStatus(ReportStatus reportStatus) {
		this.reportStatus = reportStatus;
	}
	
	public Report(int id, 
			Type type, 
			ReportType reportType,
			ReportStatus reportStatus,
			String typeId, 
			int categoryId, 
			String status, 
			int likeCount,
			int badgeCount,
			boolean hasLiked,
			Date date, 
			String stationName, 
			String description,
			List<String> imgUrls,
			User user) {
		
		this.id = id;
		this.type = type;
		this.reportType = reportType;
		this.reportStatus = reportStatus;
		this.typeId = typeId;
		this.categoryId = categoryId;
		this.status = status;
		this.likeCount = likeCount;
		this.badgeCount = badgeCount;
		this.hasLiked = hasLiked;
		this.stationName = stationName;
		this.description = description;
		this.date = date;
		// The URLs are copied into this report's own list, so later changes to imgUrls do not
		// reach it; a null list leaves it empty.
		imageUrls.clear();
		if (imgUrls != null)
			imageUrls.addAll(imgUrls);
		
		this.user = user;
	}
		
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * When no type is set, STATION is stored here, so a report parsed from an unknown type code
	 * reads as a station from then on.
	 */
	public Type getType() {
		if (type == null)
			type = Type.STATION;
		
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public String getTypeId() {
		return typeId;
	}
	
	public void setTypeId(String trainOrStationName) {
		this.typeId = trainOrStationName;
	}

	/**
	 * This reads the raw type field rather than calling getType, so it returns null until a type
	 * is set or getType has stored the STATION default. For TRAIN it returns typeId, and for
	 * STATION it returns the separate stationName.
	 */
	public String getName() {	
		if (type == null)
			return null;
		
    	switch (type) {
		case TRAIN:
			return getTypeId();
		case STATION:
			return getStationName();
		default:
			return typeId;
		}
   }
	
	/**
	 * The same lazy default as getType: a null report type, for example from an unknown code, is
	 * stored and returned as PROBLEM.
	 */
	public ReportType getReportType() {
		if (reportType == null)
			reportType = ReportType.PROBLEM;
		
		return reportType;
	}
	
	public void setReportType(ReportType reportType) {
		this.reportType = reportType;
	}
	
	public int getCategoryId() {
    	return categoryId;
	}
	
	public void setCategoryId(int category) {
		this.categoryId = category;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public int getLikeCount() {
		return likeCount;
	}
	
	public String getSupportersCountAsText() {
		// The singular label is used only for exactly one, so 1 gives "1 " plus utilSupporter,
		// while 0 or 2 give the count plus utilSupporters.
		return likeCount == 1 ? String.valueOf(likeCount) + " " + App.getInstance().getTranslation().utilSupporter : String.valueOf(likeCount) + " " + App.getInstance().getTranslation().utilSupporters;
	}
	
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	
	public boolean hasLiked() {
		return hasLiked;
	}
	
	public void setLiked(boolean voted) {
		this.hasLiked = voted;
	}
	
	public Date getDate() {
    	return date;
	}
	
	public String getDateString() {
		// A new formatter is built on each call, giving an abbreviated UK month, a period, a
		// two-digit day and 24-hour time; a date must be set first.
		return new SimpleDateFormat("MMM. dd, HH:mm", Locale.UK).format(getDate());
	}
	
	public String getDescription() {
		// A blank description is replaced by a translated warning only for TERMS_OF_SERVICE and
		// CUSTOMER_SUPPORT reports; for any other status the stored value comes back unchanged.
		// toNJSONObject also reads the description through this getter.
		if(StringUtils.isBlank(description)){
			if(this.reportStatus == ReportStatus.TERMS_OF_SERVICE){
				return App.getInstance().getTranslation().myFeedTermsOfServiceWarningMessage;
			}else if(this.reportStatus == ReportStatus.CUSTOMER_SUPPORT){
				return App.getInstance().getTranslation().myFeedCustomerServiceWarningMessage;
			}
		}
		return description;
	}
	
	public void setDescription(String s) {
		this.description = s;
	}
	
	public User getUser() {
		return user;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public LinkedList<File> getFiles() {
		return files;
	}
	
	/**
	 * The internal list itself is returned, not a copy.
	 */
	public ArrayList<String> getImageurls() {
		return imageUrls;
	}
	
	public String getStationName() {
		return stationName;
	}
	
	public int getBadgeCount() {
		return badgeCount;
	}
	
	public String getBadgeCountAsText() {
		// The same rule as the supporters text: only a count of exactly 1 takes utilBadge, and
		// every other count takes utilBadges.
		return badgeCount == 1 ? String.valueOf(badgeCount) + " " + App.getInstance().getTranslation().utilBadge : String.valueOf(badgeCount) + " " + App.getInstance().getTranslation().utilBadges;
	}
	
	public String getOriginStationName() {
		return originStationName;
	}
	
	public void setOriginStationName(String originStationName) {
		this.originStationName = originStationName;
	}
	
	public String getDestinationStationName() {
		return destinationStationName;
	}
	
	public void setDestinationStationName(String destinationStationName) {
		this.destinationStationName = destinationStationName;
	}
	
	public Date getDepartureTime() {
		return departureTime;
	}
	
	public void setDepartureTime(Date departureTime) {
		this.departureTime = departureTime;
	}
	
	public void setCoachNumber(String coachNumber) {
		this.coachNumber = coachNumber;
	}
	
	public String getCoachNumber() {
		return coachNumber;
	}
	
	public enum Type {
		/**
		 * Each constant's text is read from the translation once, when the enum class is
		 * initialised, so later language changes do not update it. The code is the value used on
		 * the wire.
		 */
		TRAIN("train", App.data.getTranslation().reportTypeTrain), STATION("station", App.data.getTranslation().reportTypeStation);

		private String code;
		private String text;

		Type(String code, String text) {
			this.code = code;
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public String getCode() {
			return code;
		}

		/**
		 * Codes match without regard to case, so "TRAIN" and "train" both give TRAIN. A null or
		 * unknown code gives null, which getType later turns into STATION.
		 */
		public static Type fromCode(String code) {
			if (code != null) {
				for (Type type : Type.values()) {
					if (code.equalsIgnoreCase(type.code))
						return type;
				}
			}
			return null;
		}
	}
	
	public enum ReportType {
		FAKE_SPINNER_HEADER("FAKE_SPINNER_HEADER", App.data.getTranslation().createReportChooseTypeTitle), GOOD_DEED("good-deed", App.data.getTranslation().reportReportTypeGoodDeed), PROBLEM("problem", App.data.getTranslation().reportReportTypeProblem);
		
		private String code;
		private String text;

		ReportType(String code, String text) {
			this.code = code;
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public String getCode() {
			return code;
		}

		/**
		 * Codes match without regard to case, including FAKE_SPINNER_HEADER's own code. A null or
		 * unknown code gives null, which getReportType then reports as PROBLEM.
		 */
		public static ReportType fromCode(String code) {
			if (code != null) {
				for (ReportType reportType : ReportType.values()) {
					if (code.equalsIgnoreCase(reportType.code))
						return reportType;
				}
			}
			return null;
		}
	}
	
	public enum ReportStatus {
		/**
		 * The index repeats the declaration order, 0 to 5. The wire code need not match the
		 * constant name; IN_PROGRESS, for example, is "assigned". The color field is a
		 * color-selector resource id, and the two drawables are resource ids as well.
		 */
		SCHEDULED(0, "scheduled", App.data.translation.reportStatusScheduled, R.color.selector_red_grey, R.drawable.small_scheduled, R.drawable.selector_filter_scheduled), 
		IN_PROGRESS(1, "assigned", App.data.translation.reportStatusAssigned, R.color.selector_yellow_grey, R.drawable.small_inprogress, R.drawable.selector_filter_assigned), 
		FIXED(2, "fixed", App.data.translation.reportStatusFixed, R.color.selector_green_grey, R.drawable.small_checkmark, R.drawable.selector_filter_checkmark), 
		GOOD_JOB(3, "good_job", App.data.translation.reportStatusGoodJob, R.color.selector_colorprimary_grey, R.drawable.small_goodjob, R.drawable.selector_filter_goodjob),
		CUSTOMER_SUPPORT(4, "customer_support", App.data.translation.reportStatusCustomer, R.color.selector_red_grey, R.drawable.small_customer, R.drawable.selector_filter_customer),
		TERMS_OF_SERVICE(5, "terms_of_service", App.data.translation.reportStatusViolation, R.color.selector_red_grey, R.drawable.small_violation, R.drawable.selector_filter_violation);
		
		private int index;
		private String code;
		private String text;
		private int color;
		private int drawableResource;
		private int drawableSelector;

		ReportStatus(int index, String code, String text, int color, int drawableResource, int drawableSelector) {
			this.index = index;
			this.code = code;
			this.text = text;
			this.color = color;
			this.drawableResource = drawableResource;
			this.drawableSelector = drawableSelector;
		}

		public String getText() {
			return text;
		}

		public String getCode() {
			return code;
		}
		
		public ColorStateList getColorStateList(Context context) {
			return context.getResources().getColorStateList(color);
		}
		
		public int getColor(Context context) {
			// Resolves the same color-selector resource and returns only its default color,
			// ignoring the other states.
			return context.getResources().getColorStateList(color).getDefaultColor();
		}
		
		public int getDrawableResource() {
			return drawableResource;
		}
		
		public int getDrawableSelector() {
			return drawableSelector;
		}

		/**
		 * Unlike the other fromCode methods, a null or unknown code falls back to SCHEDULED
		 * instead of null. For example, "Assigned" gives IN_PROGRESS, and "closed" gives
		 * SCHEDULED.
		 */
		public static ReportStatus fromCode(String code) {
			if (code != null) {
				for (ReportStatus reportStatus : ReportStatus.values()) {
					if (code.equalsIgnoreCase(reportStatus.code))
						return reportStatus;
				}
			}
			return SCHEDULED;
		}
		
		public int getIndex() {
			return index;
		}
	}
	
	public static Date StringToDateWithUKLocale(final String iso8601string) throws ParseException {
	    // A new formatter is built per call. The pattern expects a literal T between the date and
	    // the time and a numeric zone offset such as +0000 at the end; text that does not match
	    // throws ParseException.
	    SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);
	    return format.parse(iso8601string);
	}
	
	/**
	 * The fields are read into locals in constructor order, and the four journey fields are then
	 * set through setters because the constructor has no parameters for them. "status" and
	 * "images" are read with the get variants rather than opt, so their failures surface as the
	 * declared JSONException. Each image object is read for its "url".
	 */
	public static Report parseFrom(NJSONObject json) throws JSONException {
		int id = json.optInt("id");
		// The same "status" key feeds both this parsed ReportStatus and the raw status string
		// below.
		ReportStatus reportStatus = ReportStatus.fromCode(json.getString("status"));
		String trainOrStation = json.optString("type_id");
		Type type = Type.fromCode(json.optString("type"));
		ReportType reportType = ReportType.fromCode(json.optString("report_type"));
		int category = Categories.parseCategory(json.optNJSONObject("category"));
		String status = json.optString("status");
		int likeCount = json.optInt("likes");
		int badgeCount = json.optInt("badges");
		boolean hasLiked = json.optBoolean("has_liked");
		String stationName = json.optString("station");
		String description = json.optString("description");
		
		//date
		Date date = null;
		try {
			// If created_at fails to parse, the current time is stored instead of leaving the date
			// unset.
			date = StringToDateWithUKLocale(json.optString("created_at"));
		} catch (ParseException pe1) {
			date = new Date();
		}
		
		Date departure = null;
		try {
			// The departure time falls back to the current time in the same way, so a report
			// without a parsable departure still carries one.
			departure = StringToDateWithUKLocale(json.optString("departure"));
		} catch (ParseException pe2) {
			departure = new Date();
		}
		
		String originStationName = json.optString("from_station");
		String destinationStationName = json.optString("to_station");
		String coachNumber = json.optString("coach_number");

		//add all images
		ArrayList<String> urls = new ArrayList<String>();
		NJSONArray mJSONArray = json.getJSONArray("images");
		for (int i = 0; i < mJSONArray.length(); ++i) {
			NJSONObject imageObject = mJSONArray.getNJSONObject(i);
			urls.add(imageObject.getString("url"));
		}
		
		User user = User.parseFrom(json.optNJSONObject("user"));
		
		Report mReport = new Report(id, type, reportType, reportStatus, trainOrStation, category, status, likeCount, badgeCount, hasLiked, date, stationName, description, urls, user);
		mReport.setOriginStationName(originStationName);
		mReport.setDestinationStationName(destinationStationName);
		mReport.setDepartureTime(departure);
		mReport.setCoachNumber(coachNumber);
		return mReport;
	}
	
	public NJSONObject toNJSONObject() throws JSONException {
		NJSONObject mReport = new NJSONObject();
		// The values go through getType and getReportType, so a missing type or report type is
		// sent as the STATION or PROBLEM code.
		mReport.put("type", getType().getCode());
		mReport.put("type_id", getTypeId());
		mReport.put("report_type", getReportType().getCode());
		mReport.put("description", getDescription());
		mReport.put("category_id", getCategoryId());
		mReport.put("from_station", getOriginStationName());
		mReport.put("to_station", getDestinationStationName());
		
		// coach_number is written only when it has non-blank text; the other string fields are put
		// unconditionally.
		if (StringUtils.isNotBlank(getCoachNumber()))
			mReport.put("coach_number", getCoachNumber());
	    try {
	    	// Any exception while formatting departureTime is dropped, which leaves the departure
	    	// key out. The written pattern uses a space instead of T and has no zone, unlike the
	    	// parsing pattern.
	    	mReport.put("departure", new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.UK).format(getDepartureTime()));
	    }catch(Exception e){}
		
		return mReport;
	}
}
