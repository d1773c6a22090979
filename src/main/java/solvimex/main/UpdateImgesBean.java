/*
 * Holds five string values, one per home or login image area, in a single lazily created instance
 * shared across the process. getInstance and dstroyInstance are synchronized on the class. After
 * dstroyInstance, the next getInstance builds a fresh object whose fields are all null.
 */
package solvimex.main;

public class UpdateImgesBean {
	
	/**
	 * <h3>单例模式：主页更新图片</h3>
	 */
	private static UpdateImgesBean updateImgesBean = null;
	private UpdateImgesBean(){}
	public static synchronized UpdateImgesBean getInstance(){
		if(updateImgesBean==null){
			updateImgesBean = new UpdateImgesBean();
		}
		return updateImgesBean;
	}
	/**
	 * Dropping the reference means later getInstance calls return a new empty object rather than
	 * the old values.
	 */
	public static synchronized void dstroyInstance(){
		if(updateImgesBean!=null){
			updateImgesBean=null;
		}
	}
	/*内容区*/
	private String index_bg_time;
	public String getIndex_bg_time() {
		return index_bg_time;
	}
	public void setIndex_bg_time(String index_bg_time) {
		this.index_bg_time = index_bg_time;
	}
	
	/*未登录时标题下方的标志*/
	private String login_who_make_time;
	public String getLogin_who_make_time() {
		return login_who_make_time;
	}
	public void setLogin_who_make_time(String login_who_make_time) {
		this.login_who_make_time = login_who_make_time;
	}
	
	/*LOGO图片 */
	private String login_logo_time;
	public String getLogin_logo_time() {
		return login_logo_time;
	}
	public void setLogin_logo_time(String login_logo_time) {
		this.login_logo_time = login_logo_time;
	}
	
	/*单位图片 */
	private String login_danwei_time;
	public String getLogin_danwei_time() {
		return login_danwei_time;
	}
	public void setLogin_danwei_time(String login_danwei_time) {
		this.login_danwei_time = login_danwei_time;
	}
	
	/*顶部区域背景图片 */
	private String top_content_img_time;
	public String getTop_content_img_time() {
		return top_content_img_time;
	}
	public void setTop_content_img_time(String top_content_img_time) {
		this.top_content_img_time = top_content_img_time;
	}
	/**
	 * Returns the current instance without creating one, so it is null before the first
	 * getInstance and after dstroyInstance.
	 */
	public static UpdateImgesBean getUpdateimgesbean() {
		return updateImgesBean;
	}
	
	
}
