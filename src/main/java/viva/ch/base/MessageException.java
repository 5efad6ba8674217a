/*
 * Checked exception carrying a string error code and an optional resource id, where -1 marks that
 * no resource id was given.
 */
package viva.ch.base;

public class MessageException extends Exception
{

    private static final long serialVersionUID = 671885919652189971L;

    private String mErrCode;

    private int mResID = -1;

    public MessageException(String errCode)
    {
        this.mErrCode = errCode;
        this.mResID = -1;
    }

    public MessageException(String errCode, int resID)
    {
        this.mErrCode = errCode;
        this.mResID = resID;
    }

    public String getErrCode()
    {
        return this.mErrCode;
    }

    public int getResID()
    {
        return this.mResID;
    }

    /**
     * Only the resource id can change after construction; the error code is fixed.
     */
    public void setResID(int mResID)
    {
        this.mResID = mResID;
    }
}
