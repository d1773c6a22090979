/*
 * Loads bitmaps either from a caller-supplied map of soft references, from a local file, or by
 * posting a request to a server and saving the returned PNG stream to a file. getBitMapFromUrl
 * posts xmlstr to the host's OaService servlet and accepts the stream only if the response MIME
 * type contains "png". It copies that stream into tmpCheckfile through readFile, then decodes it
 * with a sample size based on the screen's pixel count. getImgFromCache reads the shared map first
 * and, on a miss, decodes the key as a file path and stores the result back in the map.
 */
package solvimex.Ulit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import solvimex.http.SolvimexHttpClient;
import solvimex.main.Logo;
import solvimex.main.MoaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * 获取图片工具类 包括获取硬盘缓存 内存缓存中取数据
 */
public class EcPicManager {
	private Context ctx;
	/**
	 * Keyed by the string given to getImgFromCache, which is also used as the file path on a miss;
	 * because values are soft references, a present key can still yield a reclaimed (null) bitmap.
	 */
	private Map<String, SoftReference<Bitmap>> imgCache;

	public EcPicManager(Map<String, SoftReference<Bitmap>> imgCache,
			Context ctx) {
		this.ctx = ctx;
		this.imgCache = imgCache;
	}

	private String getFilenameForUri(String uri) {
		// The name is the decimal hashCode of the uri, so it may start with a minus sign, and two
		// uris with equal hash codes share one file; the result is the Img directory path followed
		// by the hash and ".png".
		String filename = String.valueOf(uri.hashCode());
		String tmpPath = UlitHelp.setMkdir(ctx);
		String tmpSavePath = UlitHelp.Mkdir(tmpPath + "Img/");
		String tmpPicPath = tmpSavePath + filename + ".png";
		return tmpPicPath;
	}

	private String getFilenameExForUri(String uri) {
		// Same path as getFilenameForUri but without the ".png" extension.
		String filename = String.valueOf(uri.hashCode());
		String tmpPath = UlitHelp.setMkdir(ctx);
		String tmpSavePath = UlitHelp.Mkdir(tmpPath + "Img/");
		String tmpPicPath = tmpSavePath + filename;
		return tmpPicPath;
	}

