/*
 * Cleans and orders subscription lists in place. Entries with the same non-empty name and the same
 * id are dropped, keeping the first one, and the list is then sorted ascending by a sequence
 * number. reSortHotMag orders one set's children by banner sequence. reSortMag removes sets whose
 * child list is empty and hands each remaining set's children to sort, which orders them by top
 * sequence.
 */
package viva.ch.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import viva.ch.meta.guidance.Subscription;
import viva.ch.meta.guidance.SubscriptionSet;

public class ReSortMath {
	
	public static void reSortHotMag(SubscriptionSet data){
		if(data == null || data.getChildren() == null){
			return;
		}
		ArrayList<Subscription> temp = data.getChildren();
		int size = temp.size();
		for (int i = 0; i < size - 1; i++) {
			for (int j = i + 1; j < size; j++) {
				Subscription m = temp.get(i);
				Subscription n = temp.get(j);
				if (!TextUtils.isEmpty(m.getName()) && !TextUtils.isEmpty(n.getName()) 
						&& m.getName().equals(n.getName()) 
						&& m.getId() == n.getId()) {
					// After a removal, j steps back so the element that slid into slot j is
					// checked too; for [A/1, B/2, A/1, A/1] both trailing copies go and [A/1, B/2]
					// remains.
					temp.remove(j);
					size --;
					j--;
				}
			}
		}
	
		// sort it
		MyComparator comparator = new MyComparator();
		// A sort failure is only printed, so the list stays de-duplicated but unsorted.
		try {
			Collections.sort(temp, comparator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void reSortMag(ArrayList<SubscriptionSet> data,Context mContext){
		// A list of zero or one set returns untouched, so a lone set is neither pruned nor sorted.
		if(data == null || data.size() <= 1){
			return;
		}
		
		// When the first set is named 热门媒体 it is skipped and work starts at index 1; sets whose
		// children are null are kept and left unsorted.
		if("热门媒体".equals(data.get(0).getName())){
			if(data.size() > 1){
				for(int i = 1; i < data.size(); i++){
					if(data.get(i).getChildren() == null) continue;
					if(data.get(i).getChildren().size() < 1){//没有分区的将其删除
						data.remove(i);
						i--;
					}else{
						sort((ArrayList<Subscription>) data.get(i).getChildren());
					}
				}
			}
		}else{
			for(int i = 0; i < data.size(); i++){
				if(data.get(i).getChildren() == null) continue;
				if(data.get(i).getChildren().size() < 1){//没有分区的将其删除
					data.remove(i);
					i--;
				}else{
					sort((ArrayList<Subscription>) data.get(i).getChildren());
				}
			}
		}
	}
	
	public static void sort(ArrayList<Subscription> temp){
		
		int size = temp.size();
		for (int i = 0; i < size - 1; i++) {
			for (int j = i + 1; j < size; j++) {
				Subscription m = temp.get(i);
				Subscription n = temp.get(j);
				if (!TextUtils.isEmpty(m.getName()) && !TextUtils.isEmpty(n.getName())
						&& m.getName().equals(n.getName()) 
						&& m.getId() == n.getId()) {
					temp.remove(j);
					size --;
					j--;
				}
			}
		}
		
		// The property is set for the whole process, not only for this sort.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(temp, new MagComparator());
	}

	public static void emp(String s) {
	}

	static class MagComparator implements Comparator<Subscription> {
		@Override
		public int compare(Subscription m, Subscription n) {

			if (m == null || n == null) {
				return 0;
			}

			// A null on either side compares equal; otherwise the smaller topSequence comes first,
			// e.g. comparing 3 with 1 returns 1, so 1 goes ahead.
			if (m.getTopSequence() > n.getTopSequence()) {
				return 1;
			} else if (m.getTopSequence() == n.getTopSequence()){
				return 0;
			} else {
				return -1;
			}
			
		}
	}

	static class MyComparator implements Comparator<Subscription> {
		@Override
		public int compare(Subscription m, Subscription n) {

			if (m == null || n == null) {
				return 0;
			}

			if (m.getBannerSequence() > n.getBannerSequence()) {
				return 1;
			} else if (m.getBannerSequence() == n.getBannerSequence()){
				return 0;
			} else {
				return -1;
			}
		}
	}

}
