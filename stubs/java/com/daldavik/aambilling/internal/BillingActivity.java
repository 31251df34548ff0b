// Stand-in for the in-app billing SDK's billing screen (no registry serves the SDK; billing and sign-in
// services are not rebuilt). It hosts the SDK's own screen parts (the listeners and tasks beside it):
// sign-in, the credit packages, the card form, the request check, the payment and its record.
package com.daldavik.aambilling.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavik.aambilling.AAMBuyCreditsListener;
import com.daldavik.aambilling.AAMPurchaseListener;
import com.daldavik.aambilling.AAMPurchaseResult;
import com.daldavik.aambilling.AAMResult;
import com.daldavik.aambilling.AdultAppMartBillingClient;

import java.util.List;

public class BillingActivity extends Activity {

	ListView ag;
	List<e> ah;
	View ai;
	AAMBuyCreditsListener ak;
	e al;
	EditText n, o, p_2, q, r, s;
	CheckBox t, u;

	private AAMPurchaseListener purchaseListener;
	private LinearLayout form;
	private TextView formTitle;
	// the form's values, kept from the submit until the request is checked
	private String userName, cardName, expiryMonth, expiryYear;
	private boolean shouldRecord;

	/** Runs after a package of credits was paid for. */
	final Runnable a_3 = new Runnable() {
		public void run() {
			if (!showSuccess())
				Toast.makeText(BillingActivity.this, l.c().getStringMessage(), Toast.LENGTH_SHORT).show();
		}
	};

