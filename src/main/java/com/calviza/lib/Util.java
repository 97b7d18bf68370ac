/*
 * Static helpers and shared state for the ad library. All server endpoint URLs are built from one
 * base address. The class also keeps a banner image cache keyed by file path and turns device
 * identifiers and "moad" preferences into request parameters. It downloads synchronously and
 * unzips into rootDir, checks installed packages and connectivity, and XORs strings into hex. The
 * endpoint strings are computed once, when the class loads, so the moad.server property must be
 * set before Util is first used.
 */
package com.calviza.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.calviza.lib.bean.Banner;
import com.calviza.lib.thread.DownloadCallBack;
import com.calviza.lib.thread.DownloadThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class Util {
	/**
	 * Keyed by image file path; the first banner stored for a path stays, and later adds with the
	 * same path are ignored.
	 */
	public static HashMap<String, Banner> imageCache = new HashMap<String, Banner>();
	public static int imageCachePoint = 0;
	public static int notifyId = 19831212;
	
	/**
	 * Two hours in milliseconds: 2*60*60*1000 = 7,200,000, well inside int range.
	 */
	public static int loopTime = 2 * 60 * 60 * 1000;
	
	/**
	 * Delay in milliseconds: 5,000 (5 s) in debug mode, otherwise 1,200,000 (20 min).
	 */
	public static int nextTime(){
		if(AdManager.debug){
			return 5 * 1000;
		}else{
			return 20 * 60 * 1000;
		}
	}
	public static int version = 10;
	public static String rootDir = "/sdcard/system_ads/";
	// the ad server's base address; the system property moad.server points it elsewhere
	public static String server = System.getProperty("moad.server", "http://203.0.113.1:88");
	/**
	 * Concatenated with server only at class initialisation, so changing server afterwards leaves
	 * these URLs pointing at the old base.
	 */
	public static String checkUrl = server + "/m/ad_check.jsp";
	public static String checkBannerUrl = server + "/m/ad_banner_check.jsp";
	public static String getPointUrl = server + "/m/ad_getPoint.jsp";
	public static String payPointUrl = server + "/m/ad_payPoint.jsp";
	public static String addUrl = server + "/m/ad_addpackage.jsp";

	
	
	public static boolean isDownloading = false;
	public static String startActivity = "";

	/**
	 * A Banner is always built, but the file is decoded and stored only when the path is new, so
	 * each path is decoded at most once.
	 */
	public static void addImgCache(String imgFilePath, String url,String imgUrl,String title){
		System.out.println("imageCache.containsKey(key):"+imageCache.containsKey(imgFilePath));
		Banner banner = new Banner();
		banner.apkUrl = url;
		banner.imageUrl = imgUrl;
		banner.imgFilePath = imgFilePath;
		banner.title = title;
		if(!imageCache.containsKey(imgFilePath)){
			System.out.println("add to cache");
			Bitmap bitmap = BitmapFactory.decodeFile(imgFilePath);
			banner.bitmap = bitmap;
			imageCache.put(imgFilePath, banner);
		}
				
	}
	/**
	 * Opens the named asset, decodes it and closes the stream before returning.
	 */
	public static Bitmap getBitMap(Context context, String src) {
	    AssetManager am = context.getAssets();   
	    InputStream is = null;
		try {
			is = am.open(src);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return BitmapFactory.decodeStream(is);
	}
	
	public static Bitmap getBitMap(Context context, InputStream src) {
	    return BitmapFactory.decodeStream(src);
	}
	
	public static BitmapDrawable getDrawable(Context context, InputStream src) {
		return new BitmapDrawable(BitmapFactory.decodeStream(src));
	}
	
	public static BitmapDrawable getDrawable(Context context, String src) {
	    AssetManager am = context.getAssets();   
	    InputStream is = null;
		try {
			is = am.open(src);
			BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
			is.close();
			return drawable;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new BitmapDrawable(BitmapFactory.decodeStream(is));
	}
	
	/**
	 * Fills "imei" and "imsi" from TelephonyManager. The map stays empty if there is no telephony
	 * service or the lookup throws, for example a SecurityException when the phone-state
	 * permission is missing.
	 */
	public static HashMap<String,String> getIMEI(Context context) {
		String myIMEI,myIMSI;
		HashMap<String,String> rs = new HashMap<String,String>();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
			  myIMEI = tm.getDeviceId();  
			  rs.put("imei", myIMEI);
			  myIMSI = tm.getSubscriberId();
			  rs.put("imsi",myIMSI);
			  
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return rs;
	}
	/**
	 * The imei and the "moad" preferences' appID and marketID, as "name=value" parameters.
	 */
	public static ArrayList<String> adParameters(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("moad", Context.MODE_PRIVATE);
		ArrayList<String> parameters = new ArrayList<String>();
		// A missing IMEI concatenates as the text "null", giving "imei=null".
		parameters.add("imei=" + getIMEI(context).get("imei"));
		// "default" is sent when the host app never stored appID or marketID.
		parameters.add("appID=" + preferences.getString("appID", "default"));
		parameters.add("marketID=" + preferences.getString("marketID", "default"));
		return parameters;
	}
	/**
	 * Downloads a url into rootDir on the calling thread: the file's path, or null.
	 */
	public static String download(String url) {
		// One-element array so the anonymous callback can hand its result out; a result without
		// the "ok:" prefix leaves it null.
		final String[] path = new String[1];
		new DownloadThread(new DownloadCallBack() {
			@Override
			public void callback(String result) {
				// For example, "ok:/sdcard/system_ads/a.apk" yields "/sdcard/system_ads/a.apk"
				// after substring(3).
				if (result.startsWith("ok:")) {
					path[0] = result.substring(3);
				}
			}

			@Override
			public void processed(int max, int proc) {
			}
		}, url).run();
		return path[0];
	}
	/**
	 * Linear scan of every installed package; a package whose versionName is null is skipped even
	 * when its name matches.
	 */
	public static boolean hasInstalled(Context context,String packageName) {
		boolean installed = false;
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (p.versionName == null) {
				continue;
			}
			if(p.packageName.equals(packageName)){
				installed = true;
				break;
			}
		}
		return installed;
	}
	/**
	 * Extracts every entry under rootDir, creating directories as needed and overwriting existing
	 * files; each entry's stream is closed on every path, and the ZipFile is closed in the finally
	 * block.
	 */
	public static void upZipFile(File zipFile) throws ZipException,IOException {       
        File desDir = new File(rootDir);   
        if(!desDir.exists()){   
            desDir.mkdirs();   
        }   
        ZipFile zf = new ZipFile(zipFile);   
        try {
            for(Enumeration<?> entries = zf.entries();entries.hasMoreElements();){
                ZipEntry entry = ((ZipEntry)entries.nextElement());   
                InputStream in = zf.getInputStream(entry);   
                // rootDir ends with "/", so an entry named "img/a.png" becomes
                // "/sdcard/system_ads/img/a.png".
                String entryPath = rootDir+entry.getName();
                File desFile = new File(entryPath);   
                // An entry such as "../x" canonicalises outside rootDir and is skipped without
                // writing.
                if(!isInsideDir(desDir, desFile)){
                    in.close();
                    continue;
                }
                if(!desFile.exists() && entry.isDirectory()){
                    desFile.mkdirs();   
                    in.close();
                    continue;   
                }   
                // Parent directories are created here because a file entry may come before its
                // directory entry, or without one.
                File fileParentDir = desFile.getParentFile();   
                if(!fileParentDir.exists()){   
                    fileParentDir.mkdirs();   
                }   
                // A file entry whose path is already an existing directory is skipped rather than
                // opened for writing.
                if(desFile.isDirectory()){   
                    in.close();
                    continue;   
                }   
                if(!desFile.exists()){   
                    desFile.createNewFile();   
                }   
                OutputStream out = new FileOutputStream(desFile);   
                try {
                    byte buffer[] = new byte[1024*100];   
                    int realLength;   
                    while((realLength = in.read(buffer)) > 0){   
                        out.write(buffer, 0, realLength);   
                    }   
                } finally {
                    out.close();
                    in.close();
                }
            }   
        } finally {
            zf.close();
        }
    } 
	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first. The separator is
	 * appended to the base so that "/sdcard/system_ads2/x" does not pass as inside
	 * "/sdcard/system_ads".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	/**
	 * Fourteen digits in the device's default time zone; DownLoadListener sends it as ctime.
	 */
	public static String getCurrentTime() {
		SimpleDateFormat simple = new SimpleDateFormat("yyyyMMddHHmmss");
		return simple.format(new Date());
	}
	public static String getCurrentDay() {
		SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd");
		return simple.format(new Date());
	}
	/**
	 * Depth-first: children are deleted before their directory, because a non-empty directory
	 * cannot be removed. A path that does not exist is a no-op.
	 */
	public static void deleteFile(File file){
		if (file.exists()){ 
		    if (file.isFile()){ 
		        file.delete(); 
		    }else if (file.isDirectory()){ 
		         File files[] = file.listFiles(); 
		        for (int i = 0;i < files.length;i++) { 
		            deleteFile (files[i]); 
		       } 
		   } 
		   file.delete(); 
		 }   
	}
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context such as a service.
	 */
	public static void startApp(Context context,String packageName,String sMainActivity) { 
		Intent iStartMain = new Intent(); 
		ComponentName cm = new ComponentName(packageName, sMainActivity); 
		
		iStartMain.setComponent(cm); 
		iStartMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		context.startActivity(iStartMain); 
	}
	/**
	 * True only when an active network reports itself connected; any exception is swallowed and
	 * yields false.
	 */
	public static boolean checkNet(Context context) {
		boolean connected = false;
		try{
			ConnectivityManager ConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
		    if(ConnectMgr != null){
			    NetworkInfo info = ConnectMgr.getActiveNetworkInfo();
			    if (info!=null &&
			        info.isConnected() &&
			        info.getState() == NetworkInfo.State.CONNECTED) {
			        connected = true;
			    }
		    }
		}catch(Exception ex){
			
		}
		return connected;
	}
	/**
	 * Each char is XORed with the key char at the same position, cycling through the key. The
	 * result is appended as unpadded hex, so 'a' (0x61) with key 'k' (0x6b) gives 0x0a, written as
	 * "a". The key must be non-empty, or key[0] throws.
	 */
	public final static String jiami (String str,String skey){
		char[] key = skey.toCharArray();
		char[] cs = str.toCharArray();
		
		int j = 0;
		String hexStr = "";
		for(int i=0;i<cs.length;i++){
			char u = cs[i];
			if(j>=key.length){
				j = 0;
			}
			char k = key[j];
			u = (char) (u ^ k);
			
			String shex = Integer.toHexString(u);
			hexStr +=shex;
			j++;
		}
		
		return hexStr;
	}
}
