/*
 * Gate screen with a drawn numeric keypad: it either checks a stored PIN or, when none is stored,
 * has the user enter a new 4 to 8 digit PIN twice and saves it. onCreate reads the stored PIN and
 * the recovery questions from the database, sizes the keys from the screen width and a density
 * string resource, and sets the roles of the two bottom corner keys before building the keypad.
 * Each key press goes through ButtonClick, which edits the shared passwordEntries buffer and calls
 * validateLogin when an entry is ready to check. Success opens ImageListHiddenActivity and
 * finishes this screen, and a link offers recovery through ForgotPasswordActivity.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dn3.videolocker.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import kk.datasources.ForgetPwdBean;
import kk.utils.DBCommunicator;

/*
 * User should authenticate by entering this activity. User can set security
 * password in this activity. After the successful login, he is navigated to
 * ImageListHiddenActivity on which user can manage files
 */
public class LoginActivity extends Activity {
	private TextView txtDisplay;
	private DBCommunicator dbcom;
	private RelativeLayout keyContainer;
	private EditText editPwd;
	/**
	 * tagValues numbers the keys as they are built, 1 to 12 in row-major order, and noOfAttempt
	 * counts failed logins.
	 */
	private int spaceValue, butHeight, butWidth, tagValues, noOfAttempt;
	/**
	 * passwordEntries holds the digits typed so far, password the stored PIN, and password1 the
	 * first of the two entries made while creating a PIN.
	 */
	private String passwordEntries, password, password1;
	private SharedPreferences prefs;
	private final static int REQ_ENTER_PATTERN = 2;
	private boolean isPasswordCreated;
	private TextView appNameDisplay;
	private Handler handler = new Handler();
	private ArrayList<ForgetPwdBean> beans;
	private TextView forget_password;

	/**
	 * Key images indexed by tag minus one: tags 1 to 9 are digits, 10 is the bottom-left key, 11
	 * is zero and 12 is the bottom-right key. Slots 9 and 11 are rewritten in onCreate before the
	 * keys are built.
	 */
	private int numbers[] = { R.drawable.one_button, R.drawable.two_button,
			R.drawable.three_button, R.drawable.four_button,
			R.drawable.five_button, R.drawable.six_button,
			R.drawable.seven_button, R.drawable.eight_button,
			R.drawable.nine_button, R.drawable.backspace_button,
			R.drawable.zero_button, R.drawable.ok_button };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		keyContainer = (RelativeLayout) findViewById(R.id.keyContainer);
		editPwd = (EditText) findViewById(R.id.editPwd);
		txtDisplay = (TextView) findViewById(R.id.txtDisplay);
		appNameDisplay = (TextView) findViewById(R.id.appNameDisplay);
		forget_password = (TextView) findViewById(R.id.forget_password);
		forget_password.setOnClickListener(new FogetPasswordEvent());
		
		appNameDisplay.setVisibility(View.GONE); // removing app name text

		dbcom = new DBCommunicator(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// activity height and width
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		spaceValue = 0;
		// The density string picks the key layout. For example, a 1080-pixel-wide screen gives
		// 1080 / 4 = 270-pixel keys with 3-pixel gaps for "1" or "2", and 1080 / 3.5 = 308-pixel
		// keys with 4-pixel gaps for "3" to "5".
		String dpiIndicator = getResources().getString(R.string.dpi_indicator);

		if (dpiIndicator.equals("1") || dpiIndicator.equals("2")) {
			spaceValue = 3;
			butWidth = (int) (displayMetrics.widthPixels / 4f);
			butHeight = getHeightWithRatio(butWidth);
		} else if (dpiIndicator.equals("3")) {
			spaceValue = 4;
			butWidth = (int) (displayMetrics.widthPixels / 3.5f);
			butHeight = getHeightWithRatio(butWidth);
		} else if (dpiIndicator.equals("4")) {
			butWidth = (int) (displayMetrics.widthPixels / 3.5f);
			butHeight = getHeightWithRatio(butWidth);
			spaceValue = 4;
		} else if (dpiIndicator.equals("5")) {
			butWidth = (int) (displayMetrics.widthPixels / 3.5f);
			butHeight = getHeightWithRatio(butWidth);
			spaceValue = 4;
		}

		// This must run before createKeys, because createButton reads numbers. With a stored PIN
		// the bottom-left key quits and the bottom-right key is backspace; otherwise they are
		// backspace and OK.
		if (getPasswordFromDB()) {
			txtDisplay.setText(getString(R.string.enter_password));
			isPasswordCreated = true;
			numbers[9] = R.drawable.quit_button;
			numbers[11] = R.drawable.backspace_button;
			forget_password.setVisibility(View.VISIBLE);
		} else {
			txtDisplay.setText(getString(R.string.create_password_4_8));
			isPasswordCreated = false;
			numbers[9] = R.drawable.backspace_button;
			numbers[11] = R.drawable.ok_button;
			forget_password.setVisibility(View.GONE);
		}

		// tagValues must restart at 1 so the twelve buttons get tags 1 to 12.
		passwordEntries = "";
		tagValues = 1;
		noOfAttempt = 0;
		createKeys();
		beans = getForgotPwdData();
	}

