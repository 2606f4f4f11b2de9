package com.norrenia.yscms.business;

/**
 * The logged-in user: the server's uid and user name.
 */
public class Account {

	public long id;

	public String userName;

	/** The session's CSRF token, given at login. */
	public String token;

	/** The URL of the user's picture, "" or null when none is known. */
	public String logo;

}
