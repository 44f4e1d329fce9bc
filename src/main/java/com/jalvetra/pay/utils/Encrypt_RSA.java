package com.jalvetra.pay.utils;

/**
 * Encrypts a value with the pay server's public key (Utils.pubkey, Utils.model).
 */
public class Encrypt_RSA {

	public String encrypt_RSA(String cleartext) {
		return RSA.Enc_RSA(cleartext, Utils.pubkey, Utils.model);
	}
}
