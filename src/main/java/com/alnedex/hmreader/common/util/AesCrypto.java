/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as uppercase hex text. Both
 * directions derive their key from the same fixed seed through generateRawKey. That method seeds a
 * SHA1PRNG SecureRandom and draws a 256-bit AES key from it, so decrypt can only reverse encrypt
 * when both calls derive identical key bytes. decrypt wraps each failing stage in an Exception
 * tagged [DECRYPT_ERROR], and encryptAsync runs encrypt inside an RxJava Observable.
 */
package com.alnedex.hmreader.common.util;

import android.annotation.SuppressLint;
import android.os.Build;

import com.iflytek.lab.util.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("TrulyRandom")
public class AesCrypto {

    // 加密
    public static String encrypt(String source) throws Exception {

        String key = "PLACEHOLDER_AES_SEED";
        return encryptWithKey(key, source);


    }

    public static Observable<String> encryptAsync(final String source) {
        // Observable.create defers the encryption until subscription and repeats it for every
        // subscriber. A null result is passed on as an empty string, and any exception goes to
        // RxUtils.onError instead of escaping subscribe.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    String result = encrypt(source);
                    RxUtils.onNextAndComplete(emitter, result == null ? "" : result);
                } catch (Exception e) {
                    RxUtils.onError(emitter, e);
                }
            }
        });
    }

    private static String encryptWithKey(String key, String source) throws Exception {
        byte[] raw = generateRawKey(key);
        // getBytes here and new String in decryptWithKey both use the platform default charset, so
        // a round trip gives back the same text only when both ends share that default.
        byte[] encrypted = aesEncrypt(raw, source.getBytes());
        // Each cipher byte becomes two hex digits, so the bytes 0x1F and 0xA0 give "1FA0".
        return bytesToHex(encrypted);
    }

    // 解密
    public static String decrypt(String encrypted) throws Exception {

        String key = "PLACEHOLDER_AES_SEED";

        return decryptWithKey(key, encrypted);
    }

    /**
     * A null key or null text fails before any crypto work. Each later stage is caught on its own,
     * so the message names the stage that failed and the original Throwable stays attached as the
     * cause.
     */
    private static String decryptWithKey(String key, String encrypted)
            throws Exception {
        if (key == null) {
            throw new Exception("[DECRYPT_ERROR]解密操作 key == null\n");
        }
        if (encrypted == null) {
            throw new Exception("[DECRYPT_ERROR]解密操作 encrypted == null\n");
        }
        byte[] raw = null;
        try {
            raw = generateRawKey(key);
        } catch (Throwable t) {
            throw new Exception("[DECRYPT_ERROR]解密操作 getRawKey 出现错误 \n", t);
        }
        byte[] enc = null;
        try {
            enc = hexToBytes(encrypted);
        } catch (Throwable t) {
            throw new Exception("[DECRYPT_ERROR]解密操作 toByte 出现错误 \n", t);
        }
        byte[] result = null;
        try {
            result = aesDecrypt(raw, enc);
        } catch (Throwable t) {
            throw new Exception("[DECRYPT_ERROR]解密操作 decrypt 出现错误\n", t);
        }

        if (result == null) {
            throw new Exception("[DECRYPT_ERROR]解密操作 result == null\n");
        }
        return new String(result);
    }

    @SuppressLint("TrulyRandom")
    private static byte[] generateRawKey(String seed) throws Exception {
        KeyGenerator kgen = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        }
        kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = null;
        try {
            // From API 17 onward, SHA1PRNG is requested from a local Provider that maps it to the
            // named Harmony class, with SecureRandomFallback used if that throws. Older versions
            // use the platform's own SHA1PRNG. A failure here reports [DECRYPT_ERROR] even while
            // encrypting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    sr = SecureRandom.getInstance("SHA1PRNG", new HarmonySecureRandomProvider(
                            "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl"));
                } catch (Throwable t) {
                    sr = SecureRandom.getInstance("SHA1PRNG", new HarmonySecureRandomProvider(
                            SecureRandomFallback.class.getName()));
                }
            } else {
                sr = SecureRandom.getInstance("SHA1PRNG");
            }
        } catch(Throwable t) {
            throw new Exception("[DECRYPT_ERROR]解密操作 SecureRandom.getInstance 操作失败", t);
        }
        // The seed is set before kgen.init draws bytes from sr, which is what ties the generated
        // key to the seed string.
        sr.setSeed(seed.getBytes());
        kgen.init(256, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    private static byte[] aesEncrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // "AES" alone leaves the mode and padding to the provider default, so aesDecrypt must
        // request the identical transformation string.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] aesDecrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    /**
     * Parses two characters per byte in base 16, so both upper and lower case are accepted and a
     * non-hex pair throws NumberFormatException. Because size is length / 2, an odd trailing
     * character is dropped. For example, "FF" gives 255, whose byteValue is -1, and "1FA" gives
     * the single byte 0x1F.
     */
    public static byte[] hexToBytes(String hex) {
        int size = hex.length() / 2;
        byte[] ba = new byte[size];
        for (int i = 0; i < ba.length; i++) {
            String temp = hex.substring(i * 2, i * 2 + 2);
            Integer b = Integer.valueOf(temp, 16);
            ba[i] = b.byteValue();
        }
        return ba;
    }

    private static String bytesToHex(byte[] ba) {
        if (ba == null)
            return "";
        StringBuilder sb = new StringBuilder(ba.length * 2);
        for (int i = 0; i < ba.length; i++) {
            appendHexByte(sb, ba[i]);
        }
        return sb.toString();
    }

    private static void appendHexByte(StringBuilder sb, byte ba) {
        String hexNumber = "0123456789ABCDEF";
        // The 0x0f masks are needed because a byte is sign-extended before shifting. For 0xA0,
        // which is -96, -96 >> 4 is -6, and -6 & 0x0f is 10, giving 'A'; -96 & 0x0f is 0, giving
        // '0'.
        sb.append(hexNumber.charAt((ba >> 4) & 0x0f)).append(
                hexNumber.charAt(ba & 0x0f));
    }

    /**
     * A Provider named "Crypto" that registers only SecureRandom.SHA1PRNG, pointing at the class
     * name given to the constructor. SecureRandom.getInstance then creates that class by name.
     */
    static final class HarmonySecureRandomProvider extends Provider {

        @SuppressWarnings("deprecation")
        public HarmonySecureRandomProvider(String secureRandomImpl) {
            super("Crypto", 1.0D, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");

            put("SecureRandom.SHA1PRNG", secureRandomImpl);
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
}
