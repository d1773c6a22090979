/*
 * Binds one list row per map for several screens, choosing the mode from the activityType string.
 * Every row uses the listitem layout and caches its views under tag_first. The values under the
 * keys in from are first gathered, skipping nulls, into a compact list that the generic and
 * "contact" modes index by position. The row image comes from the first gathered value, or, for
 * "dbwj", from a read flag keyed by docid in the "STATUS" preferences.
 */
package solvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import solvimex.emoa.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListAdapter extends BaseAdapter
{
	private Context context;
	private List<Map<String,Object>> data;
	private int textContainerWidth=385;
	private int[] to;
	private String[] from;
	private int res;
	private String activityType;
	private String other;
	Activity activity ;
	String deputyName = null;
	// 构造方法，参数中包含了数据源
	public ListAdapter(Context context,List<Map<String,Object>> data,int res,String[] from,int[] to,String activityType,String other,Activity activity)
	{
		this.context=context;
		this.data=data;
		this.res=res;
		this.from=from;
		this.to=to;
		this.activityType=activityType;
		this.other=other;
		this.activity = activity;
	}

	public int getCount()
	{
		return data.size();
	}

	public Object getItem(int position)
	{
		return data.size() <= position ? null : data.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		Map<String,Object> map=null;
		if(data!=null)
		{
			map=data.get(position);
		}	
		   
		ViewHolder holder;
		if (convertView == null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.listitem, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(to[0]);
			holder.tvAbove = (TextView) convertView.findViewById(to[1]);
			holder.tvBelow = (TextView) convertView.findViewById(to[2]);
			holder.tvDateTime = (TextView) convertView.findViewById(to[3]);
			holder.tvDocstatus = (TextView) convertView.findViewById(to[4]);
			convertView.setTag(R.id.tag_first, holder);
			
		}
		else
		{
			holder = (ViewHolder) convertView.getTag(R.id.tag_first);
		}


        // Null values are dropped rather than kept as gaps, so later indexes shift. With from =
        // {icon, title, creator, date} and no title, maplist.get(1) is the creator.
        List<Object> maplist=new ArrayList<Object>();
		for(int i=0;i<from.length;i++)
		{
			Object value=map.get(from[i]);
			if(value!=null)
			{
				maplist.add(value);
			}		
		}

		// Every map needs a "docid" entry. Its text tags the image view and is the preference key
		// for the read flag.
		final String docid = map.get("docid").toString();
		holder.imageView.setTag(docid);	
		
		if(maplist!=null)
		{
			if("dbwj".equalsIgnoreCase(activityType))
			{
				holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.item_not_click));
				
				// A docid stored with true switches to the clicked icon; an absent or false entry
				// keeps the not-clicked one.
				SharedPreferences sp = context.getSharedPreferences("STATUS", Context.MODE_PRIVATE);
				if (sp.contains(docid)) 
				{
					boolean hasClicked = sp.getBoolean(map.get("docid").toString(), true);
					if(hasClicked)
					{
						holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.item_has_clicked));
					}
				}
				
			}
			else
			{
				// Outside "dbwj" the first gathered value must be a Bitmap. The authorize branch
				// below may still replace the image.
				holder.imageView.setImageBitmap((Bitmap)maplist.get(0));
			}
		}
		

		
		if("authorize".equalsIgnoreCase(activityType))
		{
			deputyName = "";
			grantorName = "";
			if(map.get("Deputy")!=null)
			{
				 holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.item_not_click));
				 String tmpStr = map.get("Deputy").toString();
				 // The deputy name is the text after the last "$" up to the first "/". For
				 // "x$Li/Sales", start is 2 and end is 4, giving "Li"; with no "$", start becomes
				 // 0.
				 int start = tmpStr.lastIndexOf("$") + 1;
				 int end = tmpStr.indexOf("/");
				 if(end == -1)
				 {
					 end = tmpStr.length();
				 }
				 deputyName = tmpStr.substring(start, end);
			}
			
			if(map.get("OutUser") != null)
			{
				outUserStr = map.get("OutUser").toString();
				if(outUserStr != null)
				{
					int start = outUserStr.lastIndexOf("$") + 1;
					int end = outUserStr.indexOf("/");
					// start is lastIndexOf plus one, so it is at least 0. Only a missing "/"
					// reaches the else branch, which shows the whole OutUser string.
					if(start != -1 && end != -1)
					{
						grantorName = outUserStr.substring(start, end);
					}
					else
					{
						grantorName = outUserStr;
					}
				}
			}
			// deputyName and grantorName are fields and are cleared at the start of each row.
			holder.tvAbove.setTextSize(14);
			holder.tvAbove.setText("授权人：" + grantorName +"     代理人："+ deputyName);
			
			String datetime  = null;
			if(map.get("StartDate")!=null)
			{
				datetime = map.get("StartDate").toString();
			}
			// With only EndDate the text starts with the separator and then the end date. With
			// only StartDate it is that date alone. With neither, null empties the view.
			if(map.get("EndDate") != null)
			{
				datetime = (datetime != null ? datetime : "") + " 到 " + map.get("EndDate");
			}

			holder.tvBelow.setText(datetime);
			holder.tvDateTime.setText("");
			
			String DocStatus;
			String zhuangTai = "";
			if(map.get("DocStatus") != null)
			{
				DocStatus = map.get("DocStatus").toString();
				// DocStatus "1" and "0" get their own labels. Any other value still writes the
				// label prefix with an empty state, and a missing DocStatus leaves tvDocstatus as
				// it was.
				if(DocStatus.compareTo("1")==0)
				{
					zhuangTai = "正常";
				}
				else if(DocStatus.compareTo("0")==0)
				{
					zhuangTai = "保存";
				}
				holder.tvDocstatus.setText("状态：" + zhuangTai);
			}
		}
		
		else if("userlog".equals(activityType))
		{
			if(map.get("logContent")!=null)
			{
				String locantent = map.get("logContent").toString();
				// "&nbsp;" entities become single spaces before the 20-character cut. The cut
				// applies to the raw text before HTML parsing, and "..." marks a shortened entry.
				locantent = locantent.replaceAll("&nbsp;", " ");
				if(locantent.length()>20){
					locantent = locantent.substring(0, 20);
					holder.tvAbove.setText(Html.fromHtml(locantent) + "...");
				}else{

					holder.tvAbove.setText(Html.fromHtml(locantent));
				}

			}
			if(map.get("flDate")!=null)
			{
				holder.tvDateTime.setText(map.get("flDate").toString());
			}
			if(map.get("flCreator")!=null)
			{
				holder.tvBelow.setText(map.get("flCreator").toString());
			}
			
		}
		else if("newstores".equals(activityType))
		{
			// Same as userlog, except that "&nbsp;" entities stay in the text and count toward the
			// 20 characters.
			if(map.get("logContent")!=null)
			{
                String locantent = map.get("logContent").toString();
				
				if(locantent.length()>20){
					locantent = locantent.substring(0, 20);
					holder.tvAbove.setText(Html.fromHtml(locantent) + "...");
				}else{
					
					holder.tvAbove.setText(Html.fromHtml(locantent));
				}
			}
			if(map.get("flDate")!=null)
			{
				holder.tvDateTime.setText(map.get("flDate").toString());
			}
			if(map.get("flCreator")!=null)
			{
				holder.tvBelow.setText(map.get("flCreator").toString());
			}
			
		}
		else if(activityType.compareTo("contact")==0)
		{
			
			// The contact name is maplist.get(1) up to the first "/", or the whole string when
			// there is none. The value at index 2 is shown below it and also stored on the row
			// under tag_second.
			if(maplist.get(1)!=null)
			{
				String tmpStr = maplist.get(1).toString();
				 int end = tmpStr.indexOf("/");
				 if(end == -1)
				 {
					 end = tmpStr.length();
				 }
				 deputyName = tmpStr.substring(0, end);
				holder.tvAbove.setText(deputyName);
			}
			holder.tvBelow.setText(maplist.get(2).toString());
			holder.tvDateTime.setText("");
			convertView.setTag(R.id.tag_second,maplist.get(2).toString());
		}
		else
		{
			// Generic mode needs at least four gathered values: indexes 1 to 3 fill the three text
			// views.
			holder.tvAbove.setText(maplist.get(1).toString());
			holder.tvBelow.setText(maplist.get(2).toString());
			holder.tvDateTime.setText(maplist.get(3).toString());
		}

		if(activityType.compareTo("contact")!=0)
		{

		}
		return convertView;
	}
	/**
	 * Working values for the authorize branch. Like deputyName, they are fields and are reset for
	 * each authorize row.
	 */
	private String outUserStr;
	private String grantorName;
	

	public final class ViewHolder
	{
		public ImageView imageView;
		public TextView tvAbove;
		public TextView tvBelow;
		public TextView tvDateTime;
		public TextView tvDocstatus;
	}
}
