/*
 * Carries one menu entry: its name, the id SourceData derives, and a url.
 */
package viva.ch.fragment.me.data;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SourceDataBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String name;
	public String url;
}
