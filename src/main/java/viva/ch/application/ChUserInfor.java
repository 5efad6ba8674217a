/*
 * Holds one process-wide user-info record (a code, a data bean and a message) in an eagerly
 * created singleton that callers reach through instance() and change through the setters.
 */
package viva.ch.application;

import viva.ch.model.ChModelUserInfo;

public class ChUserInfor {
    
    private static ChUserInfor chUserInfor = new ChUserInfor();
    public static ChUserInfor instance(){
        return chUserInfor;
    }
    /**
     * Attaches a fresh upgrade-info bean to the default data bean; a later setData swaps in a
     * whole new bean, and this default goes with the old one.
     */
    private ChUserInfor(){
        ChModelUserInfo.DataBean.UpgradeInfoVoBean upgradeInfoVo = 
        		new ChModelUserInfo.DataBean.UpgradeInfoVoBean();
        // data is already non-null here even though it is declared below, because field
        // initializers run before the constructor body.
        data.setUpgradeInfoVo(upgradeInfoVo);
    }
        
    private int code;
    private ChModelUserInfo.DataBean data = new ChModelUserInfo.DataBean();
    private String message;
    
    
    //getter methods
    
    public int getCode()
    {
        return code;
    }
    
    public ChModelUserInfo.DataBean getData()
    {
        return data;
    }
    
    public String getMessage()
    {
        return message;
    }

    //setter methods
    
    public void setCode(int code)
    {
        this.code = code;
    }
    
    public void setData(ChModelUserInfo.DataBean data)
    {
        this.data = data;
    }
    
    public void setMessage(String message)
    {
        this.message = message;
    }
}
