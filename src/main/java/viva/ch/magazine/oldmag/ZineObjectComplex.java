package viva.ch.magazine.oldmag;

import viva.ch.magazine.ZineException;

public abstract class ZineObjectComplex extends ZineObject{

    public static final String TAG = "ZineObjectComplex";
    /** Reads the parameter records of this object and hands each one to handlePara.
     * @return true when all records were read, false on any error
     * @throws ZineException when the parameter block can't be read
     */
    public boolean readParameters(OldZine zine) throws ZineException {
        VMagReader reader = zine.getVmagReader();
        try {
            byte[] p = reader.getBytes(offset, length);

            if (p == null)
                throw new ZineException("read parameters fail");

            byte[] p2 = new byte[2];
            int i = 0;
            while (i < p.length) {
                byte t = p[i++];
                System.arraycopy(p, i, p2, 0, 2);
                i += 2;
                byte[] content = null;
                int magid = OldZine.getInt2(p2);
                // records of type 2 carry a length-prefixed payload
                if (t == 2) {
                    System.arraycopy(p, i, p2, 0, 2);
                    i += 2;
                    int c = OldZine.getInt2(p2);
                    content = new byte[c];
                    System.arraycopy(p, i, content, 0, c);
                    i += c;
                }
                handlePara(zine, zine.getInedx().get(magid), content);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    abstract void handlePara(OldZine zine, int[] mIndex, byte[] content);
}
