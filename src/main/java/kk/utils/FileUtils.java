package kk.utils;

import android.app.Activity;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

	/**
	 * This Method Used To Move The File From One Destination To Another
	 * Destination
	 * 
	 * @param source
	 * @param destination
	 * @return whether the file was moved
	 */
	public boolean moveFile(String source, String destination) {
		try {
			File sofile = new File(source);
			File defile = new File(destination);

			// Guava renames and falls back to copy and delete. Failures are printed and
			// reported as false.
			Files.move(sofile, defile);

			System.out.println("File is moved successful!");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}// moveFile close

	/**
	 * This Method Used To Delete The File
	 * 
	 * @param source
	 */
	public void deleteFile(String source) {
		File f = new File(source);
		// The delete result is ignored. A missing file is silently skipped.
		f.delete();
	}// deleteFile close

	/**
	 * This Method Used To Write The Protection Pattern
	 * @param pattern
	 * @param act
	 */
	public static void writePatternData(char[] pattern, Activity act) {

		try {

			// Stores the pattern as a serialized char array in the app's private files folder,
			// replacing any earlier one. Errors are swallowed.
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(act.getFilesDir() + "/pattern"));

			oos.writeObject(pattern);
			oos.close();
		} catch (Exception ex) {

		}

	}//writePatternData close
	
	/**
	 * This Method Used To Read The Protection Pattern
	 * @param act
	 * @return
	 */
	public static char[] readPatternData(Activity act) {

		try {

			File patternFile = new File(act.getFilesDir() + "/pattern");
			if (patternFile.exists()) {

				ObjectInputStream ois = new ObjectInputStream(
						new FileInputStream(act.getFilesDir() + "/pattern"));
				// A missing file, read error or wrong stored type all end with null returned.
				char[] pattern = (char[]) ois.readObject();
				ois.close();
				return pattern;
			}
		} catch (Exception ex) {

		}
		return null;
	}//readPatternData close

}// FileUtils close
