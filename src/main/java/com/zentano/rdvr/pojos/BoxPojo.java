/*
 * Carries one box's details between screens, and through the two Context overloads writes alias
 * and default changes to the database. The plain setters change only this object. setAlias(String,
 * Context) and setIsDefault(boolean, Context) each open a DBAdapter, make one update and close it
 * in a finally block, so the connection is closed even when the update throws. The update is keyed
 * on serialNo, so it must be set before they are called.
 */
package com.zentano.rdvr.pojos;

import android.content.Context;

import com.zentano.rdvr.database.DBAdapter;

import java.io.Serializable;

/**
 * One DVR box of the signed-in user: serial number, alias, box type ("HD" in any case for an HD
 * box), whether it is the default box and the percentage of free memory last reported for it.
 * It rides inside LoginStatusPojo when that is passed between screens, so every field is
 * serializable.
 */
public class BoxPojo implements Serializable {

	/**
	 * A fixed value keeps serialized instances readable while compatible fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String serialNo;
	private String alias;
	private String boxType;
	/**
	 * Boxed so that callers can call toString() on it. It starts as FALSE, never null, because
	 * only the first box of a sign-in reply is marked as the default.
	 */
	private Boolean isDefault = Boolean.FALSE;
	/**
	 * Free memory in percent (0 to 100), as reported by the memory status request.
	 */
	private int freeMemory;

	public BoxPojo() {
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Sets the alias and stores it for every stored row with this box's serial number, so screens
	 * that reload the boxes from the database see the new name.
	 */
	public void setAlias(String alias, Context context) {
		this.alias = alias;
		// A new adapter is made for each call and nothing is held open between calls, so these
		// objects share no database state.
		DBAdapter db = new DBAdapter(context);
		db.openDataBase();
		try {
			db.ChangeDvrName(serialNo, alias);
		} finally {
			db.closeDataBase();
		}
	}

	public String getBoxType() {
		return boxType;
	}

	public void setBoxType(String boxType) {
		this.boxType = boxType;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	/**
	 * Wrapping the primitive keeps isDefault from ever becoming null through this setter.
	 */
	public void setIsDefault(boolean isDefault) {
		this.isDefault = Boolean.valueOf(isDefault);
	}

	/**
	 * Sets the flag and, when it is true, makes this box the only stored default: the database
	 * clears the flag on every row and sets it on the rows with this serial number. Other boxes
	 * held in memory keep their own flag. False changes only this object, since the stored
	 * default can only be moved to another box, not removed.
	 */
	public void setIsDefault(boolean isDefault, Context context) {
		this.isDefault = Boolean.valueOf(isDefault);
		if (isDefault) {
			DBAdapter db = new DBAdapter(context);
			db.openDataBase();
			try {
				db.setDefaultDvr(serialNo);
			} finally {
				db.closeDataBase();
			}
		}
	}

	public int getFreeMemory() {
		return freeMemory;
	}

	public void setFreeMemory(int freeMemory) {
		// No range check is made here; a value outside 0 to 100 is kept as given.
		this.freeMemory = freeMemory;
	}
}
