/*
 * Backs the contacts list with rows that are either departments (type "1") or people (type "2"),
 * and turns taps into drill-down navigation through an organisation tree kept in the local
 * contactsinfo table. Tapping a person opens a ContactPopWindow; tapping any other row reloads the
 * activity's list with that entry's children through self.queryData. Each department entered
 * appends its id to the shared Variable.parentid list and adds an arrow plus a label to
 * self.navigationMenuLayout. These two must stay in step, because clicking a label unwinds both
 * together. The root id and company name come from the "Mark" preferences.
 */
package solvimex.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solvimex.Ulit.DataBaseManager;
import solvimex.bean.DepartmentBea;
import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.main.ContactPopWindow;
import solvimex.main.ContactsListActivity;
import solvimex.main.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：ContactsListActivity中人员对应的ListView的适配器
 */
public class PersonAdapter extends BaseAdapter {

	/**
	 * Rows currently shown. It is assigned only in the constructor, so the caller owns its
	 * contents and must notify the adapter after changing them.
	 */
	private List<DepartmentBea> personList; 
	private GridView organizeGrid; 
	private String titleNmme; 
	private List<DepartmentBea> departmentList; 
	private LayoutInflater layoutInflater; 
	private Context context;
	private OrganizeGridAdapter gridAdapter;
	/**
	 * Hosting activity, used for its navigationMenuLayout, its list refresh methods and
	 * findViewById.
	 */
	private ContactsListActivity self; 
	private List<DepartmentBea> gridMenuList; 
	private PersonAdapter personAdapter; 
	/**
	 * Last navigated department name and id, written on clicks and exposed through the getters at
	 * the bottom; both start empty.
	 */
	private String curDeptName = ""; 
	private String curDeptId = ""; 
	private SharedPreferences preferences;
	/**
	 * Display name of the last tapped non-person row, passed to addButton as the breadcrumb label.
	 */
	private String name; 
	/*
	 *  机构头部ID值 markId
	*/
	private String markId; 

	@SuppressWarnings("unchecked")
	public PersonAdapter(Context context, List<DepartmentBea> personList,GridView organizeGrid,ContactsListActivity self,List<DepartmentBea> gridMenuList)
	{
		this.context = context;
		this.personList = personList;
		this.organizeGrid = organizeGrid;
		this.self = self;
		this.gridMenuList = gridMenuList;
		layoutInflater = LayoutInflater.from(context);
		departmentList = new ArrayList<DepartmentBea>();
		personAdapter = this;

		preferences = context.getSharedPreferences(
				"Mark",
				Context.MODE_PRIVATE);
		// Both values are read once here with null defaults, so later changes to the "Mark"
		// preferences are not seen. markId is the parentid queried when the title label resets the
		// list to the top.
		markId = preferences.getString("markId", null);
		titleNmme = preferences.getString("companyName",null);
		
	}

