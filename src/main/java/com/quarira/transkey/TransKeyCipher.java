package com.quarira.transkey;

import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.engines.SEEDEngine;
import org.spongycastle.crypto.paddings.PKCS7Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * SEED with PKCS7 padding under the page's 16-byte key; the cipher text travels as hex.
 */
public final class TransKeyCipher {
    private byte[] secureKey;

    // only SEED is served
    public TransKeyCipher(String algorithm) {
    }

    public void setSecureKey(byte[] secureKey) {
        this.secureKey = secureKey;
    }

    public String getEncryptCipherDataExWithPadding(byte[] plain) throws Exception {
        return Utils.byteArrayToHex(run(true, plain));
    }

    // fills plain with the start of the decrypted text; false when the text does not decrypt
    public boolean getDecryptCipherDataExWithPadding(String cipherDataEx, byte[] plain) {
        try {
            byte[] decrypted = run(false, Utils.hexToByteArray(cipherDataEx));
            System.arraycopy(decrypted, 0, plain, 0, Math.min(decrypted.length, plain.length));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private byte[] run(boolean encrypt, byte[] input) throws Exception {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SEEDEngine(), new PKCS7Padding());
        cipher.init(encrypt, new KeyParameter(secureKey));
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        length += cipher.doFinal(output, length);
        byte[] result = new byte[length];
        System.arraycopy(output, 0, result, 0, length);
        return result;
    }
}
