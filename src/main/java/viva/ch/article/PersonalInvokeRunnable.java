/*
 * Runnable that opens a user's personal home page through personalInvoke with no model, skipping
 * id -1.
 */
package viva.ch.article;

class PersonalInvokeRunnable implements Runnable{
	final ArticleJsHandler handler;
	final int id;

	PersonalInvokeRunnable(ArticleJsHandler handler,int id) {
		this.handler=handler;
		this.id=id;
	}

	@Override
	public void run() {
		if (id == -1) {
			return;
		}
		handler.personalInvoke(null,id);
	}
}
