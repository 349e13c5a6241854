// Stand-in for the codec library's signing helper (MD5 hex, random nonce, HMAC hex signature), on javax.crypto.
package lib.codec.core.digest.sign;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    public enum Algorithm {
        HmacSHA256
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static volatile Algorithm algorithm = Algorithm.HmacSHA256;

    private CryptoUtil() {
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 32 random letters and digits. */
    public static String nonce() {
        StringBuilder nonce = new StringBuilder(32);
        for (int i = 0; i < 32; i++) {
            nonce.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return nonce.toString();
    }

    /** Algorithm used by later hmacSign calls. */
    public static void setAlgorithm(Algorithm value) {
        algorithm = value;
    }

    /** Lower-case hex HMAC of data (UTF-8) with key (UTF-8), by the algorithm last set. */
    public static String hmacSign(String key, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm.name());
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm.name()));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
