/*
 * Stand-in for the sign-in service (not rebuilt): signs in locally. It stores the profile in prefs
 * "userInfo" (uid, username, psd, userid) and as "pubsymkey" the Base64 of the MD5 of
 * username:password, then loads that key and finishes.
 */
package com.ZENVONOR.EncryptJIAMI.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.JALBERO.EPLMUtiles;
import com.ZENVONOR.EncryptJIAMI.R;

import java.security.MessageDigest;

public class A0_SigninActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);
		findViewById(R.id.signin_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = username.getText().toString();
				String psd = password.getText().toString();
				if (name.equals("") || psd.equals("")) {
					Toast.makeText(A0_SigninActivity.this, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					byte[] key = MessageDigest.getInstance("MD5").digest((name + ":" + psd).getBytes("UTF-8"));
					int userid = name.hashCode() & 0x7fffffff;
					getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("uid", String.valueOf(userid))
							.putString("username", name).putString("psd", psd).putInt("userid", userid)
							.putString("pubsymkey", Base64.encodeToString(key, Base64.NO_WRAP)).commit();
					EPLMUtiles.loadPubSymKey(A0_SigninActivity.this);
					finish();
				} catch (Exception e) {
					Toast.makeText(A0_SigninActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
