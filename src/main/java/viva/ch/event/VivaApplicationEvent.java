package viva.ch.event;

/**
 * 经 EventBus 在页面之间传递的事件：事件号与随事件带的数据。
 */
public class VivaApplicationEvent<T> {

	private final int eventId;
	private final T data;

	public VivaApplicationEvent(int eventId) {
		this(eventId, null);
	}

	public VivaApplicationEvent(int eventId, T data) {
		this.eventId = eventId;
		this.data = data;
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
