package viva.ch.util;

import android.support.v4.app.FragmentActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class ScreenManager {

	private static Stack<FragmentActivity> activityStack;

	private static ScreenManager instance;
	
	/**
	 * Both lists hold strong references and are never cleared here, so activities stay listed
	 * after finish() and receive finish() again on a later destroy call.
	 */
	private static List<FragmentActivity> activityListPage = new LinkedList<FragmentActivity>();
	
	private static List<FragmentActivity> activityListPicture = new LinkedList<FragmentActivity>();

	public static void addActivityPage(FragmentActivity activity) {
		activityListPage.add(activity);
	}
	
	/**
	 * Finishes every page activity added so far, in insertion order.
	 */
	public static void destroyActivityPage() {
		for (FragmentActivity activity : activityListPage) {
			activity.finish();
		}
	}
	
	public static void addActivityPic(FragmentActivity activity) {
		activityListPicture.add(activity);
	}
	
	public static void destroyActivityPic() {
		for (FragmentActivity activity : activityListPicture) {
			activity.finish();
		}
	}
}
