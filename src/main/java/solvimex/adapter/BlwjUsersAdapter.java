package solvimex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import solvimex.emoa.main.R;
import solvimex.main.MoaApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交环节选择用户分配器
 */

public class BlwjUsersAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;
	/**
	 * Layout resource inflated for each new row; it must contain cb_blwj_user and rb_blwj_user.
	 */
	private int res;
	/**
	 * Only from[0] is read; it is the map key of the row label.
	 */
	private String[] from;
	private int[] to;

	String tmpDept = "";

	/**
	 * These three positions, together with a row's user tag, make up an mlist entry and decide
	 * which stored entries match this adapter.
	 */
	String nodePosition;
	String deptPosition;
	String routePosition;
	/**
	 * Holds the last user recorded by selNextClearPre or OneByOneClick; selectN uses its own local
	 * variable and leaves this field unchanged.
	 */
	String userPosition;

	private String tmpUser;
	private String tmpRoute;
	private String tmpNode;

	private CheckBox checkbox;
	public boolean isReset = false;
	private List<CheckBox> checkboxSelList;

	private RadioButton selectRadioButton = null;

	private String staffSelc;
	private String deptSelc;

	private String todoMode;// 工作流行政树的样式类型
	private String oneByOne;
	private String type;

	public BlwjUsersAdapter(Context context, List<Map<String, Object>> data,
			int res, String[] from, int[] to, String routePosition,
			String nodePosition, String deptPosition, String oneByOne,
			String todoMode, String type) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
		this.nodePosition = nodePosition;
		this.deptPosition = deptPosition;
		this.routePosition = routePosition;
		this.oneByOne = oneByOne;
		this.todoMode = todoMode;
		this.type = type;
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

		ViewHolder holder;
		// Each row map needs non-null from[0] and nextU values and a non-null Boolean under
		// quanxuan, or getView throws NullPointerException.
		Map<String, Object> map = data.get(position);
		Log.v("List", MoaApplication.mlist + "\\n");
		// Listener and restored selection are set only when a row is first inflated. A recycled
		// view keeps its listener, gets the text and tag of the current row, and the quanxuan check
		// state below is reapplied.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(res, null);
			holder = new ViewHolder();

			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_blwj_user);
			holder.rb = (RadioButton) convertView.findViewById(R.id.rb_blwj_user);
			convertView.setTag(holder);
			if (type.compareTo("ToDo") == 0) {
				if (todoMode.compareTo("Singleness") == 0) {// 单选
					holder.cb.setVisibility(View.GONE);
					holder.rb.setVisibility(View.VISIBLE);
					holder.rb.setText(map.get(from[0]).toString());
					holder.rb.setTag(map.get("nextU").toString());

					// Runs before the listener is attached, so a restored check here adds nothing
					// to mlist.
					setinitRb(holder, map.get("nextU").toString(), "todo", map);

					// 设置CheckBox点击显示监听器
					holder.rb
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									// Only a check reacts; the uncheck that OneByOneClick does on
									// other buttons reaches this listener with false and does
									// nothing.
									if (isChecked) {
										// 判断角色是否切换

										if (!routePosition
												.equalsIgnoreCase(MoaApplication.route)) {
											MoaApplication.mlist.clear();
										}

										ArrayList<RadioButton> tempCurSelectButton;
										// Registering the button under nodePosition lets a later
										// pick in the same node find and uncheck it.
										if (DepAndUsersAdapter.curSelectButton
												.containsKey(nodePosition)) {
											tempCurSelectButton = (ArrayList<RadioButton>) DepAndUsersAdapter.curSelectButton
													.get(nodePosition);
										} else {
											tempCurSelectButton = new ArrayList<RadioButton>();
											DepAndUsersAdapter.curSelectButton.put(
													nodePosition,
													tempCurSelectButton);
										}
										if (!tempCurSelectButton.contains(buttonView)) {
											tempCurSelectButton
													.add((RadioButton) buttonView);
										}

										// OneByOneClick unchecks rival buttons, removes their
										// entries, adds this user and records the route.
										OneByOneClick(buttonView, todoMode,
												oneByOne);
									}
								}
							});
				} else {

					if (oneByOne.compareTo("Y") == 0) {
						holder.cb.setVisibility(View.GONE);
						holder.rb.setVisibility(View.VISIBLE);
						holder.rb.setText(map.get(from[0]).toString());
						holder.rb.setTag(map.get("nextU").toString());

						setinitRb(holder, map.get("nextU").toString(), "",
								map);

						// 设置CheckBox点击显示监听器
						holder.rb
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {

										if (isChecked) {

											// 判断角色是否切换

											if (!routePosition
													.equalsIgnoreCase(MoaApplication.route)) {
												MoaApplication.mlist.clear();
											}

											ArrayList<RadioButton> tempCurSelectButton;
											if (DepAndUsersAdapter.curSelectButton
													.containsKey(nodePosition)) {
												tempCurSelectButton = (ArrayList<RadioButton>) DepAndUsersAdapter.curSelectButton
														.get(nodePosition);
											} else {
												tempCurSelectButton = new ArrayList<RadioButton>();
												DepAndUsersAdapter.curSelectButton
														.put(nodePosition,
																tempCurSelectButton);
											}
											if (!tempCurSelectButton.contains(buttonView)) {
												tempCurSelectButton
														.add((RadioButton) buttonView);
											}

											OneByOneClick(buttonView, todoMode,
													oneByOne);
											Log.v("lists",
													MoaApplication.mlist + "----");
										}

									}
								});
					} else {
						holder.cb.setVisibility(View.VISIBLE);
						holder.rb.setVisibility(View.GONE);
						String text = map.get(from[0]).toString();
						holder.cb.setText(text);
						holder.cb.setTag(map.get("nextU").toString());
						// Restores the check before the listener is attached, so no entry is added
						// twice.
						setinitCb(holder, map.get("nextU").toString(), map);

						// 设置CheckBox点击显示监听器
						holder.cb
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										selectN(buttonView, isChecked);
									}
								});
					}
				}

			} else {
				holder.cb.setVisibility(View.VISIBLE);
				holder.rb.setVisibility(View.GONE);
				holder.cb.setText(map.get(from[0]).toString());
				holder.cb.setTag(map.get("nextU").toString());

				setinitCb(holder, map.get("nextU").toString(), map);

				// 设置CheckBox点击显示监听器
				holder.cb
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								selectN(buttonView, isChecked);
							}
						});
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.cb.setText(map.get(from[0]).toString());
			holder.cb.setTag(map.get("nextU").toString());
			holder.rb.setText(map.get(from[0]).toString());
			holder.rb.setTag(map.get("nextU").toString());
		}
		// The quanxuan flag may come from setinitRb or setinitCb. setChecked fires a listener only
		// when the state changes, so checking a box here adds its entry through selectN, and
		// unchecking a checked box removes it.
		if ((Boolean) map.get("quanxuan")) {
			holder.cb.setChecked(true);
			holder.rb.setChecked(true);
		} else if (!(Boolean) map.get("quanxuan")) {
			holder.cb.setChecked(false);
			holder.rb.setChecked(false);
		}

		return convertView;
	}

	public final class ViewHolder {
		public CheckBox cb;
		public RadioButton rb;
	}

	/**
	 * On a check, removes the mlist entry of the previous user (userPosition field with this
	 * adapter's node, dept and route), unchecks rb, then adds map filled with the new user and
	 * returns buttonView. On an uncheck it returns rb unchanged, so the caller must pass back the
	 * returned button on the next call. map is filled in and stored, not copied.
	 */
	public RadioButton selNextClearPre(CompoundButton buttonView,
			boolean isChecked, Map<String, String> map, RadioButton rb,
			String type) {

		if (isChecked) {
			if (rb != null) {
				for (Map<String, String> _map : MoaApplication.mlist) {
					String tmpUserp = _map.get("user").toString();
					String tmpNodep = _map.get("node").toString();
					String tmpDeptp = _map.get("dept").toString();
					String tmpRoutep = _map.get("route").toString();

					if (tmpUserp.equalsIgnoreCase(userPosition)
							&& tmpNodep.equalsIgnoreCase(nodePosition)
							&& tmpDeptp.equalsIgnoreCase(deptPosition)
							&& tmpRoutep.equalsIgnoreCase(routePosition)) {
						// The break right after the removal ends the for-each loop, so iteration
						// does not go on over the changed list.
						MoaApplication.mlist.remove(_map);
						break;
					}
				}

				// 每点击一次自动就清除上个点击了但没有提交的选项
				rb.setChecked(false);
			}

			// 把当前点击选项存入临时变量，代替上个点击了但没有提交的选项
			userPosition = buttonView.getTag().toString();
			map.put("user", userPosition);
			map.put("dept", deptPosition);
			map.put("node", nodePosition);
			map.put("route", routePosition);
			MoaApplication.mlist.add(map);

			rb = (RadioButton) buttonView;

			tmpDept = deptPosition;
			tmpRoute = routePosition;
			tmpNode = nodePosition;
			tmpUser = userPosition;

			// 哪里点击了单选，就把该选项赋给
			// DepAndUsersAdapter.tmpUserD、DepAndUsersAdapter.tmpNodeD
			// DepAndUsersAdapter.tmpRouteD和DepAndUsersAdapter.tmpDeptD
			if ("todo".compareTo(type) == 0) {
				DepAndUsersAdapter.tmpUserD = userPosition;
				DepAndUsersAdapter.tmpNodeD = nodePosition;
				DepAndUsersAdapter.tmpRouteD = routePosition;
				DepAndUsersAdapter.tmpDeptD = deptPosition;
			}

			// Recording the route lets later listeners see whether the user has switched to
			// another route.
			MoaApplication.route = routePosition;
		}
		return rb;

	}

	/*
	 * 一对一点击的方法
	 */
	private void OneByOneClick(CompoundButton buttonView, String todoMode,
			String oneByOne) {
		// A new map for each call; mlist lookups compare maps by content, so equal entries from
		// separate calls match.
		Map<String, String> map = new HashMap<String, String>();

		if (buttonView.isChecked()) {
			ArrayList<RadioButton> tempCurSelectButton;
			// When the node has no list yet, the empty list is not stored and the loop below does
			// nothing.
			if (DepAndUsersAdapter.curSelectButton.containsKey(nodePosition)) {
				tempCurSelectButton = (ArrayList<RadioButton>) DepAndUsersAdapter.curSelectButton
						.get(nodePosition);
			} else {
				tempCurSelectButton = new ArrayList<RadioButton>();
			}
			for (RadioButton item : tempCurSelectButton) {
				// Singleness unchecks every other registered button of the node. Otherwise only
				// buttons whose tag starts with deptPosition are unchecked, so picks in other
				// departments stay: with deptPosition "D1", tags "D1x" and "D2y" give only "D1x".
				if (todoMode.equalsIgnoreCase("Singleness")) {
					if (!item.getTag().toString()
							.equals(buttonView.getTag())) {
						item.setChecked(false);
						// The unchecked button may belong to another department, so its entry is
						// matched on user, node and route.
						if (MoaApplication.mlist != null) {
							// Walking backward keeps indexes valid while entries are removed.
							for (int i = MoaApplication.mlist.size() - 1; i >= 0; i--) {
								Map<String, String> _map = MoaApplication.mlist.get(i);
								if (item.getTag().toString().equals(_map.get("user"))
										&& nodePosition.equals(_map.get("node"))
										&& routePosition.equals(_map.get("route"))) {
									MoaApplication.mlist.remove(i);
								}
							}
						}
					}
				} else {
					if (!item.getTag().toString()
							.equals(buttonView.getTag())
							&& item.getTag().toString()
									.startsWith(deptPosition)) {
						// The uncheck reaches the row's listener with false, which returns at
						// once.
						item.setChecked(false);
						Map<String, String> _map = new HashMap<String, String>();
						_map.put("user", item.getTag().toString());
						_map.put("dept", deptPosition);
						_map.put("node", nodePosition);
						_map.put("route", routePosition);
						if (MoaApplication.mlist != null
								&& MoaApplication.mlist.contains(_map)) {
							MoaApplication.mlist.remove(_map);
						}
					}
				}
			}
			// 把当前点击选项存入临时变量，代替上个点击了但没有提交的选项
			userPosition = buttonView.getTag().toString();
			map.put("user", userPosition);
			map.put("dept", deptPosition);
			map.put("node", nodePosition);
			map.put("route", routePosition);
			// The contains check stops a duplicate entry when the same button is checked again.
			if (MoaApplication.mlist != null && !MoaApplication.mlist.contains(map)) {
				MoaApplication.mlist.add(map);
			}
			MoaApplication.route = routePosition;
		}
	}

	/**
	 * Scans mlist for entries that match the row's user (case-insensitive) and this adapter's
	 * node, dept and route. On a match it checks the radio, sets quanxuan in the row map so
	 * getView keeps it checked, and registers the button under nodePosition.
	 */
	public void setinitRb(ViewHolder holder, String text, String type, Map map) {
		for (Map<String, String> _map : MoaApplication.mlist) {
			String tmpUserp = _map.get("user").toString();
			String tmpNodep = _map.get("node").toString();
			String tmpDeptp = _map.get("dept").toString();
			String tmpRoutep = _map.get("route").toString();

			if (tmpUserp.equalsIgnoreCase(text)
					&& tmpNodep.equalsIgnoreCase(nodePosition)
					&& tmpDeptp.equalsIgnoreCase(deptPosition)
					&& tmpRoutep.equalsIgnoreCase(routePosition)) {
				holder.rb.setChecked(true);
				map.put("quanxuan", true);
				// Right after setChecked(true), this is always true.
				if (holder.rb.isChecked()) {
					ArrayList<RadioButton> tempCurSelectButton;
					if (DepAndUsersAdapter.curSelectButton
							.containsKey(nodePosition)) {
						tempCurSelectButton = (ArrayList<RadioButton>) DepAndUsersAdapter.curSelectButton
								.get(nodePosition);
					} else {
						tempCurSelectButton = new ArrayList<RadioButton>();
						DepAndUsersAdapter.curSelectButton.put(nodePosition,
								tempCurSelectButton);
					}
					if (!tempCurSelectButton.contains(holder.rb)) {
						tempCurSelectButton.add(holder.rb);
					}
				}

			}
		}
	}

	/**
	 * Same match as setinitRb, but for the checkbox and without registering anything.
	 */
	public void setinitCb(ViewHolder holder, String text, Map map) {
		for (Map<String, String> _map : MoaApplication.mlist) {
			String tmpUserp = _map.get("user").toString();
			String tmpNodep = _map.get("node").toString();
			String tmpDeptp = _map.get("dept").toString();
			String tmpRoutep = _map.get("route").toString();
			Log.v("2", nodePosition);
			Log.v("3", deptPosition);
			Log.v("4", routePosition);
			if (tmpUserp.equalsIgnoreCase(text)
					&& tmpNodep.equalsIgnoreCase(nodePosition)
					&& tmpDeptp.equalsIgnoreCase(deptPosition)
					&& tmpRoutep.equalsIgnoreCase(routePosition)) {
				map.put("quanxuan", true);

				holder.cb.setChecked(true);
			}

		}
	}

	/**
	 * A check adds the row's entry if it is absent, and an uncheck removes the equal entry. A
	 * route switch clears mlist first in both cases, and the route is then recorded.
	 */
	public void selectN(CompoundButton buttonView, boolean isChecked) {
		Map<String, String> map = new HashMap<String, String>();
		String userPosition = buttonView.getTag().toString();
		// 判断角色是否切换

		if (!routePosition.equalsIgnoreCase(MoaApplication.route)) {
			MoaApplication.mlist.clear();
		}

		if (isChecked) {
			map.put("user", userPosition);
			map.put("dept", deptPosition);
			map.put("node", nodePosition);
			map.put("route", routePosition);
			if (map != null && !map.isEmpty()) {
				if (!MoaApplication.mlist.contains(map)) {
					MoaApplication.mlist.add(map);
				}
			}
		} else {
			Map<String, String> _map = new HashMap<String, String>();
			_map.put("user", userPosition);
			_map.put("node", nodePosition);
			_map.put("dept", deptPosition);
			_map.put("route", routePosition);
			if (MoaApplication.mlist.contains(_map)) {
				MoaApplication.mlist.remove(_map);
			}
		}
		MoaApplication.route = routePosition;
		Log.v("List", MoaApplication.mlist + "");
	}
}
