/*
 * Lets the user replace the stored PIN in three steps on a drawn numeric keypad: enter the current
 * PIN, then a new 4 to 8 digit PIN, then the new PIN again. The keypad is built as on the login
 * screen, with tags 1 to 12 and fixed backspace and OK keys. The indicator field holds the current
 * step and the shared passwordEntries buffer holds the digits, which validateLogin checks when OK
 * is pressed. Leaving the screen in any way other than the back key returns result code 1234 and
 * finishes it.
 */
package kk.imagelocker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import java.util.Date;

import kk.utils.DBCommunicator;

/*
 * PasswordChangeActivity activity deals with changing old password to new password.
 */
public class PasswordChangeActivity extends Activity {
	TextView txtDisplay;
	DBCommunicator dbcom;
	RelativeLayout keyContainer;
	EditText editPwd;
	/**
	 * tagValues numbers the keys during creation, 1 to 12 in row-major order.
	 */
	int spaceValue,butHeight,butWidth,tagValues;
	/**
	 * password holds the stored PIN and password1 the first entry of the new PIN.
	 */
	String passwordEntries,password,password1;
	DisplayMetrics metrics;
	/**
	 * isHomePress is true unless the back key was just pressed; onPause reads it.
	 */
	boolean isHomePress;
	/**
	 * indicator is 1 while the old PIN is asked for and 2 while the new one is entered and
	 * confirmed.
	 */
	int indicator;
	/**
	 * Key images are indexed by tag minus one; here tag 10 stays backspace and tag 12 stays OK.
	 */
	int numbers[]={R.drawable.one_button,R.drawable.two_button,R.drawable.three_button,
			R.drawable.four_button,R.drawable.five_button,R.drawable.six_button,R.drawable.seven_button,
			R.drawable.eight_button,R.drawable.nine_button,R.drawable.backspace_button,R.drawable.zero_button,R.drawable.ok_button};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change_activity);
		keyContainer=(RelativeLayout)findViewById(R.id.keyContainer);
		editPwd=(EditText)findViewById(R.id.editPwd);
		txtDisplay=(TextView)findViewById(R.id.txtDisplay);

		dbcom=new DBCommunicator(this);
		
		metrics=getResources().getDisplayMetrics();
	
		//activity height and width
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		spaceValue=0;
		// Sizing works as on the login screen: for a 1080-pixel-wide screen, keys are 270 pixels
		// for "1" or "2" and 308 pixels for "3" to "5".
		String dpiIndicator=getResources().getString(R.string.dpi_indicator);
		if(dpiIndicator.equals("1") || dpiIndicator.equals("2"))
		{
			spaceValue=3;
			butWidth = (int) (displayMetrics.widthPixels / 4f);
			butHeight = getHeightWithRatio(butWidth);
		}
		else
		if(dpiIndicator.equals("3"))
		{
			spaceValue=4;
			butWidth = (int) (displayMetrics.widthPixels / 3.5f);
			butHeight = getHeightWithRatio(butWidth);
		}
		else
		if(dpiIndicator.equals("4"))
		{
			butWidth = (int) (displayMetrics.widthPixels / 3.5f);
			butHeight = getHeightWithRatio(butWidth);
			spaceValue=4;
		}
		else
		if(dpiIndicator.equals("5"))
		{
			butWidth = (int) (displayMetrics.widthPixels / 3.5f);
			butHeight = getHeightWithRatio(butWidth);
			spaceValue=4;
		}
		
		// tagValues must start at 1 before createKeys so the tags run 1 to 12.
		passwordEntries="";
		tagValues=1;
		createKeys();
		
		getPasswordFromDB();
		 
		txtDisplay.setText(getString(R.string.enter_old_password));
		indicator=1;
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The flag is re-armed on every start so the next pause is treated as leaving.
		isHomePress=true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause not caused by the back key, including the home key, hands back code 1234 and
		// closes the screen. The flag is then reset.
		if(isHomePress)
		{	
			Intent in=new Intent();
			setResult(1234, in);
			finish();
		}
		isHomePress=true;
	}
	
	@Override
	public void onBackPressed() {
		// Clearing the flag first keeps the pause that follows finish from setting the 1234
		// result.
		isHomePress=false;
		finish();
	}
		
	
	private boolean getPasswordFromDB() // Retrieving the saved password from Db
	{
	   	// Loads column 0 of the first logininfo row into password. An empty table or an error
	   	// leaves it unset.
	   	SQLiteDatabase db=dbcom.dbhelper.getReadableDatabase();
	   	boolean state=false;
    	try
    	{
    		Cursor c=db.rawQuery("select * from logininfo", null);
       		if(c.getCount()>0)
       		{
       			c.moveToFirst();
       			password=c.getString(0);
       			state=true;
       		}		
       		c.close();
       		db.close();
    	}
    	catch(Exception e)
    	{
    		Log.i("Error",e.toString());
    	}
		
		return state;
	}
		
	private void createKeys() // creating keypad control
	{
		for(int i=0;i<4;i++)
		{
			for(int j=0;j<3;j++)
			{
				// Position is key width times column plus one gap for each column up to and
				// including this one; rows work the same way.
				int x=(butWidth*j)+(j+1) * spaceValue;
				int y=(butHeight*i)+(i+1) * spaceValue;
				createButton(x, y, i+","+j);
				
			}
		}
	}
	
	private void createButton(int x,int y,String value)
	{
		Button b1=new Button(this);
		b1.setTag(tagValues);
		b1.setBackgroundResource(numbers[tagValues-1]);
		b1.setOnClickListener(new ButtonClick());
		
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(butWidth, butHeight);
		layoutParams.leftMargin=x;
		layoutParams.topMargin=y;
		b1.setLayoutParams(layoutParams);
		keyContainer.addView(b1);
		tagValues++;
	}
	
	private int getHeightWithRatio(int newWidth)
	{
		// Only the bounds of the "one" image are decoded, and its height-to-width ratio sets the
		// key height.
		BitmapFactory.Options ops=new BitmapFactory.Options();
		ops.inJustDecodeBounds=true;
		BitmapFactory.decodeResource(this.getResources(),R.drawable.one, ops);
		int originalWidth=ops.outWidth;
		int originalHeight=ops.outHeight;
		int newHeight=(int) (((float)originalHeight/originalWidth)*newWidth);
		return newHeight;
	}
	
	
	
	class ButtonClick implements View.OnClickListener
	{

		public void onClick(View arg0) {
			int tag=Integer.parseInt(arg0.getTag().toString());
			switch(tag)
			{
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
				// Entries stop at 8 digits. A ninth press flashes the field and returns without
				// redrawing it.
				if(passwordEntries.length()>=8)
				{
					Animation anim=AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
					editPwd.startAnimation(anim);
					return;
				}
				if(tag==11)
					passwordEntries=passwordEntries+"0";
				else
				passwordEntries=passwordEntries+tag;
				break;
			case 10:
				if(passwordEntries.length()>0)
					passwordEntries=passwordEntries.substring(0, passwordEntries.length()-1);
				break;
			case 12:
				// OK accepts 4 to 8 digits. Fewer digits clear the entry, and in the new-PIN step
				// the create prompt is shown again.
				if(passwordEntries.length()>3)
				{
					if(passwordEntries.length()>8)
					{
						Animation anim=AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
						editPwd.startAnimation(anim);
						return;
					}
					validateLogin();
				}
				else
				{
					passwordEntries="";
					editPwd.setText(passwordEntries);
					if(indicator==2)
						txtDisplay.setText(getString(R.string.create_password_4_8));
				}
				break;
			}		
			editPwd.setText(passwordEntries);
		}
		
	}
	
	private void validateLogin()
	{
		// Step 1 passes only when the entry equals the stored PIN. In step 2 the first entry is
		// held in password1. A matching second entry replaces logininfo with one row of the new
		// PIN and the current time, then finishes, while a mismatch clears password1 to restart
		// step 2.
		if(password.equals(passwordEntries) && indicator==1)
		{
			indicator++;
			txtDisplay.setText(getString(R.string.create_password_4_8));
			passwordEntries="";
			editPwd.setText(passwordEntries);
		}
		else
		if(indicator==2)
		{
			if(TextUtils.isEmpty(password1))
			{
				password1=passwordEntries;
				passwordEntries="";
				editPwd.setText(passwordEntries);
				
				txtDisplay.setText(getString(R.string.re_enter_password));
			}
			else
			if(password1.equals(passwordEntries))
			{
				String currentDateTimeString = java.text.DateFormat.getDateTimeInstance().format(new Date());
				dbcom.deleteTable("logininfo");
				
				ContentValues cv=new ContentValues();
				cv.put("password", passwordEntries);
				cv.put("datetxt", currentDateTimeString);
				dbcom.insertvalues(cv, "logininfo");
				Toast.makeText(PasswordChangeActivity.this, getString(R.string.password_saved), Toast.LENGTH_LONG).show();
				finish();
			}
			else
			{
				Toast.makeText(PasswordChangeActivity.this, getString(R.string.incorrect), Toast.LENGTH_LONG).show();
				password1="";
				passwordEntries="";
				editPwd.setText(passwordEntries);
				
				txtDisplay.setText(getString(R.string.create_password_4_8));
			}
		}
		else
		{
			// This branch is reached only in step 1 with a wrong PIN: the entry is cleared and the
			// old PIN is asked for again.
			passwordEntries="";
			editPwd.setText(passwordEntries);
			txtDisplay.setText(getString(R.string.enter_old_password));
		}
	}
	

}