	@Override
	public int getCount() {
		return personList.size();  
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position); 
	}

	@Override
	public long getItemId(int position) {

		return 0; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		View view = convertView; 
		ViewHolder holder = null; 
		
		// A row is inflated only when there is no recycled view. Its ItemClick is created once
		// here, so the position it captures goes stale after recycling; the click handler reads
		// the row's tag instead.
		if (view == null) { 
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.personadapter_item, null);
			holder.departmentLayout = (RelativeLayout)view.findViewById(R.id.departmentLayout);
			holder.personName = (TextView)view.findViewById(R.id.personName);
			holder.personNumber = (TextView)view.findViewById(R.id.personNumber); 
			holder.personEmail = (TextView)view.findViewById(R.id.personEmail);
			holder.departmentLayout.setOnClickListener(new ItemClick(holder,position)); 
			holder.icoimg=(ImageView)view.findViewById(R.id.dept_ico);
			view.setTag(R.id.tag_contacts, holder); 
		} else {
			holder = (ViewHolder)view.getTag(R.id.tag_contacts);
		}

		// Guards against a position past the end of a list that has shrunk; in that case a
		// recycled row keeps whatever it showed before.
		if(personList.size() != 0 && personList.size() > position) {
			// The current position is stored on the clickable layout on every bind, for
			// ItemClick.onClick to read back. getContactsType must be non-null, since compareTo on
			// null throws.
			holder.departmentLayout.setTag(position);

			//判断是否是部门，如果是部门，就显示部门名称
			if (personList.get(position).getContactsType().compareTo("1") == 0) { 
	
				// Department rows show only the name, with the number line hidden. Visibility and
				// icon are set in both branches because a recycled row may come from the other
				// kind.
				holder.personName.setText(personList.get(position)
						.getDepartmentName());
				holder.personNumber.setVisibility(View.GONE);
				holder.icoimg.setImageResource(R.drawable.renren);
				
			} else {
			
				holder.personName.setText(personList.get(position)
						.getDepartmentName());
				holder.personNumber.setText(personList.get(position)
						.getContactsName());
				holder.personNumber.setVisibility(View.VISIBLE);
				holder.icoimg.setImageResource(R.drawable.ren_focus);
				
			}
		}

		return view; 
	}
	
	/**
	 * Sets a row's texts in onPostExecute on the UI thread. doInBackground does no work and
	 * returns true, so the result check always passes. Type "1" fills departmentName; any other
	 * type fills the name, contacts name and email.
	 */
	class ShowDataTask extends AsyncTask<Void, Integer, Boolean> {

		ViewHolder holder = null;
		String contactsType = "";
		int position = 0;
		
		public ShowDataTask(ViewHolder holder, String contactsType, int position) {
			this.holder = holder;
			this.contactsType = contactsType;
			this.position = position;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) { 

			if(result) {
				if(personList.size() != 0) {
					if(contactsType
							.compareTo("1") == 0) {
						holder.departmentName.setText(personList.get(position)
								.getDepartmentName());
						
					} else {
						holder.personName.setText(personList.get(position)
								.getDepartmentName());
						holder.personNumber.setText(personList.get(position)
								.getContactsName());
						holder.personEmail.setText(personList.get(position)
								.getContactsEmmail()); 
					}
				}
			}
		}
	}

	/**
	 * Click handler for a row's layout. Person rows open a detail popup, every other row loads its
	 * children, and department rows also extend the breadcrumb bar.
	 */
	class ItemClick implements OnClickListener {

		ViewHolder holder = null;
		int position = 0;

		public ItemClick(ViewHolder holder, int position) {
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The row may have been recycled since this listener was built, so the current
			// position comes from the tag set in getView rather than from the constructor
			// argument.
			position = (Integer) v.getTag();
			String contactsId = ""; 
			String contactsType = personList.get(position).getContactsType();
			String personName = personList.get(position).getDepartmentName();
			String dept = personList.get(position).getContactsOrgfullName();
			String phoneNum = personList.get(position).getContactsName(); 
			String orgfullName=personList.get(position).getContactsOrgfullName(); 
			
			if (contactsType
					.compareTo("2") == 0) {
				// 判断是否是人员

				ContactPopWindow cpw = null;
				// The popup receives exactly three strings, in this order: display name, org full
				// name, contacts name.
				List<String> pepDetail = new ArrayList<String>();
				pepDetail.add(personName);
				pepDetail.add(dept);
				pepDetail.add(phoneNum);
				
				if (cpw == null) {
					cpw = new ContactPopWindow(context, self, "contact", pepDetail);
				}
				// The popup is anchored to the bottom of the activity's userlist view, and the
				// early return means no child query runs for people.
				PopupWindow Popmenu = cpw.getPopmenu();
    			Popmenu.showAtLocation(
    				(View) self.findViewById(R.id.userlist), Gravity.BOTTOM,
					0, 0);
				return;
			}

			name = personList.get(position).getDepartmentName();
			contactsId = personList.get(position).getContactsId();
			
			// Set before the query runs, so the getters reflect the tapped entry even if the query
			// throws.
			curDeptName=orgfullName; 
			curDeptId=contactsId; 
			try {
				DataBaseManager dbManager = DataBaseManager
						.getInstance(context);
				// Children of the tapped entry, ordered by type descending and then by orderno.
				// The activity's search results are cleared before the list is replaced.
				Cursor infoCursor = dbManager
						.queryData2Cursor(
								"select * from contactsinfo where appcode=? "
										+"  and parentid=? order by type desc,orderno",
								  new String[] {
										ContentHttpParams.qydm, contactsId });
				//更新ContactsListActivity 中的列表
				self.clearSearchData();
				self.queryData(infoCursor);
				
			} catch (Exception e) {
				// A failed query is only logged, and the breadcrumb code below still runs.
				e.printStackTrace();
			}
			if (contactsType
					.compareTo("1") == 0) {// 判断是否是部门
				
				// Persists the entered department id under "contactsId" in the "Mark" preferences;
				// addButton writes the same value again.
				preferences.edit().putString("contactsId", contactsId).commit();
				
				// A breadcrumb is added only when no label carries this id yet, so re-entering a
				// department already in the trail does not duplicate it. The id, arrow and label
				// are added together, as the unwinding in addButton expects.
				if(self.navigationMenuLayout.findViewWithTag(contactsId) == null) {
					Variable.parentid.add(contactsId);
					addImageView(contactsId);
					addButton(contactsId, name,contactsId,orgfullName);
				}
			}
		}
	}


	/**
	 * 更新组织机构列表
	 */
	private void renovatepersonList(String parentid,String orgfullName) {
		// Reloads the activity list with the children of parentid, using the same query and
		// ordering as an item click. Failures are only logged.
		try {
			
			DataBaseManager dbManager = DataBaseManager
					.getInstance(context);
			Cursor infoCursor = dbManager
					.queryData2Cursor(
							"select * from contactsinfo where appcode=?"
									+" and parentid=? order by  type desc,orderno",
									new String[] {
									ContentHttpParams.qydm,
									parentid });
			self.queryData(infoCursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches a row's child views. It is stored on the row under R.id.tag_contacts so that
	 * rebinding skips findViewById.
	 */
	class ViewHolder {
		public RelativeLayout departmentLayout;
		public TextView personName;
		public TextView personNumber;
		public TextView departmentName;
		public TextView personEmail;
		public ImageView icoimg;
	}

	/**
	 *  text object layout
	 */
	private void  addButton(final String tag, final String content,
			final String contactsId,final String orgfullName) {

		// Written before the label is built, so the stored id follows the most recently added
		// label.
		preferences.edit().putString("contactsId", contactsId).commit();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView titleText = new TextView(context);
		titleText.setTextSize(15);
		// The tag is the department id, which findViewWithTag uses for duplicate checks and
		// unwinding; the tag "title" marks the root label.
		titleText.setTag(tag);
		titleText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				curDeptName=orgfullName; 
				// Non-title labels unwind the trail. The loop walks Variable.parentid from the
				// end, dropping each id after the clicked one together with its label and "Img_"
				// arrow, and stops at the clicked id, which stays. For [A, B, C] and a click on B,
				// C is removed and the loop breaks at B, leaving [A, B]. If the tag is not in the
				// list, every entry is removed.
				if(!v.getTag().equals("title"))
				{  
					// 移除当前点击项之后的导航项
					int len=Variable.parentid.size(); 
					for(int i=len-1;i>=0;i--)
					{ 
						String tempId = Variable.parentid.get(i);
						 
						if(tempId.equals(v.getTag())) 
						{
							break; 
						}
					    View tempView = self.navigationMenuLayout.findViewWithTag(tempId);
					    if(tempView != null) 
						{
					    	self.navigationMenuLayout.removeView(tempView); 
						} 
					    tempView = self.navigationMenuLayout.findViewWithTag("Img_"+tempId);
						if(tempView != null) 
						{
							self.navigationMenuLayout.removeView(tempView); 
						}
						Variable.parentid.remove(i); 
						len = Variable.parentid.size(); 
					} //end for
					// The list is then reloaded with the clicked department's children.
					curDeptId=v.getTag().toString();
					renovatepersonList(v.getTag().toString(),orgfullName); 
					
				}
				else {
					// The title label resets to the top. It reloads the children of markId,
					// ordered by ascending type unlike the other queries, then rebuilds the bar
					// with a single title label and empties parentid.
					try {
						curDeptId=markId;
						DataBaseManager dbManager = DataBaseManager
						.getInstance(context);
						Cursor infoCursor = dbManager
								.queryData2Cursor(
										"select * from contactsinfo where appcode=?  and parentid=? order by type,orderno",
										new String[] {ContentHttpParams.qydm,
												markId });
						//更新ContactsListActivity 中的列表
						self.clearSearchData();
						self.queryData(infoCursor);
						
						self.navigationMenuLayout.removeAllViews();
						// Passing tag keeps "title" on the rebuilt label, so clicking it again
						// repeats this reset branch.
						addButton(tag, titleNmme+"...", contactsId,orgfullName);
						Variable.parentid.clear(); 
						
						notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		titleText.setSingleLine(true);
		// Labels longer than four characters are cut to their first four plus "...", so
		// "Marketing" becomes "Mark...". Single-line mode keeps the bar one row high.
		if(content.length()>4)
		{
			String temp=content.substring(0, 4); 
			titleText.setText(temp+"...");
		}
		else
		{
			titleText.setText(content);
		} 
		
		params.leftMargin = 5;
		params.gravity = Gravity.CENTER_VERTICAL;

		// Labels go at the end of the bar; ItemClick adds the arrow just before them.
		self.navigationMenuLayout.addView(titleText, params);

	}

	/**
	 *  ImageView object layout
	 */
	 
	private void addImageView(String tag) {

		// A 40x40 pixel arrow tagged "Img_" plus the id, the form the unwinding loop looks up to
		// remove it along with its label.
		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
				40, 40);
		ImageView imgView = new ImageView(context);
		imgView.setImageDrawable(context.getResources().getDrawable(
				R.drawable.ico_right_arrow));
		paramsImg.leftMargin = 10;
		paramsImg.gravity = Gravity.CENTER_VERTICAL;
		imgView.setTag("Img_" + tag);
		self.navigationMenuLayout.addView(imgView, paramsImg);

	}
	
	/**
	 * These accessors expose the last navigated department; the adapter itself only writes these
	 * fields.
	 */
	public String getCurDeptName() {
		return curDeptName;
	}

	public void setCurDeptName(String curDeptName) {
		this.curDeptName = curDeptName;
	}

	public String getCurDeptId() {
		return curDeptId;
	}

	public void setCurDeptId(String curDeptId) {
		this.curDeptId = curDeptId;
	} 

}
