/*
 * Holds a single SubOrUnsub callback, replaced by each setSubEvent call; the callback receives an
 * int event type.
 */
package viva.ch.interface_viva;

/**
 * 订阅、退订事件的登记处：页面登记自己的回调，订阅状态变化的一方通过它通知。
 */
public class SubOrUnsubInterface {

	public interface SubOrUnsub {
		void subOrUnsubEvent(int type);
	}

	private SubOrUnsub subEvent;

	public void setSubEvent(SubOrUnsub subEvent) {
		this.subEvent = subEvent;
	}
}
