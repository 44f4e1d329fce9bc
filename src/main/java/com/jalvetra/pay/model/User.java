/*
 * Holds one account holder's profile as plain mutable values: name, mail, phone, a funds account
 * id, a balance kept as text, a mobile-verified flag and an account status. Values come in through
 * the constructors or setters and leave through the getters, with no checks or conversion.
 */
package com.jalvetra.pay.model;

public class User {
	
	private String userName;
	private String mail;
	private String phone;
	//资金账户序号
	private String debitSubAccountId;
	//资金账户余额
	private String balance;
	//判断手机号是否验证
	private boolean mobileStatus;
	//判断用户状态
	private String accountStatus;
	
	/**
	 * Leaves every field unset: the strings null and mobileStatus false, for setters to fill.
	 */
	public User() {
		super();
	}
	/**
	 * Takes balance before debitSubAccountId, so callers must pass them in this order;
	 * mobileStatus stays false and accountStatus null.
	 */
	public User(String userName, String mail, String phone,
			String balance, String debitSubAccountId) {
		super();
		this.userName = userName;
		this.mail = mail;
		this.phone = phone;
		this.debitSubAccountId = debitSubAccountId;
		this.balance = balance;
	}
	/**
	 * Here debitSubAccountId comes before balance, the reverse of the five-argument constructor.
	 */
	public User(String userName, String mail, String phone,
			String debitSubAccountId, String balance, boolean mobileStatus,String accountStatus) {
		super();
		this.userName = userName;
		this.mail = mail;
		this.phone = phone;
		this.debitSubAccountId = debitSubAccountId;
		this.balance = balance;
		this.mobileStatus = mobileStatus;
		this.accountStatus=accountStatus;
	}
	public String getAccountStatus() {
		return accountStatus;
	}
	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getDebitSubAccountId() {
		return debitSubAccountId;
	}
	public void setDebitSubAccountId(String debitSubAccountId) {
		this.debitSubAccountId = debitSubAccountId;
	}
	/**
	 * Returns the stored string as is; no numeric parsing happens here.
	 */
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public boolean isMobileStatus() {
		return mobileStatus;
	}
	public void setMobileStatus(boolean mobileStatus) {
		this.mobileStatus = mobileStatus;

	}
	
	

}
