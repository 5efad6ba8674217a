/*
 * Serves byte ranges copied out of an in-memory array, letting NewZine parse an article already
 * loaded into memory.
 */
package viva.ch.magazine.oldmag;

public class ByteArrayReader implements VMagReader {
	private byte[] mData;

	public ByteArrayReader(byte[] data) {
		if (data == null)
			throw new NullPointerException("data == null");
		mData = data;
	}

	@Override
	public byte[] getBytes(int offset, int length) {
		// Length 8, offset 6, length 3: 9 > 8, so null.
		if (offset < 0 || length <= 0 || offset + length > mData.length) return null;
		byte[] content = new byte[length];
		System.arraycopy(mData, offset, content, 0, length);
		return content;
	}
}
