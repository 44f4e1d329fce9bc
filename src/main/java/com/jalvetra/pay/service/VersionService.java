/*
 * Offers a plugin-version lookup whose method always returns null, ignoring its argument.
 */
package com.jalvetra.pay.service;

public class VersionService {
	public String getPluginVersionFromNet(String currentversion){
		return null;
	}

}
