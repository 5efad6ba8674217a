/*
 * Reads one container from a magazine file through a VMagReader, starting at a given offset.
 * readHeader decodes the 18-byte header, then readIndexs uses the index length found there to
 * decode the element table into Index entries. Each entry's offset is relative to the container
 * start, and the read methods add mOffset to reach the absolute file position. Offsets equal to
 * OBJECT_IN_SHARE or OBJECT_IN_RESOURCE mark objects held in the share or resource container,
 * which these methods refuse or skip. readAllObjectInFile writes every local object into a folder
 * and checks that each id stays inside it.
 */
package viva.ch.magazine.newmag;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import viva.ch.magazine.oldmag.VMagReader;
import viva.ch.util.BytesUtil;
import viva.ch.util.FileUtil;
import viva.ch.util.Log;

/**
 * 容器
 * 
 * 
 */
public class Container implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = Container.class.getSimpleName();

	/** 卷 标准数据容器类型 **/
	public static final int TYPE_VMAG = 1000;

	/** 目录 标准数据容器类型 **/
	public static final int TYPE_CATALOG = 1001;

	/** 文章 标准数据容器类型 **/
	public static final int TYPE_ARTICLE = 1001;

	/** 共享 标准数据容器类型 **/
	public static final int TYPE_SHARE = 1003;

	/** 资源 标准数据容器类型 **/
	public static final int TYPE_RESOURCE = 1004;

	/** PNG图片 标准数据容器类型 **/
	public static final int TYPE_PNG = 2000;

	/** JPG图片 标准数据容器类型 **/
	public static final int TYPE_JPG = 2001;

	/** META信息 标准数据容器类型 **/
	public static final int TYPE_META = 2005;

	/** HTML文件 标准数据容器类型 **/
	public static final int TYPE_HTML = 2006;

	/** DRM文件 标准数据容器类型 **/
	public static final int TYPE_DRM = 2010;
	
	/** CSS文件 标准数据容器类型 **/
	public static final int TYPE_CSS = 2011;
	
	/** JS文件 标准数据容器类型 **/
	public static final int TYPE_JS = 2012;

	
	/**
	 * 索引定义
	 */
	public class Index {
		/**
		 * Name of the object, also used as its file name when it is extracted.
		 */
		public String id;
		public int type;
		/**
		 * Relative to the container's mOffset; the values 1 and 2 are markers for objects held in
		 * share or resource.
		 */
		public int offset;
		public int length;
	}

	/** meta.xml 标准名字定义 **/
	public static final String ID_META = "meta.xml";
	/** bcover.jpg 标准名字定义 **/
	public static final String ID_BCOVER = "bcover.jpg";
	/** cover.jpg 标准名字定义 **/
	public static final String ID_COVER = "cover.jpg";
	/** catalog 标准名字定义 **/
	public static final String ID_CATALOG = "catalog";
	/** resource 标准名字定义 **/
	public static final String ID_RESOURCE = "resource";
	/** share 标准名字定义 **/
	public static final String ID_SHARE = "share";
	/** drm 标准名字定义 **/
	public static final String ID_DRM = "drm";

	/** 对象是共享的 **/
	public static final int OBJECT_IN_SHARE = 1;
	/** 对象是资源共享的 **/
	public static final int OBJECT_IN_RESOURCE = 2;

	/** 容器id信息 **/
	protected String mId;
	/** 容器类型信息信息 **/
	protected short mType;
	/** 容器在文件中的偏移位置信息 **/
	protected int mOffset;
	/** 容器大小信息 **/
	protected int mSize;

	/**
	 * Eight header bytes decoded as UTF-8 text and kept as read.
	 */
	protected String mCrc;

	/** 容器索引的长度信息（包括容器中包含的元素数信息） **/
	protected int mIndexsLen;
	/** 容器中包含的元素数信息 **/
	protected short mElementNO;

	/** 容器中元素的索引信息信息 **/
	protected ArrayList<Container.Index> mIndexs;

	/** 处理的数据流 **/
	private VMagReader mReader;

	/**
	 * 形如 xxx.vx2 构造函数
	 * 
	 * @param id
	 * @param offset
	 * @param reader
	 */
	public Container(String id, int offset, VMagReader reader) {
		// Only location data is stored here; the header and index fields stay unset until
		// readHeader and then readIndexs run, in that order.
		this.mId = id;
		this.mOffset = offset;
		this.mReader = reader;
	}

	/**
	 * 读取容器头信息，前2个字节是容器类型，接着四个字节是容器大小，8个字节校验值，4个字节索引长度
	 */
	public void readHeader() throws ParserException {
		// 2 bytes of type, 4 of size, 8 of check value and 4 of index length make 18 bytes, the
		// same fixed size readIndexs skips.
		int headLen = 18;
		byte[] headInfo = mReader.getBytes(mOffset, headLen);
		// A null from the reader is reported as a ParserException instead of failing later during
		// decoding.
		if (headInfo == null) {
			throw new ParserException("read header fail");
		}

		int position = 0;
		// 读取文件类型，2字节
		mType = BytesUtil.getShort(headInfo, position);
		position += 2;

		// 读取容器大小，4个字节
		mSize = BytesUtil.getInt(headInfo, position);
		position += 4;
		
		try {
			// 读取容器校验值,8个字节
			mCrc =  new String(headInfo, position, 8, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			throw new ParserException(e1);
		}
		position += 8;
		// 读取容器头部的大小,4个字节
		mIndexsLen = BytesUtil.getInt(headInfo, position);
		position += 4;
		
		Log.d(TAG, "容器头信息：\n\t type:" + mType + ",size:" + mSize +",crc:" + mCrc+",indexLen:" + mIndexsLen);
	}

	/**
	 * 读取容器的索引信息
	 */
	public void readIndexs() throws ParserException {
		// The index block starts right after the 18-byte header and its length comes from
		// readHeader, so readHeader must run first.
		byte[] indexInfo = mReader
				.getBytes(mOffset + 18, mIndexsLen);
		if (indexInfo == null) {
			throw new ParserException("read index fail");
		}
		
		int position = 0;
		// The first 2 bytes give the element count, and the entries follow back to back.
		mElementNO = BytesUtil.getShort(indexInfo, position);
		position +=2;
		Log.d(TAG, mId +"中对象个数：" + mElementNO);
		
		mIndexs = new ArrayList<Container.Index>(mElementNO);
		
		// 分析每一个IndexNO
		for (int i = 0; i < mElementNO; i++) {
			// Each entry is a 4-byte id length, the id bytes, a 2-byte type, a 4-byte offset and a
			// 4-byte length, which is 14 bytes plus the id, so the id "cover.jpg" (9 bytes) takes
			// 23 bytes.
			Index tempIndex = new Index();
			// 读取id字节长度
			int idSize = BytesUtil.getInt(indexInfo,
					position);
			position += 4;
			try {
				// 读取id内容
				tempIndex.id = new String(indexInfo, position, idSize,"utf-8");
			} catch (UnsupportedEncodingException e) {
				throw new ParserException(e);
			}
			// Advancing by the declared id size keeps the following fields aligned; a wrong size
			// would shift every later entry.
			position += idSize;
			// 读取对象类型信息
			tempIndex.type = BytesUtil.getShort(indexInfo, position);
			position += 2;
			// 读取索引的偏移量信息
			tempIndex.offset = BytesUtil
					.getInt(indexInfo, position);
			position += 4;
			// 读取索引的大小信息
			tempIndex.length = BytesUtil.getInt(indexInfo, position);
			position += 4;
			mIndexs.add(tempIndex);
			Log.d(TAG, "索引id =" + tempIndex.id + ",type =" + tempIndex.type + ",position =" + tempIndex.offset + ",size =" +tempIndex.length);
		}		
	}

	/**
	 * 读取对象到字节数组中
	 * 
	 * @param index
	 */
	public byte[] readObjectInBytes(Index index) throws IOException,ParserException {
		// Marker offsets mean the bytes are stored in another container, so reading them from this
		// one is refused.
		if (index.offset == OBJECT_IN_SHARE
				|| index.offset == OBJECT_IN_RESOURCE) {
			throw new ParserException("数据不在当前容器中，数据在share或resource容器中");
		} else {
			// Index offsets are relative, so an object at offset 40 in a container at 1000 is read
			// from file position 1040.
			return mReader.getBytes(mOffset + index.offset,
					index.length);
		}
	}

	/**
	 * 读取对象保存到文件中
	 * 
	 * @param index
	 * @param targetFile
	 */
	public boolean readObjectInFile(Index index, File targetFile)
			throws IOException,ParserException {
		if (index.offset == OBJECT_IN_SHARE
				|| index.offset == OBJECT_IN_RESOURCE) {
			throw new ParserException("数据不在当前容器中，数据在share或resource容器中");
		} else {
			byte[] objectInByte = mReader.getBytes(
					mOffset + index.offset, index.length);
			// Returns false without writing anything when the reader yields no bytes.
			if (objectInByte != null) {
				FileUtil.saveFile(targetFile, objectInByte, 0,
						objectInByte.length);
				return true;
			}
		}
		return false;
	}

	/**
	 * 读取全部对象保存到文件中
	 * 
	 * @param targetFolder
	 * @throws IOException
	 * @throws ParserException
	 */
	public void readAllObjectInFile(File targetFolder) throws IOException,
			ParserException {
		// Nothing is extracted when readIndexs has not run and no index list has been set.
		if (mIndexs == null) {
			return;
		}
		for (Index index : mIndexs) {
			// Shared and resource objects are skipped here instead of raising the exception
			// readObjectInFile would throw.
			if (index.offset != OBJECT_IN_SHARE
					&& index.offset != OBJECT_IN_RESOURCE) {
				readObjectInFile(index, resolveInFolder(targetFolder, index.id));
			}
		}
	}

	/**
	 * 根据对象id得到目标目录中的文件，id不能指向目录以外的位置
	 */
	private static File resolveInFolder(File targetFolder, String id)
			throws IOException, ParserException {
		// Both paths are made canonical, so ".." segments and links are resolved before the
		// containment check; an id such as "../x" resolves outside the folder and is rejected.
		File target = new File(targetFolder.getAbsolutePath()
				+ File.separator + id);
		String folderPath = targetFolder.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling folder such as "mag2" from passing as inside
		// "mag".
		String prefix = folderPath.endsWith(File.separator) ? folderPath
				: folderPath + File.separator;
		if (!targetPath.startsWith(prefix)) {
			throw new ParserException("对象id指向目录以外的位置：" + id);
		}
		return target;
	}

	public short getType() {
		return mType;
	}

	public int getSize() {
		return mSize;
	}
	
	public String getCrc() {
		return mCrc;
	}

	public void setIndexs(ArrayList<Container.Index> indexs) {
		this.mIndexs = indexs;
	}

	public String getId()
	{
		return mId;
	}
	
	 public void setId(String id)
	{
		mId = id;
	}
	public ArrayList<Container.Index> getIndexs() {
		return mIndexs;
	}

}
