package com.evlatro.api.report.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名：md5( 按key排序的 "k=v&"... + "body=" + md5(body) + "&key=" + secret )，小写16进制。
 * The "sign" param itself is left out, so a server can check a request by signing its query
 * without the sign and its body bytes.
 */
public class RequestSignUtil {

    public static String getSign(Map<String, String> params, String body, String secret) {
        return getSignByByte(params, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8), secret);
    }

    public static String getSignByByte(Map<String, String> params, byte[] body, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("body=").append(md5(body == null ? new byte[0] : body))
                .append("&key=").append(secret);
        return md5(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
