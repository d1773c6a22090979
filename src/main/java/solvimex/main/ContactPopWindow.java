/*
 * Builds a near-full-width popup for one contact entry that shows its phone number and offers
 * call, text, save-to-contacts and close buttons. The constructor reads the name, department and
 * number from fixed positions in the given list, inflates the layout, routes all four buttons to
 * this object's onClick, and creates the PopupWindow. Callers get the window through getPopmenu
 * and show it themselves. Call, text and save each start an Intent on the stored Activity, while
 * close and save dismiss the window if it is showing.
 */
package solvimex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import solvimex.emoa.main.R;

import java.util.List;

public class ContactPopWindow implements View.OnClickListener
{
    private PopupWindow popmenu = null;
    View menuPopUp;

    public int screen_height;

    private Button btnCall;
    private Button btnSendMsg;
    private Button cancell;
    private Button save;
    private TextView tvPhoneNum;
    private String phoneNum;
    
    private Context mContext;
    
    private Resources res;
    
    private Activity mActivity;
    
    private List<String> detailList;
    
    private String acitivityType;
    
    private String name;
    private String dept;
    
    /**
     * Fixed positions in the details list, so the list must hold at least three entries or the
     * constructor's get calls throw.
     */
    private static final int NAME = 0;
    private static final int DEPT = 1;
    private static final int PHONE_NUM = 2;
    
    public ContactPopWindow(Context context, Activity ac, String atype, List<String> details)
    {
        this.mContext = context;
        this.acitivityType = atype;
        this.detailList = details;
        phoneNum=details.get(PHONE_NUM);
        String tmpname = details.get(NAME);
        // Only the text before the first slash is kept, so "Ann/Sales" gives "Ann" and a name with
        // no slash is kept whole; a null entry leaves name null.
        if(tmpname != null) {
            String tmpStr = tmpname;    
            int end = tmpStr.indexOf("/");
            if(end==-1)
                end = tmpStr.length();
            name = tmpStr.substring(0,end);
        }
        dept = details.get(DEPT);
        
        res = mContext.getResources();
        screen_height = res.getDisplayMetrics().heightPixels;

        mActivity = ac;
        menuPopUp = LayoutInflater.from(mContext).inflate(R.layout.contact_pop_window, null);
        tvPhoneNum = (TextView) menuPopUp.findViewById(R.id.tv_contact_phone_number);
        tvPhoneNum.setText(phoneNum);
        btnCall = (Button) menuPopUp.findViewById(R.id.btn_contact_call);
        btnSendMsg = (Button) menuPopUp.findViewById(R.id.btn_contact_sendmsg);
        cancell = (Button) menuPopUp.findViewById(R.id.btn_contact_cancell);
        save = (Button) menuPopUp.findViewById(R.id.btn_contact_save);
        
        btnCall.setOnClickListener(this);
        btnSendMsg.setOnClickListener(this);
        save.setOnClickListener(this);
        cancell.setOnClickListener(this);
        
        DisplayMetrics dispMetrics = new DisplayMetrics(); 
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dispMetrics); 
   
        if (popmenu == null)
        {
           
            // The width is the screen width minus 4 pixels (1080 gives 1076), the height fits the
            // content, and true makes the window focusable.
            popmenu = new PopupWindow(menuPopUp, dispMetrics.widthPixels-4, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            
            popmenu.setAnimationStyle(R.style.menu_animation);
            // The outside-touch setting only dismisses the popup when a background drawable is
            // set, which is why an empty one is supplied.
            popmenu.setBackgroundDrawable(new BitmapDrawable());
            popmenu.setOutsideTouchable(true);
            popmenu.update();
            popmenu.setTouchable(true);
            popmenu.setFocusable(true);
        }
    }

    public PopupWindow getPopmenu()
    {
        return popmenu;
    }

    /**
     * A window set here is the one that cancell and save dismiss.
     */
    public void setPopmenu(PopupWindow popmenu)
    {
        this.popmenu = popmenu;
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are matched by reference, so clicks from any other view do nothing.
        if (v == btnCall)
        {
            call();
        }
        else if (v == btnSendMsg)
        {
            sendMsg();
        }
        else if (v == cancell)
        {
            cancell();
        }
        else if(v == save)
        {
            save();
        }
    }
    
    public void call()
    {
        // ACTION_CALL dials at once rather than opening the dialer, and it needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNum));
        mActivity.startActivity(intent);
    }
    
    public void sendMsg()
    {
        // The smsto scheme opens a messaging screen addressed to the number without sending
        // anything.
        Uri uri = Uri.parse("smsto:" + phoneNum);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        mActivity.startActivity(intent);
    }
    
    public void cancell()
    {
        if (null != popmenu && popmenu.isShowing())
        {
            popmenu.dismiss();
        }
    }
    
    public void save()
    {
        Uri insertUri = Contacts.CONTENT_URI;
        // This opens the contacts editor prefilled with the data, with the department placed in
        // the company field, and then closes the popup.
        Intent intent = new Intent(Intent.ACTION_INSERT, insertUri);
        intent.putExtra(Insert.NAME, name);
        intent.putExtra(Insert.PHONE, phoneNum);
        intent.putExtra(Insert.COMPANY, dept);
        mActivity.startActivity(intent);
        if (null != popmenu && popmenu.isShowing())
        {
            popmenu.dismiss();
        }
    }
}
