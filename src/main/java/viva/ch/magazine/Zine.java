package viva.ch.magazine;

import java.io.File;
import java.io.Serializable;

import viva.ch.magazine.oldmag.VMagReader;
import viva.ch.util.Log;

/**
 * 杂志基本类，封装了杂志的操作细节，方便杂志阅读和使用，同时隐藏了内部文件格式实现细节
 */
public abstract class Zine {
	private static final String TAG = Zine.class.getSimpleName();

	/**
	 * 杂志工作目录
	 */
	protected File mWorkSpace;

	/**
	 * VX2阅读器
	 */
	protected VMagReader mReader;
	
	/**
	 * 屏幕信息
	 */
	protected DisplayInfo mDisplayInfo;
	
	/**
	 * Screen metrics given to the zine. The serialVersionUID is fixed at 1, so adding or renaming
	 * fields changes the serialized form without any version signal.
	 */
	public static class DisplayInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public  int widthPixels;
		public  int density;
	}
	
	public File getWorkSpace() {
		return this.mWorkSpace;
	}

	/**
	 * Only the workspace is required; a null workspace fails here with NullPointerException, while
	 * reader and displayInfo are stored unchecked and may be null.
	 */
	public Zine(VMagReader reader, File workspace,DisplayInfo displayInfo) {
		if (workspace == null) {
			throw new NullPointerException("workspace == null");
		}
		this.mReader = reader;
		this.mWorkSpace = workspace;
        this.mDisplayInfo = displayInfo;
        
		Log.d(TAG, "工作目录:" + workspace.getAbsolutePath());
	}
	
	/**
	 * 判断当前的版本是否为老版本
	 */
	public abstract boolean getCatalogPagesName();
	
	/**
	 * 初始化杂志，包括读取相关的配置信息
	 * @throws ZineException
	 */
	public abstract void onInit() throws ZineException;

	/**
	 * 根据页面id获取页的索引下标
	 * 
	 * @param articleId
	 *            页id
	 * @return 页的索引下标
	 */
	public abstract int getPageIndex(String articleId);

	
	
	/**
	 * 通过页面索引获取 此页对应的文章ID
	 * 
	 * @param index
	 *            索引下标
	 * @return 文章id
	 */
	public abstract String getArticleId(int index);
	
	/**
	 * 通过文章id获取文章首页的页码
	 * 
	 * @param id
	 * @return 如果不成功返回值<0
	 */
	public abstract int getArticleFirstPageNum(String id);

	
	/**
	 * 通过文章id获取文章中页面的索引下标
	 * 
	 * @param articleIndex
	 *            文章中第几页
	 * @param articleId
	 *            文章id
	 * @return 页面索引下标
	 */
	public abstract int getPageIndexInArticle(String articleId, int articleIndex);
	
	/**
	 * 通过页码获取页面信息，如果此杂志为VX2类型则此页码为索引下标，如果为VX3或者更高级别杂志，则
	 * 此页码为卷面编号
	 * 
	 * @param pageNumber
	 */
	public abstract String readPage(int pageNumber) throws ZineException;

	/**
	 * 通过页面id读取页面信息
	 * 
	 * @param id
	 *            页面id
	 */
	public abstract String readPage(String id) throws ZineException;

	/**
	 * 获取杂志中目录的页数
	 */
	public abstract int getCatalogCount();

	/**
	 * 读取目录
	 * 
	 * @param position
	 *            索引下标
	 * @throws ZineException 
	 */
	public abstract String readCatalog(int position) throws ZineException;


	/**
	 * 读取杂志中缓存的页
	 * 电子杂志加载好的缓存数据
	 * @param position
	 *            杂志页的索引下标
	 */
	public abstract String getCachedPagePath(int position);


	/**
	 * 读取杂志中缓存的页面的目录
	 * @param position
	 *            杂志页的索引下标
	 */
	public abstract String getCachedCatalogPath(int position);
	

	/**
	 * 获取页面总数
	 */
	public abstract int getPageCount();
	
	/**
	 * ZineAdapter passes a page index here, converted from the pager position by PageMapping, not
	 * the raw pager position.
	 */
	public abstract String getFirstImgFromPage(int position);

	/**
	 * 获取杂志内部名字
	 */
	public abstract String getMagName();
}
