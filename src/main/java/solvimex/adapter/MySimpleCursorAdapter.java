/*
 * Binds download-manager rows from a cursor, showing each file's name, size, update time, an icon
 * chosen by its extension, and a checkbox. Ticking a box adds a map of the file's name and two
 * paths to DownLoadManageActivity.DownloadlistDb, records the row position in selectedMap and
 * appends it to the static iaddr string; unticking removes the map. getView runs the inherited
 * binding first, then restores the row's stored tick state and mirrors it in delContactsIdSet
 * using the id in column 0. The cursor given to the constructor is the one every override counts
 * and positions.
 */
package solvimex.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.main.DownLoadManageActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MySimpleCursorAdapter extends SimpleCursorAdapter{

	/**
	 * Holds the checkbox of the row bound most recently; getView relies on bindView having just
	 * set it for the same row.
	 */
	private CheckBox checkBox; 
	public static  final  int CONTACTS_ID_INDEX=0; 
	private int mCheckBoxId=0; 
	private LayoutInflater inflater;
	// 记录选中的chekbox
	//key记录所选中的Checkbox的position， boolean值为checkbox的状态
	public Map<Integer,Boolean> selectedMap;
	// 记录选中的联系人id
	public  HashSet<String> delContactsIdSet;
	HashMap<Integer,Boolean> state=new HashMap<Integer,Boolean>();
	private Context context;
	public Cursor cur;//获取游标
	/**
	 * Grows by "'idN'," each time row N is ticked: ticking rows 3 then 5 gives "'id3','id5',".
	 * Unticking removes nothing from it, and because it is static it outlives the adapter.
	 */
	public static  String iaddr="";//定义iaddr变量读取附件下标号

	public MySimpleCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to,int checkBoxId) {
		super(context, layout, c, from, to);
		this.mCheckBoxId = checkBoxId;
		context = this.context;
		cur=c;
		selectedMap = new HashMap<Integer, Boolean>();
		delContactsIdSet = new HashSet<String>();
		// getView unboxes selectedMap.get(position), so every position needs an entry; this fills
		// false for each row the cursor has at construction.
		for(int i=0;i<cur.getCount();i++) {
			selectedMap.put(i, false);
		}

	}

	@Override
	public int getCount() {
		return cur.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Returns the shared cursor itself, moved to the row, so a caller reading it later sees
		// whichever row it was last moved to; null when the move fails.
		if(cur.moveToPosition(position)) {
			return cur;
		}
		else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		inflater= LayoutInflater.from(context);
		LinearLayout layout;
		if(view == null){
			layout = (LinearLayout) inflater.inflate(R.layout.downloadmanage_item,null);
		}else{
			layout= (LinearLayout) view;
		}
		int cursorfilepath=cursor.getColumnIndex("filepath1");
		int cursorfilepath1=cursor.getColumnIndex("filepath2");
		int cursorfname=cursor.getColumnIndex("filename");
		int cursorfupdate=cursor.getColumnIndex("updatetime");
		int cursorfsize=cursor.getColumnIndex("filesize");

		TextView fname=(TextView)layout.findViewById(R.id.file_name);
		TextView fupdate=(TextView)layout.findViewById(R.id.update_time);
		TextView fsize=(TextView)layout.findViewById(R.id.size);
		checkBox = (CheckBox)layout.findViewById(mCheckBoxId);

		ImageView icon = (ImageView)layout.findViewById(R.id.icon);
		// The extension is the text after the last dot: "report.v2.PDF" gives lastIndexOf 9,
		// istart 10 and "PDF", which matches pdf ignoring case. A name with no dot gives -1+1=0,
		// so the whole name is compared.
		int istart =cursor.getString(cursorfname).lastIndexOf(".")+1;
		String ktype=cursor.getString(cursorfname).substring(istart);
		String kname= cursor.getString(cursorfname);
		String kpath= cursor.getString(cursorfilepath);
		String kpath1= cursor.getString(cursorfilepath1);

		//checkbox状态改变事件，文件名加入下载集合
		CheckedChangeListener listener = new CheckedChangeListener(kname,kpath,kpath1);
		listener.position = cursor.getPosition();
		checkBox.setOnCheckedChangeListener(listener);

		Drawable d = null;
		if (ktype.equalsIgnoreCase("apk")){
			d = context.getResources().getDrawable(R.drawable.ic_apk);
		} else if (ktype.equalsIgnoreCase("zip")){
			d = context.getResources().getDrawable(R.drawable.ic_zip);
		} else if (ktype.equalsIgnoreCase("xls") || ktype.equalsIgnoreCase("xlsx")){
			d = context.getResources().getDrawable(R.drawable.ic_xls);
		} else if (ktype.equalsIgnoreCase("rar")){
			d = context.getResources().getDrawable(R.drawable.ic_rar);
		} else if (ktype.equalsIgnoreCase("pdf")){
			d = context.getResources().getDrawable(R.drawable.ic_pdf);
		} else if (ktype.equalsIgnoreCase("ppt") || ktype.equalsIgnoreCase("pptx")){
			d = context.getResources().getDrawable(R.drawable.ic_ppt);
		} else if (ktype.equalsIgnoreCase("doc")){
			d = context.getResources().getDrawable(R.drawable.ic_doc);
		} else if (ktype.equalsIgnoreCase("txt")){
			d = context.getResources().getDrawable(R.drawable.ic_txt);
		} else if (ktype.equalsIgnoreCase("rtf")){
			d = context.getResources().getDrawable(R.drawable.ic_note);
		} else if (ktype.equalsIgnoreCase("html")){
			d = context.getResources().getDrawable(R.drawable.ic_html);
		} else if (ktype.equalsIgnoreCase("mp3")){
			d = context.getResources().getDrawable(R.drawable.ic_audio);
		} else if (ktype.equalsIgnoreCase("avi")){
			d = context.getResources().getDrawable(R.drawable.ic_video);
		} else if (ktype.equalsIgnoreCase("rmvb")){
			d = context.getResources().getDrawable(R.drawable.ic_video);
		}else if(ktype.equalsIgnoreCase("docx")) {
			d = context.getResources().getDrawable(R.drawable.ic_doc);
		}else{
			d = context.getResources().getDrawable(R.drawable.ic_unknown);
		}
		icon.setImageDrawable(d);

		fsize.setText(cursor.getString(cursorfsize));
		fname.setText(cursor.getString(cursorfname));
		fupdate.setText(cursor.getString(cursorfupdate));
	}
	// 同步checkbox状态并记录选中的联系人id
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inherited getView calls bindView, which sets checkBox and its listener for this row;
		// that has to happen before setChecked below so the state lands on this row's box.
		View v = super.getView(position, convertView, parent);
		cur.moveToPosition(position);
		// setChecked fires the new listener only when the state differs; the listener then writes
		// the same value back into selectedMap and adds or removes the download entry.
		checkBox.setChecked(selectedMap.get(position));
		// 记录所选中的记录
		if (selectedMap.get(position) ){
			delContactsIdSet.add(String.valueOf(cur.getInt(MySimpleCursorAdapter.CONTACTS_ID_INDEX)));
		}
		else {
			delContactsIdSet.remove(String.valueOf(cur.getInt(MySimpleCursorAdapter.CONTACTS_ID_INDEX)));
		}
		return v;
	}
	
	/**
	 * checkbox状态改变时，将文件加入或移出下载集合
	 * */
	 class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		int position ;
		String filename;
		String path, path1;

		public CheckedChangeListener(int postion) {
			this.position = postion;
		}
		public CheckedChangeListener(String kname,String kpath,String kpath1) {
			this.path = kpath;
			this.path1 = kpath1;
			this.filename = kname;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			// Maps compare by their entries, so a new map with the same three values finds the one
			// added earlier, which lets remove drop it and contains stop a second copy being
			// added.
			Map<String,String> DWnList = new HashMap<String,String>();
			DWnList.put("filename",filename);
			DWnList.put("path",path);
			DWnList.put("path1",path1);
			selectedMap.put(position, isChecked);
			if(isChecked){
				iaddr=iaddr+"'id"+position+"'"+",";
				if (!DownLoadManageActivity.DownloadlistDb.contains(DWnList)) {
					DownLoadManageActivity.DownloadlistDb.add(DWnList);
				}
			} else {
				DownLoadManageActivity.DownloadlistDb.remove(DWnList);
			}
		}
	}

}
