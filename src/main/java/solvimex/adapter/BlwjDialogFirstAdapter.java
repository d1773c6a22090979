/*
 * Shows a single routing node from data, with that node's assignee list nested in an
 * EcNoSrollListView through a DepAndUsersAdapter. The node is picked by the static curPostion, not
 * by the row position. Building the row records the node's name, time limit and position in the
 * shared MoaApplication.banlilist, and a watcher on the EditText writes an edited day count back
 * into that entry. The time limit is hidden when its value is the text "null", editable when
 * tmLmtCanEdit is "1", and read-only otherwise. Every getView call also clears
 * MoaApplication.selbutton.
 */
package solvimex.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import solvimex.emoa.main.R;
import solvimex.main.MoaApplication;
import solvimex.view.EcNoSrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BlwjDialogFirstAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, Object>> data;
	private int res;
	private String[] from;
	private int[] to;
	/**
	 * Assignee list of the node on display; getView replaces it on every call.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	DepAndUsersAdapter adapter;
	/**
	 * Static, so every instance reads the same node index, and getView uses it instead of its
	 * position argument.
	 */
	public static int curPostion=0;
	private String routePosition;
	private TextView banliTextView,banliEditeText_Tianx,banlishixianTextView;
	private EditText banliEditText;
	private int banlidate;
	private String oneByOne,todoMode,type;
	
	public BlwjDialogFirstAdapter(Context context,List<Map<String, Object>> data, 
			int res, String[] from, int[] to,String routePosition) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
		this.routePosition=routePosition;
	}

	@Override
	public int getCount() {
		// At most one row, whatever the size of data, so the single row's position is 0.
		return data.size()>0?1:0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(res,null);
		ViewHolder holder = new ViewHolder();
		holder.nodeName = (TextView) view.findViewById(to[0]);
		holder.lvsecond=(EcNoSrollListView)view.findViewById(to[1]);
		// These fields are overwritten on each call; the watcher reads the text of the row it is
		// attached to.
		banliTextView = (TextView) view.findViewById(R.id.tx_banlishixian_v);
		banliEditText = (EditText) view.findViewById(R.id.ed_banlishixian_input_v);
		banlishixianTextView = (TextView) view.findViewById(R.id.tx_banlishixian_input_v);
		// The number input type keeps the keyboard to digits, but the watcher still catches text
		// that does not parse.
		banliEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		banliEditText.addTextChangedListener(new BanliTextWather(position));
		banliEditeText_Tianx = (TextView) view.findViewById(R.id.ed_banlishixian_input_v_tx);
		view.setTag(holder);
		Map<String, Object> map = data.get(curPostion);
		holder.nodeName.setText(map.get(from[0]).toString());
		// The value under from[1] must be a list of maps; the cast is unchecked, and the list goes
		// straight to the nested adapter.
		list = (List<Map<String, Object>>) map.get(from[1]);
		String node_position = map.get(from[0]).toString();
		this.oneByOne = map.get("oneByOne").toString();
		this.todoMode = map.get("todoMode").toString();
		this.type = map.get("type").toString();
		adapter = new DepAndUsersAdapter(context, list,R.layout.blwj_department_and_users, new String[]{"dep", "usersList"}, new int[]{R.id.tv_blwj_dept, R.id.gv_blwj_users},routePosition,node_position,oneByOne,todoMode,type);
		
		holder.lvsecond.setAdapter(adapter);
		holder.lvsecond.setMost(true);
		Map<String,Object> ma=new HashMap<String,Object>();
		// The limit is stored as a string here; the watcher later replaces it with an Integer.
		ma.put("timeLimit", map.get("timeLimit").toString());
		ma.put("position", position);
		ma.put("node", map.get("nodeName").toString());
		// Replaces this node's earlier entries and inserts at index position, so the latest node
		// is first. It must run before setText, which makes the watcher read banlilist.get(position).
		for(Iterator<Map<String, Object>> it=MoaApplication.banlilist.iterator();it.hasNext();){
			if(ma.get("node").equals(it.next().get("node"))) it.remove();
		}
		MoaApplication.banlilist.add(position, ma);
		
		// The literal text "null" means the node has no limit, and all four time-limit views are
		// then hidden.
		if(map.get("timeLimit").equals("null")){
			banliEditText.setVisibility(View.GONE);
			banliTextView.setVisibility(View.GONE);
			
			banlishixianTextView.setVisibility(View.GONE);
			banliEditeText_Tianx.setVisibility(View.GONE);
			
		}else{
			banliTextView.setVisibility(View.VISIBLE);
			if(map.get("tmLmtCanEdit").equals("1")){
				banliEditText.setVisibility(View.VISIBLE);
				// The spaces around the number are trimmed by the watcher before parsing, e.g. " 5
				// " parses to 5.
				banliEditText.setText(" "+map.get("timeLimit")+" ");
				banlishixianTextView.setText("天");
			}else{
				banlishixianTextView.setText(" "+map.get("timeLimit")+" "+"天");
				banliEditText.setVisibility(View.GONE);
			}
			banlishixianTextView.setVisibility(View.VISIBLE);
			banliEditeText_Tianx.setVisibility(View.GONE);
		}

		
		// A node with no assignees is hidden rather than dropped, so getCount still reports one
		// row.
		if(list.size()<=0){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
		MoaApplication.selbutton=null;
		
		return view;
	}
	
	/**
	 * Each watcher keeps the row position it was created for and uses it as its index into
	 * banlilist.
	 */
	public  class BanliTextWather implements TextWatcher{
		
		private int position=0;
		
		public BanliTextWather(int i) {
			this.position=i;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//编辑框内容变化后
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			//编辑框内容变化之前
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			//编辑框内容变化之后
			String numstr=s.toString().trim();
			try {
				// Empty or non-numeric text, such as a cleared field, throws and shows a toast
				// instead, and the last stored limit stays.
				int banlinum = Integer.parseInt(numstr);
				banlidate=banlinum;
				// Stores an Integer, replacing the string that getView put there.
				MoaApplication.banlilist.get(position).put("timeLimit", banlidate);
			} catch (NumberFormatException nfe) {
				Toast.makeText(context, "请您输入数字！", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	public static class ViewHolder{
		public TextView nodeName;
		public EcNoSrollListView lvsecond;
	}

}
