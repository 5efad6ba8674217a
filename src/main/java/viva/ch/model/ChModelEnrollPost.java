/*
 * Holder of three enrollee strings, set through setters and read by no getter in this class.
 */
package viva.ch.model;

/**
 * 报名人信息（用户、姓名、手机号）
 */
public class ChModelEnrollPost {

    private String userId;
    private String name;
    private String phoneNo;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }
}
