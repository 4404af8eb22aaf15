/*
 * Static checks for biometric support: API level thresholds, fingerprint hardware, enrolled
 * fingerprints and the fingerprint permission. Each is answered on its own, so callers combine
 * them.
 */
package kr.or.peltalia.app.biometric;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class BiometricUtils 
{
    /**
     * True from API 28 (Android P), the level at which the platform BiometricPrompt used by
     * BiometricHelper exists.
     */
    public static boolean isBiometricPromptEnabled() 
    {
    	return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }

    /**
     * True from API 23 (Android M).
     */
    public static boolean isSdkVersionSupported() 
    {
    	return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    public static boolean isHardwareSupported(Context context) 
    {
    	FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
    	return fingerprintManager.isHardwareDetected();
    }

    /**
     * Checks only that at least one fingerprint is enrolled, not that the hardware or the
     * permission is present.
     */
    public static boolean isFingerprintAvailable(Context context) 
    {
    	FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
    	return fingerprintManager.hasEnrolledFingerprints();
    }

    public static boolean isPermissionGranted(Context context) 
    {
    	return ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }
}
