/*
 * Static helpers for local files and for handing files to other apps. Stream copying, folder
 * deletion, existence and size checks and extension-to-code mapping all work on plain paths.
 * getSaveFilePath falls back to getDefaultDownloadPath when no preferred path is configured. The
 * sharing methods get their intent MIME types from getMimeTypeFromUri, and DoShareMultipleFiles
 * passes a one-item list to DoShareSingleFile. For the cases each method catches, failures show up
 * as return values, empty strings, null or short toasts.
 */
package com.fenneLin.file;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.fenneLin.config.Config;
import com.fenneLin.utils.DeviceInfo;
import com.fenneLin.utils.FileNameParser;
import com.fenneLin.utils.PluginUtilImpl;
import com.fenneLin.utils.StringUtil;
import com.fenneLin.utils.Tracer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

public class FileRelatedUtil
{
    /**
     * Copies the stream into the named file in 8196-byte chunks until read returns -1. Returns
     * true on success and false if opening, reading or writing throws. The input stream is not
     * closed here, so the caller still owns it, and any bytes written before a failure stay in the
     * file.
     */
    public static boolean InputStream2File(InputStream in,String strFileName)
	{
		boolean bRet = true;
		FileOutputStream fout = null;
		try
		{
			byte[] bytes=new byte[8196];
			fout=new FileOutputStream(strFileName);
			while(true)
			{
				int nread = in.read(bytes);
				if(nread==-1)break;
				fout.write(bytes, 0, nread);
			}
			fout.close();
		}
		catch (Exception e)
		{
			bRet = false;
			if(fout != null)
			{
				try { fout.close(); } catch (Exception e2) {}
			}
		}
		return bRet;
	}
	/**
	 * Same copy loop as the path overload, but it opens the output from a File object.
	 */
	public static boolean InputStream2File(InputStream in,File file)
	{
		boolean bRet = true;
		FileOutputStream fout = null;
		try
		{
			byte[] bytes=new byte[8196];
			fout=new FileOutputStream(file);
			while(true)
			{
				int nread = in.read(bytes);
				if(nread==-1)break;
				fout.write(bytes, 0, nread);
			}
			fout.close();
		}
		catch (Exception e)
		{
			bRet = false;
			if(fout != null)
			{
				try { fout.close(); } catch (Exception e2) {}
			}
		}
		return bRet;
	}
	/**
	 * Deletes every child of dir recursively, then deletes dir itself when bDelSelf is true and
	 * every child went. A child counts as deleted when its delete or recursive call returns true,
	 * so with bDelSelf false an emptied subfolder counts even though it remains. Returns true when
	 * listFiles gives null, as for a missing path or a plain file.
	 */
	public static boolean DeleteFolder(File dir,boolean bDelSelf)
	{
		File[] fileArray = dir.listFiles();
		if(fileArray == null)return true;
		int nChildFileCount = fileArray.length;
		int nDeleteCount = 0;
		boolean bRet = false;
		for(File f : fileArray)
		{
			if(f.isFile())bRet = f.delete();
			else if(f.isDirectory())bRet = DeleteFolder(f, bDelSelf);
			if(bRet)
			{
				nDeleteCount++;
			}
		}
		// For example, with 3 children of which 2 were deleted, bRet is false and dir is kept even
		// when bDelSelf is true.
		bRet = nDeleteCount == nChildFileCount ? true : false;
		if(bRet && bDelSelf)
		{
			bRet = dir.delete();
		}
		return bRet;
	}
	public static boolean DeleteFolder(String strFolderName)
	{
		File file = new File(strFolderName);
		boolean bRet = false;
		// Returns false for a missing path or a plain file; otherwise it removes the contents and
		// then the folder itself.
		if(file.isDirectory())bRet = DeleteFolder(file,true);
		return bRet;
	}
  /** 判断文件是否存在*/
    public static boolean isFileExists(String fileName){
    	if(StringUtil.isBlank(fileName))
    	{
    		return false;
    	}
    	File file = new File(fileName);
    	return file.exists();
    }
    
    /** 判断文件是否存在*/
    public static boolean isFileExists(String fileName,long l){
    	if(StringUtil.isBlank(fileName))
    	{
    		return false;
    	}
    	File file = new File(fileName);
    	// Besides existing, the file must be exactly l bytes long: a 1000-byte file with l of 999
    	// gives false.
    	return file.exists()&&file.length() == l;
    }
    
