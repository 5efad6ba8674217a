/*
 * Callback interface whose single method, loadHeader, takes no arguments.
 */
package viva.ch.mine.interf;

public interface LoadHeaderListener {
	public void loadHeader();
}
