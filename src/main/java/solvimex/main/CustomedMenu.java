/*
 * Builds a pop-up toolbar menu from the menu_view layout and turns taps on its rows into actions.
 * The constructor wraps the layout in a focusable PopupWindow almost as wide as the screen and
 * registers this object as the click listener for each row. onClick matches the tapped row by
 * reference and calls one action. Actions open a screen, run an update check, exit through
 * EcActivityManager, reload the current activity chosen by acitivityType, or toggle full screen,
 * and each one closes the popup if it is showing. The full-screen icon and label pairs double as
 * the toggle's state.
 */
package solvimex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import solvimex.Ulit.CheckUpdate;
import solvimex.emoa.main.R;
import solvimex.view.EcDialog;

/**
 * 工具栏的菜单
 * 
 */
public class CustomedMenu implements View.OnClickListener{
	private Animation menuShowAnimation = null;
	private Animation menuHideAnimation = null;
	/**
	 * Created once in the constructor; the actions and the menu-key listener read this field when
	 * they run, so a window passed to setPopmenu is the one they dismiss.
	 */
	private PopupWindow popmenu = null;
	private Context mContext;
	private EcDialog ecDialog;
	private Activity mActivity;
	private LinearLayout mLayoutOne,mLiuliang, mLayoutTwo, mLayoutThree, mLayoutFour,
			mLayoutFive, mLayoutSix, mLayoutSeven,mLayoutEight,mLayoutNine,mXiaZai,
			mLayoutTen,myLayout,mLayoutNineOne;
	View menuPopUp;
	private Resources res;
	/**
	 * Height in pixels from the context's resource display metrics; nothing in this class reads it
	 * after construction.
	 */
	public int screen_height;
	
	private ImageView imgFullScreen,imgExitFullScreen;
	private TextView tvExitFullScreen,tvFullScreen;
	/**
	 * Compared case-insensitively by refresh and fullscreen: it picks which activity class to
	 * reload and whose window to change.
	 */
	private String acitivityType;
	
	public PopupWindow getPopmenu() {
		return popmenu;
	}

	public void setPopmenu(PopupWindow popmenu) {
		this.popmenu = popmenu;
	}

