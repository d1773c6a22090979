/*
 * Shows the current department path as a grid and reloads the people list when an earlier level is
 * tapped. Variable.parentid holds one department id per level below the root, while departmentList
 * holds the root plus one entry per level, so the two are trimmed together. Tapping the root
 * reloads people whose parent is the stored markId; tapping level k from 1 to 4 reloads with
 * parentid entry k-1. queryPersonData refills the caller-owned personList from the contactsinfo
 * table and tells personAdapter to redraw, and notifyDataSetChanged redraws this grid.
 */
package solvimex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solvimex.Ulit.DataBaseManager;
import solvimex.bean.DepartmentBea;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.main.Variable;

import java.util.List;

public class OrganizeGridAdapter extends BaseAdapter{

	private Context context;
	private List<DepartmentBea> departmentList;
	private List<DepartmentBea> personList;
	private PersonAdapter personAdapter;
	private LayoutInflater layoutInflater;
	private SharedPreferences preferences;
	private String markId;

	public OrganizeGridAdapter(Context context, List<DepartmentBea> departmentList, List<DepartmentBea> personList, PersonAdapter personAdapter) {
		this.context = context;
		this.departmentList = departmentList;
		this.personList = personList;
		this.personAdapter = personAdapter;
		layoutInflater=LayoutInflater.from(context);
		// markId is the root department id saved under "Mark"; it is null if nothing was saved.
		preferences=context.getSharedPreferences("Mark", Context.MODE_PRIVATE);
		markId=preferences.getString("markId", null);
	}



	@Override
	public int getCount() {
		return departmentList.size();
	}

