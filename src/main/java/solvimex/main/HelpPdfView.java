/*
 * Shows a PDF whose title, time, id and server location arrive as Intent extras. onCreate maps
 * these to a cached file under LoginActivity.storefiles. If that file exists it is shown at once;
 * otherwise Run downloads it on a worker thread. The Handler then shows the file on the main
 * thread or reports failure, and dismisses the progress dialog held by MoaApplication. Display
 * goes through a PagesView fed by pdfPagesProvider, while OpenPdf and nextPage work on a separate
 * PDFExView.
 */
package solvimex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.googlecode.ixmedor.PDFPagesProvider;
import com.googlecode.ixmedor.PagesView;

import cx.hell.android.lib.pdf.PDFExView;

import solvimex.emoa.main.R;
import solvimex.http.ContentHttpParams;
import solvimex.http.SolvimexHttpClient;
import solvimex.http.InterfaceXmlDate;
import solvimex.view.EcDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HelpPdfView extends Activity implements View.OnClickListener{
	private TextView title_text;
	private Context context;
	private ImageView back;
	private MoaApplication moaApp;
	private String updateSDDir;
	PagesView pageView = null;
	private ViewFlipper viewflipper;
	private String title,time,id,location;
	String path;
	File updateFile;
	private SharedPreferences preference;
	private EcDialog dialog;
	private static final int SETLIST = 1;
	private HelpPdfView self;
	private MoaApplication mApplication;
	PDFExView m_pdf_view;// 书
    private int pageCurrent;// 当前页
    private int pageCount;// 总页数
	private int page=0;
	private PDFPagesProvider pdfPagesProvider;
	public PDFPagesProvider getPdfPagesProvider() {
		return pdfPagesProvider;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_pdfview);
		pdfPagesProvider = new PDFPagesProvider(this);
		initview();
		Intent intent=getIntent();
		title = intent.getStringExtra("title");
		time =  intent.getStringExtra("time");
		id = intent.getStringExtra("id");
		location=intent.getStringExtra("location");
		
		self=this;
		context = HelpPdfView.this;
		title_text.setText(title);
		// Example: title Guide and time T give storefiles/attachfiles/Guide/T/Guide.pdf, so the
		// same title with a new time is cached in its own folder.
		updateSDDir= LoginActivity.storefiles+"/attachfiles/"+ title+"/"+time;
		File file = new File(updateSDDir);
		if(!file.exists()){
			file.mkdirs();
		}
		String filetype=".pdf";
		updateFile=new File(file.getPath(), title+filetype);
		
		mApplication = (MoaApplication)getApplication();
		
		moaApp=(MoaApplication)getApplication();
		preference=getSharedPreferences("UserInfo", MODE_PRIVATE);
		
		String host = preference.getString(("host"), "http://emoaserver.example/");
		// The download URL is the stored host, or the default host, followed by "/servlet" and the
		// location extra.
		path = host+"/servlet"+location;
		
		// The first PagesView added is the child the flipper shows and the one that later gets the
		// file; the second one is an empty extra child.
		viewflipper.setVisibility(View.VISIBLE);
		pageView = new PagesView(self);
		viewflipper.addView(pageView);
		pageView.setFocusable(true);
		pageView.setFocusableInTouchMode(true);
		viewflipper.addView(new PagesView(self));
		
		// An existing cached file is reused without contacting the server.
		if(updateFile.exists()){
			pageView.setPagesProvider(self.pdfPagesProvider,updateFile.getAbsolutePath());
		}else{
		Run();
		}
	}
	private void initview(){
		back = (ImageView)findViewById(R.id.top_left_img);
		title_text=(TextView)findViewById(R.id.tv_top_center);
        viewflipper=(ViewFlipper)findViewById(R.id.viewflipper);
        back.setOnClickListener(this);
        title_text.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		if(view==back){
			finish();
		}
	}
	/**
	 * Shows the shared dialog first so the Handler can dismiss it later. The worker posts SETLIST
	 * whether or not the download worked, and the Handler decides by checking whether the file
	 * exists.
	 */
	private void Run() {
		mApplication.showDialog(context, self);
		new Thread(new Runnable() {
			public void run() {
				runThread();
				Message msg;
				msg = new Message();
				msg.what = SETLIST;
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views. Exceptions are only logged, so one thrown before the dismissal leaves the dialog
	 * open.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SETLIST:
					if(updateFile.exists())
					{
						pageView.setPagesProvider(self.pdfPagesProvider, updateFile.getAbsolutePath());
					} else {
						Toast.makeText(context, "文件下载失败。", Toast.LENGTH_SHORT).show();
					}
					// The dialog lives in MoaApplication, and clearing it there after dismissal
					// keeps later lookups from finding a stale one.
					dialog = mApplication.getEcDlg();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						mApplication.setEcDlg(null);
					}
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				Log.e("bleck_err", ex.toString());
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Runs on the worker thread and streams the response over updateFile, replacing earlier
	 * content, in 4096-byte chunks.
	 */
	private void runThread() {
		File curDownFile = updateFile;
		SolvimexHttpClient httpClient = new SolvimexHttpClient();
		InterfaceXmlDate mXmlDate = new InterfaceXmlDate();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        
		if (ContentHttpParams.account != null) {
			params.add(new BasicNameValuePair("account", ContentHttpParams.account));
		}
		params.add(new BasicNameValuePair("imei", ContentHttpParams.imei));
		params.add(new BasicNameValuePair("mobileversion", ContentHttpParams.clientVersion));
		params.add(new BasicNameValuePair("attachmentid", id));
		params.add(new BasicNameValuePair("docid", location));
		String docid = this.getIntent().getStringExtra("time");
		String mobileVersion = "getAttachment";
		mXmlDate.tongyongXml(mobileVersion, params);
		FileOutputStream out = null;
		InputStream is = null;
		try {
			is = httpClient.GetStream(moaApp, path);
			long connLength = httpClient.getConnLength();
			out = new FileOutputStream(updateFile, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;
			// The loop ends when read returns -1 at the end of the stream.
			while ((readsize = is.read(buffer)) > 0) {
				out.write(buffer, 0, readsize);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// After a read or write failure the partial file is removed, so the Handler reports
			// failure instead of showing a truncated PDF.
			curDownFile.delete();
			deletefiles(updateFile);
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception, for example from a null stream, also removes the file.
			deletefiles(curDownFile);
			e.printStackTrace();
		} finally{
			// Each stream is closed in its own try, so a failed close of one does not skip the
			// other.
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Deletes a plain file directly. A directory has its children deleted depth-first before
	 * itself, since File.delete fails on a non-empty directory.
	 */
	public void deletefiles(File dir) {
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files.length > 0) {
				for (File file : files) {
					if (file.exists() && file.isDirectory()) {
						deletefiles(file);
					} else {
						file.delete();
					}
				}
			}
			dir.delete();
		} else {
			dir.delete();
		}
	}
	/**
	 * Inserts a new PDFExView as the flipper's first child and keeps it in m_pdf_view, which
	 * nextPage needs.
	 */
	private void OpenPdf(){
		PDFExView pdf2view =new PDFExView(this, true);
	    viewflipper.addView(pdf2view,0);
	    m_pdf_view = (PDFExView) viewflipper.getChildAt(0);
		viewflipper.setVisibility(View.VISIBLE);
	}
	/**
	 * flag=0 上一页
	 * flag=1 下一页
	 * */

	public void nextPage(int flag) {
		// Flag 0 moves back and flag 1 moves forward; pages are zero-based in the view but shown
		// one-based. Example: curpage 2, flag 1 and pageCount 10 set page 3 and show "title
		// 4/10". At page 9 it stays put and shows the last-page toast.
		if (flag == 0) {
			int curpage = m_pdf_view.getCurpage();
			if (curpage == 0) {
				m_pdf_view.setCurpage(curpage);
				Toast.makeText(context, "已是第一页。", Toast.LENGTH_SHORT).show();
			} else if (curpage > 0) {
				m_pdf_view.setCurpage(curpage - 1);
			}
		} else if (flag == 1) {
			int curpage = m_pdf_view.getCurpage();
			if (curpage == pageCount - 1) {
				m_pdf_view.setCurpage(curpage);
				Toast.makeText(context, "已是最后一页。", Toast.LENGTH_SHORT).show();
			} else {
				m_pdf_view.setCurpage(curpage + 1);
			}
		}
		pageCurrent = m_pdf_view.getCurpage() + 1;
		title_text.setText(title+"   "+pageCurrent + "/" + pageCount);
	}
}
