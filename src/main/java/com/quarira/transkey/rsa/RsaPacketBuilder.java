/*
 * Encrypts a byte array with a public key given as Base64 X.509 data and wraps the result in a
 * text packet of fixed fields. The static initializer registers the SpongyCastle provider once.
 * buildEncryptedPacket then creates the key and cipher and encrypts, and randomAlphanumeric
 * supplies filler so that the encrypted field plus filler spans 256 characters.
 */
package com.quarira.transkey.rsa;

import android.util.Base64;

import com.quarira.transkey.helper.StringDecoder;
import com.quarira.transkey.support.TextDecoder;
import com.quarira.transkey.util.LogUtil;
import com.quarira.transkey.util.RandomGenerator;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.spongycastle.jce.provider.BouncyCastleProvider;

public class RsaPacketBuilder {
    static {
        // Runs once when the class loads and puts the provider at position 1, so it is searched
        // before every other installed provider.
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    private static final String emptyValue = "";

    /**
     * Returns count characters, each picked by a coin flip as a lowercase letter from 'a' (97) to
     * 'z' or as one decimal digit; a count of zero or less returns an empty string.
     */
    private static String randomAlphanumeric(int count) {
        final StringBuffer buffer = new StringBuffer();
        final RandomGenerator generator = RandomGenerator.getInstance();
        for (int i = 0; i < count; i++) {
            if (generator.nextBoolean()) {
                buffer.append((char)(generator.nextInt(26) + 97));
                continue;
            }
            buffer.append(generator.nextInt(10));
        }
        return buffer.toString();
    }

    /**
     * Encrypts the data with the Base64-encoded public key and builds the packet:
     * padded length, encrypted block, random filler up to 256 chars, padded hash length and hash.
     * Returns null on failure.
     */
    public static String buildEncryptedPacket(String pubKey, String hash, byte[] data) {
        String pin_packet = emptyValue;
        String pin_packet2 = emptyValue;
        int pin_pad = 0;
        String pin_info_len = emptyValue;
        int pin_bef_length = 256;
        try {
            KeyFactory kf = KeyFactory.getInstance(TextDecoder.decode(""), StringDecoder.decode(""));
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(pubKey, Base64.DEFAULT));
            PublicKey publicKey = kf.generatePublic(keySpec);

            Cipher pin_cipher = Cipher.getInstance(TextDecoder.decode(""), StringDecoder.decode(""));
            pin_cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] pin_encryptedBytes = pin_cipher.doFinal(data);
            // The encrypted bytes are Base64 encoded and formatted, and every occurrence of a
            // decoded string is removed before the field's length is measured.
            pin_packet2 = String.format(TextDecoder.decode(""), Base64.encodeToString(pin_encryptedBytes, Base64.DEFAULT)).replace(StringDecoder.decode(""), emptyValue);
            // The filler tops the field up to 256 characters; for example, a 172-character field
            // gets 84 filler characters, and a field of 256 or more gets none.
            pin_packet = randomAlphanumeric(pin_bef_length - pin_packet2.length());
            pin_info_len = String.valueOf(pin_packet2.length());
            String hash_len = String.valueOf(hash.length());

            pin_pad = pin_info_len.length();
            int hash_pad = hash_len.length();
            // Prepends one decoded pad string for each digit short of 4, so a length of 172 (three
            // digits) gets one pad and a four-digit length gets none.
            for (int i = 0; i < (4 - pin_pad); i++) {
                pin_info_len = new StringBuilder().insert(0,
                        TextDecoder.decode("")).append(pin_info_len).toString();
            }
            for (int i = 0; i < (4 - hash_pad); i++) {
                hash_len = new StringBuilder().insert(0,
                        StringDecoder.decode("")).append(hash_len).toString();
            }

            // Field order is padded encrypted length, encrypted block, filler, padded hash length,
            // then the hash.
            pin_packet = new StringBuilder().insert(0,
                    pin_info_len).append(pin_packet2).append(pin_packet)
                    .append(hash_len).append(hash)
                    .toString();
        } catch (final Exception e) {
            e.printStackTrace();
            LogUtil.log("", new StringBuilder().insert(0,
                    TextDecoder.decode(""))
                    .append(e.getMessage()).toString());
            return null;
        }
        return pin_packet;
    }
}