    /** 获取文件大小*/
    public static long getFileSize(String fileName){
    	long fileSize = 0;
    	if(StringUtil.isBlank(fileName))
    	{
    		return fileSize;
    	}
    	File file = new File(fileName);
    	// Only regular files are measured, so a blank name, a missing path or a directory all give
    	// 0.
    	if(file.isFile())
    		fileSize =file.length();
    	return fileSize;
    }
    /** 删除文件*/
    public static boolean deleteFile(String fileName){
    	if (StringUtil.isBlank(fileName)) {
			return false;
		}
    	File file = new File(fileName);
    	// File.delete returns false for a missing file or a non-empty directory.
    	boolean bDelete = file.delete();
    	return bDelete;
    }
    /** 格式化文件大小*/
    public static String formatFromSize(long l) {
        String ret = "";
        StringBuilder buf = new StringBuilder();
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or TB is reached, then rounds half up to
        // two decimals; below 1024 the raw count is printed. 1536 gives "1.50KB", 512 gives "512B"
        // and 1048576 gives "1.00MB".
        if (l >= 1024) {
            double d = (double) l;
            d = d / 1024;
            if (d >= 1024) {
                d = d / 1024;
                if (d >= 1024) {
                    d = d / 1024;
                    if (d >= 1024) {
                        d = d / 1024;
                        unit = 4;
                    } else {
                        unit = 3;
                    }
                } else {
                    unit = 2;
                }
            } else {
                unit = 1;
            }

            // setScale fixes exactly two decimal places, so the text always shows two digits after
            // the point.
            BigDecimal b = new BigDecimal(d).setScale(2,
                    BigDecimal.ROUND_HALF_UP);
            buf.append(b.toString());
        } else {
            buf.append(l);
            unit = 0;
        }

        if (unit == 0) {
            buf.append("B");
        } else if (unit == 1) {
            buf.append("KB");
        } else if (unit == 2) {
            buf.append("MB");
        } else if (unit == 3) {
            buf.append("GB");
        } else {
            buf.append("TB");
        }
        ret = buf.toString();

        return ret;
    }
    
