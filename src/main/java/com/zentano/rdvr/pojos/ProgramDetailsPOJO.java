/*
 * Carries one programme entry from a search response, with text fields, times and flags, and is
 * serializable so it can be passed around whole. The search parser fills it from CI and CF
 * elements, and derives the os display strings and start and end times for CI items.
 */
package com.zentano.rdvr.pojos;

import java.io.Serializable;
import java.util.Calendar;

public class ProgramDetailsPOJO  implements Serializable  {

	/**
	 * Fixed serialization version, so serialized forms stay compatible as long as it is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Raw os text kept for CF items; CI items have it parsed into the time fields instead.
	 */
	private String CF_OS_Value;
	private String t_title;
	private String d_description;
	private String ept_shortDescription;
	
	/**
	 * These three display strings are derived from start_time and end_time by the search parser,
	 * not read directly from the response.
	 */
	private String os_duration;
	private String os_startTime;
	private String os_date;


	/**
	 * Genre and cast hold comma-joined values when a response repeats the tag.
	 */
	private String gn_genre;
	private String vc_channelNumber;
	private String cs_channelName;
	private String c_cast;
	private String h_host;
	/**
	 * Stored as the string "true" or "false", not a boolean; the search parser sets "true" when
	 * the ATTR text contains TBR.
	 */
	private String attr_recording="false";
	private Calendar recst_recStartTime;
	private Calendar recet_recEndTime;
	private String ra_rating;
	private String cmi_channelURL;
	
	/**
	 * Set to "CI" or "CF" by the search parser, matching the element the entry came from.
	 */
	private String indicator;
	
	/**
	 * Both default to the time of construction; the search parser replaces them only for CI items,
	 * so CF items keep these defaults.
	 */
	private Calendar start_time=Calendar.getInstance();
	private Calendar end_time=Calendar.getInstance();

	/**
	 * The search parser never sets this flag, nor h_host, eventId or isChannelFav.
	 */
	private boolean seriesRecording;

	private boolean newShow;
	private boolean liveShow;
	private boolean isChannelFav=false;
	
	public boolean isChannelFav() {
		return isChannelFav;
	}

	public void setChannelFav(boolean isChannelFav) {
		this.isChannelFav = isChannelFav;
	}

	private String eventId;
	

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public boolean isLiveShow() {
		return liveShow;
	}

	public void setLiveShow(boolean liveShow) {
		this.liveShow = liveShow;
	}

	public boolean isSeriesRecording() {
		return seriesRecording;
	}

	public void setSeriesRecording(boolean seriesRecording) {
		this.seriesRecording = seriesRecording;
	}

	public boolean isNewShow() {
		return newShow;
	}

	public void setNewShow(boolean newShow) {
		this.newShow = newShow;
	}

	public Calendar getEnd_time() {
		return end_time;
	}

	public void setEnd_time(Calendar end_time) {
		this.end_time = end_time;
	}

	public String getIndicator() {
		return indicator;
	}

	public void setIndicator(String indicator) {
		this.indicator = indicator;
	}

	public Calendar getStart_time() {
		return start_time;
	}

	public void setStart_time(Calendar start_time) {
		this.start_time = start_time;
	}

	public String getCmi_channelURL() {
		return cmi_channelURL;
	}

	public void setCmi_channelURL(String cmi_channelURL) {
		this.cmi_channelURL = cmi_channelURL;
	}

	public String getT_title() {
		return t_title;
	}

	public void setT_title(String t_title) {
		this.t_title = t_title;
	}

	public String getD_description() {
		return d_description;
	}

	public void setD_description(String d_description) {
		this.d_description = d_description;
	}

	public String getEpt_shortDescription() {
		return ept_shortDescription;
	}

	public void setEpt_shortDescription(String ept_shortDescription) {
		this.ept_shortDescription = ept_shortDescription;
	}

	public String getOs_duration() {
		return os_duration;
	}

	public void setOs_duration(String os_duration) {
		this.os_duration = os_duration;
	}

	public String getOs_startTime() {
		return os_startTime;
	}

	public void setOs_startTime(String os_startTime) {
		this.os_startTime = os_startTime;
	}

	public String getOs_date() {
		return os_date;
	}

	public void setOs_date(String os_date) {
		this.os_date = os_date;
	}

	public String getGn_genre() {
		return gn_genre;
	}

	public void setGn_genre(String gn_genre) {
		this.gn_genre = gn_genre;
	}

	public String getVc_channelNumber() {
		return vc_channelNumber;
	}

	public void setVc_channelNumber(String vc_channelNumber) {
		this.vc_channelNumber = vc_channelNumber;
	}

	public String getCs_channelName() {
		return cs_channelName;
	}

	public void setCs_channelName(String cs_channelName) {
		this.cs_channelName = cs_channelName;
	}

	public String getC_cast() {
		return c_cast;
	}

	public void setC_cast(String c_cast) {
		this.c_cast = c_cast;
	}

	public String getH_host() {
		return h_host;
	}

	public void setH_host(String h_host) {
		this.h_host = h_host;
	}

	public String getAttr_recording() {
		return attr_recording;
	}

	public void setAttr_recording(String attr_recording) {
		this.attr_recording = attr_recording;
	}

	public Calendar getRecst_recStartTime() {
		return recst_recStartTime;
	}

	public void setRecst_recStartTime(Calendar recst_recStartTime) {
		this.recst_recStartTime = recst_recStartTime;
	}

	public Calendar getRecet_recEndTime() {
		return recet_recEndTime;
	}

	public void setRecet_recEndTime(Calendar recet_recEndTime) {
		this.recet_recEndTime = recet_recEndTime;
	}

	public String getRa_rating() {
		return ra_rating;
	}

	public void setRa_rating(String ra_rating) {
		this.ra_rating = ra_rating;
	}

	public String getCF_OS_Value() {
		return CF_OS_Value;
	}

	public void setCF_OS_Value(String cF_OS_Value) {
		CF_OS_Value = cF_OS_Value;
	}
	
	private String STID;
	/**
	 * The search parser stores only the first two characters of the SHID text here.
	 */
	private String SHID;
	
	

	public String getSTID() {
		return STID;
	}

	public void setSTID(String sTID) {
		STID = sTID;
	}

	public String getSHID() {
		return SHID;
	}

	public void setSHID(String sHID) {
		SHID = sHID;
	}

	/**
	 * Also copied to the parser's scTag when the entry is parsed.
	 */
	private String SC_Value;

	public String getSC_Value() {
		return SC_Value;
	}

	public void setSC_Value(String sC_Value) {
		SC_Value = sC_Value;
	}
	
}
