package viva.ch.util;

/**
 * 活动、场馆一侧使用的应用工具类，与 AppUtil 相同（hasMarshmallow 等）.
 */
public class ChAppUtil extends AppUtil {
}
