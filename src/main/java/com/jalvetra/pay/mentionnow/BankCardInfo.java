package com.jalvetra.pay.mentionnow;

import java.util.List;
import java.util.Map;

/**
 * What the fast-pay route check (FastPayParser.validateMac) tells about the order and the payer:
 * the answer's code or message, whether the payer has a bound card, and the card or bank list.
 */
public class BankCardInfo {

	private String code;
	private String message;
	private String fastpayflag;
	private String auth;
	private String account;
	private String accountStatus;
	private List<Map<String, Object>> list;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFastpayflag() {
		return fastpayflag;
	}

	public void setFastpayflag(String fastpayflag) {
		this.fastpayflag = fastpayflag;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}
}
