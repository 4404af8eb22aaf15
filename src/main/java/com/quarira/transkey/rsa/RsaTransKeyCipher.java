/*
 * Builds encrypted text packets from a public key given as Base64 X.509 data. rsaEncryptBlock does
 * the encryption, encryptPacket wraps an encrypted pin with random filler and a session id, and
 * encryptDualPacket adds a second encrypted block after that packet. Each call rebuilds the key
 * and cipher from keystring, and each public method turns any exception into a printed stack trace
 * and a null return.
 */
package com.quarira.transkey.rsa;

import android.util.Base64;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.pattern.zhanghai.PatternStringDecoder;
import com.quarira.transkey.util.RandomGenerator;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class RsaTransKeyCipher {
    private static String rsaLabel = "TransKeyRSA";

    /**
     * Appends the formatted Base64 form of the encrypted bytes to the packet.
     */
    private static String appendEncodedBlock(String packetStr, byte[] encryptedBytes) {
        // The formatted Base64 text goes on the end of packetStr with no length field of its own,
        // unlike the pin block.
        String encryptedGenh = String.format(PopupWindows.decode(""), Base64.encodeToString(encryptedBytes, Base64.DEFAULT));
        return new StringBuilder().insert(0, packetStr).append(encryptedGenh).toString();
    }

    /**
     * Builds the packet for the password and appends the encrypted genh block.
     * Returns null on failure.
     */
    public static String encryptDualPacket(String keystring, String anonymousJSONSessionID, byte[] password, byte[] genh) {
        try {
            // The second block is encrypted with the same key and placed after the session id, so
            // it follows the fixed 256-character area.
            String packetStr = encryptPacket(keystring, anonymousJSONSessionID, password);
            packetStr = appendEncodedBlock(packetStr, rsaEncryptBlock(keystring, genh));
            // This removal covers the whole combined packet, including the appended block.
            packetStr = packetStr.replace(PatternStringDecoder.decode(""), "");
            return packetStr;
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (final InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        } catch (final NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        } catch (final InvalidKeyException e) {
            e.printStackTrace();
            return null;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the packet: padded length, encrypted pin, random filler up to 256 chars,
     * padded session id length and session id. Returns null on failure.
     */
    public static String encryptPacket(String keystring, String anonymousJSONSessionID, byte[] pin) {
        String packetStr = "";
        String anonymousJSONSessionIDLength = "";

        int padSize = 0;
        int anonymousPreLength = 256;
        try {
            byte[] pin_encryptedBytes = rsaEncryptBlock(keystring, pin);
            String encryptedStr = String.format(PopupWindows.decode(""), Base64.encodeToString(pin_encryptedBytes, Base64.DEFAULT)).replace(PatternStringDecoder.decode(""), "");

            // Pads the encrypted field to 256 characters; for example, a 172-character field
            // leaves 84 random characters, and a field of 256 or more leaves none because the loop
            // does not run for a count of zero or less.
            String randomPadding = randomAlphanumeric(anonymousPreLength - encryptedStr.length());
            String encryptedLength = String.valueOf(encryptedStr.length());
            anonymousJSONSessionIDLength = String.valueOf(anonymousJSONSessionID.length());

            padSize = encryptedLength.length();
            int idPadSize = anonymousJSONSessionIDLength.length();
            // One decoded pad string is prepended for each digit short of 4; a session id of
            // length 32 has two digits, so its length field gets two pads.
            for (int i = 0; i < (4 - padSize); i++) {
                encryptedLength = new StringBuilder().insert(0, PopupWindows.decode("")).append(encryptedLength).toString();
            }
            for (int i = 0; i < (4 - idPadSize); i++) {
                anonymousJSONSessionIDLength = new StringBuilder().insert(0, PatternStringDecoder.decode("")).append(anonymousJSONSessionIDLength).toString();
            }
            // Order is padded encrypted length, encrypted pin, filler, padded session id length,
            // then the session id.
            packetStr = new StringBuilder().insert(0, encryptedLength).append(encryptedStr).append(randomPadding).append(anonymousJSONSessionIDLength).append(anonymousJSONSessionID).toString();
        } catch (final NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (final InvalidKeySpecException e) {
            e.printStackTrace();
            return null;
        } catch (final NoSuchPaddingException e) {
            e.printStackTrace();
            return null;
        } catch (final InvalidKeyException e) {
            e.printStackTrace();
            return null;
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
        // This removal runs over the finished packet, after the length fields were computed.
        return packetStr.replace(PopupWindows.decode(""), "");
    }

    /**
     * Each character is, by a coin flip, a lowercase letter from 'a' (97) or one digit from 0 to
     * 9; append(int) writes the digit as one character.
     */
    private static String randomAlphanumeric(int count) {
        StringBuffer buffer = new StringBuffer();
        final RandomGenerator generator = RandomGenerator.getInstance();
        for (int i = 0; i < count; i++) {
            if (generator.nextBoolean()) {
                buffer.append((char) (generator.nextInt(26) + 97));
                continue;
            }
            buffer.append(generator.nextInt(10));
        }
        return buffer.toString();
    }

    /**
     * Encrypts the data with the Base64-encoded X.509 public key.
     *
     * @return encrypted bytes
     */
    private static byte[] rsaEncryptBlock(String keystring, byte[] genh) throws Exception {
        // Any failure, such as bad Base64, an unknown algorithm or a rejected key spec, propagates
        // to the catch blocks of the calling method.
        KeyFactory kf = KeyFactory.getInstance(PatternStringDecoder.decode(""));
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(keystring, Base64.DEFAULT));
        PublicKey key = kf.generatePublic(keySpec);

        Cipher cipher = Cipher.getInstance(PopupWindows.decode(""));
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(genh);
    }
}
