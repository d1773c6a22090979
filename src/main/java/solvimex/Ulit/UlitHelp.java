/*
 * Stateless static helpers that callers use one at a time. The storage helpers build on each
 * other: setMkdir picks the app's root folder under external storage or the cache dir, Mkdir
 * creates folders, and saveImage combines both. getBitMapFromSDCard decodes only the image bounds
 * first, then passes them to computeSampleSize with the screen's pixel count before the real
 * decode. checkNet and checkNetworkstate both read the active NetworkInfo, and checkNet also
 * writes the WAP proxy into the given ConfigProxy. The rest build intents, format sizes, join
 * URLs, read a device id and send a badge broadcast.
 */
package solvimex.Ulit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import solvimex.http.ConfigProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;

/**
 * Static helpers for storage folders, files, bitmaps, intents and the network state.
 */
public class UlitHelp {

	/**
	 * 应用存储根目录 <external>/ecmoa/ (无SD卡时为 <cacheDir>/ecmoa/)，带结尾分隔符，不存在则创建
	 */
	public static String setMkdir(Context context) {
		String path;
		// When external storage is not mounted, the app's own cache directory is used instead.
		if (checkSDCard()) {
			path = Environment.getExternalStorageDirectory() + File.separator
					+ "ecmoa" + File.separator;
		} else {
			path = context.getCacheDir().getAbsolutePath() + File.separator
					+ "ecmoa" + File.separator;
		}
		// The path keeps its trailing separator, so callers can append names directly, as
		// saveImage does with "Img/".
		return Mkdir(path);
	}

