package com.fenneLin.utils;

/**
 * Splits a file path into folder (with trailing '/'), name and extension.
 */
public class FileNameParser {
	private String iPath;
	private String iName;
	private String iExt;

	public FileNameParser(String aFullPath) {
		int aSlash = aFullPath.lastIndexOf('/');
		iPath = aFullPath.substring(0, aSlash + 1);
		String aFile = aFullPath.substring(aSlash + 1);
		int aDot = aFile.lastIndexOf('.');
		iName = aDot < 0 ? aFile : aFile.substring(0, aDot);
		iExt = aDot < 0 ? "" : aFile.substring(aDot + 1);
	}

	public String Path() {
		return iPath;
	}

	public String Name() {
		return iName;
	}

	/** the extension without the dot, "" when there is none */
	public String Ext() {
		return iExt;
	}

	public String NameAndExt() {
		return iExt.length() > 0 ? iName + "." + iExt : iName;
	}

	public static String GetPath(String aFullPath) {
		return new FileNameParser(aFullPath).Path();
	}

	/** the name of the folder holding the file: ".../123/1.ibe" gives "123" */
	public static String GetParentPathSimpleName(String aFullPath) {
		String aPath = GetPath(aFullPath);
		return new FileNameParser(aPath.substring(0, Math.max(aPath.length() - 1, 0))).NameAndExt();
	}

	public static String GetFileName(String aFullPath) {
		return new FileNameParser(aFullPath).Name();
	}

	/** the extension without the dot, null when there is none */
	public static String GetFileExt(String aFullPath) {
		String aExt = new FileNameParser(aFullPath).Ext();
		return aExt.length() > 0 ? aExt : null;
	}

	/** the last segment of a path or URL, null when there is none */
	public static String GetName(String aUrl) {
		if (aUrl == null)
			return null;
		String aName = aUrl.substring(aUrl.lastIndexOf('/') + 1);
		return aName.length() > 0 ? aName : null;
	}

	/** the extension with the dot, "" when there is none */
	public static String GetFileExt2(String aName) {
		String aExt = new FileNameParser(aName).Ext();
		return aExt.length() > 0 ? "." + aExt : "";
	}
}
