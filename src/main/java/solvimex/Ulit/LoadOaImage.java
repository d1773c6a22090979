/*
 * Puts one login-screen image on a view, loading a stored PNG when one exists and otherwise asking
 * an EcImgLoader to download it. loadOaImage reads the host and appPath from the UserInfo
 * preferences and maps the image type name to a download time held by UpdateImgesBean. It passes
 * that time to imagefolderIsExists, which returns the expected file path and whether the file is
 * present. A present file is decoded through loader.loadLocalImg and shown at once; otherwise
 * loader.loadImg is given a callback that later sets the bitmap on the same view.
 */
package solvimex.Ulit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import solvimex.main.Constants;
import solvimex.main.Logo;
import solvimex.main.UpdateImgesBean;

import java.io.File;

/**
 * 加载登录界面默认的背景图片,优先从sd卡中加载,如果sd卡中不存在,从服务器上下载 类型分为背景图 LOGO 版权图片 单位名称等
 */
public class LoadOaImage {
	private Context self;
	private Activity activity;

	public LoadOaImage(Context self, Activity activity) {
		this.self = self;
		this.activity = activity;
	}

	/**
	 * 加载登录界面的初始图片
	 * 
	 * @param v
	 *            显示图片的控件
	 * @param loader
	 *            加载图片控制器
	 * @param imagetype
	 *            图片类型(背景图，版权图片，单位名称等)
	 * @param checkImageDownTimeUrl
	 *            从服务器下载图片时提交的参数
	 */
	public void loadOaImage(View v, EcImgLoader loader, String imagetype,
			String checkImageDownTimeUrl) {
		SharedPreferences settings = self.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		String tmphost = settings.getString("host", "http://oaserver.example/");
		// Only an empty stored value stops here; a missing key falls back to the default host.
		if (tmphost.equalsIgnoreCase("")) {
			Toast.makeText(self, "服务器地址为空，请在设置界面设置", Toast.LENGTH_SHORT).show();
		} else {
			// Makes sure the host ends in "/", e.g. "host:8080" becomes "host:8080/".
			CharSequence chars = tmphost.substring(tmphost.length() - 1);
			String host = chars.toString().equalsIgnoreCase("/") ? tmphost
					: tmphost + "/";
			String appPath = settings.getString("appPath", Constants.APP_PATH);
			String postStr = host
					+ "servlet/OaService.servlet?Action=SolvimexGetPng&sysid="
					+ appPath + "&mobiletype=android&imgtype=" + imagetype
					+ ".png"; // 登录图片
			// downtime stays null for any type name not matched below, and in that case nothing is
			// loaded or shown.
			String downtime = null;
			// 判断图片类型 从服务器端获取下载时间
			if (imagetype.equalsIgnoreCase("欢迎图片")) {
				downtime = UpdateImgesBean.getInstance().getIndex_bg_time();
			} else if (imagetype.equalsIgnoreCase("单位名称图片")) {
				downtime = UpdateImgesBean.getInstance()
						.getLogin_danwei_time();
			} else if (imagetype.equalsIgnoreCase("LOGO图片")) {
				downtime = UpdateImgesBean.getInstance().getLogin_logo_time();
			} else if (imagetype.equalsIgnoreCase("版权图片")) {
				downtime = UpdateImgesBean.getInstance()
						.getLogin_who_make_time();
			} else if (imagetype.equalsIgnoreCase("主界面LOGO")) {
				downtime = UpdateImgesBean.getInstance()
						.getTop_content_img_time();
			}
			// 在登录界面时检查软件自动更新
			if (Logo.class.isInstance(activity)) {
				Logo logo = (Logo) activity;
				logo.autoUpdateSoft();
			}
			if (downtime != null) {
				boolean imagefolderIsExists = false;
				String picfilepath = "";
				// 判断图片文件是否存在
				Pair<String, Boolean> tmplist = imagefolderIsExists(self,
						imagetype, downtime);
				// A null pair means the image folder could not be found, which leaves picfilepath
				// empty and leads to the download branch.
				if (tmplist != null) {
					imagefolderIsExists = tmplist.second;
					// 图片文件路径 文件名为图片类型+下载时间.png
					picfilepath = tmplist.first;
				}
				if (imagefolderIsExists == true) {
					File file = new File(picfilepath);
					// Existence is checked again at the moment of loading, separately from the
					// flag in the pair.
					if (file.exists()) {
						// 存在 直接加载
						Bitmap bg = loader
								.loadLocalImg(picfilepath, imagetype);
						BitmapDrawable bd = new BitmapDrawable(bg);
						// An ImageView gets the bitmap as its content; any other view gets it as
						// its background.
						if (v instanceof ImageView) {
							ImageView imgview = (ImageView) v;
							imgview.setImageBitmap(bg);
						} else {
							v.setBackgroundDrawable(bd);
						}
						System.out.println("没有下载图片");
					} else {
						System.out.println("从服务器下载了图片");
						// 从服务器上下载
						// 定义接口 用于数据同步
						ImgCallback imageCallback = new ImgCallback() {

							@Override
							public void refreshStyleItem(Bitmap bitmap) {

							}

							@Override
							public void refreshImgView(Bitmap bitmap,
									View imgView) {
								BitmapDrawable bd = new BitmapDrawable(bitmap);
								if (imgView instanceof ImageView) {
									ImageView tmpimgview = (ImageView) imgView;
									tmpimgview.setImageBitmap(bitmap);
								} else {
									imgView.setBackgroundDrawable(bd);
								}
							}
						};
						// The host is passed as read from preferences, together with the caller's
						// checkImageDownTimeUrl and the target file path, so the loader can store
						// the image under the name expected next time.
						loader.loadImg(tmphost, checkImageDownTimeUrl, imageCallback, v,
								picfilepath, imagetype);
					}
				} else {
					System.out.println("从服务器下载了图片");
					// 不存在或创建失败 从服务器上下载
					// 定义接口 用于数据同步
					ImgCallback imageCallback = new ImgCallback() {

						@Override
						public void refreshStyleItem(Bitmap bitmap) {

						}

						@Override
						public void refreshImgView(Bitmap bitmap, View imgView) {
							BitmapDrawable bd = new BitmapDrawable(bitmap);
							if (imgView instanceof ImageView) {
								ImageView tmpimgview = (ImageView) imgView;
								tmpimgview.setImageBitmap(bitmap);
							} else {
								imgView.setBackgroundDrawable(bd);
							}
						}
					};
					// Same download request as above; here picfilepath is still empty when the
					// folder lookup returned null.
					loader.loadImg(tmphost, checkImageDownTimeUrl, imageCallback, v,
							picfilepath, imagetype);
				}

			}
		}
	}

