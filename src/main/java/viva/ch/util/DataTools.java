/*
 * Static helpers that convert between dp and pixels using display density, build and split the
 * underscore-joined subscription keys, and shorten counts into labels in Chinese units; getHotNum
 * and getLivePersonNum share the same number formatting, the former also styling or hiding its
 * views.
 */
package viva.ch.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import viva.ch.R;
import viva.ch.meta.guidance.Subscription;

public class DataTools {
	private static int million = 1000000;

	private static int hundredmillion = 100000000;

	/**
	 * Adding 0.5 before the int cast rounds positive results to nearest: density 1.5 and 11dp give
	 * 16.5+0.5=17.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 构建subscription数据库中interest_key
	 * 
	 * @return user_id_type_id
	 */
	public static String getInterestKey(Subscription sub) {
		int user_id = sub.getUser_id();
		int id = sub.getId();
		int type = sub.getType();
		// Order is user_id, type, id: user 7, type 2, id 35 gives "7_2_35".
		return new StringBuffer().append(user_id).append("_").append(type)
				.append("_").append(id).toString();
	}

	/**
	 * 根据数据库中的subscription字段interest_key获取id
	 */
	public static String getSubId(String interest_key) {
		if (!TextUtils.isEmpty(interest_key)) {
			String[] infos = interest_key.split("_");
			// First segment is the user_id part written by getInterestKey: "7_2_35" gives "7".
			return infos[0];
		}
		return null;
	}

	/**
	 * 根据数据库中的subscription字段interest_key获取type
	 */
	public static String getSubType(String interest_key) {
		if (!TextUtils.isEmpty(interest_key)) {
			String[] infos = interest_key.split("_");
			// Second segment is the type: "7_2_35" gives "2"; a key without an underscore throws
			// ArrayIndexOutOfBoundsException.
			return infos[1];
		}
		return null;
	}

	/**
	 * 热度值设置函数
	 */
	public static void getHotNum(TextView v, ImageView bg, int hot,
			Resources res) {
		// Zero or negative counts hide both views; 20,000 or more uses the light background and a
		// red text colour.
		if (hot > 0) {
			if (hot >= 20000) {
				bg.setBackgroundResource(R.drawable.hot_light);
				v.setTextColor(Color.parseColor("#e65d59"));
			} else {
				bg.setBackgroundResource(R.drawable.hot_dark);
				v.setTextColor(res.getColor(R.color.black_text_bg));
			}
			bg.setVisibility(View.VISIBLE);
			v.setVisibility(View.VISIBLE);
			// Below one million the raw count is shown; from one million up to one hundred million
			// it is shown in units of 10,000, rounded up on any remainder: 1,234,567 gives 123
			// remainder 4567, so "124万".
			if (hot / million >= 1) {
				int big = hot / hundredmillion;
				if (big >= 1) {
					int modPow8 = hot % hundredmillion;
					if (modPow8 == 0) {
						v.setText(big + "亿");
					} else {
						// 补足8位，首位即为小数点后第一位
						String sModPow8 = String.format(Locale.ROOT, "%08d", modPow8);
						// Padding to eight digits makes the first character the tenths digit and
						// the second decide rounding: 123,456,789 leaves 23456789, tenths 2, next
						// digit 3, so "1.2亿"; 196,000,000 leaves "96000000", tenths 9 rounds to
						// 10, so "2亿". The length is always 8, so the check always passes.
						int after = modPow8;
						if (sModPow8.length() > 2) {
							int secondC = Integer
									.parseInt(sModPow8.charAt(1) + "");
							if (secondC >= 5) {
								int firstC = Integer.parseInt(sModPow8
										.charAt(0)
										+ "");
								after = firstC + 1;
							} else {
								int firstC = Integer.parseInt(sModPow8
										.charAt(0)
										+ "");
								after = firstC;
							}
						}
						v.setText(after == 10 ? (big + 1) + "亿" : big + "." + after + "亿");
					}
				} else {
					int small = hot / 10000;
					int modPow4 = hot % 10000;
					if (modPow4 == 0) {
						v.setText(small + "万");
					} else {

						v.setText(small + 1 + "万");
					}
				}
			} else {
				v.setText(String.valueOf(hot));
			}

		} else {
			v.setVisibility(View.GONE);
			bg.setVisibility(View.GONE);
		}
	}

	/**
	 * 格式化直播人数
	 */
	public static String getLivePersonNum(int hot) {
		// Same formatting as getHotNum without the view styling; zero and negative counts take the
		// last branch and come back as plain numbers, so -5 gives "-5".
		if (hot / million >= 1) {
			int big = hot / hundredmillion;
			if (big >= 1) {
				int modPow8 = hot % hundredmillion;
				if (modPow8 == 0) {
					return big + "亿";
				} else {
					// 补足8位，首位即为小数点后第一位
					String sModPow8 = String.format(Locale.ROOT, "%08d", modPow8);
					int after = modPow8;
					if (sModPow8.length() > 2) {
						int secondC = Integer
								.parseInt(sModPow8.charAt(1) + "");
						if (secondC >= 5) {
							int firstC = Integer.parseInt(sModPow8.charAt(0)
									+ "");
							after = firstC + 1;
						} else {
							int firstC = Integer.parseInt(sModPow8.charAt(0)
									+ "");
							after = firstC;
						}
					}
					return after == 10 ? (big + 1) + "亿" : big + "." + after + "亿";
				}
			} else {
				int small = hot / 10000;
				int modPow4 = hot % 10000;
				if (modPow4 == 0) {
					return small + "万";
				} else {
					return small + 1 + "万";
				}
			}
		} else {
			return String.valueOf(hot);
		}
	}
}
