package solvimex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that shows a remote image (e.g. a handwritten opinion). setImage downloads the
 * picture in the background and sets it on the UI thread; pictures are kept in a soft-reference
 * cache by url. When the view is rebound to another url before the download ends, the late
 * picture is dropped.
 */
public class RemoteImageView extends ImageView {

	private static final Map<String, SoftReference<Bitmap>> imgCache = new HashMap<String, SoftReference<Bitmap>>();
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	private String url;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImage(final String url) {
		this.url = url;
		Bitmap cached = null;
		synchronized (imgCache) {
			SoftReference<Bitmap> ref = imgCache.get(url);
			if (ref != null) {
				cached = ref.get();
			}
		}
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		setImageDrawable(null);
		threadPool.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap == null) {
					return;
				}
				synchronized (imgCache) {
					imgCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(RemoteImageView.this.url)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("RemoteImageView", "load " + url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
