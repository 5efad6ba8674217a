/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), which no registry serves: the stored
 * authorization of a platform. The stand-in never authorizes anyone, so it holds nothing.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    public String getUserId() {
        return null;
    }

    /** The stored fields as a JSON object: none. */
    public String exportData() {
        return "{}";
    }
}
