package kk.utils;

import java.io.File;

public class DeleteDir {

	/**
	 * This Method Used To Delete The Whole Directory Including Files
	 * @param aFile
	 */
	public void deleteAll(File aFile) {

		try {
			if (aFile.isFile()) {
				aFile.delete();
			} else if (aFile.isDirectory()) {
				// File.delete removes only empty directories. On failure the children are removed
				// recursively and the delete retried. If listFiles returns null, the directory
				// stays.
				if (!aFile.delete()) {
					File[] listOfFiles = aFile.listFiles();
					if (listOfFiles != null) {
						for (int i = 0; i < listOfFiles.length; i++) {
							deleteAll(listOfFiles[i]);
						}
						aFile.delete();
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}

	}// deleteAll close

}// DeleteDir