	public void loadImageFromNet() {

	}

	/**
	 * 返回图片路径
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            文件名
	 * @param downTime
	 *            文件下载时间
	 * @return Pair 键值对 包括图片的存储路径 文件是否存在; 图片文件夹不存在时返回null
	 */
	public Pair<String, Boolean> imagefolderIsExists(Context context,
			String fileName, String downTime) {
		Pair<String, Boolean> tmplist;
		// 判断存储位置
		String path = UlitHelp.setMkdir(context);
		SharedPreferences settings = self.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		String sysid = settings.getString("appPath", Constants.APP_PATH);
		// Each appPath gets its own folder under pics, and the file name is the type plus the
		// download time, e.g. type 欢迎图片 with time "5" gives 欢迎图片5.png.
		String allpath = path + "pics/" + sysid;
		String oaPath = UlitHelp.Mkdir(allpath); // 建立图片下载文件夹
		File file = new File(oaPath);
		// Null is returned only when the folder is still missing after Mkdir; otherwise the path
		// comes back whether or not the file itself exists.
		if (file.exists()) {
			// 文件夹存在
			// 计算登录图片id
			String imgname = fileName + downTime;
			// 判断文件路径是否存在
			String filepath = oaPath + File.separator + imgname + ".png";
			File childfile = new File(filepath);
			if (childfile.exists()) {
				// 文件存在
				tmplist = new Pair<String, Boolean>(filepath, true);
			} else {
				tmplist = new Pair<String, Boolean>(filepath, false);
			}
		} else {
			tmplist = null;
		}
		return tmplist;
	}
}
