package com.norrenia.yscms.business;

/**
 * The logged-in user: the server's uid and user name.
 */
public class Account {

	public long id;

	public String userName;

}
