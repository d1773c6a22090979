/*
 * Builds one row per department, each showing the department name over a grid of that department's
 * users, and the grid is driven by a new BlwjUsersAdapter. Before creating that inner adapter,
 * getView copies the department's "quanxuan" and "quxiao" flags onto every user map, so each user
 * carries the department's select-all state. The select-all checkbox of a row is handled by
 * DownOnclick. It writes the flag back onto the department and its users, removes those users'
 * entries from MoaApplication.mlist when unchecked, and then refreshes the inner adapter. The
 * static fields are shared by every instance, and each constructor call empties curSelectButton.
 */
package solvimex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.main.MoaApplication;
import solvimex.view.EcGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择部门和选择用户的适配器
 */
@SuppressLint({ "InflateParams", "UseSparseArrays" })
public class DepAndUsersAdapter extends BaseAdapter {

	private Context context;
	// Each department map holds its name under from[0], its user list under from[1], and optional
	// Boolean "quanxuan" and "quxiao" flags.
	private List<Map<String, Object>> data;
	private int res;
	private String[] from;
	private int[] to;

	// Reassigned by getView and by DownOnclick to the user list of whichever department was
	// handled last, so its content depends on call order.
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	// Static, so the map is shared across adapters; the constructor clears it, which drops buttons
	// registered by an earlier instance.
	public static Map<String, ArrayList<RadioButton>> curSelectButton = new HashMap<String, ArrayList<RadioButton>>();
	public static String tmpUserD;// 被选择用户的ID
	public static String tmpRouteD;// 被选择的路由
	public static String tmpNodeD;// 被选择的节点
	public static String tmpDeptD = "";

	String routePosition;// 路由的选择的位置
	private String nodePosition;// 节点的选择的位置
	private String oneByOne;
	private String todoMode;
	private String type;
	// Holds only the checkbox of the most recently built row; each row's listener receives its own
	// checkbox reference through DownOnclick.
	private CheckBox quanbuxuanze;// 全部选择框
	private Button quxiaoxuanze;// 取消选择框

	public DepAndUsersAdapter(Context context,
			List<Map<String, Object>> data, int res,
			String[] from, int[] to,String routePosition,
			String nodePosition, String oneByOne, String todoMode,
			String type) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
		this.nodePosition = nodePosition;
		this.routePosition = routePosition;
		this.oneByOne = oneByOne;
		this.todoMode = todoMode;
		this.type = type;
		curSelectButton.clear();
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = data.get(position);
		// A new row is inflated on every call and convertView is ignored, so the holder set as tag
		// below is never read back here.
		View view = LayoutInflater.from(context).inflate(res, null);
		ViewHolder holder = new ViewHolder();
		holder.deptName = (TextView) view.findViewById(to[0]);
		holder.gvInner = (EcGridView) view.findViewById(to[1]);
		holder.rvLayout = (RelativeLayout) view
				.findViewById(R.id.rv_blwj_dialog_dept);
		quanbuxuanze = (CheckBox) view.findViewById(R.id.bt_quanxuan);
		quxiaoxuanze = (Button) view.findViewById(R.id.bt_quxiao_quanxuan
				);
		view.setTag(holder);
		
		String deptPostion;
		// The header shows the name only when it is present and non-empty; otherwise the header
		// layout is hidden and the department key becomes empty.
		if (map.get(from[0]) != null
				&& !"".equals(map.get(from[0]))) {
			// 部门过长处理显示后十二位
			String deparmentName = "";
			// Names longer than 12 characters show their last 12 with a "..." prefix; a
			// 15-character name keeps substring(3, 15).
			if (!"".equals(map.get(from[0]).toString())&&map.get(from[0]).toString().length()>12) {
				deparmentName = map.get(from[0]).toString()
						.substring(map.get(from[0]).toString().length()-12, map.get(from[0]).toString().length());
				holder.deptName.setText("..."+deparmentName);
			}else{
				holder.deptName.setText(map.get(from[0]).toString());
			}
			// The full name, not the shortened one, is passed on, because it becomes the "dept"
			// part of the selection keys matched in MoaApplication.mlist.
			deptPostion = map.get(from[0]).toString();
		} else {
			holder.rvLayout
					.setVisibility(View.GONE);
			deptPostion = "";
		}

