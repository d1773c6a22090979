/*
 * Backs a ListView of ordering rows stored as string-valued maps (keys csId, csName, sellPrice,
 * count, uploadImgTime), in one of two layouts chosen by the Next flag set at construction.
 * getView inflates or reuses a row, fills its text, looks up its picture among the given file
 * paths and wires the minus and plus buttons to listener objects bound to that row's position. A
 * click changes that row's count in the shared list and recomputes the total count and price over
 * all rows. It then hands the list to the Ordering object through initValue, writes the totals
 * into the two TextViews passed in and redraws the list.
 */
package solvimex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.main.Ordering_new;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class lvButtonAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so removeItem and the click listeners change the caller's
	 * list directly.
	 */
	private ArrayList<HashMap<String, Object>> mAppList;
	private Ordering_new Ordering;
	private List<String> fileName;
	private LayoutInflater mInflater;
	private Context mContext;
	private String[] keyString;
	private int[] valueViewID;
	/**
	 * Holder of the row most recently inflated or recycled by getView; the click listeners read
	 * the button ids from it.
	 */
	private buttonViewHolder holder;
	private TextView count_text;
	private TextView priceSum;
	/**
	 * 0 selects the first row section showing the unit price, 1 the second section showing the
	 * line total; with any other value no holder field is set and nothing is bound.
	 */
	private int Next;
	
	/**
	 * from and to are copied into fresh arrays, while the list, views, Ordering and file name list
	 * are stored as given.
	 */
	public lvButtonAdapter(Context context, ArrayList<HashMap<String, Object>> appList,
			int resource, String[] from, int[] to, TextView textview,TextView textview_pricesum,Ordering_new ordering,int next,List<String> list) {
		mAppList = appList;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		keyString = new String[from.length];
		valueViewID = new int[to.length];

		count_text = textview;
		priceSum = textview_pricesum;
		Ordering = ordering;
		Next = next;
		fileName = list;
		
		System.arraycopy(from, 0, keyString, 0, from.length);
		System.arraycopy(to, 0, valueViewID, 0, to.length);	
	}
	
	/**
	 * 返回item的个数
	 */
	@Override
	public int getCount() {
		return mAppList.size();
	}
	/**
	 * 返回item的内容
	 */
	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}
	/**
	 * 返回每个item ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Removes by index from the shared list and redraws; an index outside the list makes
	 * ArrayList.remove throw.
	 */
	public void removeItem(int position) {
		mAppList.remove(position);
		notifyDataSetChanged();	
	}

	/**
	 * Returns the same list the adapter reads, so later edits by the caller show up at the next
	 * redraw.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		return mAppList;
	}
	/**
	 * 绘制Item的函数
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// The layout section is chosen only when a view is inflated; because Next does not
			// change after construction, a recycled view already has the right section visible and
			// its holder in the tag.
			if(convertView != null){
				//当Tag有内容的时候，将Tag中的内容直接取出
				holder = (buttonViewHolder) convertView.getTag();			
			}else{
				// 加载布局文件
				convertView = mInflater.inflate(R.layout.csname_xq_item, null);
				
				RelativeLayout re_orderingItem = (RelativeLayout) convertView.findViewById(R.id.re_orderingItem);
				
				RelativeLayout re_orderingItemNext = (RelativeLayout) convertView.findViewById(R.id.re_orderingItemNext);
			
				holder = new buttonViewHolder();
				
				if (Next == 0) {								
					holder.cspage = (ImageView) convertView.findViewById(R.id.ig_csname);
					holder.csName = (TextView) convertView.findViewById(R.id.csname_new);
					holder.sellPrice = (TextView) convertView.findViewById(R.id.csprice_new);
					holder.count_low =(Button)convertView.findViewById(R.id.count_low);
					holder.count_high = (Button)convertView.findViewById(R.id.count_high);
					holder.count = (TextView)convertView.findViewById(R.id.count_count);
					
					re_orderingItem.setVisibility(View.VISIBLE);
					re_orderingItemNext.setVisibility(View.GONE);
					
				} else if (Next == 1) {
					holder.cspage = (ImageView) convertView.findViewById(R.id.ig_csname_next);
					holder.csName = (TextView) convertView.findViewById(R.id.csname_new_next);
					holder.sellPrice = (TextView) convertView.findViewById(R.id.csprice_new_next);
					holder.count_low =(Button)convertView.findViewById(R.id.count_low);
					holder.count_high = (Button)convertView.findViewById(R.id.count_high_next);
					holder.count = (TextView)convertView.findViewById(R.id.count_count_next);
				
					re_orderingItem.setVisibility(View.GONE);
					re_orderingItemNext.setVisibility(View.VISIBLE);
				}

				//将设置好的属性保存到Tag中，每一个Tag对应一个Item
				convertView.setTag(holder);
			}
			
			HashMap<String, Object> appInfo = mAppList.get(position);
			if (appInfo != null) {
				String csId = (String) appInfo.get("csId");
				String csName = (String) appInfo.get("csName");
				String csPrice = (String) appInfo.get("sellPrice");
				String count = (String) appInfo.get("count");
				String uploadImgTime = (String) appInfo.get("uploadImgTime");
				
				
				if (Next == 0) {				
					holder.csName.setText(csName);
					holder.sellPrice.setText("价格："
							+ csPrice+"元");
					holder.count.setText(count);
					holder.count_low.setOnClickListener(new lvButtonListener(position));
					holder.count_high.setOnClickListener(new lvButtonListener_high(position));
						
					String filePath = "";
					// Cleared first so that a recycled row does not keep the previous row's
					// picture when no file matches; if several paths contain csId followed by
					// uploadImgTime, the last one that exists on disk is shown.
					holder.cspage.setImageDrawable(null);
					for(int i = 0; i < fileName.size(); i++) {
						String path = fileName.get(i).toString();
						if (path.indexOf(csId +uploadImgTime) != -1) {
							filePath = path;
							File file=new File(filePath);
							if(file.exists()){
								Bitmap bm = BitmapFactory.decodeFile(filePath);
								holder.cspage.setImageBitmap(bm);
							}
						}
					}
				
				} else if (Next == 1) {
					
					Float oredring_priceSum = 0F;
					// Line total, e.g. sellPrice "3.5" and count "2" give 7.0, which becomes
					// "7.00" after the appended zero, parses back to 7.0 and is formatted as
					// "7.00".
					oredring_priceSum = Float.valueOf(csPrice) * Integer.parseInt(count);
	
					String Sum = oredring_priceSum + "0";
					Float Sum_1 = Float.valueOf(Sum);
					DecimalFormat fnum = new DecimalFormat("##0.00");  
						//保留2位小数
						Sum = fnum.format(Sum_1);
				
					holder.csName.setText(csName);
					holder.sellPrice.setText("¥"+Sum+"元");
					holder.count.setText(count+"份");
					holder.count_low.setOnClickListener(new lvButtonListener(position));
					holder.count_high.setOnClickListener(new lvButtonListener_high(position));
						
					String filePath = "";
					holder.cspage.setImageDrawable(null);
					for(int i = 0; i < fileName.size(); i++) {
						String path = fileName.get(i).toString();
						if (path.indexOf(csId +uploadImgTime) != -1) {
							filePath = path;
							File file=new File(filePath);
							if(file.exists()){
								Bitmap bm = BitmapFactory.decodeFile(filePath);
								holder.cspage.setImageBitmap(bm);
							}
						}
					}
				}
			}
		return convertView;
	}
	
	//ListView中存放的内容
	private class buttonViewHolder {
		
		ImageView cspage;
		TextView csName;
		TextView sellPrice;
		TextView count;
		
		Button count_low;
		Button count_high;
	}
	

	//减少
	class lvButtonListener implements View.OnClickListener {
		/**
		 * Row index captured when getView bound this listener, so the click acts on that map in
		 * mAppList.
		 */
		private int position;
			
		lvButtonListener(int pos) {
			position = pos;			
		}
			
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid ==holder.count_low.getId()) {
				
				String count =  mAppList.get(position).get("count").toString();
				int countN = Integer.parseInt(count);
				// Counts stop at zero: clicking on a row already at 0 writes "0" back unchanged.
				if (countN == 0) {
					countN = 0;
				} else {
					countN -= 1;
				}
				
				mAppList.get(position).put("count", countN+"");
				int ordering_count =0;
				Float oredring_priceSum =0F;
				// Totals are rebuilt over every row rather than adjusted by the change, e.g. rows
				// with price 2.5 and count 2 plus price 4 and count 1 give 3 items and 9.00.
				for (int i=0; i<mAppList.size();i++) {
					HashMap<String, Object> appInfo = mAppList.get(i);
					String Count = appInfo.get("count").toString();
					Float price =  Float.valueOf(appInfo.get("sellPrice").toString());
					if (Integer.parseInt(Count) != 0) {
						ordering_count += Integer.parseInt(Count);
						
						oredring_priceSum = oredring_priceSum + (price*Integer.parseInt(Count));
						
					}
				}
				String Sum = oredring_priceSum + "0";
				Float Sum_1 = Float.valueOf(Sum);
				DecimalFormat fnum = new DecimalFormat("##0.00");  
					//保留2位小数
					Sum = fnum.format(Sum_1);
				// Ordering receives the updated list before the summary labels are written;
				// notifyDataSetChanged then rebinds the visible rows so the new count text
				// appears.
				Ordering.initValue(mAppList);
				count_text.setText("已选择："+ordering_count+"份");
				priceSum.setText("共：¥" +Sum +"元");
				notifyDataSetChanged();
			}
		}
		
	}
		
	//增加
	class lvButtonListener_high implements View.OnClickListener {
		private int position;
				
		lvButtonListener_high(int pos) {
			position = pos;			
		}
			
		@Override
		public void onClick(View v) {
			
			int vid = v.getId();
			if (vid ==holder.count_high.getId()) {
				
				String count =  mAppList.get(position).get("count").toString();
				int countN = Integer.parseInt(count);
				// There is no upper bound; the incremented value is stored back as text, in the
				// same form as the other counts.
				countN += 1;
				mAppList.get(position).put("count", countN+"");
				int ordering_count = 0;
				Float oredring_priceSum =0F;
				// Same full recomputation as the decrement listener, so both buttons leave the
				// labels consistent with the list.
				for (int i=0; i<mAppList.size();i++) {
					HashMap<String, Object> appInfo = mAppList.get(i);
					String Count = appInfo.get("count").toString();
					Float price =  Float.valueOf(appInfo.get("sellPrice").toString());
					if (Integer.parseInt(Count) != 0) {
						ordering_count += Integer.parseInt(Count);
						oredring_priceSum = oredring_priceSum + (price*Integer.parseInt(Count));
					}
				}
				String Sum = oredring_priceSum + "0";
				Float Sum_1 = Float.valueOf(Sum);
				DecimalFormat fnum = new DecimalFormat("##0.00");  
					//保留2位小数
					Sum = fnum.format(Sum_1);
				Ordering.initValue(mAppList);
				count_text.setText("已选择："+ordering_count+"份");
				priceSum.setText("共：¥" +Sum +"元");
				notifyDataSetChanged();
			}
				
		}
			
	}
}
