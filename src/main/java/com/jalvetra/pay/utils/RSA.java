/*
 * RSA on BigInteger. Enc_RSA treats the plaintext's default-charset bytes as one positive number,
 * raises it to e mod n and Base64-encodes the result, and Dec_RSA reverses this with d. Exponents
 * and modulus arrive as decimal strings.
 */
package com.jalvetra.pay.utils;

import java.math.BigInteger;

/*
 * 加密方法 Enc_RSA
 * 解密方法 Dec_RSA
 */
public class RSA {

        public static String Enc_RSA(String mingwen,String eStr,String nStr){
                String miwen=new String();            
                BigInteger e_small = new BigInteger(eStr);
                BigInteger n_big = new BigInteger(nStr);
                byte[] ptext = mingwen.getBytes();
                BigInteger m=new BigInteger(1, ptext);
                // The message number must be below n to round-trip; a larger one wraps mod n and
                // cannot be recovered.
                BigInteger c = m.modPow(e_small, n_big);
                byte [] resultBy  = c.toByteArray();
                int bytelen=resultBy.length;
                byte [] byteMi;
                // 去掉 BigInteger 补在最前面的符号字节
                if(resultBy[0]==0)
                {
                        // toByteArray adds a leading 0 byte when the top bit is set, so a 129-byte
                        // array for a 1024-bit result is trimmed to 128 bytes.
                        byteMi=new byte[bytelen-1];
                        System.arraycopy(resultBy, 1, byteMi, 0, bytelen-1);
                        miwen= Base64.encode(byteMi);
                }else
                {
                        miwen=Base64.encode(resultBy);
                }
                return miwen;
        }
        
        public static String Dec_RSA(String miwen,String dStr,String nStr){
                StringBuffer mingwen=new StringBuffer();
                byte by[] = Base64.decode(miwen);
                BigInteger d = new BigInteger(dStr);
                BigInteger n = new BigInteger(nStr);
                byte [] re;
                // 最高位为1时前补0字节，保证按正数解析
                if (by[0]<0)
                {
                        // When the first ciphertext byte is negative as a signed byte, a 0 byte is
                        // prepended so new BigInteger(byte[]) reads the number as positive.
                        re=new byte[by.length+1];
                        System.arraycopy(by, 0, re, 1, by.length);
                }
                else
                        re=by;
                BigInteger c = new BigInteger(re);
                BigInteger m=c.modPow(d, n);
                byte [] mt=m.toByteArray();
                // 去掉 BigInteger 补在最前面的符号字节
                int start=mt[0]==0&&mt.length>1?1:0;
                // Bytes are turned back into text with the default charset, matching getBytes in
                // Enc_RSA only when both sides use the same one.
                mingwen.append(new String(mt, start, mt.length-start));
                return mingwen.toString();                
        }
}
