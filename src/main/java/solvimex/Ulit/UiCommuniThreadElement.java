package solvimex.Ulit;

import android.os.Message;

//这是一个UiCommuniThread传递给上层使用的接口
public interface UiCommuniThreadElement {
	
	//该方法在UiCommuniThread的worker thread中被调用，返回值传递给uiHandler1。
	public Object threadHandler1();
	
	//这里是UIthread的handler，负责接受threadHandler1计算出来的Message，
	public void uiHandler1(Message m);
}
