/*
 * Takes a card typed into a Stripe card widget and turns it into a token with the key passed in
 * the Intent. It then sends that token, the account email, the cookie and the plan code to the
 * server, either as a one-time payment or as a subscription. pay() blocks taps and shows the
 * progress overlay. Every outcome (no card, token error, network error or server reply) goes
 * through sendResult, which posts a message to the handler. The handler hides the overlay, lets
 * taps through again, and then either returns RESULT_OK with the plan code or shows a failure
 * toast. mCanClick is shared by the click wiring and the hardware back key.
 */
package com.velritor.vpnz.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velritor.vpnz.R;
import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.network.NetworkManager;
import com.velritor.vpnz.utils.Log;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;
import com.zhy.http.okhttp.callback.Callback;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class CardPaymentActivity extends Activity {
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Empty defaults that initData replaces with the Intent extras "username", "cookie",
	 * "order_type" and "stripe key".
	 */
	private String mEmail = "";
	private String mCookie = "";
	private String mSelectPlan = "";
	private String mStripeKey = "";

	private Button button_payConfirm;
	private ImageView imageView_back;
	private TextView textView_load;
	private View progressLayout;

	/**
	 * False from the start of pay() until the handler runs, and read by both setClick and
	 * onKeyDown.
	 */
	private boolean mCanClick = true;

	/**
	 * Message codes for the handler; the PAY and SUB pairs differ only in which failure text is
	 * shown.
	 */
	private static final int PAY_SUCCESS = 8100;
	private static final int PAY_FAIL = 8101;
	private static final int SUB_SUCCESS = 8102;
	private static final int SUB_FAIL = 8103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_payment);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.title_bar);// 通知栏所需颜色
		}

		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		mEmail = intent.getStringExtra("username");
		mCookie = intent.getStringExtra("cookie");
		mSelectPlan = intent.getStringExtra("order_type");
		mStripeKey = intent.getStringExtra("stripe key");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	private void initView() {
		button_payConfirm = (Button) this.findViewById(R.id.button_confimPay);
		imageView_back = (ImageView) this.findViewById(R.id.activity_card_payment_back);
		progressLayout = findViewById(R.id.progress_layout);
		textView_load = (TextView) findViewById(R.id.loading_progressBar_text);
		progressLayout.setVisibility(View.GONE);
		setClick(mCanClick);
	}

	/**
	 * Busy state is made by swapping in listeners that do nothing, not by disabling the views, so
	 * the views keep their look while taps are dropped.
	 */
	private void setClick(final boolean canClick) {
		Log.i("setClick", "if");
		if (canClick == true) {
			Log.i("setClick", "canClick");
			imageView_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			button_payConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("button_payConfirm", "onClick");
					pay();
				}
			});
		} else {
			// clicks are ignored while a request is in progress
			imageView_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			button_payConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a payment is pending mCanClick is false, so the back key does not finish the
		// screen here.
		if (keyCode == KeyEvent.KEYCODE_BACK && mCanClick) {
			this.setResult(RESULT_CANCELED);
			finish();
		}
		return false;
	}

	/**
	 * Only the plan codes V2011, V2012 and V2013 count as one-time payments, and any other code
	 * counts as a subscription: "V2012" gives false and goes to payByStripe, while any other
	 * string gives true and goes to subByStripe.
	 */
	private boolean isSub() {

		if (mSelectPlan.equals("V2011")) {
			return false;
		} else if (mSelectPlan.equals("V2012")) {
			return false;
		} else if (mSelectPlan.equals("V2013")) {
			return false;
		}
		return true;
	}


	/**
	 * Blocks taps behind the overlay, makes a token of the card typed in (an incomplete card fails
	 * at once) and has the server charge it once or subscribe to it.
	 */
	private void pay() {
		mCanClick = false;
		setClick(mCanClick);
		progressLayout.setVisibility(View.VISIBLE);
		Card card = ((CardInputWidget) findViewById(R.id.card_input_widget)).getCard();
		if (card == null) {
			sendResult(false);
			return;
		}
		// The token request runs asynchronously, and both of its callbacks end in sendResult so
		// the overlay is always cleared.
		new Stripe(this, mStripeKey).createToken(card, new TokenCallback() {
			@Override
			public void onSuccess(Token token) {
				Callback callback = new Callback() {
					@Override
					public Object parseNetworkResponse(Response response, int id) throws Exception {
						String mResult = response.body().string();
						Log.i("payByCard", mResult);
						// Only a "result" equal to Param.RESULT_SUCCESS counts as success, and any
						// other integer reports failure; the result goes through the handler
						// rather than the return value.
						sendResult(new JSONObject(mResult).getInt("result") == Param.RESULT_SUCCESS);
						return null;
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						sendResult(false);
					}

					// Left empty because parseNetworkResponse returns null and has already
					// reported the outcome.
					@Override
					public void onResponse(Object response, int id) {

					}
				};
				if (isSub()) {
					NetworkManager.subByStripe(mEmail, mCookie, mSelectPlan, token.getId(), callback);
				} else {
					NetworkManager.payByStripe(mEmail, mCookie, mSelectPlan, token.getId(), callback);
				}
			}

			@Override
			public void onError(Exception error) {
				sendResult(false);
			}
		});
	}

	/**
	 * Picks the code from isSub so the failure text fits the plan. For example, plan V2011 with
	 * success false gives PAY_FAIL, and the handler shows pay_fail_tip.
	 */
	private void sendResult(boolean success) {
		Message msg = new Message();
		if (isSub()) {
			msg.what = success ? SUB_SUCCESS : SUB_FAIL;
		} else {
			msg.what = success ? PAY_SUCCESS : PAY_FAIL;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Created during construction, so it handles messages on the thread that built the activity;
	 * this lets network callbacks hand UI work back to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			LayoutInflater inflater = getLayoutInflater();
			View layout_index = inflater.inflate(R.layout.toast_layout,
					(ViewGroup) findViewById(R.id.toastlayout_layout));
			TextView text = layout_index.findViewById(R.id.toastlayout_content); //Toast显示的文字
			Toast toast_index = new Toast(getApplicationContext());
			toast_index.setGravity(Gravity.CENTER, 0, 0);
			toast_index.setDuration(Toast.LENGTH_SHORT);
			// The overlay is hidden and taps are re-enabled before the switch, so this happens for
			// every message code, success included.
			progressLayout.setVisibility(View.GONE);
			mCanClick = true;
			setClick(mCanClick);
			switch (msg.what) {
				case PAY_SUCCESS:
				case SUB_SUCCESS:
					// The caller gets the plan code back so it can tell which purchase completed.
					intent.putExtra("result", Param.RESULT_SUCCESS);
					intent.putExtra("order_type", mSelectPlan);
					setResult(RESULT_OK, intent);
					finish();
					break;
				case PAY_FAIL:
					text.setText(getResources().getString(R.string.pay_fail_tip));
					toast_index.setView(layout_index);
					toast_index.show();
					break;
				case SUB_FAIL:
					text.setText(getResources().getString(R.string.sub_pay_fail_tip));
					toast_index.setView(layout_index);
					toast_index.show();
					break;
			}
		}
	};
}