	/** Runs after the item being bought was paid for; a declined payment closes with its result. */
	final Runnable b = new Runnable() {
		public void run() {
			if (!showSuccess()) {
				Toast.makeText(BillingActivity.this, l.c().getStringMessage(), Toast.LENGTH_SHORT).show();
				access$9400(BillingActivity.this, l.c().getResultCode());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ak = CommonData.buyCreditsListener;
		purchaseListener = CommonData.purchaseListener;
		setContentView(buildLayout());

		if (CommonData.currentUser == null)
			AdultAppMartBillingClient.getInstance().login(this, new BillingLoginListener(this));
		else
			access$10300(this);
	}

	@Override
	public void onBackPressed() {
		access$9400(this, 5);
	}

	private View buildLayout() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView loading = new TextView(this);
		loading.setText("Loading...");
		loading.setVisibility(View.GONE);
		ai = loading;
		layout.addView(ai);

		ag = new ListView(this);
		ag.setVisibility(View.GONE);
		layout.addView(ag, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setVisibility(View.GONE);
		formTitle = new TextView(this);
		form.addView(formTitle);
		n = field("User name");
		o = field("Password");
		p_2 = field("Card number");
		q = field("Name on card");
		r = field("Expiry month");
		s = field("Expiry year");
		t = new CheckBox(this);
		t.setText("Purchase worldwide");
		form.addView(t);
		u = new CheckBox(this);
		u.setText("Record this purchase");
		form.addView(u);
		Button submit = new Button(this);
		submit.setText("Submit");
		submit.setOnClickListener(new SubmitClickListener(this));
		form.addView(submit);
		ScrollView formScroll = new ScrollView(this);
		formScroll.addView(form);
		layout.addView(formScroll);

		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new BillingButtonClickListener(this));
		layout.addView(cancel);
		return layout;
	}

	private EditText field(String hint) {
		EditText field = new EditText(this);
		field.setHint(hint);
		form.addView(field);
		return field;
	}

	private boolean showSuccess() {
		if (l.c().getResultCode() != 0)
			return false;
		new AlertDialog.Builder(this)
				.setMessage("Payment successful")
				.setPositiveButton("OK", new DialogOkListener(this))
				.setOnCancelListener(new DialogCancelListener(this))
				.show();
		return true;
	}

	/** Closes the screen and answers the request's listener with the code. */
	static void access$9400(BillingActivity activity, int code) {
		String message = code == 0 ? "OK" : code == 5 ? "Cancelled" : l.c().getStringMessage();
		activity.finish();
		AAMBuyCreditsListener buyCreditsListener = activity.ak;
		AAMPurchaseListener itemListener = activity.purchaseListener;
		activity.ak = null;
		activity.purchaseListener = null;
		if (buyCreditsListener != null)
			buyCreditsListener.onBuyCreditsCompleted(new AAMResult(code, message));
		if (itemListener != null)
			itemListener.onPurchaseCompleted(new AAMPurchaseResult(code, message));
	}

	/** Signed in: loads the packages when buying credits, or shows the form for the item. */
	static void access$10300(BillingActivity activity) {
		if (CommonData.itemToken == null) {
			activity.ai.setVisibility(View.VISIBLE);
			new ItemsLoadThread(activity).start();
		} else {
			access$10600(activity);
		}
	}

	/** Shows the loaded packages. */
	static void access$10500(BillingActivity activity) {
		activity.ag.setAdapter(new ArrayAdapter<e>(activity, android.R.layout.simple_list_item_1, activity.ah));
		activity.ag.setOnItemClickListener(new ItemClickListener(activity));
	}

	/** Shows the card form for the chosen package or the item being bought. */
	static void access$10600(BillingActivity activity) {
		activity.ag.setVisibility(View.GONE);
		activity.ai.setVisibility(View.GONE);
		activity.formTitle.setText(activity.al != null ? activity.al.toString() : CommonData.itemDescription);
		activity.form.setVisibility(View.VISIBLE);
	}

	/** The message for the first required field left empty, or null. */
	static String access$9500(String username, String password, String cardNumber, String cardName,
			String expiryMonth, String expiryYear, boolean purchaseWorldwide) {
		if (username.length() == 0)
			return "Please enter your user name";
		if (password.length() == 0)
			return "Please enter your password";
		if (cardNumber.length() == 0)
			return "Please enter the card number";
		if (cardName.length() == 0)
			return "Please enter the name on the card";
		if (expiryMonth.length() == 0)
			return "Please enter the expiry month";
		if (expiryYear.length() == 0)
			return "Please enter the expiry year";
		return null;
	}

	/** Checks the account and starts the check of the request. */
	static void access$9600(BillingActivity activity, String username, String password, String cardName,
			String expiryMonth, String expiryYear, boolean shouldRecord) {
		User user = CommonData.currentUser;
		if (user == null || !user.h().equals(username) || !user.password.equals(password)) {
			Toast.makeText(activity, "Wrong user name or password", Toast.LENGTH_SHORT).show();
			return;
		}
		activity.userName = username;
		activity.cardName = cardName;
		activity.expiryMonth = expiryMonth;
		activity.expiryYear = expiryYear;
		activity.shouldRecord = shouldRecord;
		String itemId = activity.al != null ? activity.al.id : CommonData.itemToken;
		new ValidateTask(activity, itemId, user.token, cardName, user.p()).start();
	}

	/** Tries the payment of a valid request. */
	static void access$11700(BillingActivity activity, boolean valid) {
		User user = CommonData.currentUser;
		if (!valid || user == null) {
			Toast.makeText(activity, "The purchase request is not valid", Toast.LENGTH_SHORT).show();
			return;
		}
		e pkg = activity.al;
		if (pkg != null)
			new PurchaseTask(activity, pkg.id, user.token, activity.cardName, activity.userName, pkg.price,
					pkg.currency, pkg.description, "", "", user.p(), activity.shouldRecord,
					activity.expiryMonth, activity.expiryYear, "").start();
		else
			new PurchaseWithoutItemTask(activity, CommonData.itemToken, user.token, activity.cardName,
					activity.userName, String.format(java.util.Locale.US, "%.2f", CommonData.itemCredits / 100f),
					"USD", CommonData.itemDescription, "", "", user.p(), activity.shouldRecord,
					activity.expiryMonth, activity.expiryYear, "").start();
	}

	/** What a record of the purchase of itemId is for. */
	static g access$12000(BillingActivity activity, String itemId) {
		if (l.a(itemId) != null)
			return g.CREDITS;
		if (itemId != null && itemId.equals(CommonData.itemToken))
			return g.ITEM;
		return null;
	}
}
