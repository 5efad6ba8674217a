/*
 * Serializable holder pairing one user record with a friends count and a follow time, filled by
 * setters and read by getters.
 */
package viva.ch.bean;

import java.io.Serializable;

public class CommunityUserModel implements Serializable {

    private ContactsInfo user;

    /**
     * Left unset it stays 0, so an absent value looks the same as a real zero.
     */
    private int friends;
    
    private long followTime;

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public int getFriends() {
        return friends;
    }

    public void setFollowTime(long followTime) {
        this.followTime = followTime;
    }

    public long getFollowTime() {
        return followTime;
    }

    public void setUser(ContactsInfo user) {
        this.user = user;
    }

    public ContactsInfo getUser() {
        return user;
    }

}
