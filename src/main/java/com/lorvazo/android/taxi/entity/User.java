/*
 * Login data for the current user. fromAccount fills the login name, user name and gender from a
 * UserAccount; the password fields are set only through setters.
 */
package com.lorvazo.android.taxi.entity;

import com.lorvazo.android.sc.passport.entity.UserAccount;

/**
 * 当前用户信息。性别 0 为男，其余为女。
 */
public class User {
	private String loginName;
	private String userName;
	private int gender;
	private String password;
	private String realPassword;

	/**
	 * 登录返回的账户作为当前用户：登录名为手机号，用户名为乘客填写的姓名（name），未填写时为显示名。
	 */
	public static User fromAccount(UserAccount ua, String name) {
		User user = new User();
		user.loginName = ua.getMobilePhone();
		// Example: a name of "abc" is kept, while null or "" falls back to the account's display
		// name.
		user.userName = name != null && !name.equals("") ? name : ua.getDisplayName();
		// Male maps to 0 and anything else to 1. The password fields stay null here.
		user.gender = ua.isMale() ? 0 : 1;
		return user;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRealPassword() {
		return realPassword;
	}

	public void setRealPassword(String realPassword) {
		this.realPassword = realPassword;
	}
}
