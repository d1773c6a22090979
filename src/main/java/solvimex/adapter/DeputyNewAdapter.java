/*
 * Binds a list of maps to rows with a name and an organisation icon. The icon is shown only when
 * the row's "type" is "1". Views are reused through convertView, and visibility is set on every
 * call so that a reused row keeps no stale icon.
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
 * 代理人（按组织）列表的适配器：rows of type "1" are organisations and show the organisation
 * icon; the others are people. Each row shows "name".
 */
public class DeputyNewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;

	public DeputyNewAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.deputy_listview_item, null);
		}
		Map<String, Object> map = list.get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_deputy_item);
		View org = convertView.findViewById(R.id.iv_deputy_item_org);
		Object name = map.get("name");
		tv.setText(name == null ? "" : name.toString());
		// equals("1") is a String comparison, so a non-String value such as Integer 1 counts as a
		// person row.
		org.setVisibility("1".equals(map.get("type")) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
