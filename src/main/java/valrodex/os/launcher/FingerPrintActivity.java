package valrodex.os.launcher;

import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyProperties;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Asks for a fingerprint before opening the target in the "pNameAndlName" extra ("open_hidden_apps"
 * or "pkg//activity"). On success it goes where the right PIN goes; on an unrecognised finger, an
 * error or cancel it falls back to the PIN dialog, which lives on this activity, so it finishes
 * once that dialog is gone.
 */
public class FingerPrintActivity extends AppCompatActivity {

    /**
     * Each call to getCryptoObject generates a key under this same alias.
     */
    static final String KEY_NAME = "launcher_fingerprint_key";
    String pNameAndlName = "";
    CancellationSignal cancellationSignal;
    TextView textView;
    /**
     * Set once the PIN dialog is up. It keeps a second error callback from opening another dialog,
     * and it lets regained focus finish the activity.
     */
    boolean pinShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // getStringExtra returns null when the extra is absent, replacing the empty default.
        pNameAndlName = getIntent().getStringExtra("pNameAndlName");

        textView = new TextView(this);
        textView.setText("Touch the fingerprint sensor");
        textView.setTypeface(Constant.getTypeface(this));
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#99000000"));
        textView.setGravity(Gravity.CENTER);
        setContentView(textView);

        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // Kept in a field so onAuthenticationFailed and onDestroy can stop this scan.
        cancellationSignal = new CancellationSignal();
        // The null handler sends the callbacks to the main thread, where textView is changed.
        fingerprintManager.authenticate(getCryptoObject(), cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                Constant.goToAfterPin(FingerPrintActivity.this, pNameAndlName);
                finish();
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that is not recognised falls back to the PIN as well.
                cancellationSignal.cancel();
                // The cancel can also bring its own FINGERPRINT_ERROR_CANCELED callback; pinShown
                // keeps both to a single PIN dialog.
                onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, null);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Leaving with back cancels the scan too; then nothing more is opened.
                if (!isFinishing() && !pinShown) {
                    // Hides the prompt so only the PIN dialog shows over the dimmed background.
                    textView.setVisibility(View.INVISIBLE);
                    pinShown = true;
                    Constant.pinToStart(FingerPrintActivity.this, pNameAndlName);
                }
            }
        }, null);
    }

    /**
     * Focus comes back when the PIN dialog closes, after the right PIN or a cancel.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && pinShown) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sensor so no result opens anything once the activity is gone.
        cancellationSignal.cancel();
    }

    /**
     * A fresh AndroidKeyStore AES key that needs the fingerprint, wrapped in a Cipher. Where no key
     * can be made, the fingerprint is checked without a CryptoObject.
     */
    FingerprintManager.CryptoObject getCryptoObject() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // Requiring user authentication makes the key usable only after this fingerprint scan.
            keyGenerator.init(ApiModelOutline.createKeyGenParameterSpecBuilder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();

            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // The cipher is only handed to the scan.
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_NAME, null));
            return ApiModelOutline.createCryptoObject(cipher);
        } catch (Exception e) {
            return null;
        }
    }
}
