/*
 * Turns a list of maps into list rows, building each row from the layout id res. The map's
 * "Status" entry picks the row background. The values under the keys in from are copied into the
 * first five text views whose ids are in to. The fifth value is shown as plain text, or, when it
 * starts with "http", as a link label. Clicking that label opens ShowWriteIdeaActivity with the
 * URL and the first column's text.
 */
package solvimex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.main.ShowWriteIdeaActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LcrzAdapter extends BaseAdapter
{
	private Context context;

	private List<Map<String,Object>> data;
	private String isTimeout;

	private int[] to;
	private String[] from;
	private int res;

	/**
	 * from and to are paired by index. getView reads to[0] through to[4] without a check, so to
	 * needs at least five ids. Values under from entries past index 4 are read but shown nowhere.
	 */
	public LcrzAdapter(Context context,List<Map<String,Object>> data,int res,String[] from,int[] to)
	{
		this.context=context;
		this.data=data;
		this.res=res;
		this.from=from;
		this.to=to;

	}


	public int getCount()
	{
		return data.size();
	}

	public Object getItem(int position)
	{
		return data.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Each call inflates a fresh row and a fresh holder. convertView is not consulted, so no text,
	 * colour or listener from an earlier row can carry over.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Map<String, Object> map=data.get(position);
		View view=LayoutInflater.from(context).inflate(res,null);
		final ViewHolder holder=new ViewHolder();
		holder.mLayout = (LinearLayout) view.findViewById(R.id.ll_log_item);
		String status = null;
		// Status is compared through toString, so an Integer 1 and the string "1" both select the
		// timeout background. Any other value, or none, leaves the layout's own background.
		if(map.get("Status")!=null )
		{
			status = map.get("Status").toString();
		}
		if (status!=null&&status.compareTo("0")==0)
		{
			holder.mLayout.setBackgroundResource(R.drawable.bg_lcrz_item);
		}
		else if(status!=null&&status.compareTo("1")==0)
		{
			holder.mLayout.setBackgroundResource(R.drawable.bg_lcrz_item_timeout);
		}
		if(view!=null)
		{
			holder.tv1=(TextView) view.findViewById(to[0]);
			holder.tv2=(TextView) view.findViewById(to[1]);
			holder.tv3=(TextView) view.findViewById(to[2]);
			holder.tv4=(TextView) view.findViewById(to[3]);
			holder.tv5=(TextView) view.findViewById(to[4]);
			holder.mTvLeft= (TextView) view.findViewById(R.id.tv_lcrz_item_left);
			holder.mTvLeft1= (TextView) view.findViewById(R.id.tv_lcrz_item_left1);
			holder.mTvLeft2= (TextView) view.findViewById(R.id.tv_lcrz_item_left2);
			holder.mTvLeft3= (TextView) view.findViewById(R.id.tv_lcrz_item_left3);
			holder.mTvLeft4= (TextView) view.findViewById(R.id.tv_lcrz_item_left4);
			holder.mTvLeft.getPaint().setFakeBoldText(true);
			holder.mTvLeft1.getPaint().setFakeBoldText(true);
			holder.mTvLeft2.getPaint().setFakeBoldText(true);
			holder.mTvLeft3.getPaint().setFakeBoldText(true);
			holder.mTvLeft4.getPaint().setFakeBoldText(true);
			String departmentName = "";
			List<Object> maplist=new ArrayList<Object>();
			// The loop runs in ascending order, and that matters: departmentName is captured at i
			// == 0 before the link at i == 4 is built. It stays empty if the first key has no
			// value.
			for(int i=0;i<from.length;i++)
			{
				Object value=map.get(from[i]);
				if(value!=null)
				{
					if(i==0)
					{
						holder.tv1.setText(value.toString());
						departmentName = value.toString();
					}
					else if(i==1)
					{
					    holder.tv2.setText(value.toString());
					}
					else if(i==2)
					{
					    holder.tv3.setText(value.toString());
					}
					else if(i==3)
					{
						holder.tv4.setText(value.toString());
					}
					else if(i==4)
					{
						// A link value is replaced by a fixed label in blue; the URL itself lives
						// only inside the click listener.
						if(value.toString().startsWith("http"))
						{
							holder.tv5.setText("查看图片") ;
							holder.tv5.setTextColor(context.getResources().getColor(R.color.blue));
							holder.tv5.setOnClickListener(new DownLoadOnclick(holder, value.toString(), position,departmentName));
						}
						else
						{
							holder.tv5.setTextColor(context.getResources().getColor(R.color.seventypb));
							holder.tv5.setText(value.toString()) ;
						}
					}
				}
				else
				{
					// A missing value clears its view; for the fifth column it also restores the
					// non-link colour.
					if(i==0)
					{
						holder.tv1.setText("");	
					}
					else if(i==1)
					{
						holder.tv2.setText("");	
					}
					else if(i==2)
					{
						holder.tv3.setText("");	
					}		
					else if(i==3)
					{
						holder.tv4.setText("");	
					}
					else if(i==4)
					{
						holder.tv5.setTextColor(context.getResources().getColor(R.color.seventypb));
						holder.tv5.setText("") ;
					}	
				}
			}
		}
		else
		{
			return null;
		}
		return view;
	}
	
	// 创建ID缓存类
	public final class ViewHolder
	{
		public TextView tv1;
	    public TextView tv2;
	    public TextView tv3;
	    public TextView tv4;
	    public TextView tv5;
	    public TextView mTvLeft;
	    public TextView mTvLeft1;
	    public TextView mTvLeft2;
	    public TextView mTvLeft3;
	    public TextView mTvLeft4;
	    public LinearLayout mLayout;
	}
	
 	/**
 	 * Captures the link URL and the department name when the row is bound. Only these two reach
 	 * the started activity, as extras under "downLoadUrl" and "departmentName".
 	 */
 	class DownLoadOnclick implements View.OnClickListener
   {
		ViewHolder holder = null;

		String downLoadUrl = "";
		String departmentName = "";
		int position = 0;

		public DownLoadOnclick(ViewHolder holder, String downLoadUrl, int position,String departmentName)
		{
			this.holder = holder;
			this.downLoadUrl = downLoadUrl;
			this.position = position;
			this.departmentName = departmentName;
		}

		public void onClick(View v)
		{
			Intent intent = new Intent(context,ShowWriteIdeaActivity.class);
			intent.putExtra("downLoadUrl", downLoadUrl);
			intent.putExtra("departmentName", departmentName);
			context.startActivity(intent);
		}
   } 
}
