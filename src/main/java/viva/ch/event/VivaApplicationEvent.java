/*
 * Carries an event number with an optional payload and result state. eventId and data are fixed at
 * construction, and state is set only by the three-argument constructor.
 */
package viva.ch.event;

/**
 * 经 EventBus 在页面之间传递的事件：事件号与随事件带的数据。
 */
public class VivaApplicationEvent<T> {

	private final int eventId;
	private final T data;
	private String state;

	public VivaApplicationEvent(int eventId) {
		// A payload-less event keeps data null, so getEventMessage returns null.
		this(eventId, null);
	}

	public VivaApplicationEvent(int eventId, T data) {
		this.eventId = eventId;
		this.data = data;
	}

	/** 带结果状态（如 "SUCCESS"）的事件。 */
	public VivaApplicationEvent(int eventId, String state, T data) {
		this(eventId, data);
		this.state = state;
	}

	public int getEventId() {
		return eventId;
	}

	public T getData() {
		return data;
	}

	/** 以文字带的数据（如 10022 的 "状态_id"）；没有数据时为 null。 */
	public String getEventMessage() {
		return data == null ? null : String.valueOf(data);
	}
}
