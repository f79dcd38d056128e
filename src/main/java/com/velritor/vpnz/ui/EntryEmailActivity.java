/*
 * Takes the user's email, keeps it in the default SharedPreferences under "username", and opens
 * EntryVerificateActivity with GO_TO_VERIFICATE once MailUtils.checkMailFormat accepts it.
 * initData fills the field from the stored username and records it in lastEmail, and onRestart
 * refreshes lastEmail. The verify tap compares the typed address with lastEmail: the same
 * non-empty address keeps the stored send_time and first_send, while a different one resets them.
 * Both the back image and the back key save any non-empty typed text before finishing with a
 * slide-down animation.
 */
package com.velritor.vpnz.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velritor.vpnz.R;
import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.ui.controls.ClearableEditText;
import com.velritor.vpnz.utils.MailUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class EntryEmailActivity extends Activity {
	private FirebaseAnalytics mFirebaseAnalytics;

	private ImageView imageView_back;
	private ImageView imageView_getVerificate;

	private ClearableEditText editText_email;

	private SharedPreferences prefs;
	/**
	 * The stored username as of creation or the last restart, used to decide whether send_time and
	 * first_send must be reset.
	 */
	private String lastEmail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry_email);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_bar);// 通知栏所需颜色
		}

		initView();
		initData();

		// Analytics is logged before any check, so rejected taps are counted too.
		imageView_getVerificate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "GoToVerify");
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EntryEmail");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

				String email = editText_email.getText().toString();

				//判断邮箱是否为空
				if (email == null || email.equals("")) {
					LayoutInflater inflater = getLayoutInflater();
					View layout_index = inflater.inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toastlayout_layout));
					TextView text = layout_index.findViewById(R.id.toastlayout_content); //Toast显示的文字
					text.setText(R.string.the_email_no_be_null);
					Toast toast_index = new Toast(getApplicationContext());
					toast_index.setGravity(Gravity.CENTER, 0, 0);
					toast_index.setDuration(Toast.LENGTH_SHORT);
					toast_index.setView(layout_index);
					toast_index.show();
				} else {
					//判断邮箱格式
					if (MailUtils.checkMailFormat(email) == true) {
						SharedPreferences.Editor editor = prefs.edit();
						// If the address equals a non-empty lastEmail, nothing is written. A new
						// address, or a first one, replaces username and sets send_time to 0 and
						// first_send to true.
						if (email.equals(lastEmail) && !(lastEmail.equals(""))) {
						} else {
							editor.putString("username", email);
							editor.putInt("send_time", 0);
							editor.putBoolean("first_send", true);
						}
						// commit writes synchronously, so the preferences are stored before the
						// next screen starts.
						editor.commit();

						Intent intent = new Intent(EntryEmailActivity.this, EntryVerificateActivity.class);
						intent.putExtra("turn_request", Param.GO_TO_VERIFICATE);
						intent.putExtra("username", email);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_in_left, R.anim.activity_null);
					} else {
						LayoutInflater inflater = getLayoutInflater();
						View layout_index = inflater.inflate(R.layout.toast_layout,
								(ViewGroup) findViewById(R.id.toastlayout_layout));
						TextView text = layout_index.findViewById(R.id.toastlayout_content); //Toast显示的文字
						text.setText(R.string.incorrect_email_address);
						Toast toast_index = new Toast(getApplicationContext());
						toast_index.setGravity(Gravity.CENTER, 0, 0);
						toast_index.setDuration(Toast.LENGTH_SHORT);
						toast_index.setView(layout_index);
						toast_index.show();
					}
				}
			}
		});

		imageView_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Back");
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EntryEmail");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

				String email = editText_email.getText().toString();
				Editor editor = prefs.edit();
				// Empty text is not saved, so clearing the field and leaving keeps the previously
				// stored username.
				if (!email.equals("")) {
					editor.putString("username", email);
				}
				editor.commit();
				finish();
				overridePendingTransition(R.anim.activity_null, R.anim.activity_out_down);
			}
		});


	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-reads the stored username when this screen comes back to the front, so the next
		// verify tap compares against the current value.
		lastEmail = prefs.getString("username", "");
	}

	private void initView() {

		imageView_back = (ImageView) this.findViewById(R.id.activity_entry_email_imageView_back);
		imageView_getVerificate = (ImageView) this.findViewById(R.id.activity_entry_email_imageView_getVerificateCode);
		editText_email = (ClearableEditText) this.findViewById(R.id.activity_entry_email_clearable_email);
		editText_email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

	}

	private void initData() {

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		lastEmail = prefs.getString("username", "");
		// The field is filled only when a username has already been stored.
		if (!lastEmail.equals("")) {
			if (lastEmail != null) {
				editText_email.setText(lastEmail);
			}
		}

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same save and exit as the back image, minus the analytics event, and returns
		// false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String email = editText_email.getText().toString();
			Editor editor = prefs.edit();
			if (!email.equals("")) {
				editor.putString("username", email);
			}
			editor.commit();
			finish();
			overridePendingTransition(R.anim.activity_null, R.anim.activity_out_down);
		}
		return false;
	}

}
