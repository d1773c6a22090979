/*
 * Supplies the rows of a popup's list: one text line per map, showing that map's "mailurl" value.
 */
package solvimex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import solvimex.emoa.main.R;

import java.util.HashMap;
import java.util.List;

/**
 * 描述：弹出窗口中用户名列表的Adapter
 */
public class PipWindowBase extends BaseAdapter {

	private Context context; 
	private List<HashMap<String, String>> infolistdata; 

	public PipWindowBase(Context context,
			List<HashMap<String, String>> infolistdata) {
		super();
		this.context = context;
		this.infolistdata = infolistdata;
	}

	@Override
	public int getCount() {
		// Reads the caller's list directly, so changes to it appear after the adapter is notified.
		return infolistdata.size();
	}

	@Override
	public Object getItem(int position) {
		return infolistdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so nothing from a
		// recycled row carries over.
		View view = LayoutInflater.from(context).inflate(R.layout.popup_simplae_1, null);
		TextView infotext = (TextView) view.findViewById(R.id.text1);

		// Each map must carry a "mailurl" entry (LSHander.queryInfoList). A missing key yields null text.
		infotext.setText(infolistdata.get(position).get("mailurl"));
		return view;
	}

}