	// 目录不存在则创建，返回原路径
	public static String Mkdir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// The result of mkdirs is not read; the same path string is returned either way.
			dir.mkdirs();
		}
		return path;
	}

	// SD卡是否已挂载
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	// 创建文件（含上级目录），已存在则直接返回
	public static File createFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// getParentFile is null for a bare file name with no folder part.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (!file.exists()) {
			// An existing file is returned as it is, with its contents left untouched.
			file.createNewFile();
		}
		return file;
	}

	// 删除单个文件
	public static void deletFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			// A missing file is ignored silently.
			file.delete();
		}
	}

	// 递归删除文件或目录
	public static void deletefiles(File dir) {
		// Children are removed first because File.delete only removes empty directories. listFiles
		// gives null on an I/O error, and then only the delete below is tried.
		if (dir.isDirectory()) {
			File[] vFiles = dir.listFiles();
			if (vFiles != null) {
				for (File vFile : vFiles) {
					deletefiles(vFile);
				}
			}
		}
		dir.delete();
	}

	// 文件大小（字节）
	public static long getFileSizes(File file) throws Exception {
		// File.length() gives 0 for a missing file, so this check makes "missing" distinct from
		// "empty".
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		return file.length();
	}

	// 字节数转换为 B/KB/MB/GB
	public static String FormetFileSize(long fileS) {
		// Uses powers of 1024 and two decimals above bytes. For example, 500 gives "500B", 1536
		// gives "1.50KB", and 3145728 gives "3.00MB".
		DecimalFormat df = new DecimalFormat("0.00");
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1048576) {
			return df.format(fileS / 1024.0) + "KB";
		} else if (fileS < 1073741824) {
			return df.format(fileS / 1048576.0) + "MB";
		}
		return df.format(fileS / 1073741824.0) + "GB";
	}

	/**
	 * inSampleSize (a power of two up to 8, then a multiple of 8) so that the decoded bitmap has at
	 * most maxNumOfPixels pixels and its shorter side is at least minSideLength; -1 disables either
	 * bound. Uses opts.outWidth/outHeight.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Smallest scale that keeps the pixel count under the limit. Example: 4000x3000 with a
		// limit of 1080*1920 = 2073600 gives sqrt(12000000 / 2073600) ≈ 2.41, which rounds up to
		// 3.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		// Largest scale that keeps the shorter side at least minSideLength. The value 128 is a cap
		// used when there is no side limit.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initialSize;
		// If the two bounds conflict, or there is no side limit, the pixel bound wins.
		if (upperBound < lowerBound || minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		int roundedSize;
		// Sizes up to 8 round up to a power of two, so 3 becomes 4 after doubling 1 to 2 to 4.
		// Larger sizes round up to a multiple of 8, so 10 becomes (10 + 7) / 8 * 8 = 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	// 从本地文件读取图片，按屏幕像素数缩放，文件不存在或解码失败时返回空
	public static Bitmap getBitMapFromSDCard(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode returns no bitmap but fills outWidth and outHeight for
			// computeSampleSize.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			// Resources.getSystem() gives the whole screen's metrics without needing a Context.
			DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
			opts.inSampleSize = computeSampleSize(opts, -1, dm.widthPixels
					* dm.heightPixels);
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, opts);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	// 保存图片(JPEG)到 setMkdir()+"Img/"+fileName
	public static void saveImage(Context context, Bitmap bitmap, String fileName) {
		// Makes sure the Img folder exists. FileOutputStream truncates, so an existing file with
		// the same name is overwritten.
		String path = Mkdir(setMkdir(context) + "Img/") + fileName;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write error the partly written file is removed. The stream is still closed in
			// finally.
			new File(path).delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 关闭响应流并断开连接；任一参数可为空
	public static void closeConnection(InputStream is, HttpURLConnection connection) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (connection != null) {
			connection.disconnect();
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 11dp at density
		// 1.5 gives 16.5 + 0.5 = 17.
		return (int) (dpValue * scale + 0.5f);
	}

	// 用系统程序打开附件；mimeType 可为空
	public static Intent opentAttatchmentFile(String path, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With a null mimeType, only the file Uri is given for matching a viewer.
		intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
		return intent;
	}

	// 是否有程序能处理该intent
	public static boolean isIntentAvailable(Context context, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
		// startActivity requires for implicit intents.
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
				.isEmpty();
	}

	// 拼接服务器地址与相对路径，中间只保留一个"/"
	public static String getRealPath(String mainUri, String path) {
		if (mainUri.endsWith("/") && path.startsWith("/")) {
			return mainUri + path.substring(1);
		} else if (mainUri.endsWith("/") || path.startsWith("/")) {
			return mainUri + path;
		}
		return mainUri + "/" + path;
	}

	/**
	 * -1 无网络；0 WAP接入点（代理地址写入 proxy）；1 直连
	 */
	public static int checkNet(Context context, ConfigProxy proxy) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		String apn = info.getExtraInfo();
		// Only a mobile connection whose APN name ends in "wap", in any case, is treated as going
		// through a proxy.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE && apn != null
				&& apn.toLowerCase().endsWith("wap")) {
			String host = Proxy.getDefaultHost();
			// If the system has no default proxy host, the result is 1 even on a WAP APN.
			if (host != null) {
				proxy.IP = host;
				proxy.port = Proxy.getDefaultPort();
				return 0;
			}
		}
		return 1;
	}

	/**
	 * 网络类型 0 无网络；1 Wifi；2 Gprs(2G)；3 3G及以上
	 */
	public static int checkNetworkstate(Context context, ConfigProxy proxy) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Every connected non-mobile type, not only Wi-Fi, returns 1.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		switch (info.getSubtype()) {
		// These mobile subtypes count as 2G. Every other subtype, unknown ones included, returns
		// 3.
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		default:
			return 3;
		}
	}

	// 手机IMEI，无权限读取时用 ANDROID_ID
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId throws SecurityException without the phone-state permission and can also
			// return null. Both cases fall through to ANDROID_ID.
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	// 桌面图标角标（支持 BADGE_COUNT_UPDATE 广播的桌面）
	public static void SetBadge(Context context, int count) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// Without a launcher activity there is no component to name, so nothing is sent.
		if (launch == null || launch.getComponent() == null) {
			return;
		}
		ComponentName component = launch.getComponent();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		// The extras name the launcher activity's package and class.
		intent.putExtra("badge_count_package_name", component.getPackageName());
		intent.putExtra("badge_count_class_name", component.getClassName());
		context.sendBroadcast(intent);
	}
}
