/*
 * Callback a host implements to turn pages; PageAdFragment passes 1 for up and 2 for down.
 */
package viva.ch.magazine;

public interface ChangerPage{
	
	public void CPage(int type);
	
}
