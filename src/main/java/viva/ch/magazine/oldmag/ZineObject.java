package viva.ch.magazine.oldmag;

/**
 * 杂志文件中的对象基类，索引记录为 {类型, id, 偏移量, 长度}
 */
public class ZineObject {
    int type;
    int id;
    int offset;
    int length;
    byte[] mData;

    /** 按索引记录设置对象的类型、id、在文件中的偏移量和长度
     * @param index 索引记录 {type, id, offset, length}
     */
    public void setIndex(int[] index) {
        if (index == null)
            return;
        type = index[0];
        id = index[1];
        offset = index[2];
        length = index[3];
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
