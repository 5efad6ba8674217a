/*
 * Exposes one shared SubOrUnsubInterface through a static final field, so every caller reaches the
 * same holder.
 */
package viva.ch.interface_viva;

/**
 * 全局共用的回调登记处。
 */
public class InterfaceFactory {

	public static final SubOrUnsubInterface subInterface = new SubOrUnsubInterface();
}
