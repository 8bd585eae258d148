package com.sylatia.datasync2.network.oss;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OSS 请求签名: 以 AccessKeySecret 为密钥对待签名字符串做 HMAC-SHA1, 结果 Base64 编码.
 */
public class HmacSHA1Signature {
    private static final String ALGORITHM = "HmacSHA1";

    public String computeSignature(String key, String data) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException("HMAC-SHA1 签名失败", e);
        }
    }
}
