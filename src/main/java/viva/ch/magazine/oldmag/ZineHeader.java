/*
 * Parses the first 520 bytes of a magazine file. getHeader checks that the 8-byte version is
 * "vmag2001" or "vmag2002", then reads an id, the file size and an 8-character CRC string. The
 * constructor then looks for "EXIF" at offset 512 and reads the 2-byte index count and index
 * length. Validity depends only on getHeader, and the index fields stay 0 when the tag is missing.
 * All values are little-endian except the id.
 */
package viva.ch.magazine.oldmag;

/**
 *  杂志文件头信息
 *
 *   8B vmag版本
 *   8B vmagid 
 *   4B size
 *   128B + 356B 未解析
 *   8B CRC校验码
 *   4B "EXIF" 标识，2B 索引数量，2B 索引长度
 * 
 */
public class ZineHeader {
	
	int mVmagID= 0;
    int mFileSize=0;	
	int mIndexAmount;
	int mIndexLength;
	String mCRCCode =null;
	String  mVersion;
	String drmVid =null;
	String drmImei =null;
	String drmImsi =null;
	String drmUserId =null;
	String drmParameter =null;
	String drmType =null;
	boolean validate;

	public int getVmagID() {
		return mVmagID;
	}

	public int getFileSize() {
		return mFileSize;
	}
 
	public String getVersion() {
		return mVersion;
	}

	public String getCRCCode() {
		return mCRCCode;
	}

	public boolean isValidate() {
		return validate;
	}

	public int getIndexAmount() {
		return mIndexAmount;
	}

	public int getIndexLength() {
		return mIndexLength;
	}
	
	
	/**
	 * Returns false for an unknown version or for any exception while copying or decoding.
	 */
	private boolean getHeader(byte[] data) {
		try {
			byte[] fileinfo = new byte[8];
			System.arraycopy(data, 0, fileinfo, 0, 8);

			mVersion = new String(fileinfo, OldZine.ENCODING);
			if (!mVersion.equals("vmag2001") && !mVersion.equals("vmag2002")) {
				mVersion = null;
				return false;
			}

			fileinfo = new byte[8];
			System.arraycopy(data, 8, fileinfo, 0, 8);
			// getLong reads bytes high first and keeps only the last four in the int.
			mVmagID = OldZine.getLong(fileinfo);

			fileinfo = new byte[4];
			System.arraycopy(data, 16, fileinfo, 0, 4);
			mFileSize = OldZine.getInt4(fileinfo);

			System.arraycopy(data, 20, new byte[128], 0, 128);
			System.arraycopy(data, 148, new byte[356], 0, 356);

			fileinfo = new byte[8];
			System.arraycopy(data, 504, fileinfo, 0, 8);
			mCRCCode = new String(fileinfo, OldZine.ENCODING);

		} catch (Exception e) {
			return false;
		}
		return true;
	}
	/**
	 * Input shorter than 520 bytes is marked invalid and leaves the index fields at 0.
	 */
	public ZineHeader(byte[] file) {
		if(file == null || file.length < 520) {
			validate = false;
			return;
		}
		
		validate = getHeader(file);
			// The tag is checked even when getHeader failed, so index fields can be set on an
			// invalid header; new String(tag) uses the default charset.
			byte[]  tag=new byte[4] ;
			System.arraycopy(file,512,tag,0,4);
			if (new String(tag).equals("EXIF")) {
				byte[]  int2fromfile2= new byte[2] ;
				System.arraycopy(file,516,int2fromfile2,0,2);
				mIndexAmount= OldZine.getInt2(int2fromfile2);
				
				System.arraycopy(file,518,int2fromfile2,0,2);
				mIndexLength=OldZine.getInt2(int2fromfile2);
			}
		
	}

}
