/*
 * Shows the platform biometric prompt and turns its outcome into a script string such as
 * "callbackAuthBiometric(1);" for an OnResultListener. execute(OnResultListener) stores the
 * listener in a field and wires the prompt, its cancel signal and its negative button to the
 * shared callbacks listenCancel and callbackAuthentiation, which read that field when they fire.
 * The other execute overload takes a caller's callback and cancel listener instead and leaves the
 * field alone. Each call authenticates on a new single-thread executor, so results arrive on that
 * background thread, not the UI thread. createKey and getCipher prepare an AES key in the Android
 * Keystore and an encrypting cipher for it.
 */
package kr.or.peltalia.app.biometric;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kr.or.peltalia.app.Logger;

public class BiometricHelper 
{
	/**
	 * Alias under which createKey stores and getCipher looks up the Keystore key.
	 */
	private static final String KEY_NAME = "my_key";
	private static final int AUTHENTICATION_DURATION_SECONDS = 2;
	private Activity activity;
	/**
	 * Set by execute(OnResultListener) and read by the callbacks when they fire; a later execute
	 * call replaces it for any prompt still pending.
	 */
	private OnResultListener listener;

	public static BiometricHelper getInstance(Activity activity)
	{
		return new BiometricHelper(activity);
	}

	public BiometricHelper(Activity activity)
	{
		this.activity = activity;
	}

	public interface OnResultListener
	{
		public void onResult(String script);
	}

	/**
	 * Generates an AES/CBC/PKCS7 key that needs user authentication. When the flag is true, each
	 * authentication unlocks the key for AUTHENTICATION_DURATION_SECONDS (2 seconds); otherwise -1
	 * is passed as the duration. Keystore or provider failures are rethrown as RuntimeException.
	 */
	private void createKey(boolean invalidatedByBiometricEnrollment)
	{
		try
		{
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setUserAuthenticationValidityDurationSeconds( invalidatedByBiometricEnrollment ? AUTHENTICATION_DURATION_SECONDS : -1).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
			builder.setIsStrongBoxBacked(false);
			keyGenerator.init(builder.build());
			keyGenerator.generateKey();

			Logger.info("createKey: [1]: done");
		}
		catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | KeyStoreException | CertificateException | IOException exc)
		{
			Logger.info("createKey: [2]: failed");
			throw new RuntimeException("Failed to create a symmetric key", exc);
		}
	}

	/**
	 * Loads the key saved by createKey and returns a cipher set up to encrypt with it; any
	 * failure, including a missing key, is printed and null is returned.
	 */
	private Cipher getCipher() 
	{
		Cipher cipher = null;

		try
		{
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			SecretKey key = (SecretKey)keyStore.getKey(KEY_NAME, null);
			Logger.info("encryptInternal: [1]: key retrieved");
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
			cipher.init(Cipher.ENCRYPT_MODE, key);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return cipher;
	}

	private CancellationSignal.OnCancelListener listenCancel = new CancellationSignal.OnCancelListener() {
		@Override
		public void onCancel()
		{
			Logger.debug("onCancel");
			if (listener != null)
				listener.onResult("callbackAuthBiometric(-2);");
		}
	};

	/**
	 * Maps terminal errors to result codes: hardware unavailable gives -1, cancelled by the system
	 * or the user gives -2, no enrolled biometrics gives 0, and anything else gives -9; success
	 * gives 1.
	 */
	private BiometricPrompt.AuthenticationCallback callbackAuthentiation = new BiometricPrompt.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString)
        {
            super.onAuthenticationError(errorCode, errString);

            Logger.error(String.format("onAuthenticationError errorCode: %d, errString: %s", errorCode, errString));

            if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE)
            {
            	if (listener != null)
    				listener.onResult("callbackAuthBiometric(-1);");
            }
            else if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED)
            {
            	if (listener != null)
    				listener.onResult("callbackAuthBiometric(-2);");
            }
            else if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS)
            {
            	if (listener != null)
    				listener.onResult("callbackAuthBiometric(0);");
            }
            else
            {
            	if (listener != null)
    				listener.onResult("callbackAuthBiometric(-9);");
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString)
        {
            super.onAuthenticationHelp(helpCode, helpString);
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
        {
            super.onAuthenticationSucceeded(result);

            if (listener != null)
				listener.onResult("callbackAuthBiometric(1);");
        }

        // A rejected attempt is not final and the prompt stays open for another try, so nothing is
        // sent to the listener here.
        @Override
        public void onAuthenticationFailed()
        {
            super.onAuthenticationFailed();
        }
    };

	public void execute(BiometricPrompt.AuthenticationCallback callback, CancellationSignal.OnCancelListener cancelListener)
	{
		try
		{
			// The executor ignores the Runnable it is handed and calls cancelListener directly, so
			// the DialogInterface listener below never runs.
			BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity).setTitle("사용자 인증").setNegativeButton("취소", new Executor() {
						@Override
						public void execute(Runnable command)
						{
							if (cancelListener != null)
								cancelListener.onCancel();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Logger.debug("onClick");
						}
					});

			BiometricPrompt biometricPrompt = builder.build();
			CancellationSignal signal = new CancellationSignal();
			signal.setOnCancelListener(cancelListener);
			biometricPrompt.authenticate(signal, Executors.newSingleThreadExecutor(), callback);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void execute(OnResultListener listener)
	{
		// Must be assigned before authenticate so that the callbacks find the listener when they
		// run on the executor thread.
		this.listener = listener;

		try 
		{
			// Pressing the negative button reports -2 through listenCancel, the same code a
			// cancelled signal gives.
			BiometricPrompt.Builder builder = new BiometricPrompt.Builder(activity).setTitle("사용자 인증").setNegativeButton("취소", new Executor() {
						@Override
						public void execute(Runnable command)
						{
							listenCancel.onCancel();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Logger.debug("onClick");
						}
					});

			BiometricPrompt biometricPrompt = builder.build();
			CancellationSignal signal = new CancellationSignal();
			signal.setOnCancelListener(listenCancel);
			biometricPrompt.authenticate(signal, Executors.newSingleThreadExecutor(), callbackAuthentiation);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
