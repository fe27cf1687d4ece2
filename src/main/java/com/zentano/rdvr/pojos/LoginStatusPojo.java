/*
 * Holds the result of a login: status code, token, message, home and hub ids, and several
 * entitlement flags. It also holds the list of boxes for the account, which is loaded lazily from
 * the local database when first requested while empty.
 */
package com.zentano.rdvr.pojos;

import android.content.Context;

import com.zentano.rdvr.database.DBAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginStatusPojo  implements Serializable  {
    int code;
	String authtoken;
	String message;
	int homeid;
	int hubid;
	boolean admin;
	boolean OOLServiceFlag;
	boolean DVREntitlementFlag;
	boolean OptedInFlag;
	int enhancedHubId;
	
	
	/**
	 * Starts empty so that getLstBoxPojo knows to load from the database; addBox appends to it
	 * directly.
	 */
	List<BoxPojo> boxPojolist = new ArrayList<BoxPojo>();
	
	 
	
	public int getEnhancedHubId() {
		return enhancedHubId;
	}
	public void setEnhancedHubId(int enhancedHubId) {
		this.enhancedHubId = enhancedHubId;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getAuthtoken() {
		return authtoken;
	}
	public void setAuthtoken(String authtoken) {
		this.authtoken = authtoken;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getHomeid() {
		return homeid;
	}
	public void setHomeid(int homeid) {
		this.homeid = homeid;
	}
	public int getHubid() {
		return hubid;
	}
	public void setHubid(int hubid) {
		this.hubid = hubid;
	}
	public boolean isAdmin() {
		return admin;
	}
	public void setAdmin(boolean admin) {
		this.admin = admin;
	}
	
public boolean isOOLServiceFlag() {
		return OOLServiceFlag;
	}
	public void setOOLServiceFlag(boolean oOLServiceFlag) {
		OOLServiceFlag = oOLServiceFlag;
	}
	public boolean isDVREntitlementFlag() {
		return DVREntitlementFlag;
	}
	public void setDVREntitlementFlag(boolean dVREntitlementFlag) {
		DVREntitlementFlag = dVREntitlementFlag;
	}
	public boolean isOptedInFlag() {
		return OptedInFlag;
	}
	public void setOptedInFlag(boolean optedInFlag) {
		OptedInFlag = optedInFlag;
	}
	
	/**
	 * Queries the database only while the list is empty, so once it has entries, whether loaded or
	 * added, later calls return the cached list and ignore the context.
	 */
	public List<BoxPojo> getLstBoxPojo(Context context) {
		
		if(boxPojolist.size()==0){
			
			DBAdapter dbAdapter =new DBAdapter(context);
		    dbAdapter.openDataBase();
			// The list returned by the database replaces the field, so anything added later by
			// addBox goes into that list.
			boxPojolist =dbAdapter.getUserSearchResults();
			dbAdapter.closeDataBase();
			
			for(int i=0;i<boxPojolist.size();i++)
			{
				if(boxPojolist.get(i).getIsDefault())
				{
					// Moves the first box marked default to the front while the other boxes keep
					// their order; default C in [A, B, C, D] gives [C, A, B, D].
					boxPojolist.add(0, boxPojolist.remove(i));
					break;
				}
			}
			return boxPojolist;
			
		}else{
			return boxPojolist;
		}
	}
	
	public void  setBoxPojolist(List<BoxPojo> boxPojolist) {
		this.boxPojolist = boxPojolist;
	}
	public void addBox(BoxPojo oBoxPojo)
	{
		boxPojolist.add(oBoxPojo);
	}
}
