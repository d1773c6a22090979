/*
 * Shows a flat contact list that mixes department headers and person rows, told apart by each
 * map's type value. Each kind gets its own layout and view holder, stored under the tag_first view
 * tag. Person rows show the name up to the first slash, the mobile number and an optional bitmap,
 * and keep the number on the view under tag_second.
 */
package solvimex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.main.ListActivity;

import java.util.List;
import java.util.Map;

public class ContactsAdapter extends BaseAdapter {
	private Context context;
	private ListActivity activity;

	private static final int DEPT = 0;
	private static final int PEOPLE = 1;
	/**
	 * Set at the start of each getView to the current row's view type, and used by both switches
	 * there.
	 */
	private int TYPE;

	private List<Map<String, Object>> list;

	public ContactsAdapter(Context context, List<Map<String, Object>> list,
			ListActivity activity) {

		this.list = list;
		this.context = context;
		this.activity = activity;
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

	/**
	 * "dept" gives 0 and "people" gives 1, ignoring case; any other value falls back to
	 * BaseAdapter's 0, the department layout. A missing type key throws NullPointerException.
	 */
	@Override
	public int getItemViewType(int position) {
		String type = list.get(position).get("type").toString();
		if (type.equalsIgnoreCase("dept"))
			return DEPT;
		else if (type.equalsIgnoreCase("people"))
			return PEOPLE;
		else
			return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns (0 and 1) so the list only hands back a
		// recycled view of the same kind.
		return 2;
	}

	public static class ViewHolder {
		private TextView tvDept;
		private ImageView iv;
		private TextView name;
		private TextView mobileNumber;
		private TextView email;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		TYPE = getItemViewType(position);
		// A recycled view always has the layout of this row's type, so the holder under tag_first
		// has the fields the switch below uses.
		if (convertView == null) {
			switch (TYPE) {
			case DEPT:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_dept_item, null);
				holder = new ViewHolder();
				holder.tvDept = (TextView) convertView
						.findViewById(R.id.tv_contact_dept_item);
				convertView.setTag(R.id.tag_first, holder);
				break;
			case PEOPLE:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_list_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView
						.findViewById(R.id.iv_listitem_left);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_listitem_top);
				holder.mobileNumber = (TextView) convertView
						.findViewById(R.id.tv_listitem_bottom);
				convertView.setTag(R.id.tag_first, holder);
				break;

			default:
				break;
			}
		}

		else {
			holder = (ViewHolder) convertView.getTag(R.id.tag_first);
		}
		Map<String, Object> map = list.get(position);
		switch (TYPE) {
		case DEPT:
			// Department rows also take their label from the people key.
			Object obj = map.get("people");
			String dept = "";
			if (obj != null) {
				dept = map.get("people").toString();
			}

			holder.tvDept.setText(dept);
			break;
		case PEOPLE:

			Object objIv = map.get("leftimg");
			Object objName = map.get("people");
			Object objMobNum = map.get("mobilephone");
			if (objName != null) {
				String tmpStr = objName.toString();
				// The name is cut at the first slash: "abc/def" shows "abc", and a name without
				// one shows whole.
				int end = tmpStr.indexOf("/");
				if (end == -1) {
					end = tmpStr.length();
				}
				String str = tmpStr.substring(0, end);
				holder.name.setText(str);

			}
			// The number, or an empty string, is written every time so a recycled view never keeps
			// the previous row's number.
			if (objMobNum != null) {
				holder.mobileNumber.setText(objMobNum.toString());
				convertView.setTag(R.id.tag_second, objMobNum.toString());
			} else {
				holder.mobileNumber.setText("");
				convertView.setTag(R.id.tag_second, "");
			}

			if (objIv != null) {
				// leftimg must hold a Bitmap; a null clears the image so a recycled row shows no
				// earlier picture.
				holder.iv.setImageBitmap((Bitmap) objIv);
			} else {
				holder.iv.setImageDrawable(null);
			}

			break;

		default:
			break;
		}

		return convertView;
	}

}
