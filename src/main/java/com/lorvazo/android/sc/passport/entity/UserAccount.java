/*
 * Holds one user's account data as a plain entity, built either empty with field defaults or from
 * a JSON object. The JSON constructor hands the node to the base class, then fills most fields
 * from snake_case keys through inherited value readers. After construction, state is changed only
 * through the getters and setters. toString renders a multi-line summary of a subset of the
 * fields.
 */
package com.lorvazo.android.sc.passport.entity;

import com.lorvazo.android.sc.entity.BaseEntity;

import java.util.Date;

import org.json.JSONObject;

public class UserAccount extends BaseEntity {
	/**
	 * Lifecycle state of the account; the JSON constructor maps the "account_state" text onto
	 * these constants by exact name.
	 */
	public enum AccountState{
		ACTIVE, /*Active*/
		INACTIVE, /*Inactive*/
		DISABLED /*Disabled*/
	}
	/**
	 * Kind of identifier used for the most recent logon; the JSON constructor never reads it, so
	 * it keeps its default unless a setter is called.
	 */
	public enum IdentityType{
		EMAIL,    /*User's email*/
		MOBILE_PHONE,     /*User's Phone number*/
		TOKEN,    /*Session token*/
		GUID      /*User GUID*/
	}
	public enum CredentialType{
		PASSWORD,
		DEVICE_NUM,
		VERIFICATION_CODE
	}
	public enum Role{
		GUEST,
		USER,
		POWER_USER,
		ADMIN,
		SYSTEM
	}
	
	/**
	 * Boxed so that it can hold null when the account has no id yet, as after the empty
	 * constructor.
	 */
	private Integer guid;
	private String email;
	private String mobilePhone;
	private String deviceNumber;
	/**
	 * Default that survives only in the empty constructor; the JSON constructor always overwrites
	 * it with whatever "display_name" yields.
	 */
	private String displayName = "UNKNOWN";
	private boolean	male = true;
	/**
	 * New accounts start INACTIVE unless JSON or a setter says otherwise.
	 */
	private AccountState state = AccountState.INACTIVE;
	private int logonTimes;
	private Date lastLogonTime;
	/**
	 * Not read from JSON, so objects built from a node still report EMAIL here.
	 */
	private IdentityType lastLogonIdentityType = IdentityType.EMAIL;
	/**
	 * Also not read from JSON; every parsed account reports USER until setRole is called.
	 */
	private Role role = Role.USER;
	private Date lastLogoutTime;
	private String logonHostIp;
	private String logonToken;
	private Date createdTime;
	/**
	 * Not read from JSON; it stays null unless set explicitly.
	 */
	private Date lastModifiedTime;
	private boolean verified;
	/*
	 * Suppose the user register via weibo,
	 * The uid is the id on weibo.
	 */
	private String weiboUid;
	private String registerAt = "UNKNOWN";
	
	/*
	 * Creates an empty UserAccount object.
	 * */
	public UserAccount(){
		// Passes no node to the base class, so only the field initializers above apply.
		super(null);
	}
	
	/*
	 * Creates a new object.
	 * This constructor method will copy
	 * the values from JSON representation. 
	 * */
	public UserAccount(JSONObject node){
		super(node);
		guid = getIntegerValue("guid", node);
		email = getStringValue("email", node);
		mobilePhone = getStringValue("mobile_phone", node);
		deviceNumber = getStringValue("device_number", node);
		displayName = getStringValue("display_name", node);
		male = getBooleanValue("is_male", node);
		// Enum.valueOf needs the exact constant name, so text like "active" or an absent value
		// makes construction fail with an exception rather than fall back to INACTIVE.
		state = AccountState.valueOf(getStringValue("account_state", node));
		logonTimes = getIntegerValue("logon_times", node);
		lastLogonTime = getDateValue("last_logon_time", node);
		// The JSON key is "logon_host" even though the field holds the host IP.
		logonHostIp = getStringValue("logon_host", node);
		lastLogoutTime = getDateValue("last_logout_time", node);
		logonToken = getStringValue("logon_token", node);
		createdTime = getDateValue("created_time", node);
		verified = getBooleanValue("is_verified", node);
		weiboUid = getStringValue("weibo_uid", node);
		registerAt = getStringValue("register_at", node);
	}
	
	public Integer getGuid() {
		return guid;
	}
	public void setGuid(Integer guid) {
		this.guid = guid;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getDeviceNumber() {
		return deviceNumber;
	}
	public void setDeviceNumber(String deviceNumber) {
		this.deviceNumber = deviceNumber;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public boolean isMale() {
		return male;
	}
	public void setMale(boolean male) {
		this.male = male;
	}
	public AccountState getState() {
		return state;
	}
	public void setState(AccountState state) {
		this.state = state;
	}
	public int getLogonTimes() {
		return logonTimes;
	}
	public void setLogonTimes(int logonTimes) {
		this.logonTimes = logonTimes;
	}
	public Date getLastLogonTime() {
		return lastLogonTime;
	}
	public void setLastLogonTime(Date lastLogonTime) {
		this.lastLogonTime = lastLogonTime;
	}
	public IdentityType getLastLogonIdentityType() {
		return lastLogonIdentityType;
	}
	public void setLastLogonIdentityType(IdentityType lastLogonIdentityType) {
		this.lastLogonIdentityType = lastLogonIdentityType;
	}
	public Role getRole() {
		return role;
	}
	public void setRole(Role role) {
		this.role = role;
	}
	public Date getLastLogoutTime() {
		return lastLogoutTime;
	}
	public void setLastLogoutTime(Date lastLogoutTime) {
		this.lastLogoutTime = lastLogoutTime;
	}
	public String getLogonHostIp() {
		return logonHostIp;
	}
	public void setLogonHostIp(String logonHostIp) {
		this.logonHostIp = logonHostIp;
	}
	public String getLogonToken() {
		return logonToken;
	}
	public void setLogonToken(String logonToken) {
		this.logonToken = logonToken;
	}
	public Date getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}
	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}
	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	
	public String getRegisterAt() {
		return registerAt;
	}

	public void setRegisterAt(String registerAt) {
		this.registerAt = registerAt;
	}
	
	public String getWeiboUid() {
		return weiboUid;
	}

	public void setWeiboUid(String weiboUid) {
		this.weiboUid = weiboUid;
	}
	/**
	 * Leaves out role, gender, Weibo uid, register source, logout time, modification time and last
	 * identity type, so two accounts that differ only there print alike.
	 */
	@Override
	public String toString(){
		return "User Account:{" +
				"\n\tID: "+guid+
				"\n\tDisplay Name: " +displayName+
				"\n\tEmail: "+ email +
				"\n\tMobile Phone: " + mobilePhone +
				"\n\tDevice Number: "+deviceNumber+
				"\n\tState: "+state+
				"\n\tLogon Times: "+logonTimes+
				"\n\tLast Logon Time: "+lastLogonTime+
				"\n\tLogon Host: "+logonHostIp+
				"\n\tLogon Token: "+logonToken+
				"\n\tVerified: "+verified+
				"\n\tCreated Time: "+createdTime;
	}
	
}
