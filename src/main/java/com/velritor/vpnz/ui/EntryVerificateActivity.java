/*
 * Runs the screen where the user enters a verification code emailed to the address passed in the
 * launching Intent, and where the user can ask for the code again. Tapping the login image checks
 * the code's length, then sends it with the email and device ID through NetworkManager.login. A
 * success response is saved to the default SharedPreferences and opens MainSSActivity. sendCode
 * limits resends with a counter and a timestamp kept in the same preferences, so the limits carry
 * over between visits, and it runs a CountDownTimer that shows the seconds left on the resend
 * label. Network callbacks report their outcome by sending result codes to handler, which shows a
 * centered custom toast.
 */
package com.velritor.vpnz.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velritor.vpnz.R;
import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.network.NetworkManager;
import com.velritor.vpnz.network.UrlManager;
import com.velritor.vpnz.ui.controls.AlertDialog;
import com.velritor.vpnz.ui.controls.ClearableEditText;
import com.velritor.vpnz.utils.DeviceInfoUtils;
import com.velritor.vpnz.utils.Log;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class EntryVerificateActivity extends Activity {
	/**
	 * The message codes are the server result codes themselves, so the switch in handler needs
	 * them to be distinct constants.
	 */
	private static final int MSG_VERIFICATE_WRONG = Param.RESULT_VERIFICATE_WRONG;
	private static final int MSG_MAX_DEVICE = Param.RESULT_MAX_DEVICE;
	private static final int MSG_DEVICE_BE_REGISTER = Param.RESULT_DEVICE_BE_REGISTER;
	private static final int MSG_SUCCESS = Param.RESULT_SUCCESS;
	private TextView textView_resend;
	private TextView textView_tip;
	private ImageView imageView_back;
	private ImageView imageView_login;
	private ClearableEditText editText_code;
	private String mEmail;
	private FirebaseAnalytics mFirebaseAnalytics;
	private String deviceID = "";
	private SharedPreferences prefs;
	/**
	 * Counts sends in the current throttle cycle, from 0 to 6, and is loaded from and saved to
	 * preferences under "send_time". The value 6 marks the five-minute lockout.
	 */
	private int send_time = 0;
	/**
	 * Holds the wall-clock ms at which the lockout (send_time 6) began. It is saved under
	 * "last_time" and compared against 300000 ms.
	 */
	private long last_time = 0;
	private AlertDialog dialog;
	/**
	 * Holds the one running countdown, or null when none runs. Each timer's onFinish sets it back
	 * to null, and the null checks in sendCode keep a second timer from starting while one is
	 * live.
	 */
	private CountDownTimer timer = null;

	/**
	 * Created together with the activity on the main thread, so toasts are built there even when
	 * the message comes from a network callback. Every case inflates the same toast layout and
	 * only the text differs; any other code is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			View layout;
			switch (msg.what) {
			case MSG_VERIFICATE_WRONG:
				// 验证码错误
				layout = getLayoutInflater().inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toastlayout_layout));
				TextView text_problem = (TextView) layout.findViewById(R.id.toastlayout_content);
				text_problem.setText(R.string.incorrect_validation_code);
				Toast toast_problem = new Toast(getApplicationContext());
				toast_problem.setGravity(Gravity.CENTER, 0, 0);
				toast_problem.setDuration(Toast.LENGTH_SHORT);
				toast_problem.setView(layout);
				toast_problem.show();
				break;
			case MSG_MAX_DEVICE:
				layout = getLayoutInflater().inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toastlayout_layout));
				TextView text_max_device = (TextView) layout.findViewById(R.id.toastlayout_content);
				text_max_device.setText(getResources().getString(R.string.login_12_tip));
				Toast toast_max_device = new Toast(getApplicationContext());
				toast_max_device.setGravity(Gravity.CENTER, 0, 0);
				toast_max_device.setDuration(Toast.LENGTH_SHORT);
				toast_max_device.setView(layout);
				toast_max_device.show();
				break;
			case MSG_DEVICE_BE_REGISTER:
				// 异地登陆
				layout = getLayoutInflater().inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toastlayout_layout));
				TextView text_other = (TextView) layout.findViewById(R.id.toastlayout_content);
				text_other.setText(getResources().getString(R.string.register_other_tip));
				Toast toast_other = new Toast(getApplicationContext());
				toast_other.setGravity(Gravity.CENTER, 0, 0);
				toast_other.setDuration(Toast.LENGTH_SHORT);
				toast_other.setView(layout);
				toast_other.show();
				break;
			// Only sendCode's request sends this code, which tells the user to check their
			// mailbox. A successful login never gets here, because it leaves the screen instead.
			case MSG_SUCCESS:
				layout = getLayoutInflater().inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toastlayout_layout));
				TextView text_sent = (TextView) layout.findViewById(R.id.toastlayout_content);
				text_sent.setText(getResources().getString(R.string.check_your_mailbox));
				Toast toast_sent = new Toast(getApplicationContext());
				toast_sent.setGravity(Gravity.CENTER, 0, 0);
				toast_sent.setDuration(Toast.LENGTH_SHORT);
				toast_sent.setView(layout);
				toast_sent.show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry_code);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_bar);
		}
		// initView must run before initData, because initData writes the tip text and may call
		// sendCode, whose timer updates textView_resend.
		initView();
		initData();
		imageView_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Login");
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EntryVerificate");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
				String mCode = editText_code.getText().toString();
				// An empty field and a code of the wrong length each get their own toast, and
				// neither sends a request.
				if (null != mCode && !mCode.equals("")) {
					if (checkCodeType(mCode)) {
						NetworkManager.login(mEmail, mCode, deviceID, new Callback() {

							@Override
							public void onError(Call call, Exception e, int id) {
								// A transport failure is reported as a wrong code, the same way as
								// an unknown server status.
								Log.i("error", e.toString());
								Message message = new Message();
								message.what = MSG_VERIFICATE_WRONG;
								handler.sendMessage(message);
							}

							@Override
							public void onResponse(Object response, int id) {

							}

							@Override
							public Object parseNetworkResponse(Response response, int id) throws Exception {
								Log.i("response", "response:" + response.toString());
								String result = response.body().string();
								JSONObject json = new JSONObject(result);
								int statusCode = json.getInt("result");
								// On success, the session fields and the email are stored before
								// UrlManager receives the raw body. MainSSActivity then starts in
								// a cleared task, so the back key cannot return to this screen.
								if (statusCode == Param.RESULT_SUCCESS) {
									String cookie = json.getString("cookie");
									String port = json.getString("port");
									String method = json.getString("method");
									String node = json.getString("node");
									Editor editor = prefs.edit();
									editor.putString("cookie", cookie);
									editor.putString("port", port);
									editor.putString("method", method);
									editor.putString("node", node);
									editor.putString("username", mEmail);
									editor.commit();
									UrlManager.updateUrl(EntryVerificateActivity.this, result);
									Intent intent = new Intent(EntryVerificateActivity.this, MainSSActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(intent);
									EntryVerificateActivity.this.finish();
								} else {
									if (statusCode == Param.RESULT_MAX_DEVICE) {
										Message message = new Message();
										message.what = MSG_MAX_DEVICE;
										handler.sendMessage(message);
									} else {
										Message message = new Message();
										message.what = MSG_VERIFICATE_WRONG;
										handler.sendMessage(message);
									}
								}
								return null;
							}
						});
					} else {
						View layout = getLayoutInflater().inflate(R.layout.toast_layout,
								(ViewGroup) findViewById(R.id.toastlayout_layout));
						TextView text_problem = (TextView) layout.findViewById(R.id.toastlayout_content);
						text_problem.setText(getResources().getString(R.string.the_validation_error));
						Toast toast_problem = new Toast(getApplicationContext());
						toast_problem.setGravity(Gravity.CENTER, 0, 0);
						toast_problem.setDuration(Toast.LENGTH_SHORT);
						toast_problem.setView(layout);
						toast_problem.show();
					}
				} else {
					View layout = getLayoutInflater().inflate(R.layout.toast_layout,
							(ViewGroup) findViewById(R.id.toastlayout_layout));
					TextView text_problem = (TextView) layout.findViewById(R.id.toastlayout_content);
					text_problem.setText(R.string.the_validation_no_be_null);
					Toast toast_problem = new Toast(getApplicationContext());
					toast_problem.setGravity(Gravity.CENTER, 0, 0);
					toast_problem.setDuration(Toast.LENGTH_SHORT);
					toast_problem.setView(layout);
					toast_problem.show();
				}
			}
		});
		imageView_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Back");
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EntryVerificate");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
				finish();
				overridePendingTransition(R.anim.activity_null, R.anim.activity_out_right);
			}
		});
		textView_resend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Resend");
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EntryVerificate");
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
				// In state 5 and within the lockout of state 6, tapping the label first runs
				// sendCode, which starts or resumes the lockout, and then shows the dialog. After
				// an expired lockout only the dialog's OK sends.
				if (send_time == 5 || send_time == 6 && System.currentTimeMillis() - last_time <= 300000) {
					sendCode();
				}
				dialog.show();
			}
		});
	}

	private void initData() {
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		// finish is called when turn_request is not Param.GO_TO_VERIFICATE or when no username was
		// passed.
		if (intent.getIntExtra("turn_request", 0) != Param.GO_TO_VERIFICATE) {
			finish();
		}
		mEmail = "";
		mEmail = intent.getStringExtra("username");
		if (null == mEmail || mEmail.equals("")) {
			finish();
		}
		deviceID = DeviceInfoUtils.getID(EntryVerificateActivity.this);
		prefs = PreferenceManager.getDefaultSharedPreferences(EntryVerificateActivity.this);
		send_time = prefs.getInt("send_time", 0);
		last_time = prefs.getLong("last_time", 0);
		// first_send is a single app-wide flag. It is cleared the first time this screen opens and
		// nothing here sets it back, so the automatic send happens on that visit only; later sends
		// come from the dialog or the resend label.
		boolean first_send = prefs.getBoolean("first_send", true);
		if (first_send) {
			Editor editor = prefs.edit();
			editor.putBoolean("first_send", false);
			editor.commit();
			sendCode();
		}
		// The dialog's OK button is the usual path to sendCode. The listeners set by the timers'
		// onFinish only show this dialog.
		dialog = new AlertDialog(this).builder()
				.setTitle(getResources().getString(R.string.check_your_mailbox)).setNegativeButton(
						getResources().getString(R.string.ok), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Resend");
								bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "EntryVerificate");
								mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
								sendCode();
							}
						});
		String title = getResources().getString(R.string.resend_title);
		String tail = getResources().getString(R.string.resend_tail);
		textView_tip.setText(title + mEmail + tail);
	}

	/**
	 * Each cycle runs like this: sends 1 to 4 lock the resend label for 60 s, send 5 locks it for
	 * 5 min, and each of these sends a request. The next call moves send_time from 5 to 6 and
	 * starts a 5-minute lockout without sending. In state 6, a call within 300000 ms of last_time
	 * only resumes the countdown. A later call resets the count to 0 and falls through, sending as
	 * the first of a new cycle.
	 */
	private void sendCode() {
		if (send_time == 5) {
			send_time++;
			last_time = System.currentTimeMillis();
			Editor editor = prefs.edit();
			editor.putLong("last_time", System.currentTimeMillis());
			editor.putInt("send_time", send_time);
			editor.commit();
			if (timer == null) {
				// Each tick shows the whole seconds left, such as "299S", and clears the label's
				// click listener so it can't be tapped. onFinish restores the text and adds a
				// listener that only shows the dialog.
				timer = new CountDownTimer(300000, 1000) {

					public void onTick(long millisUntilFinished) {
						textView_resend.setText(millisUntilFinished / 1000 + "S");
						textView_resend.setOnClickListener(null);
					}

					public void onFinish() {
						textView_resend.setText(getResources().getString(R.string.resend_verificate));
						textView_resend.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.show();
							}
						});
						timer = null;
					}
				};
				timer.start();
			}
			return;
		} else if (send_time == 6) {
			// The lockout has expired, so the count resets and control falls through to the
			// ordinary send below.
			if (System.currentTimeMillis() - last_time > 300000) {
				send_time = 0;
				Editor editor = prefs.edit();
				editor.putInt("send_time", send_time);
				editor.commit();
			} else {
				if (timer == null) {
					// Resumes the lockout with what is left of 300000 ms. For example, 120000 ms
					// after the lockout began, the timer runs for 180000 ms.
					timer = new CountDownTimer(300000 - (System.currentTimeMillis() - last_time), 1000) {

						public void onTick(long millisUntilFinished) {
							textView_resend.setText(millisUntilFinished / 1000 + "S");
							textView_resend.setOnClickListener(null);
						}

						public void onFinish() {
							textView_resend.setText(getResources().getString(R.string.resend_verificate));
							textView_resend.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.show();
								}
							});
							timer = null;
						}
					};
					timer.start();
				}
				return;
			}
		}
		// The counter is saved before the request goes out, so a send counts toward the limit even
		// if the request fails.
		send_time++;
		Editor editor = prefs.edit();
		editor.putInt("send_time", send_time);
		editor.commit();
		// The fifth send of a cycle waits 5 minutes (1000*60*5 = 300000 ms) and every other send
		// waits 1 minute.
		int time = send_time == 5 ? 5 : 1;
		// A countdown that is already running keeps going and is not restarted, but the request
		// below is still sent.
		if (timer == null) {
			timer = new CountDownTimer(1000 * 60 * time, 1000) {

				public void onTick(long millisUntilFinished) {
					textView_resend.setText(millisUntilFinished / 1000 + "S");
					textView_resend.setOnClickListener(null);
				}

				public void onFinish() {
					textView_resend.setText(getResources().getString(R.string.resend_verificate));
					textView_resend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.show();
						}
					});
					timer = null;
				}
			};
			timer.start();
		}
		Log.i("11111111111111111", "111111111111111");
		// Only the success, max-device and device-registered-elsewhere statuses produce a toast.
		// Other statuses are ignored, and transport errors are only logged.
		NetworkManager.verificate(mEmail, deviceID, new Callback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				Log.i("error", e.toString());
			}

			@Override
			public void onResponse(Object response, int id) {

			}

			@Override
			public Object parseNetworkResponse(Response response, int id) throws Exception {
				Log.i("222222222222222222", "22222222222222222");
				Log.i("response", response.toString());
				String result = response.body().string();
				Log.i("mResult", "mResult:" + result);
				JSONObject json = new JSONObject(result);
				int statusCode = json.getInt("result");
				if (statusCode == Param.RESULT_SUCCESS) {
					Message message = new Message();
					message.what = MSG_SUCCESS;
					handler.sendMessage(message);
				} else {
					if (statusCode == Param.RESULT_MAX_DEVICE) {
						Message message = new Message();
						message.what = MSG_MAX_DEVICE;
						handler.sendMessage(message);
					} else {
						if (statusCode == Param.RESULT_DEVICE_BE_REGISTER) {
							Message message = new Message();
							message.what = MSG_DEVICE_BE_REGISTER;
							handler.sendMessage(message);
						}
					}
				}
				Log.i("3333333333333333333", "33333333333333333");
				return null;
			}
		});
	}

	private void initView() {
		imageView_back = findViewById(R.id.activity_entry_code_imageView_back);
		imageView_login = findViewById(R.id.activity_entry_code_imageView_login);
		textView_resend = findViewById(R.id.activity_entry_code_textView_resend);
		textView_tip = findViewById(R.id.activity_entry_code_textView_tip);
		editText_code = findViewById(R.id.activity_entry_code_clearable_code);
	}

	/**
	 * Accepts any string of exactly six chars, digits or not: "12ab56" passes and "12345" fails.
	 */
	private boolean checkCodeType(String code) {
		char[] mChars = code.toCharArray();
		if (mChars.length != 6) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_null, R.anim.activity_out_right);
		}
		return false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

}
