/*
 * Stand-in for the fingerprint device screen: it asks the platform's FingerprintManager (played by
 * Robolectric's shadow in tests) and on success sets "laContext" in prefs "userInfo" and finishes.
 */
package fingerprint.com.fingerprintrecognition;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.widget.TextView;
import android.widget.Toast;

public class FingerprintMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView hint = new TextView(this);
		hint.setText("请验证指纹");
		setContentView(hint);
		FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
		if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
			Toast.makeText(this, "没有可用的指纹", Toast.LENGTH_SHORT).show();
			return;
		}
		manager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
			@Override
			public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
				getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("laContext", true).commit();
				finish();
			}

			@Override
			public void onAuthenticationFailed() {
				Toast.makeText(FingerprintMainActivity.this, "指纹验证失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}, null);
	}
}
