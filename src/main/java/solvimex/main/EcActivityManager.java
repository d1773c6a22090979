/*
 * Keeps process-wide records of open activities in static stacks: a main stack, a group stack and
 * a parallel stack of type strings. Access goes through one lazily created instance. Finishing
 * pops take an activity off the main stack and end the process with System.exit once that stack is
 * empty. popActivityfromGroup does the same for the group stack. Each stack is created by its
 * first push, so the read and pop methods allow a null stack.
 */
package solvimex.main;

import android.app.Activity;

import java.util.Stack;

/***
 * @Title: EcActivityManager.java
 * @Description: 本类主要负责Activity出栈进栈工作
 */
public class EcActivityManager {
	private static EcActivityManager instance;
	private static Stack<Activity> activityStack;
	private static Stack<Activity> activityGroupStack;
	private static Stack<String> typeStack;
	private EcActivityManager() {
	}

	public static EcActivityManager getEcActivityManager() {
		if (instance == null) {
			instance = new EcActivityManager();
		}
		return instance;
	}

	public void pushString(String typestr) {
		if (typeStack == null) {
			typeStack = new Stack<String>();
		}
		typeStack.add(typestr);
	}
	
	/**
	 * The argument only has to be non-null; its value is never compared, and the top string is
	 * removed.
	 */
	public void popStringfromGroup(String typestr){
		if (typestr != null&&typeStack!=null) {
			int index = typeStack.size() - 1;
			typeStack.removeElementAt(index);
		}
	}

	public String getCurrentStringFromGroup() {
		String last = null;
		if (typeStack != null && !typeStack.empty()) {
			last = typeStack.lastElement();
		}
		return last;
	}

	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			if (activityStack != null) {
				activityStack.remove(activity);
			}
		}

		if (activityStack != null && activityStack.size() == 0) {
			System.exit(0);
		}
	}
	
	/**
	 * Only drops the activity from the group stack without finishing it, yet exits the process
	 * when that stack becomes empty.
	 */
	public void popActivityfromGroup(Activity activity) {
		if (activity != null && activityGroupStack != null) {
			activityGroupStack.remove(activity);
		}
		if (activityGroupStack != null && activityGroupStack.size() == 0) {
			System.exit(0);
		}
	}
	
	/**
	 * Removes the top entry without finishing it and without the exit check.
	 */
	public void popLastActivityfromGroup() {
		if (activityGroupStack != null && activityGroupStack.size() > 0) {
			activityGroupStack.remove(activityGroupStack.size()-1);
		}
	}

	public void pushActivityInGroup(Activity activity) {
		if (activityGroupStack == null) {
			activityGroupStack = new Stack<Activity>();
		}
		activityGroupStack.add(activity);
	}
	
	public Activity getCurrentActivityFromGroup(){
		Activity activity = null; 
		if (activityGroupStack != null && !activityGroupStack.empty()) {
			activity = activityGroupStack.lastElement();
		}
		return activity;
	}
	
	public Activity currentActivity() {
		Activity activity = null; 
		if (activityStack != null && !activityStack.empty()) {
			activity = activityStack.lastElement();
		}
		return activity;
	}

	
	/**
	 * Returns the entry just below the top, or null when the group stack has fewer than two
	 * entries.
	 */
	public Activity getCurrentNextActivityFromGroup(){
		Activity activity = null;
		if (activityGroupStack != null && !activityGroupStack.empty()) {
			if(activityGroupStack.size()>1){
				activity = activityGroupStack.elementAt(activityGroupStack.size()-2);
			}
		}
		return activity;
	}
	
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * Pops from the top until an activity of class cls is on top. With [Main, List, Detail] and
	 * Main, Detail and List are finished and Main stays. With no match, the stack empties and
	 * popActivity calls System.exit.
	 */
	public void popAllActivityExceptOne(Class cls) {
		while (true) {
			Activity activity = currentActivity();
			if (activity == null) {
				break;
			}
			if (activity.getClass().equals(cls)) {
				break;
			}
			popActivity(activity);
		}
	}

	public int getActivityCount() {
		int len = 0;
		if (activityStack != null) {
			len = activityStack.size();
		}
		return len;
	}

	/**
	 * The stack itself is not cleared, since the process exits right after.
	 */
	public void exit() {
		if (activityStack != null && activityStack.size() > 0) {
			for (Activity activity : activityStack) {
				activity.finish();
			}
		}
		System.exit(0);
	}

	/**
	 * Walks down from the top but stops before index 0. With [A, B, C] and A, it pops C and B and
	 * returns false, because A at index 0 is never compared.
	 */
	public boolean clearsome(Class clas) {
		boolean flag = false;
		for (int i = activityStack.size() - 1; i > 0; i--) {
			Activity activity = activityStack.get(i);
			if (clas.equals(activity.getClass())) {
				flag = true;
				break;
			}
			popAndFinishActivity(activityStack.get(i));
		}
		return flag;
	}

	public void popAndFinishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			if (activityStack != null) {
				activityStack.remove(activity);
			}
		}

		if (activityStack != null && activityStack.size() == 0) {
			System.exit(0);
		}
	}
}