    /**
     * Returns "" when no SD card path is known; otherwise it returns that path plus "/downbooks/",
     * with the trailing slash. When createDir is true, mkdirs creates the folder and its parents
     * if missing, and its result is not checked.
     */
    public static String getDefaultDownloadPath(boolean createDir) {
    	String downloadPath = "";
        if (DeviceInfo.iSdcardPath != null) {
            downloadPath = DeviceInfo.iSdcardPath + "/downbooks/";
            if (createDir) {
                File file = new File(downloadPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
        return downloadPath;
    }
    
    /**
     * Looks only at the text after the last dot, ignoring case: umd gives 0, epub 3 and ibe 4. Any
     * other extension, or a name with no dot, gives 2, and "a.tar.UMD" gives 0.
     */
    public static int CheckFileType(String filename)
    {
    	int retFileype = 2;
    	int slen = filename.lastIndexOf('.');
    	if(slen != -1)
    	{
    		String ext = filename.substring(slen + 1);
    		if(ext.compareToIgnoreCase("umd") == 0)
    			retFileype = 0;
    		else if(ext.compareToIgnoreCase("epub") == 0)
    			retFileype = 3;
    		else if(ext.compareToIgnoreCase("ibe") == 0)
    			retFileype = 4;
    	}
    	return retFileype;
    }
    /**
     * Uses its own numbering, separate from CheckFileType's. The extension is lower-cased first,
     * so "photo.JPEG" gives 7; an unknown extension or a name with no dot gives 0.
     */
    public static int GetFileExtType(String filename)
    {
    	int retFileype = 0;
    	int slen = filename.lastIndexOf('.');
    	if(slen != -1)
    	{
    		String ext = filename.substring(slen + 1).toLowerCase();
    		if(ext.equals("txt"))
    			retFileype = 1;
    		else if(ext.equals("umd"))
    			retFileype = 2;
    		else if(ext.equals("epub"))
    			retFileype = 3;
    		else if(ext.equals("zip") || ext.equals("rar"))
    			retFileype = 4;
    		else if(ext.equals("pdf"))
    			retFileype = 5;
    		else if(ext.equals("png"))
    			retFileype = 6;
    		else if(ext.equals("jpg") || ext.equals("jpeg"))
    			retFileype = 7;
    		else if(ext.equals("gif"))
    			retFileype = 8;
    		else if(ext.equals("bmp"))
    			retFileype = 9;
    		else if(ext.equals("apk"))
    			retFileype = 10;
    		else if(ext.equals("isk"))
    			retFileype = 11;
    		else if(ext.equals("ttf"))
    			retFileype = 12;
    		else if(ext.equals("ihp"))
    			retFileype = 13;
    	}
    	return retFileype;
    }
    
    /**
     * A configured download path wins and is created if missing. Otherwise, when the card is
     * available, the default SD card folder is created and returned. When neither applies, null is
     * returned.
     */
    public static String getSaveFilePath() {
    	String iSavePath = Config.GetString("syspref_downloadpath", null);
    	if (iSavePath != null) {
    		File file = new File(iSavePath);
    		if(!file.exists()){
    			file.mkdirs();
    		}
		}else if (DeviceInfo.Instance().iSdCardAvailble) {
			iSavePath = getDefaultDownloadPath(true);
		}
		return iSavePath;
	}
    
    public static void DoCommentiBook(Context context)
    {
    	try {
    		Intent in = new Intent(Intent.ACTION_VIEW);
    		// Asks a market app to open this app's own listing, built from the package name.
    		in.setData(Uri.parse("market://details?id="+context.getPackageName()));
    		context.startActivity(in);
    	} catch (ActivityNotFoundException e) {
    		Toast.makeText(context, "~您手机上没有安装任何应用市场~", Toast.LENGTH_SHORT).show();
    	}
    }
    
    public static void DoShareSingleFile(Context context,Uri uri) {
    	try {
    		Intent it = new Intent(Intent.ACTION_SEND);
    		it.putExtra(Intent.EXTRA_STREAM, uri);
    		String mimeType = getMimeTypeFromUri(uri);
    		it.setType(StringUtil.isBlank(mimeType) ? "application/*" : mimeType);
    		context.startActivity(Intent.createChooser(it, "分享至"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "~找不到可分享的应用~", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void DoShareMultipleFiles(Context context,ArrayList<Uri> uris)
	{
		try {
			if (uris != null && uris.size() > 0) {
				if (uris.size() == 1) {
					Uri uri = uris.get(0);
					DoShareSingleFile(context, uri);
				}else {
					Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
					it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					String mimeType1 = getMimeTypeFromUri(uris.get(0));
					String mimeType2 = "*/*";
					if(StringUtil.isNotBlank(mimeType1)){
						mimeType2 = mimeType1.substring(0,mimeType1.indexOf('/')) + "/*";
						for(int i = 1; i<uris.size(); i++)
						{
							String mimeType = getMimeTypeFromUri(uris.get(i));
							if(StringUtil.isNotBlank(mimeType))
							{
								String mimeType3 = mimeType.substring(0,mimeType.indexOf('/')) + "/*";
								if(!mimeType2.equalsIgnoreCase(mimeType3))
								{
									mimeType2 = "*/*";
									break;
								}
							}else {
								mimeType2 = "*/*";
								break;
							}
						}
					}	
					it.setType(mimeType2);
					context.startActivity(Intent.createChooser(it, "分享至"));
				}
			}
			
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "~找不到可分享的应用~", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Finds the MIME type from the extension of the URI path. Returns null for a null URI, a path
	 * with no extension, or an extension MimeTypeMap does not know.
	 */
	public static String getMimeTypeFromUri(Uri uri)
	{
		if (uri != null) {
			String ext = FileNameParser.GetFileExt(uri.getPath());
			if (ext != null) {
				return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			}
		}
		return null;
	}
    /**
     * Opens the file in whatever app handles its MIME type and returns true only if startActivity
     * did not throw. An unknown extension returns false without trying.
     */
    public static boolean OpenFileByDefault(String filename)
    {
    	boolean bRet = false;
        File file = new File(filename);
        FileNameParser fp = new FileNameParser(filename);
        final MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String type = myMime.getMimeTypeFromExtension(fp.Ext());                
        if(type != null)
        {
        	try {
        		Intent openfileintent = new Intent(Intent.ACTION_VIEW);
                // The activity is started from the application context, which is not an Activity,
                // so the new-task flag is needed for startActivity to work.
                openfileintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		openfileintent.setDataAndType(Uri.fromFile(file), type);                
        		PluginUtilImpl.getInstance().getApplicationContext().startActivity(openfileintent);
        		bRet = true;
			} catch (Exception e) {
				Tracer.Info("No Default 3rd App found");
			}
			               
        }
        return bRet;
    }
       
    /**
     * Inserts a comma every three characters, counting from the right: "1234567" becomes
     * "1234,567" and then "1,234,567". Strings of three characters or fewer come back unchanged.
     */
    public static String formatString(String str){
    	int len = str.length();
    	while(len > 3){
    		str = str.substring(0,(len - 3)) + ","+str.substring((len - 3));
    		len = len - 3;
    	}
    	return str;
   }
}
