/*
 * Binds a list of attachment maps to list rows that show a type icon, name, size and download
 * state, and runs download, pause, open, preview and delete from buttons on each row. getView
 * builds or reuses a row and caches an icon and a preview flag in each item's map. It then reads
 * the item's record from the local downloadmanages table and lets UpdateItemStatus pick which
 * buttons and indicators to show. Tapping a row toggles its hidden operation bar and closes any
 * other open one through curbtn. The bar's buttons find their row again through the position tags
 * that getView set, then call the FileDownloader. The item maps are shared state: "downDataInfo"
 * holds the DownloadInfo that pause and delete act on.
 */
package solvimex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DataBaseManager;
import solvimex.Ulit.RoundProgressBar;
import solvimex.Ulit.UlitHelp;
import solvimex.bean.DownloadInfo;
import solvimex.emoa.main.R;
import solvimex.http.download.FileDownloader;
import solvimex.main.Blckwj;
import solvimex.main.BulletinDetail;
import solvimex.main.UseCarAction;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads each item's "name", "id", "size" and "updateTime" keys directly, plus the size key given
 * at from[2], and writes "headIco", "hasPreview" and "downDataInfo" back into the same map.
 */
public class AttachAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;
	private int res;
	private String[] from;
	private int[] to;
	private UseCarAction useCar;
	private Blckwj blckwj;
	private BulletinDetail bulletinDetail;
	private ListView listview;
	private FileDownloader fileDownloader;
	private File fileSaveDir;
	public List<RelativeLayout> listRelativeLayout = new ArrayList<RelativeLayout>();
	/**
	 * Not read anywhere in this class.
	 */
	private int textContainerWidth = 385;
	/**
	 * Overwritten on every getView call, so it only means something during that call; the
	 * listeners fetch their own holder from the row view's tag.
	 */
	private ViewHolder holder;

	public AttachAdapter(Context context, List<Map<String, Object>> data,
			int res, String[] from, int[] to) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
	}

	/**
	 * Button clicks need listview, fileSaveDir and fileDownloader, and only this constructor sets
	 * them. Attachments are saved under an "ecmoa/attachment" folder on external storage.
	 */
	public AttachAdapter(Context context, List<Map<String, Object>> data,
			int res, String[] from, int[] to, ListView listview) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
		this.listview = listview;
		String saveDir = Environment.getExternalStorageDirectory()
				+ File.separator + "ecmoa" + File.separator + "attachment"
				+ File.separator;
		this.fileSaveDir = new File(saveDir);
		this.fileDownloader = new FileDownloader(context, fileSaveDir);
	}

	public AttachAdapter(Context context, List<Map<String, Object>> data,
			int res, String[] from, int[] to, Blckwj blckwj) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
		this.blckwj = blckwj;
	}

	public AttachAdapter(Context context, List<Map<String, Object>> data,
			int res, String[] from, int[] to, BulletinDetail bulletinDetail) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
		this.bulletinDetail = bulletinDetail;
	}

	public AttachAdapter(Context context, List<Map<String, Object>> data,
			int res, String[] from, int[] to, UseCarAction useCar) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
		this.useCar = useCar;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views of one row, looked up once when the row is inflated and stored as the row view's tag,
	 * so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView imageView;
		public TextView tvTitle;
		public TextView tvSize;
		public RoundProgressBar downloadbar;
		public ImageView imageDown;
		public Button btStop;
		public Button btBetin;
		public Button btPreview;
		public Button btDel;
		public LinearLayout rlOperation;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		final Map<String, Object> map = data.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.attach_item_new, null);
			holder = new ViewHolder();
			// The caller's to array gives the icon view id at index 1 and the title view id at
			// index 0; every other view uses a fixed id from the layout.
			holder.imageView = (ImageView) convertView.findViewById(to[1]);
			holder.tvTitle = (TextView) convertView.findViewById(to[0]);
			holder.downloadbar = (RoundProgressBar) convertView
					.findViewById(R.id.downloadbar);
			holder.imageDown = (ImageView) convertView
					.findViewById(R.id.iv_attach_down);
			holder.tvSize = (TextView) convertView
					.findViewById(R.id.tv_attach_size);

			holder.btStop = (Button) convertView.findViewById(R.id.bt_stop);
			holder.btBetin = (Button) convertView.findViewById(R.id.bt_begin);
			holder.btPreview = (Button) convertView
					.findViewById(R.id.bt_preview);
			holder.btDel = (Button) convertView.findViewById(R.id.bt_del);
			holder.rlOperation = (LinearLayout) convertView
					.findViewById(R.id.rl_operation);
			holder.downloadbar.setProgress(0);
			convertView.setTag(holder);
			// Listeners are created once per inflated row and read the position from view tags at
			// click time, so they stay correct after the row is recycled for another item.
			holder.btBetin.setOnClickListener(new BttonOnClickListener());
			holder.btStop.setOnClickListener(new BttonOnClickListener());
			holder.btPreview.setOnClickListener(new BttonOnClickListener());
			holder.btDel.setOnClickListener(new BttonOnClickListener());
			convertView.setOnClickListener(new CellOnClickListener());
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still have its bar open from the item it showed before, so the bar
		// starts hidden.
		holder.rlOperation.setVisibility(View.GONE);
		// Position tags are rewritten on every bind because one recycled row serves many positions
		// over time.
		holder.btBetin.setTag(position);
		holder.btStop.setTag(position);
		holder.btPreview.setTag(position);
		holder.btDel.setTag(position);
		holder.downloadbar.setTag(position);
		// the operation bar is looked up again by this tag from the click listeners
		holder.rlOperation.setTag("rlOper" + position);
		if (map.get(from[2]).toString().indexOf("KB") != -1) {
			holder.tvSize.setText(map.get(from[2]).toString());
		} else {
			holder.tvSize.setText(map.get(from[2]).toString());
		}
		// The name must be present, because lastIndexOf is called on it below.
		String nameStr = (String) map.get("name");
		holder.tvTitle.setText(nameStr);
		// The preview button's container starts hidden and is shown again only when the item's
		// hasPreview flag is "1".
		View rrPrew = (View) holder.btPreview.getParent();
		rrPrew.setVisibility(View.GONE);
		Drawable drawable = null;
		// The icon and the preview flag are worked out once per item and cached in its map, so
		// later binds skip the extension parsing.
		if (!map.containsKey("headIco")) {
			// Example: "report.PDF" gives end at the last dot and fileType "PDF", which matches
			// pdf case-insensitively, so the row gets ic_pdf and hasPreview "1".
			int end = nameStr.lastIndexOf(".");
			if (end != -1) {
				String fileType = nameStr.substring(end + 1, nameStr.length());
				if (fileType.equalsIgnoreCase("apk")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_apk);
					map.put("hasPreview", "0");
				} else if (fileType.equalsIgnoreCase("zip")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_zip);
					map.put("hasPreview", "0");
				} else if (fileType.equalsIgnoreCase("xls")
						|| fileType.equalsIgnoreCase("xlsx")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_xls);
					map.put("hasPreview", "1");
				} else if (fileType.equalsIgnoreCase("rar")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_rar);
					map.put("hasPreview", "0");
				} else if (fileType.equalsIgnoreCase("pdf")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_pdf);
					map.put("hasPreview", "1");
				} else if (fileType.equalsIgnoreCase("ppt")
						|| fileType.equalsIgnoreCase("pptx")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_ppt);
					map.put("hasPreview", "1");
				} else if (fileType.equalsIgnoreCase("doc")
						|| fileType.equalsIgnoreCase("docx")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_doc);
					map.put("hasPreview", "1");
				} else if (fileType.equalsIgnoreCase("txt")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_txt);
					map.put("hasPreview", "0");
				} else if (fileType.equalsIgnoreCase("rtf")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_note);
					map.put("hasPreview", "0");
				} else if (fileType.equalsIgnoreCase("html")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_html);
					map.put("hasPreview", "0");
				} else if (fileType.equalsIgnoreCase("mp3")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_audio);
					map.put("hasPreview", "0");
				} else if (fileType.equalsIgnoreCase("avi")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_video);
					map.put("hasPreview", "0");
				} else if (fileType.equalsIgnoreCase("rmvb")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_video);
					map.put("hasPreview", "0");
				} else if (fileType.equalsIgnoreCase("docx")) {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_doc);
					map.put("hasPreview", "1");
				} else {
					drawable = context.getResources().getDrawable(
							R.drawable.ic_unknown);
					map.put("hasPreview", "0");
				}
			} else {
				// A name with no dot, such as "README", gets the unknown icon and no hasPreview
				// entry, so the preview button stays hidden.
				drawable = context.getResources().getDrawable(
						R.drawable.ic_unknown);
			}
			map.put("headIco", drawable);
		} else {
			drawable = (Drawable) map.get("headIco");
		}
		String hasPreview = (String) map.get("hasPreview");
		if (null != hasPreview && hasPreview.equals("1")) {
			View rrprebt = (View) holder.btPreview.getParent();
			rrprebt.setVisibility(View.VISIBLE);
		}
		holder.imageView.setImageDrawable(drawable);
		// The download state comes from the database on every bind, not from the map, so the row
		// reflects changes made by the downloader. The "id" key must be present.
		DownloadInfo tempDownInfo = getAttachmentFileStatus(map.get("id")
				.toString());
		if (tempDownInfo != null) {
			// An existing entry is kept so that pause and delete keep acting on the DownloadInfo a
			// running download was started with.
			if (!map.containsKey("downDataInfo")) {
				map.put("downDataInfo", tempDownInfo);
			}
			UpdateItemStatus(map.get("id").toString(), holder);
		} else {
			// With no stored record, the row shows the plain download icon, only the begin button
			// labelled download, and no stop or delete button.
			holder.downloadbar.setVisibility(View.GONE);
			holder.imageDown.setVisibility(View.VISIBLE);
			holder.imageDown.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.attach_item_download));
			View rrbegin = (View) holder.btBetin.getParent();
			rrbegin.setVisibility(View.VISIBLE);
			holder.btBetin.setText("下载");
			View rrstop = (View) holder.btStop.getParent();
			rrstop.setVisibility(View.GONE);
			View rrdel = (View) holder.btDel.getParent();
			rrdel.setVisibility(View.GONE);
		}
		return convertView;
	}

	public List<RelativeLayout> getListRelativeLayout() {
		return listRelativeLayout;
	}

	public void setListRelativeLayout(List<RelativeLayout> listRelativeLayout) {
		this.listRelativeLayout = listRelativeLayout;
	}

	/**
	 * Returns the first downloadmanages row whose attachmentId matches, or null when there is
	 * none. Any exception is printed and also yields null, so a failed query looks the same as an
	 * attachment that was never downloaded.
	 */
	private DownloadInfo getAttachmentFileStatus(String attachmentId) {
		String sql = "select * from downloadmanages" + " where attachmentId = ?";
		try {
			List<DownloadInfo> objs = DataBaseManager.getInstance(context)
					.queryData2Object(sql, new String[] { attachmentId },
							new DownloadInfo());
			if (objs.size() > 0) {
				return objs.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public FileDownloader getFileDownloader() {
		return fileDownloader;
	}

	public void setFileDownloader(FileDownloader fileDownloader) {
		this.fileDownloader = fileDownloader;
	}

	/**
	 * Sets the progress ring and the visibility and labels of the begin, stop and delete buttons
	 * from the stored record's status. Status "0" is finished, "1" downloading, "2" paused, and
	 * "3" or "9" not started. Any other value leaves the views as they were bound before.
	 */
	public void UpdateItemStatus(String id, ViewHolder holder) {
		DownloadInfo tempDownInfo = getAttachmentFileStatus(id);
		if (tempDownInfo != null) {
			// A record with no status is treated as "3", the initial state.
			String status = tempDownInfo.getStatus() == null ? "3"
					: tempDownInfo.getStatus();
			String progress = tempDownInfo.getAlreadyFileSize();
			String max = tempDownInfo.getFileSize();
			// Both sizes must be non-null to be used. Example: fileSize "2048" and alreadyFileSize
			// "1024" give a ring with max 2048 and progress 1024. A non-numeric value throws
			// NumberFormatException out of this method.
			if (((max == null ? 0 : 1) & (progress != null ? 1 : 0)) != 0) {
				holder.downloadbar.setMax(Integer.valueOf(max));
				holder.downloadbar.setProgress(Integer.valueOf(progress));
			} else {
				holder.downloadbar.setMax(100);
				holder.downloadbar.setProgress(0);
			}
			// Finished: shows the finish icon, the begin button with the open label, and delete
			// with the clear label.
			if (status.equals("0")) {
				holder.downloadbar.setVisibility(View.GONE);
				holder.imageDown.setVisibility(View.VISIBLE);
				holder.imageDown.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.attach_item_finish));
				View rrBegin = (View) holder.btBetin.getParent();
				rrBegin.setVisibility(View.VISIBLE);
				holder.btBetin.setVisibility(View.VISIBLE);
				holder.btBetin.setText("打开");
				View rrStop = (View) holder.btStop.getParent();
				rrStop.setVisibility(View.GONE);
				View rrDel = (View) holder.btDel.getParent();
				rrDel.setVisibility(View.VISIBLE);
				holder.btDel.setText("清除");
			} else if (status.equals("2")) {// 暂停状态
				holder.imageDown.setVisibility(View.GONE);
				holder.downloadbar.setVisibility(View.VISIBLE);
				holder.downloadbar.setContexts(context);
				holder.downloadbar.setStuats(2);
				View rrBegin = (View) holder.btBetin.getParent();
				rrBegin.setVisibility(View.VISIBLE);
				holder.btBetin.setText("继续");
				View rrStop = (View) holder.btStop.getParent();
				rrStop.setVisibility(View.GONE);
				View rrDel = (View) holder.btDel.getParent();
				rrDel.setVisibility(View.VISIBLE);
				holder.btDel.setText("取消");
			} else if (status.equals("3")) {// 初始化状态
				holder.downloadbar.setVisibility(View.GONE);
				holder.imageDown.setVisibility(View.VISIBLE);
				holder.imageDown.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.attach_item_download));
				View rrBegin = (View) holder.btBetin.getParent();
				rrBegin.setVisibility(View.VISIBLE);
				holder.btBetin.setText("下载");
				View rrStop = (View) holder.btStop.getParent();
				rrStop.setVisibility(View.GONE);
				View rrDel = (View) holder.btDel.getParent();
				rrDel.setVisibility(View.GONE);
			} else if (status.equals("9")) {
				holder.downloadbar.setVisibility(View.GONE);
				holder.imageDown.setVisibility(View.VISIBLE);
				holder.imageDown.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.attach_item_download));
				View rrBegin = (View) holder.btBetin.getParent();
				rrBegin.setVisibility(View.VISIBLE);
				holder.btBetin.setText("下载");
				View rrStop = (View) holder.btStop.getParent();
				rrStop.setVisibility(View.GONE);
				View rrDel = (View) holder.btDel.getParent();
				rrDel.setVisibility(View.GONE);
			} else if (status.equals("1")) {// 下载中
				// Downloading: the ring replaces the icon, begin is hidden, and stop and cancel
				// are shown.
				holder.downloadbar.setStuats(0);
				holder.imageDown.setVisibility(View.GONE);
				holder.downloadbar.setVisibility(View.VISIBLE);
				View rrBegin = (View) holder.btBetin.getParent();
				rrBegin.setVisibility(View.GONE);
				holder.btBetin.setText("继续");
				View rrStop = (View) holder.btStop.getParent();
				rrStop.setVisibility(View.VISIBLE);
				holder.btStop.setText("暂停");
				View rrDel = (View) holder.btDel.getParent();
				rrDel.setVisibility(View.VISIBLE);
				holder.btDel.setText("取消");
			}
		} else {
			// With no record, the ring is reset to 0 of 100 so a recycled row does not show the
			// previous item's progress.
			holder.downloadbar.setMax(100);
			holder.downloadbar.setProgress(0);
			holder.downloadbar.setVisibility(View.GONE);
			holder.imageDown.setVisibility(View.VISIBLE);
			holder.imageDown.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.attach_item_download));
			View rrBegin = (View) holder.btBetin.getParent();
			rrBegin.setVisibility(View.VISIBLE);
			holder.btBetin.setText("下载");
			View rrStop = (View) holder.btStop.getParent();
			rrStop.setVisibility(View.GONE);
			View rrDel = (View) holder.btDel.getParent();
			rrDel.setVisibility(View.GONE);
		}
	}

	/**
	 * Same state-to-button mapping as UpdateItemStatus, but it leaves the ring's max and progress
	 * alone. The row listener calls it when opening the operation bar.
	 */
	public void UpdateItemNav(String id, ViewHolder holder) {
		DownloadInfo tempDownInfo = getAttachmentFileStatus(id);
		if (tempDownInfo != null) {
			String status = tempDownInfo.getStatus() == null ? "3"
					: tempDownInfo.getStatus();
			if (status.equals("0")) {
				holder.downloadbar.setVisibility(View.GONE);
				holder.imageDown.setVisibility(View.VISIBLE);
				holder.imageDown.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.attach_item_finish));
				View rrBegin = (View) holder.btBetin.getParent();
				rrBegin.setVisibility(View.VISIBLE);
				holder.btBetin.setVisibility(View.VISIBLE);
				holder.btBetin.setText("打开");
				View rrStop = (View) holder.btStop.getParent();
				rrStop.setVisibility(View.GONE);
				View rrDel = (View) holder.btDel.getParent();
				rrDel.setVisibility(View.VISIBLE);
				holder.btDel.setText("清除");
			} else if (status.equals("2")) {// 暂停状态
				holder.imageDown.setVisibility(View.GONE);
				holder.downloadbar.setVisibility(View.VISIBLE);
				holder.downloadbar.setContexts(context);
				holder.downloadbar.setStuats(2);
				View rrBegin = (View) holder.btBetin.getParent();
				rrBegin.setVisibility(View.VISIBLE);
				holder.btBetin.setText("继续");
				View rrStop = (View) holder.btStop.getParent();
				rrStop.setVisibility(View.GONE);
				View rrDel = (View) holder.btDel.getParent();
				rrDel.setVisibility(View.VISIBLE);
				holder.btDel.setText("取消");
			} else if (status.equals("3")) {// 初始化状态
				holder.downloadbar.setVisibility(View.GONE);
				holder.imageDown.setVisibility(View.VISIBLE);
				holder.imageDown.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.attach_item_download));
				View rrBegin = (View) holder.btBetin.getParent();
				rrBegin.setVisibility(View.VISIBLE);
				holder.btBetin.setText("下载");
				View rrStop = (View) holder.btStop.getParent();
				rrStop.setVisibility(View.GONE);
				View rrDel = (View) holder.btDel.getParent();
				rrDel.setVisibility(View.GONE);
			} else if (status.equals("9")) {
				holder.downloadbar.setVisibility(View.GONE);
				holder.imageDown.setVisibility(View.VISIBLE);
				holder.imageDown.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.attach_item_download));
				View rrBegin = (View) holder.btBetin.getParent();
				rrBegin.setVisibility(View.VISIBLE);
				holder.btBetin.setText("下载");
				View rrStop = (View) holder.btStop.getParent();
				rrStop.setVisibility(View.GONE);
				View rrDel = (View) holder.btDel.getParent();
				rrDel.setVisibility(View.GONE);
			} else if (status.equals("1")) {// 下载中
				holder.downloadbar.setStuats(0);
				holder.imageDown.setVisibility(View.GONE);
				holder.downloadbar.setVisibility(View.VISIBLE);
				View rrBegin = (View) holder.btBetin.getParent();
				rrBegin.setVisibility(View.GONE);
				holder.btBetin.setText("继续");
				View rrStop = (View) holder.btStop.getParent();
				rrStop.setVisibility(View.VISIBLE);
				holder.btStop.setText("暂停");
				View rrDel = (View) holder.btDel.getParent();
				rrDel.setVisibility(View.VISIBLE);
				holder.btDel.setText("取消");
			}
		} else {
			holder.downloadbar.setVisibility(View.GONE);
			holder.imageDown.setVisibility(View.VISIBLE);
			holder.imageDown.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.attach_item_download));
			View rrBegin = (View) holder.btBetin.getParent();
			rrBegin.setVisibility(View.VISIBLE);
			holder.btBetin.setText("下载");
			View rrStop = (View) holder.btStop.getParent();
			rrStop.setVisibility(View.GONE);
			View rrDel = (View) holder.btDel.getParent();
			rrDel.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the begin, stop, preview and delete buttons. All four share this class and branch on
	 * the clicked view's id.
	 */
	class BttonOnClickListener implements View.OnClickListener {

		private ViewHolder viewHolder;
		private ImageView imageView;
		private RoundProgressBar downloadbar;
		private UseCarAction useCar;
		private int position;
		private Map<String, Object> map;

		public BttonOnClickListener() {
			super();
		}

		@Override
		public void onClick(View v) {
			// The tag set in getView gives the item position, for example 3.
			position = Integer.valueOf(v.getTag().toString());
			// Finds the row through its operation bar's tag, "rlOper3" for position 3. This needs
			// the bar to be a direct child of the row view, because that parent carries the
			// ViewHolder tag.
			LinearLayout tempRlOperation = (LinearLayout) listview.findViewWithTag("rlOper"
					+ position);
			View tempParent = (View) tempRlOperation.getParent();
			final ViewHolder viewHolder = (ViewHolder) tempParent.getTag();
			Map map = (HashMap<String, Object>) data.get(Integer.valueOf(v
					.getTag().toString()));
			// The item must have a "size" entry; the preview branch parses it.
			String fileSize = map.get("size").toString();
			// Any button press closes the operation bar.
			tempRlOperation.setVisibility(View.GONE);
			if (v.getId() == R.id.bt_begin) {
				// The item's update time names the subfolder the file is saved in. Example:
				// "2012-08-28 09:08:35" becomes "2012-08-28-09-08-35" once spaces and colons are
				// replaced.
				String updateTime = map.get("updateTime").toString();
				if (updateTime == null)
					updateTime = "2012-08-28-09-08-35";
				updateTime = updateTime.replaceAll(" ", "-");
				updateTime = updateTime.replaceAll(":", "-");
				// Path is fileSaveDir / updateTime folder / attachment name.
				File downFile = new File(fileSaveDir.getAbsolutePath()
						+ File.separator + updateTime + File.separator
						+ map.get("name").toString());
				// A name whose canonical path leaves the save folder, such as "../a.doc", shows
				// the open-failed message and stops here.
				if (!isInsideSaveDir(downFile)) {
					Toast.makeText(context, "附件打开失败。", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				DownloadInfo tempDownInfo = getAttachmentFileStatus(map.get(
						"id").toString());
				// The file is opened only if it exists on disk and the database also marks it
				// finished with status "0"; any other case starts or resumes a download.
				if (downFile.exists() == true && tempDownInfo != null
						&& "0".equals(tempDownInfo.getStatus())) {
					viewHolder.downloadbar.setStuats(0);
					viewHolder.imageDown.setVisibility(View.VISIBLE);
					viewHolder.downloadbar.setVisibility(View.GONE);
					View rrBegin = (View) viewHolder.btBetin.getParent();
					rrBegin.setVisibility(View.VISIBLE);
					viewHolder.btBetin.setText("打开");
					View rrStop = (View) viewHolder.btStop.getParent();
					rrStop.setVisibility(View.GONE);
					View rrDel = (View) viewHolder.btDel.getParent();
					rrDel.setVisibility(View.VISIBLE);
					viewHolder.btDel.setText("清除");
					String downAttachName = map.get("name").toString();
					// With no dot, start is -1, so the whole name is used as the extension.
					int start = downAttachName.lastIndexOf(".");

					String tmpStr = downAttachName.substring(start + 1,
							downAttachName.length());
					String mimeType = "";
					// The MIME lookup is retried in lower case, because an extension such as "PDF"
					// may not match as written.
					if (null != tmpStr) {
						mimeType = MimeTypeMap.getSingleton()
								.getMimeTypeFromExtension(tmpStr);
						if (null == mimeType) {
							mimeType = MimeTypeMap.getSingleton()
									.getMimeTypeFromExtension(
											tmpStr.toLowerCase());
						}
					}
					// If no installed app can handle the intent, the open-failed message is shown
					// instead of starting an activity.
					Intent intent = UlitHelp.opentAttatchmentFile(
							fileSaveDir.getAbsolutePath() + File.separator
									+ updateTime + File.separator
									+ downAttachName, mimeType);
					if (UlitHelp.isIntentAvailable(context, intent)) {
						context.startActivity(intent);
					} else
						Toast.makeText(context, "附件打开失败。", Toast.LENGTH_SHORT)
								.show();
				} else {
					// Start or resume: refreshes the row from the database first, then forces the
					// downloading layout right away without waiting for the downloader.
					UpdateItemStatus(map.get("id").toString(), viewHolder);
					viewHolder.downloadbar.setStuats(0);
					viewHolder.imageDown.setVisibility(View.GONE);
					viewHolder.downloadbar.setVisibility(View.VISIBLE);
					View rrBegin = (View) viewHolder.btBetin.getParent();
					rrBegin.setVisibility(View.GONE);
					viewHolder.btBetin.setText("继续");
					View rrStop = (View) viewHolder.btStop.getParent();
					rrStop.setVisibility(View.VISIBLE);
					View rrDel = (View) viewHolder.btDel.getParent();
					rrDel.setVisibility(View.VISIBLE);
					viewHolder.btDel.setText("取消");
					// An existing record is switched to status "1", tagged with the row position,
					// and handed to the downloader again.
					if (tempDownInfo != null) {
						try {
							tempDownInfo.setStatus("1");
							tempDownInfo.initPosition(position);
							fileDownloader.download(tempDownInfo);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// First download: builds a record with empty account and work fields, a
						// size of 0 and status "1".
						DownloadInfo tempDownInfo1 = new DownloadInfo();
						tempDownInfo1.setId("");
						tempDownInfo1.setAccount("");
						tempDownInfo1.setAlreadyFileSize("0");
						tempDownInfo1.setAttachmentId(map.get("id").toString());
						// This pattern puts the day and the time together with no separator
						// between them.
						DateFormat format = new SimpleDateFormat(
								"yyyy-MM-ddHH:mm:ss");
						tempDownInfo1.setDownloadTime(format
								.format(new Date()));
						tempDownInfo1.setFileName(map.get("name").toString());
						tempDownInfo1.setFileSize("0");
						tempDownInfo1.setLastUpdateTime(map.get("updateTime")
								.toString());
						tempDownInfo1.setRequesUrl("");
						tempDownInfo1.setStatus("1");
						tempDownInfo1.setWorkId("");
						tempDownInfo1.setWorkName("");
						tempDownInfo1.initPosition(position);
						// The record is saved before the download starts, and it is put into the
						// map so that stop and delete can find it later.
						fileDownloader.getFileService().save(tempDownInfo1);
						map.put("downDataInfo", tempDownInfo1);
						try {
							fileDownloader.download(tempDownInfo1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else if (v.getId() == R.id.bt_stop) {
				viewHolder.downloadbar.setStuats(2);
				viewHolder.downloadbar.setContexts(context);
				viewHolder.rlOperation.setVisibility(View.GONE);
				viewHolder.imageDown.setVisibility(View.GONE);
				viewHolder.downloadbar.setVisibility(View.VISIBLE);
				View rrBegin = (View) viewHolder.btBetin.getParent();
				rrBegin.setVisibility(View.VISIBLE);
				viewHolder.btBetin.setText("继续");
				View rrStop = (View) viewHolder.btStop.getParent();
				rrStop.setVisibility(View.GONE);
				View rrDel = (View) viewHolder.btDel.getParent();
				rrDel.setVisibility(View.VISIBLE);
				viewHolder.btDel.setText("取消");
				// This entry exists only if getView found a database record or the begin branch
				// created one.
				DownloadInfo tempDownInfo = (DownloadInfo) map
						.get("downDataInfo");
				if (tempDownInfo != null) {
					try {
						tempDownInfo.initPosition(position);
						fileDownloader.Stop(tempDownInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else if (v.getId() == R.id.bt_preview) {
				float newFileSize = 0;

				if (fileSize != null) {
					if (fileSize.contains("KB")) {
						fileSize = fileSize.subSequence(0,
								fileSize.length() - 2).toString();
						newFileSize = Float.parseFloat(fileSize) / 1024;
					} else {
						fileSize = fileSize.subSequence(0,
								fileSize.length() - 2).toString();
						newFileSize = Float.parseFloat(fileSize);
					}
				}

				// Sizes over 4 ask for confirmation before previewing; otherwise the downloader
				// opens the preview directly.
				if (newFileSize > 4) {
					showDialog(fileSize, position);
				} else {
					fileDownloader.SelfOpenAttach(position);
				}

			} else if (v.getId() == R.id.bt_del) {
				viewHolder.downloadbar.setVisibility(View.GONE);
				viewHolder.imageDown.setVisibility(View.VISIBLE);
				viewHolder.rlOperation.setVisibility(View.GONE);
				DownloadInfo tempDownInfo = (DownloadInfo) map
						.get("downDataInfo");
				if (tempDownInfo != null) {
					try {
						tempDownInfo.initPosition(position);
						tempDownInfo.setStatus("4");
						fileDownloader.Delete(tempDownInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
					map.remove("downDataInfo");
				}
				// Rebinding runs getView again, which reads the database again to redraw the row.
				AttachAdapter.this.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. The trailing separator stops a sibling folder whose name begins with the same text
	 * from matching. Any IOException counts as outside.
	 */
	private boolean isInsideSaveDir(File file) {
		try {
			String base = fileSaveDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Asks before previewing a large attachment. Only the confirm button calls SelfOpenAttach, and
	 * both buttons close the dialog.
	 */
	private void showDialog(String fileSize, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("附件超大")
				.setMessage(
						"当前附件大于4M,预览需要一定的等待时间,您也可以直接下载阅读,请问是否继续预览?")

				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								fileDownloader.SelfOpenAttach(position);
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Position of the row whose operation bar is open, or -1 when no bar is open.
	 */
	private int curbtn = -1;
	private Map<String, String> onclickPosition = new HashMap<String, String>();

	/**
	 * Toggles the tapped row's operation bar and keeps at most one bar open through curbtn.
	 */
	class CellOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ViewHolder tmpholder = (ViewHolder) v.getTag();
			// The position comes from the begin button's tag, which getView updates on every bind.
			int tempPostion = Integer.valueOf(tmpholder.btBetin.getTag()
					.toString());
			// When another row's bar is open it is closed by its tag. If that row has scrolled
			// away, findViewWithTag returns null and nothing is hidden.
			if (curbtn != tempPostion) {
				if (curbtn != -1 && listview != null) {
					LinearLayout tempRlOperation = (LinearLayout) listview.findViewWithTag("rlOper"
							+ curbtn);
					if (tempRlOperation != null)
						tempRlOperation.setVisibility(View.GONE);
				}
			}
			if (tmpholder.rlOperation != null) {
				// Opening records the row in curbtn and refreshes its buttons from the database;
				// closing resets curbtn to -1.
				if (tmpholder.rlOperation.getVisibility() == View.GONE) {
					tmpholder.rlOperation.setVisibility(View.VISIBLE);
					curbtn = Integer
							.valueOf(tmpholder.btBetin.getTag().toString());
					Map map = (HashMap<String, Object>) data.get(curbtn);
					UpdateItemNav((String) map.get("id"), tmpholder);
				} else {
					tmpholder.rlOperation.setVisibility(View.GONE);
					curbtn = -1;
				}
			}
		}
	}
}
