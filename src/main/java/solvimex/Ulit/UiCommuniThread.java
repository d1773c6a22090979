package solvimex.Ulit;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 这是一个UIthread和worker thread的交流线程类
 * 在worker thread中执行任务，并把结果传递给UIthread
 *
 */
public class UiCommuniThread{
	/**
	 * Runs once on the worker thread and sends the result in m.obj, with what left at 0, to the UI
	 * handler.
	 */
	Runnable threadRunnable = new Runnable(){

		@Override
		public void run() {
			Message m=new Message();
			m.obj=ucte.threadHandler1();	//处理worker thread的事
			uiHandler.sendMessage(m);			//将处理的结果交给UIthread的handle处理
		}	
	};	

	UiCommuniThreadElement ucte;			//实现UiCommuniThreadElement接口的类

	HandlerThread handlerThread;
	UiHandler uiHandler;					//UIthread 的handler，处理worker thread 返回的消息
	Handler threadHandler;					//worker thread的handler

	/**构造函数，首先执行
	 * 
	 * @param ucte 实现UiCommuniThreadElement接口的对象
	 * @param mianLooper为UIthread的handler使用
	 * @param threadname为 worker thread 的name
	 */
	public UiCommuniThread(UiCommuniThreadElement ucte, Looper mianLooper,String threadname){	
		this.ucte=ucte;												//把实现类传递进入
		// The worker thread starts at once and the task is posted straight away, so threadHandler1
		// runs shortly after construction.
		this.handlerThread=new HandlerThread(threadname);			//唯一workerthread
		this.handlerThread.start();									//启动workthread
		uiHandler = new UiHandler(mianLooper);							//UIthread的handle
		threadHandler = new Handler(this.handlerThread.getLooper());		//workthread的handle
		this.threadHandler.post(threadRunnable);						//将耗时动作放入worker thread中的任务列队
	}

	/**
	 *  关闭woker thread
	 */
	public void closeThread(){
		// quit() drops messages not yet handled, so closing before the task runs means
		// threadHandler1 never runs.
		this.handlerThread.quit();
	}


	/**
	 * 这个element 被UIhandle进行转发
	 *
	 */
	public class UiHandler extends Handler {
		public UiHandler(Looper mianLooper){
			super(mianLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ucte.uiHandler1(msg);
		}
	}
}
