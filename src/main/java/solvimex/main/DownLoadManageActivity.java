/*
 * Shows the current user's downloaded attachments and lets the user open or delete them. One
 * database cursor over downloadmanage, filtered by app code and user, backs the ListView. A
 * parallel list of maps holds each row's name, extension, folder and update time, so a clicked
 * position can be turned into a file to open. Deleting removes the chosen records and their files
 * from external storage. It then re-queries, swaps in a fresh adapter and rebuilds the parallel
 * list, so list positions and cursor rows stay in step.
 */
package solvimex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.Ulit.DataBaseManager;
import solvimex.Ulit.UlitHelp;
import solvimex.adapter.MySimpleCursorAdapter;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles its own back, select-all and delete clicks, and list item clicks.
 */
public class DownLoadManageActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private DownLoadManageActivity self;
	private ListView downList;// 下载列表控件
	/**
	 * One map per cursor row, in cursor order; onItemClick indexes it with the ListView position,
	 * so it must hold the same rows in the same order as the adapter's cursor.
	 */
	private List<Map<String, Object>> list;// 文件类型和文件名称存放
	private Map<String, Object> map;
	private ImageView back, refresh;// 返回键和刷新按钮
	private TextView topCenter;
	private Button delet;// 删除按钮
	private CheckBox chooseAll;// 全选反选按钮
	/**
	 * Flipped on each select-all click; it, not the checkbox state alone, decides whether the
	 * click selects or clears.
	 */
	private boolean siChoose = false;
	private Context context;// 上下文参数
	private Cursor cursor;// 游标器
	private MySimpleCursorAdapter adapter;// 适配器
	private String attachType;// 附件类型
	private String attachName;// 附件名称
	private int name;// 文件名列的索引
	private int start1;

	private boolean isSelected = false;
	/**
	 * Static, so its contents outlive this activity and are shared by every instance; it is
	 * emptied only after a confirmed delete. Each entry is read through the keys "filename",
	 * "path" and "path1".
	 */
	public static List<Map<String, String>> DownloadlistDb = new ArrayList<Map<String, String>>();// 选中待删除的下载记录
	private String fileType = null;
	private String path = null;
	private String mimeType = null;
	private String fileName = null;
	private String updateTime;
	public int MID;

	/**
	 * Reads the current row first and advances at the end of the loop, then hands the same cursor
	 * to the adapter. Any exception stops the loop and is only printed, so the parallel list may
	 * hold fewer rows than the cursor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadmanage);
		context = this;
		self = this;
		back = (ImageView) this.findViewById(R.id.top_left_img);
		refresh = (ImageView) this.findViewById(R.id.top_right_img);
		topCenter = (TextView) this.findViewById(R.id.tv_top_center);
		chooseAll = (CheckBox) this.findViewById(R.id.choose_all);
		delet = (Button) this.findViewById(R.id.delet);
		downList = (ListView) this.findViewById(R.id.download_list);
		list = new ArrayList<Map<String, Object>>();
		topCenter.setText("下载管理");
		refresh.setVisibility(View.GONE);
		back.setOnClickListener(this);
		downList.setOnItemClickListener(this);
		chooseAll.setOnClickListener(this);
		delet.setOnClickListener(this);
		// A transparent cache colour hint stops the list from drawing a solid background behind
		// its rows while scrolling.
		downList.setCacheColorHint(0);
		try {
			// 获取下载表中所有的数据
			cursor = DataBaseManager.getInstance(context).queryData2Cursor(
					"select * from downloadmanage where appcode=? and user=? ",
					new String[] { ContentHttpParams.qydm,
							LoginActivity.userNameInfo });
			// Each pass builds one map from the row under the cursor; the loop ends when
			// moveToNext finds no further row.
			do {
				map = new HashMap<String, Object>();
				name = cursor.getColumnIndex("filename");
				updateTime = cursor.getString(cursor
						.getColumnIndex("updatetime"));
				// 截取mime类型
				int start = cursor.getString(name).lastIndexOf(".") + 1;
				start1 = cursor.getString(name).lastIndexOf(".");
				// Takes the text after the last dot: "a.b.pdf" gives "pdf". A name with no dot
				// gives lastIndexOf -1, so start is 0 and the whole name becomes the type.
				attachType = cursor.getString(name).substring(start);
				map.put("type", attachType);// 添加附件类型

				// 截取名字
				attachName = cursor.getString(name);
				map.put("name", attachName);// 添加附件名称
				// where the download put it: <external>/<filepath1>/<filepath2>/, and its own time
				map.put("path", Environment.getExternalStorageDirectory() + File.separator
						+ cursor.getString(cursor.getColumnIndex("filepath1")) + File.separator
						+ cursor.getString(cursor.getColumnIndex("filepath2")) + File.separator);
				map.put("updatetime", updateTime);

				list.add(map);
			} while (cursor.moveToNext());

			// Binds the filename, updatetime and filesize columns to the three row views.
			adapter = new MySimpleCursorAdapter(context,
					R.layout.downloadmanage_item, cursor, new String[] {
							"filename", "updatetime", "filesize" }, new int[] {
							R.id.file_name, R.id.update_time, R.id.size },
					R.id.delete);
			downList.setAdapter(adapter);
			// The loop above left the cursor past the last row; moving it back to the first row
			// keeps it on a valid row for later reads.
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes each click by comparing the view against the stored back, select-all and delete
	 * widgets.
	 */
	@Override
	public void onClick(View v) {
		if (v == back) {
			self.finish();
		}
		// 选中事件
		else if (v == chooseAll) {
			siChoose = !siChoose;
			if (siChoose) {
				chooseAll.setText("反选");
				// Rows are marked only when the checkbox is also checked after the click;
				// otherwise just the label changes.
				if (chooseAll.isChecked()) {
					if (adapter != null) {
						for (int i = 0; i < adapter.getCount(); i++) {
							adapter.selectedMap.put(i, true);
							// Moves the adapter's cursor to row i so that column 0 of that row can
							// be recorded in delContactsIdSet.
							adapter.cur.moveToPosition(i);
							adapter.delContactsIdSet.add(String
									.valueOf(adapter.cur.getInt(0)));
						}
						delet.setEnabled(true);
						adapter.notifyDataSetChanged();
					}
				}
			} else {// 全不选或者Set为空，置为默认值
				// Clears every position flag and the id set, but leaves the delete button enabled.
				chooseAll.setText("全选");
				if (adapter != null) {
					for (int i = 0; i < adapter.getCount(); i++) {
						adapter.selectedMap.put(i, false);
					}
					adapter.delContactsIdSet.clear();
					delet.setEnabled(true);
					adapter.notifyDataSetChanged();
				}
			}
		} else if (v == delet) {// 对列表中的内容进行删除
			// The dialog appears only when an adapter exists and DownloadlistDb has entries. This
			// branch reads DownloadlistDb, not the adapter's delContactsIdSet.
			if (adapter != null && DownloadlistDb.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle("提示:")
						.setMessage("确认删除")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									// 点击确定事件
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// For each entry, the database rows go first, then the
										// file on disk; the file step is skipped when external
										// storage is not mounted.
										if (DownloadlistDb.size() > 0) {
											for (int i = 0; i < DownloadlistDb
													.size(); i++) {
												// Deletes the rows with this file name for the
												// current app code and user.
												DataBaseManager
														.getInstance(context)
														.deleteData(
																"downloadmanage",
																"filename=? and appcode=? and user=?",
																new String[] { DownloadlistDb
																		.get(i)
																		.get("filename"),
																		ContentHttpParams.qydm,
																		LoginActivity.userNameInfo });
												String filename = DownloadlistDb
														.get(i).get("filename");
												String path = DownloadlistDb
														.get(i).get("path");
												String path1 = DownloadlistDb
														.get(i).get("path1");
												// Example: path "ecmoa", path1
												// "attachment/<updatetime>" and filename "a.doc" give
												// <external>/ecmoa//attachment/<updatetime>//a.doc.
												// java.io.File collapses the doubled separators.
												String path2 = Environment
														.getExternalStorageDirectory()
														+ File.separator
														+ path + "//" + path1;

												// "mounted" is the value of
												// Environment.MEDIA_MOUNTED, so files are only
												// touched when external storage is readable and
												// writable.
												if (Environment
														.getExternalStorageState()
														.equals("mounted")) {
													File file = new File(path2
															+ "//" + filename);
													if (file.exists()) {
														file.delete();
													}
												}
											}
										}
										try {
											// The old cursor is closed only after the ListView has
											// the new adapter, so the view is never left bound to
											// a closed cursor.
											Cursor oldCursor = cursor;
											cursor = DataBaseManager
													.getInstance(context)
													.queryData2Cursor(
															"select * from downloadmanage where appcode=? and user=? ",
															new String[] {
																	ContentHttpParams.qydm,
																	LoginActivity.userNameInfo });
											adapter = new MySimpleCursorAdapter(
													context,
													R.layout.downloadmanage_item,
													cursor,
													new String[] { "filename",
															"updatetime",
															"filesize" },
													new int[] {
															R.id.file_name,
															R.id.update_time,
															R.id.size },
													R.id.delete);
											downList.setAdapter(adapter);
											if (oldCursor != null) {
												oldCursor.close();
											}
											// Rebuilding the parallel list here keeps onItemClick
											// positions matched to the new cursor's rows.
											rebuildList(cursor);
											// Emptied only after the re-query, so a failure inside
											// the try leaves the selection in place.
											DownloadlistDb.clear();
										} catch (Exception e) {
											e.printStackTrace();
										}
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									// 点击取消事件
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				builder.show();
			} else if (adapter == null && DownloadlistDb.size() <= 0) {
				// No adapter and no selection; the toast below covers an adapter with nothing
				// selected. With no adapter but some selection, no branch matches and nothing
				// happens.
				Toast.makeText(context, "列表为空，请先下载文件", Toast.LENGTH_SHORT)
						.show();
			} else if (DownloadlistDb.size() <= 0) {
				Toast.makeText(context, "请选择要删除的文件", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Office and PDF types are converted on the server and shown in the in-app viewer. Any other
	 * type is handed to an external app through an intent built from the file path and the MIME
	 * type of its extension.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		for (int i = 0; i < list.size(); i++) {
			// Every pass reads the same clicked position, so fileName and fileType end as that
			// row's values.
			Map m = (Map) list.get(position);
			fileName = m.get("name").toString();
			fileType = m.get("type").toString();
		}
		path = ((Map) list.get(position)).get("path").toString();
		updateTime = ((Map) list.get(position)).get("updatetime").toString();
		mimeType = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(fileType);
		/* 截取文件名最后一个".doc" */
		int dotIndex = fileName.lastIndexOf(".");
		// "Report.docx" gives "Report". With no dot, dotIndex is -1 and the full name is kept.
		String attachNameNoExtend = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
		boolean isIn = false;
		// The match ignores case: type "DOCX" matches "docx" and is opened in-app.
		String[] ftype = new String[] { "pdf", "docx", "doc", "ppt", "pptx",
				"xls", "xlsx" };
		for (String string : ftype) {
			if (string.equalsIgnoreCase(fileType)) {
				isIn = true;
			}
		}

		if (isIn) {
			toSelfOpenAttach(attachNameNoExtend, updateTime);// 在应用内打开附件
		} else {
			// path already ends with a separator, so appending the name gives the full file path,
			// e.g. <external>/<filepath1>/<filepath2>/notes.txt.
			Intent intent = UlitHelp.opentAttatchmentFile(path + fileName,
					mimeType);
			startActivity(intent);
		}
	}

	/**
	 * Builds host + "/servlet/DocToPDFConverter?downUrl=<encoded
	 * query>&fileType=...&sysId=...&page=" and opens it in PDFViewerActivity. Reads the fileName
	 * and fileType fields, so it must run after onItemClick has set them.
	 */
	public void toSelfOpenAttach(String attachNameNoExtend, String updateTime) {
		// Host and sysId come from the "UserInfo" preferences, defaulting to empty strings; AppDB
		// and DocUNID are taken from the static dbName and docId of Blckwj.
		SharedPreferences prfs = getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		String sysid = prfs.getString("appPath", "");
		String host = prfs.getString("host", "");
		String AppDB = Blckwj.dbName;
		String DocUUID = Blckwj.docId;
		String AttachName = this.fileName;
		String midStr = "AppDB=" + AppDB + "&DocUNID=" + DocUUID
				+ "&AttachName=" + AttachName;
		String headStr = host + "/servlet/DocToPDFConverter?downUrl=";
		String lastStr = "&fileType=" + fileType + "&sysId=" + sysid + "&page=";
		try {
			// The query is encoded twice, so the server receives it still encoded once. For
			// example "=" first becomes "%3D", then "%253D".
			midStr = URLEncoder.encode(URLEncoder.encode(midStr, "UTF-8"),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The page parameter is left empty at the end of the URL.
		String path = headStr + midStr + lastStr;
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.putExtra("attachname", attachNameNoExtend);
		intent.putExtra("updateTime", updateTime);
		intent.setClass(context, PDFViewerActivity.class);
		startActivity(intent);
	}

	/**
	 * Uses the same name, type and path derivation as onCreate, so entries built after a delete
	 * match those built at start-up.
	 */
	private void rebuildList(Cursor c) {
		list.clear();
		// moveToFirst returns false on an empty result, which leaves the list empty and skips the
		// loop.
		if (c.moveToFirst()) {
			do {
				Map<String, Object> m = new HashMap<String, Object>();
				String fname = c.getString(c.getColumnIndex("filename"));
				m.put("type", fname.substring(fname.lastIndexOf(".") + 1));
				m.put("name", fname);
				m.put("path", Environment.getExternalStorageDirectory() + File.separator
						+ c.getString(c.getColumnIndex("filepath1")) + File.separator
						+ c.getString(c.getColumnIndex("filepath2")) + File.separator);
				m.put("updatetime", c.getString(c.getColumnIndex("updatetime")));
				list.add(m);
			} while (c.moveToNext());
			// Puts the cursor back on its first row after the scan, as onCreate does.
			c.moveToFirst();
		}
	}

	/**
	 * Closes whichever cursor is current at that point; cursors replaced earlier were closed
	 * during the delete.
	 */
	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

}
