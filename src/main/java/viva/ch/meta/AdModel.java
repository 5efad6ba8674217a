/*
 * Serializable holder for a list of insert-page ads, plus integer codes for three ad types; the
 * constructor keeps the list reference it is given and does not copy it.
 */
package viva.ch.meta;

import com.solnorix.model.AdData;

import java.io.Serializable;
import java.util.List;

public class AdModel implements Serializable {

	private static final long serialVersionUID = 4566722919420631542L;
	private static final String TAG = "AdModel";
	public static final int TYPE_INSERT_PAGE_AD = 3;
	public static final int TYPE_LOGIN_BIG_AD = 9;
	public static final int TYPE_SPLASH_AD = 10;
	public List<AdData> insertPageAdList;
	
	public AdModel(List<AdData> insertPageAdList) {
		this.insertPageAdList = insertPageAdList;
	}
	
}
