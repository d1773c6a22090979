/*
 * An expandable-list adapter over three parallel lists. groups holds one map per group, children
 * holds one list of maps per group, and childChecks has the same shape as children and holds each
 * child's check flag. Row views read the maps on every call, so changes that callers make to the
 * lists show after the next redraw. Ids are positions and hasStableIds is false.
 */
package solvimex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import solvimex.emoa.main.R;

/**
 * 订餐记录的适配器：groups are meal periods (cdName, startTime, endTime), children are the
 * order records (csName, typeName, count, priceSum). A child's check box shows the C_CB flag of
 * the matching entry in childChecks; the screen toggles both on a child click.
 */
public class ExpandBaseAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Map<String, String>> groups;
	private List<List<Map<String, String>>> children;
	/**
	 * Must match children entry for entry: childChecks.get(g).get(c) is read for every child
	 * drawn.
	 */
	private List<List<Map<String, Boolean>>> childChecks;

	public ExpandBaseAdapter(Context context, List<Map<String, String>> groups,
			List<List<Map<String, String>>> children,
			List<List<Map<String, Boolean>>> childChecks) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.childChecks = childChecks;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child counts come from children, never from childChecks.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is unique only within its group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.groupitem,
					null);
		}
		Map<String, String> group = groups.get(groupPosition);
		TextView text = (TextView) convertView.findViewById(R.id.groupText);
		// Example: "Lunch  11:00-13:00", with two spaces after the name. A missing key prints as
		// "null" by string concatenation.
		text.setText(group.get("cdName") + "  " + group.get("startTime") + "-"
				+ group.get("endTime"));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.childitem,
					null);
		}
		Map<String, String> child = children.get(groupPosition).get(childPosition);
		TextView csName = (TextView) convertView.findViewById(R.id.child_csName);
		TextView count = (TextView) convertView.findViewById(R.id.child_count);
		TextView priceSum = (TextView) convertView.findViewById(R.id.child_priceSum);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.multiple_checkbox);
		String typeName = child.get("typeName");
		// typeName is added after a space only when it is non-empty. With a null typeName, only
		// csName is shown.
		csName.setText(typeName == null || typeName.length() == 0 ? child.get("csName")
				: child.get("csName") + " " + typeName);
		count.setText(child.get("count"));
		priceSum.setText(child.get("priceSum"));
		Boolean checked = childChecks.get(groupPosition).get(childPosition).get("C_CB");
		// The null check avoids unboxing a missing flag; a missing flag shows as unchecked.
		checkBox.setChecked(checked != null && checked);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child clicks reach the list's child click listener.
		return true;
	}
}
