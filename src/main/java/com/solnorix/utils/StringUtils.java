/*
 * Returns the shared ChVivaStringUtils instance; this class adds no methods of its own.
 */
package com.solnorix.utils;

import viva.ch.util.ChVivaStringUtils;

/**
 * 字符串工具：与 viva.ch.util.ChVivaStringUtils 是同一个工具，取实例时交给它。
 */
public class StringUtils {

	public static ChVivaStringUtils getInstance() {
		return ChVivaStringUtils.getInstance();
	}
}
