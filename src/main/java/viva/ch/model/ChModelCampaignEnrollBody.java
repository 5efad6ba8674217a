/*
 * Request body for campaign enrollment in which each of the seven fields has a setter and none has
 * a getter, so it is read only by serializing it. All values, including the count nums, are
 * strings.
 */
package viva.ch.model;

/**
 * 活动报名的请求体，由 ChCampaignEnrollActivity 用 Gson 转成 JSON 提交
 */
public class ChModelCampaignEnrollBody {

    private String rallyId;
    private String partyId;
    private String userId;
    private String name;
    private String phoneNo;
    private String nums;
    private String code;

    public void setRallyId(String rallyId) {
        this.rallyId = rallyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setNums(String nums) {
        this.nums = nums;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
