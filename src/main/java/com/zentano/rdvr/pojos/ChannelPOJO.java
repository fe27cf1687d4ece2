/*
 * Holds a channel's callsign and position, plus a favourite flag that starts as false.
 */
package com.zentano.rdvr.pojos;

public class ChannelPOJO {
	private String callsign;
	private int channel_pos;
	
	/**
	 * Boxed Boolean, so setIsFav(null) is accepted and getIsFav can then return null.
	 */
	private Boolean isFav = false;

	public Boolean getIsFav() {
		return this.isFav;
	}

	public void setIsFav(Boolean isFav) {
		this.isFav = isFav;
	}

	public String getCallsign() {
		return callsign;
	}

	public void setCallsign(String callsign) {
		this.callsign = callsign;
	}

	public int getChannel_pos() {
		return channel_pos;
	}

	public void setChannel_pos(int channel_pos) {
		this.channel_pos = channel_pos;
	}
	
	
}
