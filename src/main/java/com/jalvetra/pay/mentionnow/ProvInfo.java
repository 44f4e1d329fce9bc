/*
 * Plain holder for one card-adding answer: a code and message plus two lists whose rows are
 * key-to-value maps. Setters store the list reference they get and getters return that same
 * reference, so changes through either side are shared.
 */
package com.jalvetra.pay.mentionnow;

import java.util.List;
import java.util.Map;

/**
 * The province/city and bank lists FastPayParser.getCityList reads for adding a card, with the
 * answer's code and message.
 */
public class ProvInfo {

	private String code;
	private String message;
	private List<Map<String, Object>> bankList;
	private List<Map<String, Object>> provList;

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

	public List<Map<String, Object>> getBankList() {
		return bankList;
	}

	public void setBankList(List<Map<String, Object>> bankList) {
		this.bankList = bankList;
	}

	public List<Map<String, Object>> getProvList() {
		return provList;
	}

	public void setProvList(List<Map<String, Object>> provList) {
		this.provList = provList;
	}
}
