package com.jalvetra.pay.utils;

public class Encrypt_RSA_Drive {
	private Encrypt_RSA encrypt_RSA;
	
	public Encrypt_RSA_Drive(){
		encrypt_RSA = new Encrypt_RSA();
	}
	
	/**
	 * ===========================================
	 * 功能：
	 * 			对 属性数据 进行 加密
	 * 参数：
	 * 			cleartext 需要加密的属性数据（明文）
	 * 返回：
	 * 	        加密后的数据（密文）
	 * ===========================================
	 */
	public String getEncrypt_RSA(String cleartext){
		
		return encrypt_RSA.encrypt_RSA(cleartext);
	}
}