	/**
	 * Context supplies resources and the inflater, while activity supplies the window metrics and
	 * starts the target screens; both are kept for the object's lifetime.
	 */
	public CustomedMenu(Context context,Activity activity,String acitivityType) {
		this.mContext = context;
		this.mActivity = activity;
		this.acitivityType = acitivityType;
		res = mContext.getResources();
		this.screen_height = res.getDisplayMetrics().heightPixels;
		this.menuPopUp = LayoutInflater.from(mContext).inflate(R.layout.menu_view, null);
		this.myLayout = (LinearLayout)menuPopUp.findViewById(R.id.lines);
		this.mLayoutOne = (LinearLayout)menuPopUp.findViewById(R.id.linearlayout01);
		this.mLayoutTwo = (LinearLayout)menuPopUp.findViewById(R.id.linearlayout02);
		this.mLayoutFour = (LinearLayout)menuPopUp.findViewById(R.id.linearlayout04);
		this.mLayoutFive = (LinearLayout)menuPopUp.findViewById(R.id.linearlayout05);
		try{
			this.mLayoutSeven = (LinearLayout)menuPopUp.findViewById(R.id.linearlayout10);
		}catch(Exception e){
			System.out.println(e.toString());
		}
		this.mLiuliang=(LinearLayout)menuPopUp.findViewById(R.id.linearlayout08);
		this.mXiaZai = (LinearLayout)menuPopUp.findViewById(R.id.linearlayout023);
		this.mLayoutNine = (LinearLayout)menuPopUp.findViewById(R.id.linearlayout09);
		this.mLayoutNineOne = (LinearLayout)menuPopUp.findViewById(R.id.linearlayout091);
		this.mLayoutOne.setOnClickListener(this);
		this.mLayoutTwo.setOnClickListener(this);
		this.mLayoutFour.setOnClickListener(this);
		this.mLayoutFive.setOnClickListener(this);
		this.mLayoutSeven.setOnClickListener(this);
		this.mLayoutNine.setOnClickListener(this);
		this.mLayoutNineOne.setOnClickListener(this);
		this.mLiuliang.setOnClickListener(this);
		this.mXiaZai.setOnClickListener(this);
		
		// fullscreen() checks which of these icons is shown to decide whether to enter or leave
		// full screen, so their visibility is the toggle state.
		this.imgFullScreen = (ImageView)menuPopUp.findViewById(R.id.menu_btn_fullscreen);
		this.imgExitFullScreen = (ImageView)menuPopUp.findViewById(R.id.menu_btn_exitfullscreen);
		this.tvExitFullScreen = (TextView)menuPopUp.findViewById(R.id.menu_tv_fullscreen_exit);
		this.tvFullScreen = (TextView)menuPopUp.findViewById(R.id.menu_tv_fullscreen);
		
		// Metrics come from the activity's default display, which may differ from the resource
		// metrics used for screen_height.
		DisplayMetrics dispMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dispMetrics);
		
		
		// popmenu is still null at this point in a new object, so this block always runs during
		// construction.
		if (popmenu == null) {
			// Width is the display width minus 2 pixels, so a 720-pixel display gives a 718-pixel
			// menu; the final true makes the window focusable.
			popmenu = new PopupWindow(menuPopUp, dispMetrics.widthPixels - 2,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
			// 设置动画
			popmenu.setAnimationStyle(R.style.menu_animation);
			//设置点击外部区域可消失
			Drawable drawable = mActivity.getResources().getDrawable(R.color.black);
			
			popmenu.setBackgroundDrawable(drawable);
			popmenu.setOutsideTouchable(true);
			popmenu.update();
			popmenu.setTouchable(true);// 设置按钮可点击
			popmenu.setFocusable(true);// 获取焦点
			LinearLayout subview = (LinearLayout) menuPopUp
					.findViewById(R.id.lines);// 子view接收菜单键以关闭弹出层
			// The inner layout must be focusable in touch mode to receive key events, or the
			// menu-key listener below would never fire.
			subview.setFocusableInTouchMode(true);
			View.OnKeyListener listener = new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					// Returning true consumes the menu key only while the popup is showing; every
					// other key returns false and is left for other handlers.
					if ((keyCode == KeyEvent.KEYCODE_MENU) && popmenu.isShowing()) {
						popmenu.dismiss();
						return true;
					}
					return false;
				}
			};
			subview.setOnKeyListener(listener);
		}
	}

	@Override
	public void onClick(View v) {
		// Rows are compared by reference; a view that is not one of the nine registered rows falls
		// through and does nothing.
		if (v == mLayoutOne){
			this.checkupdate();
		}else if (v == mLayoutTwo){
			this.refresh();
		}else if (v == mLayoutFour){
			this.settings();
		}  else if (v ==  mLayoutNine){
			this.fullscreen();
		}else if (v == this.mLayoutSeven){
			this.about();
		} else if (v == mLayoutFive){
			this.exitSys();
		}else if(v==mLiuliang){
			this.liuLiang();
		}else if(v==mXiaZai){
			this.downLoadManage();
		}else if(v==mLayoutNineOne){
			this.feedback();
		}
	}
	
	/**
	 * 检查升级
	 */
	public void checkupdate(){
		// A new CheckUpdate is built on each tap, and checkNetwork is called before the popup
		// closes.
		CheckUpdate checkUpdate=new CheckUpdate(mContext,mActivity);
		checkUpdate.checkNetwork();
		if(popmenu!=null&&popmenu.isShowing()){
			popmenu.dismiss();
		}
	}
	/**
	 * 刷新当前页面
	 */
	public void refresh(){
		
		// Names match without regard to case; the first six form one chain, while "mail",
		// "listuser" and "box" are tested separately; an unknown type only closes the popup.
		if ("listActivity".equalsIgnoreCase(acitivityType)) {
			// Each cast assumes acitivityType names the real class of mActivity; a mismatched pair
			// throws ClassCastException at the cast.
			ListActivity activ = (ListActivity)mActivity;
			activ.reloadActivity();
		}else if("loginActivity".equalsIgnoreCase(acitivityType)){
			LoginActivity activ = (LoginActivity)mActivity;
			activ.reloadActivity();
		}else if("oaMainActivity".equalsIgnoreCase(acitivityType)){
			OaMainActivity activ = (OaMainActivity)mActivity;
			activ.reloadActivity();
		}else if("bulletinDetail".equalsIgnoreCase(acitivityType)){
			BulletinDetail activ = (BulletinDetail)mActivity;
			activ.reloadActivity();
		}else if("blckwj".equalsIgnoreCase(acitivityType)){
			Blckwj activ = (Blckwj)mActivity;
			activ.reloadActivity();
		}else if("authorize".equalsIgnoreCase(acitivityType)){
			AuthorizeAction activ = (AuthorizeAction)mActivity;
			activ.reloadActivity();
		}
		if("mail".equalsIgnoreCase(acitivityType)){
			MailActivity activ = (MailActivity)mActivity;
			activ.reloadActivity();
		}
		if("listuser".equalsIgnoreCase(acitivityType)){
			ContactsListActivity activ = (ContactsListActivity)mActivity;
			activ.reloadActivity();
		}
		if("box".equalsIgnoreCase(acitivityType)){
			Box activ = (Box)mActivity;
			activ.reloadActivity();
		}
		if(popmenu!=null&&popmenu.isShowing()){
			popmenu.dismiss();
		}
		
	}
	/**
	 * 设置
	 */
	public void settings(){
		// Each navigation action starts its screen first and only then dismisses the popup.
		Intent _intent = new Intent();
		_intent.setClass(mActivity, Settings.class);
		mActivity.startActivity(_intent);
		if(popmenu!=null&&popmenu.isShowing()){
			popmenu.dismiss();
		}
	}

	public void liuLiang(){
		Intent _intent = new Intent();
		_intent.setClass(mActivity, LiuliangGuanli.class);
		mActivity.startActivity(_intent);
		if(popmenu!=null&&popmenu.isShowing()){
			popmenu.dismiss();
		}
	}
	/**
	 * 下载管理
	 */
	private void downLoadManage(){
		
		Intent intent = new Intent(mActivity,DownLoadManageActivity.class);
		mActivity.startActivity(intent);
		if(popmenu!=null&&popmenu.isShowing()){
			popmenu.dismiss();
		}
	}
	/**
	 * 退出
	 */
	public void exitSys(){
		EcActivityManager.getEcActivityManager().exit();
		if(popmenu!=null&&popmenu.isShowing()){
			popmenu.dismiss();
		}
	}
	/**
	 * 反馈
	 */
	public void feedback(){
		Intent intent = new Intent();
		// This screen is started through mContext, while the other screens are started from
		// mActivity.
		intent.setClass(this.mContext, FeedbackActivity.class);
		this.mContext.startActivity(intent);
		if(popmenu!=null&&popmenu.isShowing()){
			popmenu.dismiss();
		}
	}
	/**
	 * 关于
	 */
	public void about(){
		Intent intent = new Intent();
		intent.setClass(mActivity, AbortActivity.class);
		
		mActivity.startActivity(intent);
		if(popmenu!=null&&popmenu.isShowing()){
			popmenu.dismiss();
		}
	}
	/**
	 * 全屏
	 */
	public void fullscreen(){
		// The application is cast to MoaApplication so the else branch can reach the main OA
		// activity it holds.
		MoaApplication mApplication = (MoaApplication)mActivity.getApplication();
		
		// Only these four types change their own window; every other type changes the main OA
		// activity's window. For example, "listActivity" toggles full screen on OaMainActivity and
		// not on the list screen.
		if (acitivityType.equalsIgnoreCase("loginActivity") 
				|| acitivityType.equalsIgnoreCase("blckwj") 
				|| acitivityType.equalsIgnoreCase("authorize")
				|| acitivityType.equalsIgnoreCase("bulletinDetail")) {
			// isShown is true only when the icon and its ancestors are visible; if neither icon is
			// shown, nothing changes and the popup stays open.
			if(imgFullScreen.isShown()){
				
				// The value is passed as its own mask, so only that one flag bit is set and the
				// other window flags keep their values.
				mActivity.getWindow().setFlags(0x00000400, 0x00000400);
				
				imgFullScreen.setVisibility(View.GONE);
				imgExitFullScreen.setVisibility(View.VISIBLE);
				tvExitFullScreen.setVisibility(View.VISIBLE);
				tvFullScreen.setVisibility(View.GONE);
				if(popmenu!=null&&popmenu.isShowing()){
					popmenu.dismiss();
				}
			}else if(imgExitFullScreen.isShown()){
				// Leaving full screen clears FLAG_FULLSCREEN by rewriting the window attributes,
				// then clears FLAG_LAYOUT_NO_LIMITS separately.
				WindowManager.LayoutParams attrs =  mActivity.getWindow().getAttributes();
				  attrs.flags &= (~ WindowManager.LayoutParams. FLAG_FULLSCREEN);
				  mActivity.getWindow().setAttributes(attrs);
				  mActivity.getWindow().clearFlags(WindowManager.LayoutParams. FLAG_LAYOUT_NO_LIMITS);
				  
				imgFullScreen.setVisibility(View.VISIBLE);
				imgExitFullScreen.setVisibility(View.GONE);
				tvExitFullScreen.setVisibility(View.GONE);
				tvFullScreen.setVisibility(View.VISIBLE);
				if(popmenu!=null&&popmenu.isShowing()){
					popmenu.dismiss();
				}
			}
		} else {
			if(imgFullScreen.isShown()){
				
				mApplication.getOaMainActivity().getWindow().setFlags(0x00000400, 0x00000400);
				
				imgFullScreen.setVisibility(View.GONE);
				imgExitFullScreen.setVisibility(View.VISIBLE);
				tvExitFullScreen.setVisibility(View.VISIBLE);
				tvFullScreen.setVisibility(View.GONE);
				if(popmenu!=null&&popmenu.isShowing()){
					popmenu.dismiss();
				}
			}else if(imgExitFullScreen.isShown()){
				WindowManager.LayoutParams attrs =  mApplication.getOaMainActivity().getWindow().getAttributes();
				  attrs.flags &= (~ WindowManager.LayoutParams. FLAG_FULLSCREEN);
				  mApplication.getOaMainActivity().getWindow().setAttributes(attrs);
				  mApplication.getOaMainActivity().getWindow().clearFlags(WindowManager.LayoutParams. FLAG_LAYOUT_NO_LIMITS);
				  
				imgFullScreen.setVisibility(View.VISIBLE);
				imgExitFullScreen.setVisibility(View.GONE);
				tvExitFullScreen.setVisibility(View.GONE);
				tvFullScreen.setVisibility(View.VISIBLE);
				if(popmenu!=null&&popmenu.isShowing()){
					popmenu.dismiss();
				}
			}
			
		}
	}
	
}
