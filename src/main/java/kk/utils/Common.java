/*
 * Static helpers used across the app. They hold the storage folder names, format file sizes and
 * video durations for display, store the password as a serialized string in the internal files
 * directory, build the current date string, map a resource value to a device class, list
 * email-shaped account names and check connectivity. The methods do not depend on each other,
 * apart from putPrefixZero serving getVideoDuration.
 */
package kk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.Patterns;

import dn3.videolocker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * This Class represents some common variables and functions which will be used in all the class in this application
 */
public class Common {

	public static final String rootFolder = "/.DVL";
	public static final String rootOutFolder = "/UnlockedVideos";
	/**
	 * Built from the external storage root plus the same name as rootFolder; BackupDB keeps
	 * config.dat in this folder.
	 */
	public static final String configFolder = Environment
			.getExternalStorageDirectory().toString() + "/.DVL";
	public static int thumbWidth = 120, thumbHeight = 120;

	/**
	 * The body is empty, so every logI call, such as those in BackupDB, produces no output.
	 */
	public static void logI(String title, String val) {
	}

	/**
	 * The exponent picks the unit by powers of 1024. For example, 1536 gives
	 * log10(1536)/log10(1024) ≈ 1.06, truncated to 1, and 1536/1024 = 1.5 formats as "1.5 KB",
	 * while 500 gives group 0 and "500 B".
	 */
	public static String getReadableFileSize(long size) {
		if (size <= 0)
			return "0";
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups))
				+ " " + units[digitGroups];
	}

	/**
	 * Only names ending in mp4 or 3gp, in lower or upper case, are probed; others return "". For
	 * example, 3725000 ms is 3725 s, giving 1 hour, 1 minute and 5 seconds, formatted as
	 * "1:01:05". Without hours it gives mm:ss, under one second gives "0", and missing or
	 * unparsable metadata gives "".
	 */
	public static String getVideoDuration(String filename) {
		String time = "";
		if (filename.endsWith("mp4") || filename.endsWith("MP4")
				|| filename.endsWith("3gp") || filename.endsWith("3GP")) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(filename);
				time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

				if (time != null) {
					long timeInmillisec = Long.parseLong(time);
					if (timeInmillisec < 1000) {
						time = "0";
					} else {
						long duration = timeInmillisec / 1000;

						long hours = duration / 3600;
						long minutes = (duration - hours * 3600) / 60;
						long seconds = duration - (hours * 3600 + minutes * 60);
						if (hours == 0) {

							time = putPrefixZero(minutes) + ":"
									+ putPrefixZero(seconds);

						} else {
							time = hours + ":" + putPrefixZero(minutes) + ":"
									+ putPrefixZero(seconds);

						}
					}
				} else {
					time = "";
				}

			} catch (Exception e) {
				time = "";
			} finally {
				try {
					retriever.release();
				} catch (Exception e) {
				}
			}
		}
		return time;
	}

	/**
	 * Pads only single-digit values: 5 gives "05", while 12 stays "12".
	 */
	private static String putPrefixZero(long time) {
		String temp = time + "";
		if (temp.length() < 2) {

			return "0" + time;
		} else {
			return time + "";
		}
	}

	/**
	 * The password is serialized as a Java String object into data3 in the app's internal files
	 * directory; write errors are silently ignored.
	 */
	public static void writeInAppData(String password, Activity act) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(act.getFilesDir() + "/data3"));
			oos.writeObject(password);
			oos.close();

		} catch (Exception e) {
		}

	}

	/**
	 * Returns "" both when data3 is missing and when it cannot be read or cast, so callers see the
	 * same value in both cases.
	 */
	public static String readInAppData(Activity act) {
		try {
			File locationFile = new File(act.getFilesDir() + "/data3");
			if (locationFile.exists()) {
				ObjectInputStream ois = new ObjectInputStream(
						new FileInputStream(act.getFilesDir() + "/data3"));
				String pwd = (String) ois.readObject();
				ois.close();
				return pwd;
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	public static String getCurrentDate() {
		String date;
		Calendar calendar = Calendar.getInstance();
		int myYear = calendar.get(Calendar.YEAR);
		int myMonth = calendar.get(Calendar.MONTH);
		int myDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, hence the +1; the result is month/day/year without zero
		// padding.
		date = (myMonth + 1) + "/" + myDay + "/" + myYear;
		return date;
	}
	
	/**
	 * Maps the dpi_indicator resource string: "2" or "3" give 1, "4" gives 2, "5" gives 3, and any
	 * other value keeps the default 2.
	 */
	public static int getDeviceModel(Activity activity) {
		int deviceModel = 2;
		String dpiIndicatorValue = activity.getResources().getString(R.string.dpi_indicator);
		
		if (dpiIndicatorValue.equals("2") || dpiIndicatorValue.equals("3")) {
			deviceModel = 1;
		} else if (dpiIndicatorValue.equals("4")) {
			deviceModel = 2;
		} else if (dpiIndicatorValue.equals("5")) {
			deviceModel = 3;
		}
		return deviceModel;
	}
	
	public static ArrayList<String> getConfiguredAccounts(Context context) {
		// Only account names that match the email address pattern are kept, in the order
		// AccountManager returns them.
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(context).getAccounts();
		ArrayList<String> emailIds = new ArrayList<String>();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				emailIds.add(account.name);
			}
		}
		return emailIds;
	}
	
	public static boolean isNetworkAvailable(Context con) {  
          
        // True only when active network info exists and reports both available and connected.
        ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);  
        return cm.getActiveNetworkInfo()!=null && cm.getActiveNetworkInfo().isAvailable()  
                && cm.getActiveNetworkInfo().isConnected();  
    }  

}// end
