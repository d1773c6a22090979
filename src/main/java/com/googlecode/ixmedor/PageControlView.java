/*
 * Scrolls a horizontal strip of image children left and right by dragging. The constructor sizes
 * the view to the hosting activity's screen width and a fixed 60-pixel height, and caches the
 * screen size. Every touch goes to a GestureDetector, whose onScroll handler moves all children by
 * the drag distance and then snaps them back so the strip neither starts right of the left edge
 * nor ends short of the right edge. Child positions come only from explicit layout() calls,
 * because onLayout never places them.
 */
package com.googlecode.ixmedor;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import solvimex.main.PDFViewerActivity;

public class PageControlView extends ViewGroup {
	 private static final String TAG = "pdfactivity";
	 private GestureDetector mgestureScanner;  
	 private int screenWidth;
	 private int screenHeight;
	 private PageControlView innerView;

	public PageControlView(Context context) {
		super(context);
		// The context is cast to PDFViewerActivity, so any other context makes construction throw
		// ClassCastException.
		layout(0, 0, ((PDFViewerActivity) context).screenWidth, 60);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setLongClickable(true);
		mgestureScanner = new GestureDetector(new NavChangeGestureListener());  
		// The gesture listener reaches this view's children through this field.
		innerView=this;
		mgestureScanner.setIsLongpressEnabled(true);
		 screenWidth = ((PDFViewerActivity) context).screenWidth;
	     screenHeight = ((PDFViewerActivity)context).screenHeight; 
		
	}

	/**
	 * Left empty so that normal layout passes never overwrite the child offsets set by the scroll
	 * code.
	 */
	@Override
	protected void onLayout(boolean changed, int w, int h, int i, int j) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		 Log.d("----",Integer.toString(ev.getAction()));   
		    mgestureScanner.onTouchEvent(ev);
		    // Returning true for every event, including ACTION_DOWN, keeps the move and up events
		    // coming, so onScroll can fire even though onDown returns false.
		    return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 
		        
		        return super.dispatchTouchEvent(ev);   
		     
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{

		// Never intercepts, so children see touches first, and this view only gets the events they
		// do not consume.
		return false;   
	}
	class NavChangeGestureListener implements GestureDetector.OnGestureListener
	{

		 @Override   
		  public boolean onDown(MotionEvent e) {   
		    Log.d("---","onDown");   
		    return false;   
		  }   
		  @Override   
		  public void onShowPress(MotionEvent e) {   
		    Log.d("---","onShowPress");   
		  }   
		  @Override   
		  public boolean onSingleTapUp(MotionEvent e) {   
		    Log.d("---","onSingleTapUp");   
		    return false;   
		  }   
		  @Override   
		  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {   
		    Log.d("---","onScroll");   
		    
		    float movementY =  e2.getX() - e1.getX();   
		    Log.v(TAG,"已滑动");
		    // With no children, getChildAt(-1) returns null, so every branch below is skipped.
		    int count=innerView.getChildCount();
		    View rightview=innerView.getChildAt(count-1);
		    View leftview=innerView.getChildAt(0);
		    
		    // content extends past the right edge and the finger moved left: scroll children left
		    if(rightview!=null&&(rightview.getRight()>screenWidth )){	    
		    // The finger must be more than 5 px left of where the gesture began. Each child then
		    // shifts by |distanceX|, the movement since the previous scroll callback. For example,
		    // with the last child ending at 900, a width of 720 and distanceX 12, every child
		    // moves 12 px left.
		    if(e1.getX()-e2.getX()>5){
		    for(int i=0;i<count;i++){
		    	ImageView v=(ImageView)innerView.getChildAt(i);
		    	int left=v.getLeft();
		    	int right=v.getRight();
		    	int top=v.getTop();
		    	int bottom=v.getBottom();
		    	v.layout(left-(int) Math.abs(distanceX), top, right-(int) Math.abs(distanceX), bottom);
		    	v.requestLayout();
		    	
		    }
		    }
		    }
		    // content extends past the left edge and the finger moved right: scroll children right
		    if(leftview!=null&&(leftview.getLeft()<0) ){	
		    	if(e1.getX()-e2.getX()<-5){
			    	for(int i=0;i<count;i++){
				    	ImageView v=(ImageView)innerView.getChildAt(i);
				    	int left=v.getLeft();
				    	int right=v.getRight();
				    	int top=v.getTop();
				    	int bottom=v.getBottom();
				    	v.layout(left+(int) Math.abs(distanceX), top, right+(int) Math.abs(distanceX), bottom);
				    	v.requestLayout();
			    	   
			    	}
			    	}
			    }
		   
		    
		    {
		    	// snap back so the last child ends at the right edge
		    	if(rightview!=null&&rightview.getRight()<screenWidth ){
		    		// If the last child ends at 700 on a 720-wide screen, s is 20, and every child
		    		// shifts right 20 so the strip ends exactly at the edge.
		    		int s=(screenWidth -rightview.getRight());
				    	for(int i=0;i<count;i++){
					    	ImageView v=(ImageView)innerView.getChildAt(i);
					    	int left=v.getLeft();
					    	int right=v.getRight();
					    	int top=v.getTop();
					    	int bottom=v.getBottom();
					    	v.layout(left+Math.abs(s), top, right+Math.abs(s), bottom);
				    	    v.requestLayout();
				    	}
			}
		}
		     // snap back so the first child starts at the left edge
		     if(leftview!=null&&leftview.getLeft()>0){
		    	 // If the first child starts at 15, every child shifts left 15 so the strip starts
		    	 // at 0.
		    	 int e=leftview.getLeft();
		    	 
		    	 for(int i=0;i<count;i++){
				    	ImageView v=(ImageView)innerView.getChildAt(i);
				    	int left=v.getLeft();
				    	int right=v.getRight();
				    	int top=v.getTop();
				    	int bottom=v.getBottom();
				    	v.layout(left-Math.abs(e), top, right-Math.abs(e), bottom);
		    	        v.requestLayout();
		    	 }
		    
		    return true;
		    }
		    

		    return true;
		  }   
		  @Override   
		  public void onLongPress(MotionEvent e) {   
		  }   
		  @Override   
		  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,   
		      float velocityY) {   
		    Log.d("---","onFling");   
		    return false;   
		  }   
	}


}
