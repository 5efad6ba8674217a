/*
 * Keeps two static groups of activities, page and picture, so that every activity added to a group
 * can later be finished together.
 */
package viva.ch.util;

import android.support.v4.app.FragmentActivity;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class ScreenManager {

	private static Stack<FragmentActivity> activityStack;

	private static ScreenManager instance;
	
	/**
	 * Both lists hold strong references until the matching destroy call finishes and clears them.
	 */
	private static List<FragmentActivity> activityListPage = new LinkedList<FragmentActivity>();
	
	private static List<FragmentActivity> activityListPicture = new LinkedList<FragmentActivity>();

	public static void addActivityPage(FragmentActivity activity) {
		activityListPage.add(activity);
	}
	
	public static void destroyActivityPage() {
		// Activities are finished in the order they were added and the list is then cleared, so a
		// repeat call finishes nothing; an activity added twice gets finish called twice.
		for (FragmentActivity activity : activityListPage) {
			activity.finish();
		}
		activityListPage.clear();
	}
	
	public static void addActivityPic(FragmentActivity activity) {
		activityListPicture.add(activity);
	}
	
	public static void destroyActivityPic() {
		for (FragmentActivity activity : activityListPicture) {
			activity.finish();
		}
		activityListPicture.clear();
	}
}
