/*
 * Static factory methods that each call one platform constructor for a notification channel, a
 * shortcut query, a fingerprint crypto object and a keystore key-spec builder, passing the
 * arguments straight through without checks or shared state.
 */
package valrodex.os.launcher;

import android.app.NotificationChannel;
import android.content.pm.LauncherApps;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;

import javax.crypto.Cipher;

public final class ApiModelOutline {
  /**
   * NotificationChannel only exists from API 26, so callers must guard by SDK level before calling
   * this.
   */
  public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }

  public static LauncherApps.ShortcutQuery createShortcutQuery() {
    return new LauncherApps.ShortcutQuery();
  }

  public static FingerprintManager.CryptoObject createCryptoObject(Cipher cipher) {
    return new FingerprintManager.CryptoObject(cipher);
  }

  public static KeyGenParameterSpec.Builder createKeyGenParameterSpecBuilder(String keystoreAlias, int purposes) {
    return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
  }
}
