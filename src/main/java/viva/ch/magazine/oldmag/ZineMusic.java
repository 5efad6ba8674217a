/*
 * Music record; Volume is one static value shared by every instance.
 */
package viva.ch.magazine.oldmag;

public class ZineMusic extends ZineObjectSimple {
    int iDelay;
    byte iIsLoop;

    public int id = 0;
    public byte cmd = 0;
    public String musicType = "audio/mpeg";
    public static int Volume = 100;

}
