/*
 * Holds one immutable line of a feedback conversation, set entirely in the constructor. The isVIVA
 * flag tells a service reply from the user's own message, and date is kept as a raw long.
 */
package viva.ch.meta.me.feedback;

/**
 * 反馈对话中的一行：用户的反馈或客服（VIVA）的回复.
 */
public class ChartModel {

    private int id;
    private String content;
    private long date;
    private boolean isVIVA;

    public ChartModel(int id, String content, long date, boolean isVIVA) {
        this.id = id;
        this.content = content;
        this.date = date;
        this.isVIVA = isVIVA;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }

    public boolean isVIVA() {
        return isVIVA;
    }
}
