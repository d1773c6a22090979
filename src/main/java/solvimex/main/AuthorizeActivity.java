/*
 * Shows the authorization screen and starts the authorization flow from its top-right image. A tap
 * shows the application-wide dialog, then a background thread posts SET_BLWJ_DIALOG back to the
 * handler. The handler starts AuthorizeAction and then dismisses and clears the dialog that
 * MoaApplication holds. On creation the screen registers with the application's activity manager
 * and sets the main activity's focus to "authorize".
 */
package solvimex.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.view.EcDialog;

public class AuthorizeActivity extends Activity implements DialogInterface.OnClickListener, View.OnClickListener{
	protected static final int SET_BLWJ_DIALOG = 0;
	private ImageView newAuthorize;
	private Context context;
	private AuthorizeActivity self;
	private MoaApplication mApplication;
	private EcActivityManager activityManager;
	private EcDialog dialog;
	private OaMainActivity oamainActivity;
	private ImageView returnImg;
	private TextView tvTopCenter;
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * when the message comes from the worker started in onClick.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_BLWJ_DIALOG:
				Intent intent = new Intent();
				// AuthorizeAction receives isShow = 1; the dialog is closed only after that
				// activity has been requested.
				intent.putExtra("isShow", 1);
				intent.setClass(context, AuthorizeAction.class);
				startActivity(intent);
				dialog = mApplication.getEcDlg();
				// The shared reference is cleared only when the dialog was still showing; a hidden
				// dialog stays stored in the application.
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						mApplication.setEcDlg(null);
					}
				}
				
				break;
			
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.oalist);
		((TextView) findViewById(R.id.tv_top_center)).setText("授权");	
		self = this;
		context = this;
		newAuthorize = (ImageView)findViewById(R.id.top_right_img);
		newAuthorize.setImageResource(R.drawable.new_authorize);
		newAuthorize.setOnClickListener(this);
		
		returnImg = (ImageView)findViewById(R.id.top_left_img);
		//获取应用程序实例
		mApplication = (MoaApplication)getApplication();
		oamainActivity = mApplication.getOaMainActivity();
		//获取activity管理者的实例
		activityManager = mApplication.getActivityManager();
		// Relies on MoaApplication already holding the main activity; a null reference here ends
		// onCreate with an exception before pushActivity runs.
		oamainActivity.setFocus("authorize");
		activityManager.pushActivity(this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onClick(View v) {
		if(v == newAuthorize){
			//获取并显示对话对
			mApplication.showDialog(context, self);
			// The thread only posts a message with an empty bundle, so starting the next screen is
			// queued behind showDialog on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = SET_BLWJ_DIALOG;
					Bundle b = new Bundle();
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	public void setDialogView(){
		
	}
	
}
