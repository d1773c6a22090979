/*
 * Binds a list of maps to single-text rows, showing one map key per row. The public constructor
 * uses the system-choice layout with "sysname". The protected one lets a subclass pick another
 * layout and key.
 */
package solvimex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import solvimex.emoa.main.R;

/**
 * 选择系统列表的适配器：one row per system, showing "sysname".
 */
public class ChooseSysAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/** The row layout and the map key it shows; PopUpWindowAdapter shows "Alias" in its own rows. */
	private int layout;
	private String key;

	public ChooseSysAdapter(Context context, List<Map<String, Object>> list) {
		this(context, list, R.layout.choose_sys_listview_item, "sysname");
	}

	/**
	 * Protected so that subclasses can supply their own layout and key.
	 */
	protected ChooseSysAdapter(Context context, List<Map<String, Object>> list, int layout, String key) {
		this.context = context;
		this.list = list;
		this.layout = layout;
		this.key = key;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		// Every layout passed in must contain a TextView with id tv_poplistview.
		TextView tv = (TextView) convertView.findViewById(R.id.tv_poplistview);
		Object name = list.get(position).get(key);
		// A missing key shows empty text instead of "null".
		tv.setText(name == null ? "" : name.toString());
		return convertView;
	}
}
