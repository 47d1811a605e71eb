/*
 * Runs one fingerprint authentication pass for an activity and reports through three optional
 * listeners that callers set before excute(). The listeners are plain fields read at each
 * callback, so a listener set later replaces the earlier one for events still to come. An
 * exception while starting is logged through Global and reported as no support.
 */
package com.taldavik.shoplibs;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Fingerprint check through the platform FingerprintManager. excute() first tells through
 * OnSetSupportFingerprint whether the device has a sensor, then waits for a finger: sensor
 * hints and errors go to OnSetMes, each match or miss to OnSetFingerprint. The callbacks come
 * on the main thread.
 */
public class ArbFingerprint {

    public interface OnSetSupportFingerprint {
        void onSetSupportFingerprint(boolean isSupport);
    }

    public interface OnSetMes {
        void onSetMes(String mes);
    }

    public interface OnSetFingerprint {
        void onSetFingerprint(boolean isSuccess, String mes);
    }

    private OnSetSupportFingerprint onSetSupportFingerprint;
    private OnSetMes onSetMes;
    private OnSetFingerprint onSetFingerprint;

    public void setOnSetSupportFingerprint(OnSetSupportFingerprint listener) {
        onSetSupportFingerprint = listener;
    }

    public void setOnSetMes(OnSetMes listener) {
        onSetMes = listener;
    }

    public void setOnSetFingerprint(OnSetFingerprint listener) {
        onSetFingerprint = listener;
    }

    public void excute(Activity act) {
        try {
            FingerprintManager manager = null;
            // FingerprintManager exists only from API 23 (M); below that, manager stays null and
            // the device counts as unsupported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                manager = (FingerprintManager) act.getSystemService(Context.FINGERPRINT_SERVICE);

            if (manager == null || !manager.isHardwareDetected()) {
                if (onSetSupportFingerprint != null) onSetSupportFingerprint.onSetSupportFingerprint(false);
                return;
            }
            // Support is reported true before the enrolled check. A device with a sensor but no
            // registered fingerprint therefore gets true, then a message, and never an
            // OnSetFingerprint call.
            if (onSetSupportFingerprint != null) onSetSupportFingerprint.onSetSupportFingerprint(true);

            if (!manager.hasEnrolledFingerprints()) {
                setMes("No fingerprint is registered on this device");
                return;
            }

            CancellationSignal cancellationSignal = new CancellationSignal();
            // The call returns at once, and results come later through this callback. A miss calls
            // onAuthenticationFailed while the sensor keeps listening, so OnSetFingerprint may get
            // false several times before a true or an error.
            manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Errors such as lockout or cancel end the scan and go only to OnSetMes, never
                    // to OnSetFingerprint.
                    setMes(String.valueOf(errString));
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    setMes(String.valueOf(helpString));
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    if (onSetFingerprint != null) onSetFingerprint.onSetFingerprint(true, "Fingerprint recognized");
                }

                @Override
                public void onAuthenticationFailed() {
                    if (onSetFingerprint != null) onSetFingerprint.onSetFingerprint(false, "Fingerprint not recognized");
                }
            }, null);
        } catch (Exception ex) {
            // For example, a SecurityException when permission is missing lands here. If it comes
            // after support was reported true, the caller hears false as well.
            Global.addError("Error139", ex);
            if (onSetSupportFingerprint != null) onSetSupportFingerprint.onSetSupportFingerprint(false);
        }
    }

    /**
     * The message is dropped when no OnSetMes listener is set.
     */
    private void setMes(String mes) {
        if (onSetMes != null) onSetMes.onSetMes(mes);
    }
}
