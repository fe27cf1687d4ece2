/*
 * Holds the user name, password and token of one sign-in as plain mutable fields, with no checks
 * or conversion.
 */
package com.zentano.rdvr.pojos;

/**
 * Credentials for one sign-in. The values are kept as typed or as stored; callers URL-encode
 * them when they build a request. All three are null until set: a null user name tells the
 * sign-in code to take the user id from the server's reply.
 */
public class AuthenticationData {

	private String userName;
	private String password;
	/**
	 * The token is stored as given; nothing in this class checks, trims or clears it.
	 */
	private String authtoken;

	public AuthenticationData() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuthtoken() {
		return authtoken;
	}

	public void setAuthtoken(String authtoken) {
		this.authtoken = authtoken;
	}
}
