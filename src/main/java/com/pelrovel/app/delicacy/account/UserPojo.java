package com.pelrovel.app.delicacy.account;

/**
 * The signed-in user: the server's token and the user name. Both are "" when logged out.
 */
public class UserPojo {
	private String userName = "";
	private String userToken = "";

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
}