	@Override
	public Object getItem(int position) {
		return departmentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids do not tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.department_grid_item, null);
			holder.departmentLayout=(RelativeLayout) convertView.findViewById(R.id.department_menu);
			holder.departmentName=(TextView) convertView.findViewById(R.id.departmentName);
			holder.imageIcon=(ImageView) convertView.findViewById(R.id.imageIcon);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// The first item hides the icon; every later item shows it.
		if (position==0) {
			holder.imageIcon.setVisibility(View.GONE);
		}else {
			holder.imageIcon.setVisibility(View.VISIBLE);
		}
		if (departmentList.size()!=0) {
			holder.departmentName.setText(departmentList.get(position).getDepartmentName());
		}
		// A new listener on each bind keeps the position of the item now shown in this recycled
		// view.
		holder.departmentLayout.setOnClickListener(new ItemClick(holder, position));
		return convertView;
	}
	class ItemClick implements View.OnClickListener{
		ViewHolder holder=null;
		int position=0;
		public ItemClick(ViewHolder holder, int position) {
			this.holder=holder;
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			// Tapping the last item, the level already shown, does nothing.
			if (position!=departmentList.size()-1) {
				//最大一级目录
				if (position==0) {
					try {
						Cursor cur=DataBaseManager.getInstance(context).queryData2Cursor("select * from contactsinfo where appcode=?  and parentid=? order by  type,orderno" ,
								new String[] {ContentHttpParams.qydm,markId});
						queryPersonData(cur);
						// Removing index 1 once per stored level strips everything after the root:
						// with three ids, [root, A, B, C] becomes [root].
						if (Variable.parentid.size()==1) {
							departmentList.remove(1);
						}else if (Variable.parentid.size()==2) {
							departmentList.remove(1);
							departmentList.remove(1);
						}else if (Variable.parentid.size()==3) {
							departmentList.remove(1);
							departmentList.remove(1);
							departmentList.remove(1);
						}else if (Variable.parentid.size()==4) {
							departmentList.remove(1);
							departmentList.remove(1);
							departmentList.remove(1);
							departmentList.remove(1);
						}
						Variable.parentid.clear();;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (position==1) {
					// Level k's people are the children of the k-th stored id, so position 1 uses
					// index 0.
					String parentid=Variable.parentid.get(0);
					renovatepersonList(parentid);
				}else if (position==2) {
					String parentid=Variable.parentid.get(1);
					renovatepersonList(parentid);
				}else if (position==3) {
					String parentid=Variable.parentid.get(2);
					renovatepersonList(parentid);
				}else if (position==4) {
					String parentid=Variable.parentid.get(3);
					renovatepersonList(parentid);
				}

				// Trimming depends on the depth before the click. After the root
				// branch clears parentid, its size is 0 and none of these branches run.
				if (Variable.parentid.size()==1) {
					//do nothing
				}else if(Variable.parentid.size()==2){
					departmentList.remove(2);
					Variable.parentid.remove(1);
				}else if (Variable.parentid.size()>=3) {
					// Keeps position+1 path entries and position ids: tapping position 1 of [root,
					// A, B, C] with ids [a, b, c] leaves [root, A] and [a], matching the level
					// just loaded.
					while (departmentList.size()>position+1) {
						departmentList.remove(departmentList.size()-1);
					}
					while (Variable.parentid.size()>position) {
						Variable.parentid.remove(Variable.parentid.size()-1);
					}
				}
				notifyDataSetChanged();
			}
		}

	}
	class ViewHolder{
		public RelativeLayout departmentLayout;
		public TextView departmentName;
		public ImageView imageIcon;
	}

	/**
	 * 按部门ID刷新人员列表的数据
	 * @param parentid  当前部门ID
	 */
	private void renovatepersonList (String parentid){
		// If the query itself throws, the trace is printed and personList keeps its old rows.
		try {
			Cursor cur =DataBaseManager.getInstance(context).queryData2Cursor("select * from contactsinfo where appcode=? and parentid=? order by  type,orderno",
					new String[] { ContentHttpParams.qydm,parentid });
			queryPersonData(cur);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 通过数据库建立通信录结构（将数据填充到对象地址簿中）*/
	private void queryPersonData(Cursor cur) {
		// Clearing first means the list ends up holding only this query's rows.
		personList.clear();
		cur.moveToFirst();// 方法定位游标到第一条记录
		// For an empty result moveToFirst finds no row and isAfterLast is already true, so the
		// loop is skipped and personList stays empty.
		while(!cur.isAfterLast()) {// 判断游标是否移到末尾（最后一条记录的下一条）
			DepartmentBea ab = new DepartmentBea();
			// Each column is looked up by name, so the query's column order does not matter.
			int intdept = cur.getColumnIndex("dept");
			String contactsDepartment = cur.getString(intdept);
			ab.setDepartmentName(contactsDepartment);
			int inttype = cur.getColumnIndex("type");
			String contactsType = cur.getString(inttype);
			ab.setContactsType(contactsType);
			int intname = cur.getColumnIndex("name");
			String contactsName = cur.getString(intname);
			ab.setContactsName(contactsName);
			int intemail = cur.getColumnIndex("email");
			String contactsEmail = cur.getString(intemail);
			ab.setContactsEmmail(contactsEmail);
			int intparentid = cur.getColumnIndex("parentid");
			String contactsParenid = cur.getString(intparentid);
			ab.setContactsParentid(contactsParenid);
			int intcontactsid=cur.getColumnIndex("contactsid");
			String contactsId=cur.getString(intcontactsid);
			ab.setContactsId(contactsId);
			int intorderno=cur.getColumnIndex("orderno");
			String contactsOrderno=cur.getString(intorderno);
			ab.setContactsOrderno(contactsOrderno);
			int inttelphone=cur.getColumnIndex("telphone");
			String contactsPhonenumber=cur.getString(inttelphone);
			ab.setContactsPhoneNumber(contactsPhonenumber);
			personList.add(ab);
			cur.moveToNext();
		}
		// The cursor is closed here, so callers must not use it after passing it in.
		cur.close();
		personAdapter.notifyDataSetChanged();
	}
}
