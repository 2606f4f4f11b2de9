/*
 * Account operations on the server: login, logout, registration and password change, which may
 * throw ApiException, plus the current account.
 */
package com.norrenia.yscms.business;

public interface AccountApi {
	
	void exist();
	
	void login(String username, String password) throws ApiException;
	
	void logout() throws ApiException;
	
    void register(String username, String password, String email) throws ApiException;
    
	void changePassword(String oldPassword, String newPassword) throws ApiException;
	
	Account getCurrentAccount();
	
	void setCurrentAccount(Account user);
	
}