	// Activity moved to background
	@Override
	public void onBackPressed() {

		// Sends the user to the home screen and ends this activity rather than returning to any
		// earlier screen.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

		return;
	}

	// Called after a successful login
	private void test_passed() {
		// finish keeps this screen off the back stack once the user is in.
		Intent in = new Intent(LoginActivity.this,
				ImageListHiddenActivity.class);
		startActivity(in);
		finish();
	}

	// Retrieving the saved password from Db
	private boolean getPasswordFromDB() {
		// Takes column 0 of the first logininfo row as the PIN and returns true only if a row
		// exists. Any database error is logged and reported as no PIN, which puts the screen into
		// PIN creation.
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
		boolean state = false;
		try {
			Cursor c = db.rawQuery("select * from logininfo", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				password = c.getString(0);
				state = true;
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Log.i("Error", e.toString());
		}

		return state;
	}

	/**
	 * Builds one question-and-answer bean per passwordrecovery row, from columns 0 and 1. On an
	 * empty table or a database error the list comes back empty, which the recovery dialog treats
	 * as no questions set.
	 */
	private ArrayList<ForgetPwdBean> getForgotPwdData() {
		ArrayList<ForgetPwdBean> beans = new ArrayList<ForgetPwdBean>();
		beans.clear();
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("select * from passwordrecovery", null);
			if (c.getCount() > 0)

			{
				c.moveToFirst();
				do {
					ForgetPwdBean bean = new ForgetPwdBean();
					bean.setQuestion(c.getString(0));
					bean.setAnswer(c.getString(1));
					beans.add(bean);
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Log.i("Error", e.toString());
		}
		return beans;
	}

	// creating keypad control
	private void createKeys() {
		// Lays out a 4 by 3 grid with a gap before each row and each column. For example, with
		// 270-pixel keys and gaps of 3, row 0 column 2 lands at x = 270*2 + 3*3 = 549.
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 3; j++) {
				int x = (butWidth * j) + (j + 1) * spaceValue;
				int y = (butHeight * i) + (i + 1) * spaceValue;
				createButton(x, y, i + "," + j);
			}
		}
	}

