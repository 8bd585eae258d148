/*
 * Encrypts and decrypts bytes and strings with AES in CBC mode under a key passed as URL-safe,
 * unpadded Base64, and generates such keys. encrypt puts a fresh random 16-byte IV in front of the
 * ciphertext and GZIP-compresses the result only when that makes it shorter; decrypt reverses this
 * by decompressing when it sees a GZIP header, splitting off the IV and decrypting the rest. The
 * string variants wrap these with UTF-8 and the same Base64 flags. Every failure is printed and
 * rethrown as an unchecked RuntimeException.
 */
package net.fentalio.framework.utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    public static void test() {
    }

    public static void test(String originalText) {
    }

    /**
     * 加密
     *
     * @param base64EncodedSecretString BASE64 编码的密钥
     * @param plainText 待加密的明文
     * @return   (数据头 16字节 + 密文) 的压缩形式；压缩后反而更大时为未压缩形式
     */
    public static byte[] encrypt(String base64EncodedSecretString, byte[] plainText) {
        try {
            byte[] initializationVector = new byte[16];//数据头即 IV，长度为 AES 分组长度 16 字节
            do {
                // The IV is redrawn until it does not look like a GZIP header, because
                // uncompressed output starts with the IV and decrypt would otherwise mistake it
                // for compressed data.
                new SecureRandom().nextBytes(initializationVector);
            } while (GZIP.isGZIP(initializationVector));
            IvParameterSpec mIvParameterSpec = new IvParameterSpec(initializationVector);

            byte[] encryptionKeyBytes = Base64.decode(base64EncodedSecretString,
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            SecretKeySpec mSecretKey = new SecretKeySpec(encryptionKeyBytes, "AES");
            Cipher cipher=Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,mSecretKey,mIvParameterSpec);
            // PKCS5 padding adds 1 to 16 bytes: a 5-byte input gives 16 bytes of ciphertext and a
            // 16-byte input gives 32, so the combined buffer below is 32 or 48 bytes.
            byte[] encryptedText1 = cipher.doFinal(plainText);
            //在加密数据前附上数据头
            byte[] encryptedText2 = new byte[initializationVector.length+ encryptedText1.length];
            System.arraycopy(initializationVector,0, encryptedText2,0,initializationVector.length);
            System.arraycopy(encryptedText1,0, encryptedText2,initializationVector.length,encryptedText1.length);
            byte[] encryptedText3 = GZIP.compress(encryptedText2);
            //有时，压缩后的数据量反而会增大
            if(encryptedText3.length > encryptedText2.length){
                encryptedText3 = encryptedText2;
            }
            return encryptedText3;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * @param base64EncodedSecretString BASE64 编码的密钥
     * @param plainText 待加密的明文
     * @return 加密后的 BASE64 字符串
     */
    public static String encryptString(String base64EncodedSecretString, String plainText) {
        try {
            return Base64.encodeToString(SecurityUtils.encrypt(base64EncodedSecretString, plainText.getBytes("UTF-8")),
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 解密
     */
    public static byte[] decrypt(String base64EncodedSecretString, byte[] encryptedData) {
        try {
            if(GZIP.isGZIP(encryptedData)){
                encryptedData = GZIP.decompress(encryptedData);
            }
            byte[] initializationVector = new byte[16];//数据头即 IV，长度为 AES 分组长度 16 字节
            // Data shorter than 16 bytes makes this copy throw, which reaches the caller as a
            // RuntimeException.
            System.arraycopy(encryptedData,0,initializationVector,0, initializationVector.length);
            IvParameterSpec mIvParameterSpec = new IvParameterSpec(initializationVector);

            byte[] encryptionKeyBytes = Base64.decode(base64EncodedSecretString,
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            SecretKeySpec mSecretKey = new SecretKeySpec(encryptionKeyBytes, "AES");
            Cipher cipher2=Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher2.init(Cipher.DECRYPT_MODE,mSecretKey,mIvParameterSpec);
            // Decrypts from offset 16 to the end, so the IV is skipped without copying the
            // ciphertext; a wrong key or altered data usually fails the padding check here.
            return cipher2.doFinal(encryptedData, initializationVector.length, encryptedData.length - initializationVector.length);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * @param base64EncodedSecretString BASE64 编码的密钥
     * @param base64EncodedEncryptedData 加密过的数据的 BASE64 字符串
     * @return 解密后的 UTF-8 字符串（decryptString 一定要根据 encryptString 所使用的加密方法，保持一致！）
     */
    public static String decryptString(String base64EncodedSecretString, String base64EncodedEncryptedData) {
        try {
            byte[] encryptedData = Base64.decode(base64EncodedEncryptedData,
                    Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
            byte[] decryptedData = SecurityUtils.decrypt(base64EncodedSecretString, encryptedData);
            // Decoding as UTF-8 matches the bytes encryptString produced from its input.
            return new String(decryptedData, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public static String getSecretKeyString() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A 256-bit key is 32 bytes, which encodes to 43 characters without padding.
            generator.init(256);
            SecretKey mSecretKey = generator.generateKey();
            byte[] encryptionKey = mSecretKey.getEncoded();
            return Base64.encodeToString(encryptionKey, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
