/*
 * Checks two CommonUtils rules: large counts are shown in units of ten thousand, and a level's
 * colour value maps back to the matching grade colour resource.
 */
package viva.ch.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.ch.R;
import viva.ch.util.CommonUtils;

/** 数字以“万”显示的门槛，等级与颜色的对应。 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsRulesTest {

	@Test
	public void countsFromOneMillionAreInTenThousands() {
		// The switch starts at exactly 1000000: 999999 stays as it is, while 1000000 becomes 100.
		assertEquals(999999, CommonUtils.getCount(999999));
		assertEquals(100, CommonUtils.getCount(1000000));
		// 1234567 / 10000 is 123.4567, so the expected 123 shows the fraction is cut off, not
		// rounded.
		assertEquals(123, CommonUtils.getCount(1234567));
	}

	@Test
	public void levelColourAndGradeAgree() {
		// 等级 3 的经验门槛落在 Lv3，颜色资源也是 Lv3 的
		assertEquals(855, CommonUtils.getCurColor(3));
		assertEquals(R.color.ch_grade_lv3, CommonUtils.getCurGrade(CommonUtils.getCurColor(3)));
		assertEquals(R.color.ch_grade_lv1, CommonUtils.getCurGrade(0));
		assertEquals(R.color.ch_grade_lv7, CommonUtils.getCurGrade(99999));
	}
}