	/**
	 * 
	 * 连网下载图片 写入到指定文件后转换为bitmap实例并返回
	 * 
	 * @param Host
	 *            　服务器地址
	 * @param xmlstr
	 *            　连接服务器的参数
	 * @param tmpCheckfile
	 *            　保存图片的路径 若该文件已存在 则覆盖 读取后删除
	 * @return bitmap 返回bitmap对象
	 */
	public Bitmap getBitMapFromUrl(String Host, String xmlstr,
			String tmpCheckfile) {
		Bitmap bitmap = null;
		SolvimexHttpClient ecHttpClient = new SolvimexHttpClient();
		InputStream is = null;
		String HOST = Host;
		try {
			is = ecHttpClient.PostStream(
					(MoaApplication) ctx.getApplicationContext(),
					HOST + "/servlet/OaService.servlet?Action=", xmlstr);

			if (is != null) {
				// The MIME type is read from the client after PostStream has returned; a response
				// whose type does not contain "png" (any case) is neither written nor decoded, so
				// the method returns null.
				String mimetype = ecHttpClient.getmMimeType();
				// 是IMAGE
				if (mimetype != null
						&& mimetype.toLowerCase().indexOf("png") >= 0) {
					// 文件不存在 写入后保留
					if (!checkfile(tmpCheckfile)) {
						// When the file is new, it is written, decoded and kept (deleted if the write fails). When it already
						// exists, it is overwritten, decoded and then deleted.
						File file = new File(tmpCheckfile);
						try {
							readFile(file, is);
						} catch (IOException e) {
							e.printStackTrace();
							file.delete();
						}
						try {
							// getBitMapFromSDCard swallows decode exceptions itself, while
							// getBitMapFromFile in the other branch lets them reach the catch
							// below.
							bitmap = getBitMapFromSDCard(tmpCheckfile);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						String tmpfile = tmpCheckfile;
						File file = new File(tmpfile);
						if (file != null) {
							try {
								readFile(file, is);
							} catch (IOException e) {
								e.printStackTrace();
							}
							try {
								bitmap = getBitMapFromFile(tmpfile);
							} catch (Exception e) {
								e.printStackTrace();
							}
							file.delete();
						}
					}
				}
			}
		} catch (IOException e1) {
			// A failed request is only logged, and null is returned.
			e1.printStackTrace();
		} finally {
			// The response stream is closed only here; readFile closes its output file but never
			// the input stream.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	// 从本地文件读取图片 按屏幕大小计算缩放比例 文件不存在时返回空
	private Bitmap getBitMapFromSDCard(String url) throws Exception {
		Bitmap bitmap = null;
		String tmpSavePath = url;
		File file = new File(tmpSavePath);

		if (!file.exists()) {
			bitmap = null;
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first decode only fills in the image bounds. computeSampleSize receives them
			// together with -1 and the screen's pixel count (for a 1080x1920 screen that is
			// 2,073,600), and the second decode uses the sample size it returns.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(tmpSavePath, opts);
			opts.inSampleSize = UlitHelp.computeSampleSize(opts, -1,
					Logo.dm.widthPixels * Logo.dm.heightPixels); // 按屏幕像素数计算缩放比例 避免 OOM
			opts.inJustDecodeBounds = false;
			try {
				// Exceptions from the real decode are caught and discarded, leaving null.
				bitmap = BitmapFactory.decodeFile(tmpSavePath, opts);
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	// 从文件读取图片 并转换为Bitmap实例
	private Bitmap getBitMapFromFile(String fileName) throws Exception {
		Bitmap bitmap;
		File file = new File(fileName);

		if (!file.exists()) {
			bitmap = null;
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = UlitHelp.computeSampleSize(opts, -1,
					Logo.dm.widthPixels * Logo.dm.heightPixels); // 按屏幕像素数计算缩放比例 避免 OOM
			// Unlike getBitMapFromSDCard, decode exceptions here propagate to the caller.
			bitmap = BitmapFactory.decodeFile(fileName, opts);
		}
		return bitmap;
	}

	// 文件检测 确认是否存在
	private synchronized Boolean checkfile(String fileName) {
		File file = new File(fileName);
		boolean has = file.exists();
		return has;
	}

	// 从内存cache中获取图像
	public Bitmap getImgFromCache(String url) throws Exception {
		Bitmap bitmap = null;
		// 从缓存中获取
		if (imgCache.containsKey(url)) {
			synchronized (imgCache) {
				SoftReference<Bitmap> bitmapReference = imgCache.get(url);
				if (bitmapReference != null)
					bitmap = bitmapReference.get();
			}
		}
		if (bitmap == null) // cache 中不存在或已被回收 从硬盘中获取
		{
			// On a miss the key itself is read as a local file path; a missing file gives null,
			// and nothing is put in the map.
			bitmap = getBitMapFromSDCard(url);
			if (bitmap != null)
				imgCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	/**
	 * 将输入流写入到文件中
	 * 
	 * @param filename
	 *            文件路径
	 * @param inputStream
	 *            数据源
	 * @exception IOException
	 */
	private void readFile(File filename, InputStream inputStream)
			throws IOException {
		// Copies in 2048-byte chunks until read returns -1. FileOutputStream truncates an existing
		// file first, and the finally block closes it even when a read or write throws.
		byte[] buffer = new byte[2048];
		OutputStream out = new FileOutputStream(filename);
		try {
			for (int r = inputStream.read(buffer); r != -1; r = inputStream
					.read(buffer)) {
				out.write(buffer, 0, r);
			}
		} finally {
			out.close();
		}
	}
}
