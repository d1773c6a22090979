/*
 * Shows contacts grouped by category. Each row has a title from from[0] and a nested list of staff
 * maps from from[1]. For each bind it builds a fresh ListAdapter for that staff list, passing the
 * activity along. to[0] and to[1] are the ids of the title and the nested list.
 */
package solvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.view.EcNoSrollListView;

import java.util.List;
import java.util.Map;

public class ContactAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;
	private int res;
	private String[] from;
	private int[] to;
	Activity activity;
	private int textContainerWidth = 385;

	public ContactAdapter(Context context, List<Map<String, Object>> data,
			int res, String[] from, int[] to, Activity activity) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
		this.activity = activity;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// These timestamp logs bracket the stages of a bind.
		Log.v("now:", System.currentTimeMillis() + "");
		ViewHolder holder;
		Map<String, Object> map = data.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res, null);
			holder = new ViewHolder();
			holder.tvCategory = (TextView) convertView.findViewById(to[0]);
			// The nested list is an EcNoSrollListView, so every staff row of a category is laid
			// out inside the outer row.
			holder.lvContact = (EcNoSrollListView) convertView
					.findViewById(to[1]);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.v("now:", System.currentTimeMillis() + "");
		String nameStr = "";
		if (map.get(from[0]) != null) {
			nameStr = map.get(from[0]).toString();
		}

		// 只显示最后一个反斜杠之后的部门名
		int index = nameStr.lastIndexOf("\\");
		if (index != -1) {
			nameStr = nameStr.substring(index + 1, nameStr.length());
		}
		holder.tvCategory.setText(nameStr);

		// Stays null when the row has no staff value, and is passed on as is.
		List<Map<String, Object>> stafflist = null;
		if (map.get(from[1]) != null) {
			stafflist = (List<Map<String, Object>>) map.get(from[1]);
		}

		Log.v("now:", System.currentTimeMillis() + "" + nameStr);
		// A new adapter on every bind, recycled rows included, so the nested list always shows
		// this row's staff; it gets the "contact" mode and the trimmed category name.
		ListAdapter staffAdapter = new ListAdapter(context, stafflist,
				R.layout.listitem, new String[] { "leftimg", "people",
						"mphone", "email" }, new int[] {
						R.id.iv_listitem_left, R.id.tv_listitem_top,
						R.id.tv_listitem_bottom, R.id.tv_listitem_datetime },
				"contact", nameStr, activity);

		holder.lvContact.setAdapter(staffAdapter);

		Log.v("now:", System.currentTimeMillis() + "");
		return convertView;
	}

	public static class ViewHolder {
		public TextView tvCategory;
		public EcNoSrollListView lvContact;
	}

}
