/*
 * Loads an X.509 certificate from the app assets and computes the MD5 of its encoded public key,
 * 16 bytes. That digest becomes the shared pubSymKey only if no key has been set yet. Failures are
 * logged and leave the static state unchanged.
 */
package core.common.cert;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 证书任务：从assets读取证书，尚未载入密钥时用证书公钥的MD5作为公开对称密钥
 */
public class CertLoader implements Runnable {

	public static byte[] pubSymKey = null; // 公开对称密钥(16字节)

	public static int rankLevel = 0; // 密级

	public static int monitorState = 0; // 文件监控状态

	private Context context;

	private String certName;

	public CertLoader(Context context, String certName) {
		this.context = context;
		this.certName = certName;
	}

	@Override
	public void run() {
		try {
			InputStream in = context.getAssets().open(certName);
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
			in.close();
			byte[] key = MessageDigest.getInstance("MD5").digest(cert.getPublicKey().getEncoded());
			// Locks on the class so that the null check and the assignment happen as one step
			// against other runs of this loader.
			synchronized (CertLoader.class) {
				if (pubSymKey == null) {
					pubSymKey = key;
				}
			}
		} catch (Exception e) {
			Log.e("CertLoader", "证书读取失败:" + e.toString());
		}
	}
}
