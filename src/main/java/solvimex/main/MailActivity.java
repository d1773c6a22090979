/*
 * Shows the mail menu screen inside the app's ActivityGroup navigation. On create it marks "mail"
 * as the focused section in the shared OaMainActivity and registers itself with the app's activity
 * manager, as an activity and within the group. The back image reverses the group registration and
 * asks OaMainActivity to return to the screen name that is then current. The five mail entries
 * open WriteMail or Box, and the options menu is replaced by a CustomedMenu popup.
 */
package solvimex.main;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import solvimex.emoa.main.R;

public class MailActivity extends ActivityGroup implements View.OnClickListener{

	private MoaApplication mApplication;
	private Context context;
	private ImageView returnImg,rightImg;
	private LinearLayout writeMail,inbox,sendbox,draft,rubbish;
	
	private OaMainActivity oamainActivity;
	private EcActivityManager activityManager;
	private String activityType;
	private CustomedMenu mCustomMenu;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail);
		
		TextView tvTopCenter=(TextView) findViewById(R.id.tv_top_center);
		tvTopCenter.setText("邮件管理");
		returnImg=(ImageView)findViewById(R.id.top_left_img);
		
		context=this;
		mApplication=(MoaApplication)getApplication();
		
		//设置页面焦点
		oamainActivity=mApplication.getOaMainActivity();
		oamainActivity.setFocus("mail");
		
		activityManager=mApplication.getActivityManager();
		activityManager.pushActivity(this);
		// The back branch of onClick pops this activity from the group, so this push and that pop
		// must stay paired.
		activityManager.pushActivityInGroup(this);
		
		returnImg=(ImageView)findViewById(R.id.top_left_img);
		returnImg.setOnClickListener(this);
		
		rightImg=(ImageView)findViewById(R.id.top_right_img);
		rightImg.setOnClickListener(this);
		
		writeMail=(LinearLayout)findViewById(R.id.llayout_mail_writemail);
		writeMail.setOnClickListener(this);
		
		inbox=(LinearLayout)findViewById(R.id.llayout_mail_inbox);
		inbox.setOnClickListener(this);
		
		sendbox=(LinearLayout)findViewById(R.id.llayout_mail_sendmail);
		sendbox.setOnClickListener(this);
		
		draft=(LinearLayout)findViewById(R.id.llayout_mail_draft);
		draft.setOnClickListener(this);
		
		rubbish=(LinearLayout)findViewById(R.id.llayout_mail_rubbish);
		rubbish.setOnClickListener(this);
		
	}
	
	/**
	 * 通过Activity的onCreatOptionsMenu方法创建出来的Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single item is added so the menu is not empty and opening it reaches onMenuOpened,
		// which shows the custom popup instead.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The popup is built once per activity and reused; returning false keeps the system
		// options menu from opening.
		if(mCustomMenu==null){
			mCustomMenu=new CustomedMenu(this,(MailActivity)this,"mail");
		}
		PopupWindow pop=mCustomMenu.getPopmenu();
		pop.showAtLocation((View) findViewById(R.id.list), Gravity.BOTTOM, 0, 0);
		return false;
	}
	
	public void reloadActivity(){
		
	}
	
	@Override
	public void onClick(View v) {

		// Order matters: only after this activity and the "mail" name are popped does
		// getCurrentStringFromGroup give the earlier screen's name for returnToPre.
		if (v==returnImg) {
			activityManager.popActivityfromGroup(this);
			activityManager.popStringfromGroup("mail");
			String strCur=activityManager.getCurrentStringFromGroup();
			oamainActivity.returnToPre(strCur,context);
		}else if(v==rightImg){
			
		}else if(v==writeMail){
			Intent intent=new Intent();
			intent.setClass(context, WriteMail.class);
			startActivity(intent);
		}else if(v==inbox){
			// Each folder entry opens the same Box activity, told apart only by the boxType extra:
			// "inbox", "sendbox", "draftbox" or "rubbishbox".
			Intent intent = new Intent();
			intent.setClass(context, Box.class);
			intent.putExtra("boxType", "inbox");
			startActivity(intent);
		}else if(v==sendbox){
			Intent intent = new Intent();
			intent.setClass(context, Box.class);
			intent.putExtra("boxType", "sendbox");
			startActivity(intent);
		}else if(v==draft){
			Intent intent = new Intent();
			intent.setClass(context, Box.class);
			intent.putExtra("boxType", "draftbox");
			startActivity(intent);
		}else if(v==rubbish){
			Intent intent = new Intent();
			intent.setClass(context, Box.class);
			intent.putExtra("boxType", "rubbishbox");
			startActivity(intent);
		}
		
	}
	
}
