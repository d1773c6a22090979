/*
 * FileSelectView is the dialog's whole content: createDialog only wraps it in an AlertDialog and
 * sets the title. Each refreshFileList call rebuilds the adapter for one directory and records it
 * in path. onItemClick either calls refreshFileList again for a folder, root or parent row, or
 * ends the choice for a file. The context must be the Activity that manages dialog id, because a
 * chosen file is handled by casting the context and calling dismissDialog(id).
 */
package solvimex.Ulit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import solvimex.emoa.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File chooser dialog, starting at the SD-card root. It lists the root and parent entries, the
 * folders and the files whose extension is in suffix (".doc;.txt;"; empty = all files). Icons come
 * from images keyed by extension without the dot, "/" (root), ".." (parent), "." (folder) and ""
 * (any other file). Choosing a file dismisses dialog id and calls back with "path" = the
 * file's absolute path.
 */
public class OpenFileDialog {
	/**
	 * These keys pick icons from images, and sRoot and sParent are also the shown names of the
	 * first two rows.
	 */
	static final String sRoot = "/";
	static final String sParent = "..";
	static final String sFolder = ".";
	static final String sEmpty = "";

	public static Dialog createDialog(int id, Context context, String title,
			CallbackBundle callback, String suffix, Map<String, Integer> images) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(new FileSelectView(context, id, callback, suffix, images));
		Dialog dialog = builder.create();
		dialog.setTitle(title);
		return dialog;
	}

	static class FileSelectView extends ListView implements
			AdapterView.OnItemClickListener {
		private final int dialogid;
		private final CallbackBundle callback;
		private final String suffix;
		private final Map<String, Integer> images;
		private final String root = Environment.getExternalStorageDirectory().getPath();
		private String path;

		public FileSelectView(Context context, int dialogid, CallbackBundle callback,
				String suffix, Map<String, Integer> images) {
			super(context);
			this.dialogid = dialogid;
			this.callback = callback;
			// A null suffix becomes "", which lists every file. The suffix is lowercased so that
			// matching is case-insensitive against the lowercased extension: "Report.DOC" gives
			// "doc", and ".doc;" is found in ".doc;.txt;".
			this.suffix = suffix == null ? "" : suffix.toLowerCase();
			this.images = images;
			setOnItemClickListener(this);
			refreshFileList(root);
		}

		private Integer getImageId(String key) {
			Integer img = images.get(key);
			// An unknown key falls back to the "" icon, so images should hold an entry for "".
			return img != null ? img : images.get(sEmpty);
		}

		private Map<String, Object> item(String name, String itemPath, String imgKey) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("path", itemPath);
			map.put("img", getImageId(imgKey));
			return map;
		}

		// 列出目录 dirPath；不能读取时提示并停留在当前目录
		private void refreshFileList(String dirPath) {
			File[] files = new File(dirPath).listFiles();
			if (files == null) {
				Toast.makeText(getContext(), "无法访问该目录", Toast.LENGTH_SHORT).show();
				return;
			}
			// path changes only after a successful listing, so a failed click leaves both the list
			// and path as they were.
			path = dirPath;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			list.add(item(sRoot, root, sRoot));
			// At the SD-card root, the parent row points back to the root itself, so navigation
			// never goes above it.
			list.add(item(sParent, path.equals(root) ? root : new File(path).getParent(), sParent));
			// Files are collected apart from folders and appended at 935, so all folders come
			// before all files.
			List<Map<String, Object>> fileItems = new ArrayList<Map<String, Object>>();
			for (File file : files) {
				String name = file.getName();
				if (file.isDirectory()) {
					list.add(item(name, file.getPath(), sFolder));
				} else {
					int dot = name.lastIndexOf('.');
					String ext = dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
					// The leading dot and trailing ";" force a whole-extension match: "do" builds
					// ".do;", which ".doc;.txt;" does not contain. Each entry in suffix must
					// therefore end with ";". Files without an extension appear only when suffix
					// is empty.
					if (suffix.length() == 0
							|| (ext.length() > 0 && suffix.contains("." + ext + ";"))) {
						fileItems.add(item(name, file.getPath(), ext));
					}
				}
			}
			list.addAll(fileItems);
			// The keys "img", "name" and "path" fill the three views of each row, in the order
			// given.
			setAdapter(new SimpleAdapter(getContext(), list, R.layout.filedialogitem,
					new String[] { "img", "name", "path" }, new int[] {
							R.id.filedialogitem_img, R.id.filedialogitem_name,
							R.id.filedialogitem_path }));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			@SuppressWarnings("unchecked")
			String itemPath = (String) ((Map<String, Object>) parent
					.getItemAtPosition(position)).get("path");
			File file = new File(itemPath);
			// The root and parent rows also hold directory paths, so they navigate too.
			if (file.isDirectory()) {
				refreshFileList(itemPath);
			} else {
				((Activity) getContext()).dismissDialog(dialogid);
				Bundle bundle = new Bundle();
				bundle.putString("path", file.getAbsolutePath());
				callback.callback(bundle);
			}
		}
	}
}
