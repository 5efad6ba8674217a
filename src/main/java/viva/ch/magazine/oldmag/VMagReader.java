package viva.ch.magazine.oldmag;

public interface VMagReader {
	/** 从杂志文件中读取数据
	 * @param position 相对于文件首地址的偏移量
	 * @param length 欲读取的数据长度
	 * @return 返回读取的到的数据，如果读取失败返回null
	 */
	public byte[] getBytes(int position, int length);
}
