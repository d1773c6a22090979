/*
 * Shows a PDF attachment one page at a time, with each page kept as its own local file named
 * "<updateSDDir><page>.pdf". onCreate builds the getAttachment request and the local directory. It
 * then either reuses a cached page 1, when a page count was remembered in preferences, or starts
 * an AttDownloadThread. Download threads report back through the DownloadProgressListener
 * callbacks, which post messages to updateHandler. For DOWNLOAD_COMPLETE the handler loads the
 * file into the shown PagesView, learns the page count, builds the page strip and prefetches
 * nearby pages. onFling and onItemClick change cur_page, flip between the two PagesViews and
 * either post DOWNLOAD_COMPLETE for a cached file or start a download.
 */
package solvimex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.googlecode.ixmedor.OnImageRenderedListener;
import com.googlecode.ixmedor.PDFPagesProvider;
import com.googlecode.ixmedor.PagesView;
import com.googlecode.ixmedor.RenderingException;
import com.googlecode.ixmedor.Tile;

import cx.hell.android.lib.pdf.PDFExView;

import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.InterfaceXmlDate;
import solvimex.http.download.AttDownloadThread;
import solvimex.http.download.DownloadProgressListener;
import solvimex.view.BadgeView;
import solvimex.view.EcDialog;
import solvimex.view.HorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class PDFViewerActivity extends Activity implements Runnable,
		View.OnClickListener, OnImageRenderedListener,
		DownloadProgressListener, AdapterView.OnItemClickListener {
	private EcActivityManager activityManager;
	private ImageView returnImg;
	private TextView tvProgress;
	private LinearLayout llayout_wait_text;// 进度条
	private PDFPagesProvider pdfPagesProvider;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Reference to this activity, used from the handler, the adapter and the download threads.
	 */
	public PDFViewerActivity self;
	private MoaApplication mApplication;
	String attachid;
	String docid;
	String updateTime;
	String attachname;
	/**
	 * Message codes shared by the listener callbacks and updateHandler; the three values must stay
	 * distinct.
	 */
	protected final int DOWNLOAD_FAILED = 2;
	protected final int DOWNLOAD_COMPLETE = 1;
	private final int SET_PROGRESS = 3;
	String pathdir;// 服务器文件路径
	String updateSDDir;// 本地文件路径
	/**
	 * getAttachment request body, built once in onCreate and reused for every page download.
	 */
	String xml;
	String fileType;// 文件打开形式

	private static final String TAG = "pdfactivity";

	private ViewFlipper viewflipper;

	/**
	 * Set by DOWNLOAD_COMPLETE when the loaded file reports two or more pages; from then on every
	 * page maps to 1.pdf and navigation scrolls inside that file.
	 */
	private boolean isEncrypted = false;// 文件加密
	/**
	 * 0 means unknown; filled from preferences in onCreate or from
	 * ContentHttpParams.totalPageNumber after a download.
	 */
	private int pageCount = 0;// 总页数
	/**
	 * Copied from ContentHttpParams.attah_session after a completed download and passed to later
	 * page downloads; the page-1 downloads from onCreate pass null instead.
	 */
	private String sessionId = null;
	private PDFExView curView = null;
	private PDFExView nextView = null;
	/**
	 * One-based; the matching strip item has position and tag cur_page - 1.
	 */
	private int cur_page = 0;// 当前页
	private LayoutInflater inflater;

	/**
	 * Whichever of the two PagesViews in viewflipper is currently shown; reassigned after every
	 * flip.
	 */
	PagesView pageView = null;
	/**
	 * The "Update" preferences map a local directory path to that document's page count.
	 */
	private SharedPreferences pref;
	
	public PDFPagesProvider getPdfPagesProvider() {
		return pdfPagesProvider;
	}

	/** navigation **/
	private List<String> dataList = new ArrayList<String>();
	private GridViewAdapter adapter;
	private HorizontalListView listview;
	
	/** 下载处理类 **/
	private ArrayList<AttDownloadThread> curDownloads = new ArrayList<AttDownloadThread>();

	/**
	 * 清空下载进程
	 */
	private void clearDownLoads() {
		// setStop only asks each thread to stop; clearing the list right after drops the
		// references.
		for (int i = 0; i < curDownloads.size(); i++) {
			AttDownloadThread dThread = curDownloads.get(i);
			dThread.setStop(true);
		}
		curDownloads.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdfviewer);

		self = this;
		// One provider is shared by every PagesView and released in onDestroy.
		pdfPagesProvider = new PDFPagesProvider(self);
		pref = getSharedPreferences("Update", Activity.MODE_PRIVATE);
		viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
		mApplication = (MoaApplication) getApplication();
		Intent intent = getIntent();
		pathdir = intent.getStringExtra("path");// 服务器文件地址
		attachname = intent.getStringExtra("attachname");
		String tmpUpdateTime = intent.getStringExtra("updateTime");// 修改时间
		attachid = intent.getStringExtra("attachid");
		docid = intent.getStringExtra("docid");
		// Spaces and colons become hyphens so the timestamp can sit in a directory name, e.g. "a
		// b:c" becomes "a-b-c".
		updateTime = tmpUpdateTime.replace(" ", "-").replaceAll(":", "-");
		// 判断SD卡是否可用
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// The directory is unique per document, attachment and update time, so a changed
			// attachment is downloaded fresh instead of reusing old page files.
			updateSDDir = LoginActivity.storefiles + File.separator
					+ "attachfiles" + File.separator + docid + File.separator
					+ attachid + updateTime + File.separator;
		} else {
			updateSDDir = self.getCacheDir().getAbsolutePath() + File.separator
					+ "ecmoa" + File.separator + "attachfiles" + File.separator
					+ docid + File.separator + attachid + updateTime
					+ File.separator;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// /** head **/
		returnImg = (ImageView) findViewById(R.id.top_left_img);
		returnImg.setOnClickListener(this);
		mApplication = (MoaApplication) getApplication();
		// /** activity manager **/
		activityManager = mApplication.getActivityManager();
		activityManager.pushActivity(this);
		tvProgress = (TextView) findViewById(R.id.tv_top_center);
		tvProgress.setText("附件阅读");
		llayout_wait_text = (LinearLayout) findViewById(R.id.llayout_wait_text);
		// Two PagesViews let a flip show the other view while the new page loads.
		pageView = new PagesView(self);

		viewflipper.addView(pageView);
		pageView.setFocusable(true);
		pageView.setFocusableInTouchMode(true);

		viewflipper.addView(new PagesView(self));
		listview = (HorizontalListView) findViewById(R.id.nav_listview);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		cur_page = 1;
		InterfaceXmlDate mXmlDate1 = new InterfaceXmlDate();

		List<NameValuePair> list1 = new ArrayList<NameValuePair>();
		if (ContentHttpParams.account != null) {
			list1.add(new BasicNameValuePair("account",
					ContentHttpParams.account));
		}

		list1.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		list1.add(new BasicNameValuePair("mobileversion",
				ContentHttpParams.clientVersion));
		list1.add(new BasicNameValuePair("attachmentid", attachid));
		list1.add(new BasicNameValuePair("docid", docid));
		if (updateTime == null) {
			updateTime = "";
		}
		list1.add(new BasicNameValuePair("updateTime", updateTime));
		fileType = ContentHttpParams.fileType;
		xml = mXmlDate1.tongyongXml("getAttachment", list1);

		// Only page 1 decides whether the document is treated as cached.
		File file = new File(updateSDDir
				+ 1 + ".pdf");
		if (file.exists()) {
			// A stored count of 0 means no count was ever saved for this directory, so page 1 is
			// downloaded again even though the file exists.
			pageCount = pref.getInt(updateSDDir, 0);
			if (pageCount != 0) {
				for (int i = 0; i < pageCount; i++) {
					dataList.add(""+(i+1));
				}
				adapter = new GridViewAdapter();
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(self);
				// Posting DOWNLOAD_COMPLETE instead of loading directly sends cached and
				// downloaded pages through the same handler path.
				Message msg = updateHandler.obtainMessage();
				msg.what = DOWNLOAD_COMPLETE;
				Bundle b = new Bundle();
				b.putInt("page", cur_page);
				msg.setData(b);
				updateHandler.sendMessage(msg);
			} else {
				clearDownLoads();
				AttDownloadThread d = new AttDownloadThread(mApplication, self,
						file, pathdir, xml, 1, fileType, null);
				// The dialog is later fetched with getEcDlg() and dismissed when a download
				// completes or fails.
				mApplication.showDialog(self, self);
				d.start();
				curDownloads.add(d);
			}
		} else {
			clearDownLoads();
			AttDownloadThread d = new AttDownloadThread(mApplication, self,
					file, pathdir, xml, 1, fileType, null);
			mApplication.showDialog(self, self);
			d.start();
			curDownloads.add(d);
		}

	}

	@Override
	public void run() {
		// Delegates to runThread, whose body is empty.
		runThread();
	}

	public void runThread() {

	}

	/**
	 * 点击事件处理
	 */

	@Override
	public void onClick(View v) {
		Log.v("---", "onClick");
		// The back arrow removes this activity from the manager before finishing it.
		if (v == returnImg) {
			activityManager.popActivity(this);
			finish();
		} else {
			ImageView iv = null;
			if (v instanceof ImageView) {
				iv = (ImageView) v;
			}
			Object obj1 = iv.getTag();
			int tag = -1;
			if (obj1 != null) {
				tag = Integer.parseInt(obj1.toString());
			}
		}
	}

	/**
	 * Deletes the children of a directory before the directory itself, recursing into
	 * subdirectories, because a non-empty directory cannot be deleted.
	 */
	public void deletefiles(File file1) {
		if (file1.isDirectory()) {
			File[] files = file1.listFiles();
			if (files.length > 0) {
				for (File f : files) {
					if (f.exists() && f.isDirectory()) {
						deletefiles(f);
					} else {
						f.delete();
					}
				}
			}
			file1.delete();

		} else {
			file1.delete();
		}

	}

	@Override
	protected void onDestroy() {
		// Stops downloads and drops queued messages so the handler does not touch views after the
		// activity is destroyed.
		clearDownLoads();
		updateHandler.removeCallbacksAndMessages(null);
		if (pdfPagesProvider != null) {
			pdfPagesProvider.clearAll();
		}
		super.onDestroy();
	}

	/**
	 * 页面文件不存在时开始下载，返回是否已开始下载
	 **/
	private boolean getPageInfo(int page) {
		// Returns false when the page file already exists, which lets the prefetch loop move on to
		// the following page; the download starts without a dialog.
		boolean ok = false;
		File file3 = new File(updateSDDir + page
				+ ".pdf");
		if (!file3.exists()) {
			ok = true;
			clearDownLoads();
			AttDownloadThread d2 = new AttDownloadThread(mApplication, self,
					file3, pathdir + page, xml, page, fileType,
					self.sessionId);
			d2.start();
			curDownloads.add(d2);
		}
		return ok;
	}

	/**
	 * type 1 and 3 move to the previous and next page with horizontal animations, and type 2 and 4
	 * do the same vertically. At page 1 or pageCount the method returns before flipping. Example:
	 * cur_page 3, pageCount 5, type 3 gives cur_page 4, flips the view and looks for 4.pdf. Every
	 * path returns true.
	 */
	public boolean onFling(int type) {
		Log.v("onFling", "onFling");
		int oldpage = cur_page;
		if (type == 1 || type == 3) {
			// 上一页
			if (type == 1) {
				if (cur_page == 1) {
					return true;
				}
				viewflipper.setInAnimation(self, R.anim.right_in);
				viewflipper.setOutAnimation(self, R.anim.right_out);
				cur_page--;
			} else {// 下一页
				if (cur_page == pageCount) {
					return true;
				}
				viewflipper.setInAnimation(self, R.anim.left_in);
				viewflipper.setOutAnimation(self, R.anim.left_out);
				cur_page++;
			}

			// With two children, showNext and showPrevious both switch to the other PagesView.
			viewflipper.showNext();
			pageView = (PagesView) viewflipper.getCurrentView();
			int tempPage = cur_page;
			if (isEncrypted) {
				tempPage = 1;
			}
			File file1 = new File(updateSDDir + tempPage
					+ ".pdf");
			if (file1.exists()) {
				Message msg = updateHandler.obtainMessage();
				msg.what = DOWNLOAD_COMPLETE;
				Bundle b = new Bundle();
				b.putInt("page", cur_page);
				msg.setData(b);
				updateHandler.sendMessage(msg);
			} else {
				// Clears the newly shown view so it does not display a stale page while the
				// download runs.
				pageView.setPagesProvider(null, "");
				clearDownLoads();
				AttDownloadThread d1 = new AttDownloadThread(mApplication,
						self, file1, pathdir + tempPage, xml, cur_page,
						fileType, self.sessionId);
				mApplication.showDialog(self, self);
				d1.start();
				curDownloads.add(d1);

			}
		}
		if (type == 2 || type == 4) {
			// 上一页
			if (type == 2) {
				if (cur_page == 1) {
					return true;
				}
				viewflipper.setInAnimation(self, R.anim.down_in);
				viewflipper.setOutAnimation(self, R.anim.down_out);
				cur_page--;
			} else {// 下一页
				if (cur_page == pageCount) {
					return true;
				}
				viewflipper.setInAnimation(self, R.anim.up_in);
				viewflipper.setOutAnimation(self, R.anim.up_out);
				cur_page++;
			}

			viewflipper.showPrevious();
			pageView = (PagesView) viewflipper.getCurrentView();
			int tempPage = cur_page;
			if (isEncrypted) {
				tempPage = 1;
			}
			File file1 = new File(updateSDDir + tempPage
					+ ".pdf");
			if (file1.exists()) {
				Message msg = updateHandler.obtainMessage();
				msg.what = DOWNLOAD_COMPLETE;
				Bundle b = new Bundle();
				b.putInt("page", cur_page);
				msg.setData(b);
				updateHandler.sendMessage(msg);
			} else {
				pageView.setPagesProvider(null, "");
				clearDownLoads();
				AttDownloadThread d1 = new AttDownloadThread(mApplication,
						self, file1, pathdir + tempPage, xml, cur_page,
						fileType, self.sessionId);
				mApplication.showDialog(self, self);
				d1.start();
				curDownloads.add(d1);
			}
		}
		// Resets the old page badge to black and marks the new one red. Badges are found by the
		// zero-based position tag that getView sets. A badge that is not laid out makes the strip
		// scroll to it.
		if (listview != null) {
			View v = listview.findViewWithTag(oldpage - 1);
			if (v != null) {
				BadgeView view1 = (BadgeView) v;
				view1.setTextColor(Color.BLACK);
			}
			View v1 = listview.findViewWithTag(cur_page - 1);
			if (v1 != null) {
				int[] localArrayOfInt = new int[2];
				v1.getLocationOnScreen(localArrayOfInt);
				int j = localArrayOfInt[0];
				int k = (j + v1.getMeasuredWidth());
				// j and k are the badge's left and right screen edges, e.g. a 60-pixel badge at
				// 1050 on a 1080-wide screen gives k = 1110, so the strip scrolls.
				if (j < 0 || k > self.screenWidth) {
					listview.setSelection(cur_page - 1);
				}
				BadgeView view = (BadgeView) v1;
				view.setTextColor(Color.RED);
			} else {
				listview.setSelection(cur_page - 1);
			}
		}
		return true;
	}

	@Override
	public void onImagesRendered(Map<Tile, Bitmap> renderedImages) {
	}

	@Override
	public void onRenderingException(RenderingException reason) {
	}

	@Override
	public void onDownloadSize(int page, int nowsize, int totalsize) {

		// Skipping a non-positive total keeps SET_PROGRESS from dividing by zero.
		if (totalsize > 0) {

			Message msg = updateHandler.obtainMessage();
			msg.what = SET_PROGRESS;
			Bundle b = new Bundle();
			b.putInt("page", page);
			b.putInt("size", nowsize);
			b.putInt("max", totalsize);
			msg.setData(b);
			updateHandler.sendMessage(msg);

		}

	}

	@Override
	public void onDownloadFinish(int page) {

		// Runs on the download thread; posting to updateHandler moves the view work to the thread
		// the handler was created on.
		Message msg = updateHandler.obtainMessage();
		msg.what = DOWNLOAD_COMPLETE;
		Bundle b = new Bundle();
		b.putInt("page", page);
		msg.setData(b);
		updateHandler.sendMessage(msg);
	}

	@Override
	public void onDownloadError(int page) {
		EcDialog m = mApplication.getEcDlg();
		if (m != null) {
			m.dismiss();
			mApplication.setEcDlg(null);
		}
		// The failure message only changes the title text; cur_page and the shown view stay as
		// they are.
		Message msg = updateHandler.obtainMessage();
		msg.what = DOWNLOAD_FAILED;
		Bundle b = new Bundle();
		b.putInt("page", page);
		msg.setData(b);
		updateHandler.sendMessage(msg);
		
	}


	@Override
	public void onOpenLocalFile(int position) {

	}

	@Override
	public void SelfOpenAttach(int position) {

	}
	
	
	@Override
	public void onRefresh(int position) {

	}

	/** 封装控件对象 **/
	public final class ViewHolder {
		public TextView tvpage;
		public ImageView imageView;
		public BadgeView badgeView;
	}

	final class GridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// The holder is stored under the R.id.tag_file_nav key, which leaves the plain tag
				// free for the page-position tag used by findViewWithTag.
				convertView = inflater.inflate(R.layout.file_nav, null);
				holder = new ViewHolder();
				holder.badgeView = (BadgeView) convertView
						.findViewById(R.id.item_page);
				holder.badgeView.setBackgroundResource(R.drawable.badge_ifaux);
				holder.badgeView.setTextColor(Color.BLACK);
				holder.badgeView.show();
				convertView.setTag(R.id.tag_file_nav, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.tag_file_nav);
			}
			String str = dataList.get(position);
			holder.badgeView.setText(str);
			// The color is set on every bind because recycled views keep the color from their
			// previous position.
			if(self.cur_page==position+1){
				holder.badgeView.setTextColor(Color.RED);
			}
			else{
				holder.badgeView.setTextColor(Color.BLACK);
			}
			holder.badgeView.setTag(position);
			return convertView;
		}
	}

	private Handler updateHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int page = 0;
			switch (msg.what) {
			// The file is loaded only when the message's page equals cur_page, so a finished
			// prefetch of another page just updates state and continues prefetching.
			case DOWNLOAD_COMPLETE:
				page = msg.getData().getInt("page");
				int tempPage = cur_page;
				if (isEncrypted) {
					tempPage = 1;
				}
				File file1 = new File(updateSDDir
						+ tempPage + ".pdf");
				if (file1.exists() && page == cur_page) {
					pageView.setPagesProvider(self.pdfPagesProvider,
							file1.getAbsolutePath());
				}
				tvProgress.setText("当前（" + cur_page + "）页");
				if (ContentHttpParams.attah_session != null
						&& !ContentHttpParams.attah_session.equals("")) {
					self.sessionId = ContentHttpParams.attah_session;
				}
				String pageCounts = ContentHttpParams.totalPageNumber;
				// Parsed only while pageCount is 0; the count is saved under the directory path so
				// a later visit can reuse page 1, and the strip is built once.
				if (pageCounts != null && pageCount==0) {
					pageCount = Integer.parseInt(pageCounts);
					SharedPreferences.Editor mEditor = pref.edit();
					mEditor.putInt(updateSDDir, pageCount);
					mEditor.commit();
					dataList.clear();
					for (int i = 0; i < pageCount; i++) {
						dataList.add(""+(i+1));
					}
					adapter = new GridViewAdapter();
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(self);
				}
				// 加密文档
				if (pageView.getPageCount() < 2) {
					isEncrypted = false;
					int nextPage = page + 1;
					if (Math.abs(nextPage - cur_page) <= 2
							&& nextPage <= pageCount) {
						boolean ok = getPageInfo(nextPage);
						while (!ok) {
							nextPage = nextPage + 1;
							if (Math.abs(nextPage - cur_page) > 2) {
								break;
							}
							if (nextPage <= pageCount) {
								ok = getPageInfo(nextPage);
							} else {
								break;
							}
						}
					}
				} else {
					isEncrypted = true;
				}
				if (isEncrypted) {
					// scrollToPage takes a zero-based index.
					pageView.scrollToPage(cur_page - 1);
				}
				EcDialog m = mApplication.getEcDlg();
				if (m != null) {
					m.dismiss();
					mApplication.setEcDlg(null);
				}
				break;
			case DOWNLOAD_FAILED:
				page = msg.getData().getInt("page");
				tvProgress.setText("当前（" + cur_page + "）页,正在下载 第“" + page
						+ "”页 下载失败请重试！");
				break;
			case SET_PROGRESS:
				page = msg.getData().getInt("page");
				int size = msg.getData().getInt("size");
				int size1 = msg.getData().getInt("max");
				// The long product keeps size * 100 from overflowing an int, e.g. 512000 of
				// 1024000 gives 51200000 / 1024000 = "50".
				String sizeString = String.format("%.0f", Double
						.parseDouble(("" + (long) size * 100)) / size1);
				tvProgress.setText("当前（" + cur_page + "）页,正在下载第“" + page
						+ "”页(" + sizeString + "%)");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置当前导航
	 */
	public void setCurPageNav() {
		// A visible badge is recolored by rebinding through notifyDataSetChanged; otherwise the
		// strip scrolls to the current position.
		if (listview != null) {
			View v1 = listview.findViewWithTag(cur_page - 1);
			if (v1 != null) {
				adapter.notifyDataSetChanged();
			}
			else{
				listview.setSelection(cur_page-1);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1,
			int arg2, long arg3) {
		// arg2 is the zero-based strip position; temppage is the one-based page. Clicking the
		// current page only refreshes the strip.
		int temppage = arg2+1;
		if(isEncrypted){
			self.setCur_page(temppage);
			pageView.scrollToPage(arg2, true);
		}
		else{
			if(cur_page!=temppage){
				if(cur_page>temppage){
					viewflipper.setInAnimation(self, R.anim.down_in);
					viewflipper.setOutAnimation(self, R.anim.down_out);
				}
				else if(cur_page<temppage){
					viewflipper.setInAnimation(self, R.anim.up_in);
					viewflipper.setOutAnimation(self, R.anim.up_out);
				}
				cur_page = temppage;
				viewflipper.showPrevious();
				pageView = (PagesView) viewflipper.getCurrentView();
				int tempPage = cur_page;
				if (isEncrypted) {
					tempPage = 1;
				}
				File file1 = new File(updateSDDir + tempPage
						+ ".pdf");
				// Unlike onFling, the view is cleared before the file check, so even a cached page
				// is reloaded through the handler.
				pageView.setPagesProvider(null, "");
				if (file1.exists() ) {
					Message msg = updateHandler.obtainMessage();
					msg.what = DOWNLOAD_COMPLETE;
					Bundle b = new Bundle();
					b.putInt("page", cur_page);
					msg.setData(b);
					updateHandler.sendMessage(msg);
				} else {
					clearDownLoads();
					AttDownloadThread d1 = new AttDownloadThread(mApplication,
							self, file1, pathdir + tempPage, xml, cur_page,
							fileType, self.sessionId);
					mApplication.showDialog(self, self);
					d1.start();
					curDownloads.add(d1);
				}
			}
		}
		setCurPageNav();
	}

	public int getCur_page() {
		return cur_page;
	}

	/**
	 * Updates only the title and the field; it does not load or flip the page.
	 */
	public void setCur_page(int cur_page) {
		tvProgress.setText("当前（" + cur_page + "）页");
		this.cur_page = cur_page;
	}

}
