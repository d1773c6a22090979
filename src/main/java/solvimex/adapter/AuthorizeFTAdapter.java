/*
 * Binds a list of string maps to rows of one check box each. The from array gives the map keys and
 * the to array gives the view id. Each tick is written back into the row's map, so data always
 * holds the current choices that chooseNull reads.
 */
package solvimex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.List;
import java.util.Map;

/**
 * 授权文件类型的适配器：one check box per file type. The box text is from[0] (ftName) and its
 * state mirrors from[1] (isSelected, "true"/"false"); ticking a box writes the state back into
 * the map.
 */
public class AuthorizeFTAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Public, and changed in place by the check box listeners.
	 */
	public List<Map<String, String>> data;
	private int res;
	private String[] from;
	private int[] to;

	public AuthorizeFTAdapter(Context context, List<Map<String, String>> data,
			int res, String[] from, int[] to) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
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
	 * 是否一个文件类型都没选
	 */
	public boolean chooseNull() {
		// Returns false at the first ticked entry. An empty list counts as nothing chosen.
		for (Map<String, String> map : data) {
			if ("true".equals(map.get(from[1]))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; rows are reused through convertView.
			convertView = LayoutInflater.from(context).inflate(res, null);
		}
		final Map<String, String> map = data.get(position);
		CheckBox cb = (CheckBox) convertView.findViewById(to[0]);
		// A reused row still carries the previous row's listener. Clearing it before setChecked
		// stops this row's state from being written into the other row's map.
		cb.setOnCheckedChangeListener(null);
		cb.setText(map.get(from[0]));
		cb.setChecked("true".equals(map.get(from[1])));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				map.put(from[1], isChecked ? "true" : "false");
			}
		});
		return convertView;
	}
}
