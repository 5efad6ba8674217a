/*
 * Request body for changing a registration's status. The caller sets the rally, session and user
 * ids plus status, and for a cancellation also a reason and type. There are only setters, so
 * whatever sends it must read the fields directly.
 */
package viva.ch.model;

/**
 * 修改报名状态的请求体：签到（status "2"）或取消报名（status "-1"，带取消原因和类型）
 */
public class ChModelPunch {

    private String rallyId;
    private String partyId;
    private String userId;
    private String status;
    private String cancelReason;
    private String cancelType;

    public void setRallyId(String rallyId) {
        this.rallyId = rallyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setCancelType(String cancelType) {
        this.cancelType = cancelType;
    }
}
