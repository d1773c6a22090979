/*
 * Loads images off the UI thread. loadImg runs EcPicManager.getBitMapFromUrl on a five-thread pool
 * and posts the result through a Handler to ImgCallback.refreshImgView. loadLocalImg asks the
 * manager for an image from the shared soft-reference cache. A manager exists only after the
 * Context constructor or init, so one of them must come before any load; exit stops the pool.
 */
package solvimex.Ulit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EcImgLoader {
	/**
	 * Passed to every EcPicManager this loader creates, so the map is shared with it. Soft
	 * references let the garbage collector drop bitmaps under memory pressure.
	 */
	private Map<String, SoftReference<Bitmap>> imgCache = new HashMap<String, SoftReference<Bitmap>>();
	private View mImgView = null;
	private EcPicManager manager = null;	
	private Context ctx;
	
	
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the loader.
	 * That thread needs a Looper, and callbacks run on it.
	 */
	private Handler handler = new Handler();
	private ExecutorService threadPool = Executors.newFixedThreadPool(5);
	
	public EcImgLoader()
	{
		ctx = null;
	}
	
	public EcImgLoader(Context ctx)
	{
		this.ctx = ctx;
		manager = new EcPicManager(imgCache, ctx);
	}
	
	public void init(Context ctx)
	{
		this.ctx = ctx;
		manager = new EcPicManager(imgCache, ctx);
	}
	
	public void exit()
	{
		// After shutdown, further submits throw RejectedExecutionException, which loadImg catches
		// and prints, so no callback follows.
		threadPool.shutdown();
	}
	
	public Bitmap loadLocalImg(String downuri, String filename)
	{		
		Bitmap imgFromCache = null;
		try {
			// Any exception from the manager is printed and the method returns null.
			imgFromCache = manager.getImgFromCache(downuri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgFromCache;
	}
	
	/**
	 * Always returns null at once; the bitmap arrives later through callback, which is skipped
	 * when imgView is null.
	 */
	public Bitmap loadImg(final String host,final String xml,final ImgCallback callback, final View imgView, 
																		final String downuri, final String filename)
	{
		final Bitmap bitmap = null;
		if (bitmap == null)
		{
			try {
				threadPool.submit(new Runnable() {	
					public void run() {
						final Bitmap bitmapFromUrl = manager.getBitMapFromUrl(host , xml, downuri);
						handler.post(new Runnable() {							
							public void run() {
								if(imgView != null){		
									callback.refreshImgView(bitmapFromUrl, imgView);
								}
							}
						});
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return bitmap;
	}
}
