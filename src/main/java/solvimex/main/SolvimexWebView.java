/*
 * A WebView subclass whose load and client-setter overrides, and onMeasure, only pass their
 * arguments on to WebView. Its own logic is the two helpers that climb the view tree for the
 * nearest ancestor with a non-zero measured width or height. It also exposes public fields for
 * size and padding values.
 */
package solvimex.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SolvimexWebView extends WebView {
	/**
	 * Public, so other classes can set these size and padding values directly.
	 */
	public int mWidth = 0;
	public int mHeight = 0;
	public int mPerWidth = 0;
	public int mPerHeight = 0;
	public String mPadding = null;
	public String mPaddingBottom = null;
	public String mPaddingRight = null;
	public String mPaddingTop = null;
	public String mPaddingLeft = null;
	public SolvimexWebView _self = null;



	public SolvimexWebView(Context context) {
		super(context);
		
	}

	public SolvimexWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}

	public SolvimexWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}
	
	@Override
    public void loadUrl(final String url) {
        super.loadUrl(url);
	}
	

	
	 @Override
	 public void loadData(String data, String mimeType,
	            String encoding){
		 super.loadData(data, mimeType, encoding);
	 }

	@Override
	public void loadDataWithBaseURL(String baseUrl, final String data,
			final String mimeType, final String encoding,
			final String failUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl);
	}

	
	/**
	 * 获取父类容器的宽度
	 */
	protected int getParentWidth(){
		// Returns 0 when the view is not attached or no ancestor has been measured yet, for
		// example before the first layout pass.
		View _tmpParent = (View)getParent();
		int parentWidth = 0;
		// Keeps climbing while the width found is 0. A wrap_content parent measured at 0 inside a
		// 720-pixel frame gives 720.
		while(_tmpParent != null && parentWidth == 0){
			parentWidth = _tmpParent.getMeasuredWidth();
			if(_tmpParent.getParent() != null){
				// The topmost parent is a ViewParent that is not a View, so the climb ends there
				// rather than casting it.
				if(View.class.isInstance(_tmpParent.getParent())){
					_tmpParent = (View)_tmpParent.getParent();
				}else{
					_tmpParent = null;
				}
			}else{
				_tmpParent = null;
			}
		}
		return parentWidth;
	}
	
	/**
	 * 寻找父容器的高度
	 */
	protected int getParentHeight(){
		// Same climb as getParentWidth, reading measured heights instead.
		View _tmpParent = (View)getParent();
		int parentHeight = 0;
		while(_tmpParent != null && parentHeight == 0){
			parentHeight = _tmpParent.getMeasuredHeight();
			if(_tmpParent.getParent() != null){
				if(View.class.isInstance(_tmpParent.getParent())){
					_tmpParent = (View)_tmpParent.getParent();
				}else{
					_tmpParent = null;
				}
			}else{
				_tmpParent = null;
			}
		}
		return parentHeight;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	 /**
	     * 设置WebChromeClient
	     */
	    @Override
		public void setWebChromeClient(WebChromeClient client) {
	        super.setWebChromeClient(client);
		}
	    
	    /**
	     * 设置webviewclient
	     */
	    @Override
		public void setWebViewClient(final WebViewClient client) {
	         super.setWebViewClient(client);
		}

}
