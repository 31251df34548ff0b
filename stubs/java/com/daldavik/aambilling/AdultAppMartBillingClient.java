// Stand-in for the in-app billing SDK (no registry serves it; billing and sign-in services are not rebuilt).
// It keeps its accounts in memory, holds no key, grants nothing by itself and answers unpaid: no card
// payment goes through unless a test's own call to setCardPaymentsAllowed allows it.
package com.daldavik.aambilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.daldavik.aambilling.internal.BillingActivity;
import com.daldavik.aambilling.internal.CommonData;
import com.daldavik.aambilling.internal.User;

import java.util.ArrayList;
import java.util.List;

public class AdultAppMartBillingClient {

	private static AdultAppMartBillingClient instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static void initialize(String developerKey, String appId, boolean sandbox) {
		instance = new AdultAppMartBillingClient();
		CommonData.reset(sandbox);
	}

	public static AdultAppMartBillingClient getInstance() {
		return instance;
	}

	/** For tests only: lets the stand-in's card payments go through. */
	public static void setCardPaymentsAllowed(boolean allowed) {
		CommonData.cardPaymentsAllowed = allowed;
	}

	public boolean isLoggedIn() {
		return CommonData.currentUser != null;
	}

	public String getUserName() {
		return isLoggedIn() ? CommonData.currentUser.h() : null;
	}

	public int getAvailebleCredits() {
		return isLoggedIn() ? CommonData.currentUser.credits : 0;
	}

	/** Asks for user name and password; no account server is here, so a new name opens an account. */
	public void login(Activity activity, final AAMLoginListener listener) {
		final EditText userName = new EditText(activity);
		userName.setHint("User name");
		final EditText password = new EditText(activity);
		password.setHint("Password");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout form = new LinearLayout(activity);
		form.setOrientation(LinearLayout.VERTICAL);
		form.addView(userName);
		form.addView(password);
		new AlertDialog.Builder(activity)
				.setTitle("Login")
				.setView(form)
				.setPositiveButton("Login", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onLoginCompleted(signIn(userName.getText().toString(), password.getText().toString()));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onLoginCompleted(new AAMResult(5, "Cancelled"));
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						listener.onLoginCompleted(new AAMResult(5, "Cancelled"));
					}
				})
				.show();
	}

	private AAMResult signIn(String name, String password) {
		if (name.length() == 0)
			return new AAMResult(1, "User name is empty");
		if (password.length() == 0)
			return new AAMResult(1, "Password is empty");
		User user = CommonData.accounts.get(name);
		if (user == null) {
			user = new User(name, password);
			CommonData.accounts.put(name, user);
		} else if (!user.password.equals(password)) {
			return new AAMResult(2, "Wrong user name or password");
		}
		CommonData.currentUser = user;
		return new AAMResult(0, "OK");
	}

	public void logoutAsync(final AAMLogoutListener listener) {
		new Thread() {
			public void run() {
				CommonData.currentUser = null;
				handler.post(new Runnable() {
					public void run() {
						listener.onLogoutCompleted(true);
					}
				});
			}
		}.start();
	}

	public void retrieveAvailableCredits(Context context, final AAMAvailableCreditsListener listener) {
		final User user = CommonData.currentUser;
		handler.post(new Runnable() {
			public void run() {
				if (user == null)
					listener.onAvailableCredits(new AAMResult(5, "Not logged in"), 0);
				else
					listener.onAvailableCredits(new AAMResult(0, "OK"), user.credits);
			}
		});
	}

	public void checkMultipleInAppItemPurchase(Context context, final ArrayList<String> tokens,
			final AAMMultiplePurchaseCheckListener listener) {
		final User user = CommonData.currentUser;
		handler.post(new Runnable() {
			public void run() {
				if (user == null) {
					listener.onPurchaseCheckCompleted(new AAMResult(5, "Not logged in"), null);
					return;
				}
				List<AAMPurchaseCheckResult> results = new ArrayList<AAMPurchaseCheckResult>();
				for (String token : tokens) {
					long remaining = user.remainingSeconds(token);
					boolean held = remaining != User.NOT_HELD;
					results.add(new AAMPurchaseCheckResult(0, held, held ? remaining : -1));
				}
				listener.onPurchaseCheckCompleted(new AAMResult(0, "OK"), results);
			}
		});
	}

	/** Pays from the balance; when it is short, the billing screen takes a card payment for the item. */
	public void purchaseInAppItem(Context context, String token, String description, int credits, int hours,
			final AAMPurchaseListener listener) {
		User user = CommonData.currentUser;
		final AAMPurchaseResult result;
		if (user == null) {
			result = new AAMPurchaseResult(5, "Not logged in");
		} else if (user.remainingSeconds(token) != User.NOT_HELD) {
			result = new AAMPurchaseResult(413, "Already purchased");
		} else if (user.credits >= credits) {
			user.credits -= credits;
			user.hold(token, hours);
			result = new AAMPurchaseResult(0, "OK");
		} else {
			CommonData.startItemPurchase(listener, token, description, credits, hours);
			context.startActivity(new Intent(context, BillingActivity.class));
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onPurchaseCompleted(result);
			}
		});
	}

	public void buyCredits(Context context, AAMBuyCreditsListener listener) {
		CommonData.startBuyCredits(listener);
		context.startActivity(new Intent(context, BillingActivity.class));
	}
}
