package com.jalvetra.pay.version;

/**
 * The update descriptor: the newest version, where to get it, what it brings and how urgent it is.
 */
public class UpdataInfo {
	private String version;
	private String url;
	private String description;
	private String updatetype;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(String updatetype) {
		this.updatetype = updatetype;
	}
}