		// 获得该部门的用户
		list = (List<Map<String, Object>>) map.get(from[1]);
		// A missing department flag counts as false; the loop writes into the shared user maps, so
		// the change is visible to every holder of those maps.
		for (int i = 0; i < list.size(); i++) {
			if (data.get(position).get("quanxuan") != null) {
				if ((Boolean) data.get(position).get("quanxuan")) {
					list.get(i).put("quanxuan", true);
				} else {
					list.get(i).put("quanxuan", false);
				}
			} else {
				list.get(i).put("quanxuan", false);
			}

			if (data.get(position).get("quxiao") != null) {
				if ((Boolean) data.get(position).get("quxiao")) {
					list.get(i).put("quxiao", true);
				} else {
					list.get(i).put("quxiao", false);
				}
			} else {
				list.get(i).put("quxiao", false);
			}
			
		}
		BlwjUsersAdapter simp = null;
		// 如果是待办
		if (type.compareTo("ToDo") == 0) {
			// 非逐个办理且非单人待办时用多选框，否则用radiobutton没有多选
			if (oneByOne.compareTo("Y") != 0
					&& todoMode.compareTo("Singleness") != 0) {
				simp = new BlwjUsersAdapter(
						context,
						list,
						R.layout.blwj_tasknode_users,
						new String[] { "userName" },
						new int[] { R.id.cb_blwj_user },
						routePosition, nodePosition,deptPostion, oneByOne, todoMode,
						type);			
				quanbuxuanze.setVisibility(View.VISIBLE);
						
			} else {
				simp = new BlwjUsersAdapter(
						context,
						list,
						R.layout.blwj_tasknode_users,
						new String[] { "userName" },
						new int[] { R.id.rb_blwj_user },
						routePosition, nodePosition, deptPostion,oneByOne, todoMode,
						type);
				quanbuxuanze.setVisibility(View.GONE);
				
			}
		} else {
			simp = new BlwjUsersAdapter(
					context,
					list,
					R.layout.blwj_tasknode_users,
					new String[] { "userName" },
					new int[] { R.id.cb_blwj_user },
					routePosition, nodePosition, deptPostion,oneByOne, todoMode, type);
			quanbuxuanze.setVisibility(View.VISIBLE);
			
		}

		// With zero or one user, select-all is hidden whatever branch set it visible.
		if (list.size() <= 1) {
			quanbuxuanze.setVisibility(View.GONE);
		}
		holder.gvInner.setAdapter(simp);
		
		// A fresh listener is attached to each row, bound to that row's position and inner
		// adapter.
		quanbuxuanze.setOnCheckedChangeListener(new DownOnclick(context,
				holder.gvInner, simp, position, list, routePosition,
				nodePosition,deptPostion, oneByOne, todoMode, type, quanbuxuanze));
		return view;

	}

	public static class ViewHolder {
		public TextView deptName;

		public EcGridView gvInner;

		public RelativeLayout rvLayout;

	}

	// Keeps one row's position, inner adapter and user list; onCheckedChanged reads the outer
	// adapter's nodePosition and routePosition instead of its own copies.
	public class DownOnclick implements CompoundButton.OnCheckedChangeListener {
		int position = 0;
		Context contexti;
		EcGridView gvInneri;
		BlwjUsersAdapter adapteri;
		List<Map<String, Object>> listdown;
		String typei;
		String routePositioni;
		String nodePositioni;
		String oneByOnei;
		String todoModei;
		String deptPostioni;
		CheckBox quanbuxuan;

		public DownOnclick(Context context, EcGridView gvInner,
				BlwjUsersAdapter adapter, int position,
				List<Map<String, Object>> list, String routePosition,
				String nodePosition, String deptPostion,String oneByOne, String todoMode,
				String type, CheckBox quanbuxuanze) {
			this.position = position;
			this.listdown = list;
			this.deptPostioni = deptPostion;
			this.nodePositioni = nodePosition;
			this.oneByOnei = oneByOne;
			this.todoModei = todoMode;
			this.typei = type;
			this.routePositioni = routePosition;
			this.gvInneri = gvInner;
			this.adapteri = adapter;
			this.contexti = context;
			this.quanbuxuan=quanbuxuanze;
		}

		@SuppressLint("UseSparseArrays")
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checking marks the department and all of its users, and the inner adapter then
			// re-reads the flags.
			if (isChecked) {
				data.get(position).put("quanxuan", true);
				list = (List<Map<String, Object>>) data.get(position).get(
						from[1]);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("quanxuan", true);
				}

			} else {
				data.get(position).put("quanxuan", false);
				// Unchecking needs a non-null department name and a non-null "nextU" on each user,
				// because toString is called on both.
				String deptPostion = data.get(position).get(from[0]).toString();
				list = (List<Map<String, Object>>) data.get(position).get(
						from[1]);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("quanxuan", false);
					// The key is compared by content through HashMap equality, so it matches an
					// entry holding the same user, node, dept and route strings.
					Map<String, String> map = new HashMap<String, String>();
					map.put("user", list.get(i).get("nextU").toString());
					map.put("node", nodePosition);
					map.put("dept", deptPostion);
					map.put("route", routePosition);
					if (MoaApplication.mlist.contains(map)) {
						// List.remove(Object) deletes only the first equal entry, so any
						// duplicates stay in the list.
						MoaApplication.mlist.remove(map);
					}
				}
				
			}
			// Refreshes the grid so each user's view reflects the new "quanxuan" values.
			adapteri.notifyDataSetChanged();

		}

	}

}
