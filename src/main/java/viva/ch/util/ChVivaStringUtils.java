package viva.ch.util;

/**
 * String工具类
 *
 */
public class ChVivaStringUtils {
	
	/** The s instance. */
	private static ChVivaStringUtils sInstance;
	
	/**
	 * Instantiates a new ch viva string utils.
	 */
	private ChVivaStringUtils(){
		
	}
	
	/**
	 * 获取唯一实例.
	 *
	 * @return the single instance of ChVivaStringUtils
	 */
	public static ChVivaStringUtils getInstance(){
		// The class holds no state, so every instance behaves the same.
		if(sInstance == null){
			sInstance = new ChVivaStringUtils();
		}
		return sInstance;
	}
	
	/**
	 * String 是否为 null、"" 或者"{}".
	 *
	 * @param rhs the rhs
	 * @return true, if is null or empty
	 */
	public boolean isNullOrEmpty(String rhs)
	{
		if (null == rhs)
		{
			return true;
		}

		// "{}" also counts as empty, so an empty JSON object text is treated like a missing value.
		if ("".equals(rhs) || "{}".equals(rhs)){
			return true;
		}
		return false;
	}
}