	/**
	 * Tags each button with the running counter and picks its image from numbers by that tag, so
	 * buttons must be created in tag order.
	 */
	private void createButton(int x, int y, String value) {
		Button b1 = new Button(this);
		b1.setTag(tagValues);
		b1.setBackgroundResource(numbers[tagValues - 1]);
		b1.setOnClickListener(new ButtonClick());

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				butWidth, butHeight);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		b1.setLayoutParams(layoutParams);
		keyContainer.addView(b1);
		tagValues++;
	}

	/**
	 * Reads only the size of the "one" image, without decoding its pixels, and scales its height
	 * to the given width. For example, a 200 by 150 image at width 270 gives 150 / 200 * 270 =
	 * 202.
	 */
	private int getHeightWithRatio(int newWidth) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(), R.drawable.one, ops);
		int originalWidth = ops.outWidth;
		int originalHeight = ops.outHeight;
		int newHeight = (int) ((float) originalHeight / originalWidth * newWidth);
		return newHeight;
	}

	/**
	 * Shared handler for all twelve keys; it dispatches on the tag set in createButton.
	 */
	class ButtonClick implements View.OnClickListener {

		public void onClick(View arg0) {
			int tag = Integer.parseInt(arg0.getTag().toString());
			switch (tag) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
				// Entries are capped at 8 digits. A ninth press only flashes the field and returns
				// before the field is redrawn.
				if (passwordEntries.length() >= 8) {
					Animation anim = AnimationUtils.loadAnimation(
							getApplicationContext(), android.R.anim.fade_in);
					editPwd.startAnimation(anim);
					return;
				}
				// The zero key has tag 11, so it appends "0" rather than its tag.
				if (tag == 11) {
					passwordEntries = passwordEntries + "0";
				} else {
					passwordEntries = passwordEntries + tag;
				}
				break;
			case 10:
				// Bottom-left key: with a stored PIN it opens the home screen and leaves this
				// activity as it is; otherwise it deletes the last digit.
				if (isPasswordCreated) {
					/*
					 * Move the whole application to background
					 */
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
				} else {
					if (passwordEntries.length() > 0)
						passwordEntries = passwordEntries.substring(0,
								passwordEntries.length() - 1);
				}
				break;
			case 12:
				// Bottom-right key: it is backspace when logging in. When creating a PIN, 4 to 8
				// digits are accepted, while fewer digits clear the entry and restore the create
				// prompt.
				if (isPasswordCreated) {
					if (passwordEntries.length() > 0)
						passwordEntries = passwordEntries.substring(0,
								passwordEntries.length() - 1);
				} else {
					if (passwordEntries.length() > 3) {
						if (passwordEntries.length() > 8) {
							Animation anim = AnimationUtils.loadAnimation(
									getApplicationContext(),
									android.R.anim.fade_in);
							editPwd.startAnimation(anim);
							return;
						}
						validateLogin();
					} else {
						passwordEntries = "";
						editPwd.setText(passwordEntries);
						if (!isPasswordCreated)
							txtDisplay
									.setText(getString(R.string.create_password_4_8));
					}
				}
				break;
			}
			// With a stored PIN there is no OK key, so the entry is checked as soon as it reaches
			// the stored length. For a 4-digit PIN, the fourth digit triggers the check.
			editPwd.setText(passwordEntries);
			if (isPasswordCreated
					&& password.length() == passwordEntries.length()) {
				validateLogin();
			}
		}
	}

	/**
	 * Login mode compares the entry against the stored PIN and clears it on failure. Creation mode
	 * has two steps: the first entry is kept in password1, and a matching second entry replaces
	 * the logininfo table with one row holding the PIN and the current time, then opens the hidden
	 * list.
	 */
	private void validateLogin() {
		if (isPasswordCreated) {
			if (password.equals(passwordEntries)) {

				test_passed();
			} else {
				passwordEntries = "";
				editPwd.setText(passwordEntries);
				noOfAttempt++;
				txtDisplay.setText(getString(R.string.wrong_password));
			}
		} else {
			if (TextUtils.isEmpty(password1)) {
				password1 = passwordEntries;
				passwordEntries = "";
				editPwd.setText(passwordEntries);

				txtDisplay.setText(getString(R.string.re_enter_password));
			} else if (password1.equals(passwordEntries)) {
				String currentDateTimeString = java.text.DateFormat
						.getDateTimeInstance().format(new Date());
				dbcom.deleteTable("logininfo");

				ContentValues cv = new ContentValues();
				cv.put("password", passwordEntries);
				cv.put("datetxt", currentDateTimeString);
				dbcom.insertvalues(cv, "logininfo");
				Toast.makeText(LoginActivity.this,
						getString(R.string.password_saved), Toast.LENGTH_LONG)
						.show();
				Intent in = new Intent(LoginActivity.this,
						ImageListHiddenActivity.class);
				startActivity(in);
				finish();
			} else {
				Toast.makeText(LoginActivity.this,
						getString(R.string.incorrect), Toast.LENGTH_LONG)
						.show();
				// Setting password1 to the empty string makes TextUtils.isEmpty true again, so the
				// next entry starts creation over.
				password1 = "";
				passwordEntries = "";
				editPwd.setText(passwordEntries);

				txtDisplay
						.setText(getString(R.string.create_password_4_8));
			}
		}

	}

	class FogetPasswordEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showWarningMessage();

		}

	}

	/**
	 * Asks for confirmation. On yes, if no recovery questions are stored it only shows a notice;
	 * otherwise it starts ForgotPasswordActivity with the question list and the stored PIN as
	 * extras.
	 */
	private void showWarningMessage() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.forgot_password_string));
		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						if (beans.size() == 0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									LoginActivity.this);
							builder.setTitle("Oops");
							builder.setMessage("We are trying to collect your recovery questions, but you haven't set that till now, we can't able to help you.");
							builder.setPositiveButton("Got it", null);
							builder.create().show();
						}

						else {
							Intent intent = new Intent(LoginActivity.this,
									ForgotPasswordActivity.class);
							intent.putExtra("beanList", beans);
							intent.putExtra("password", password);
							startActivity(intent);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.no), null);
		builder.create();
		builder.show();
	}

}
