/*
 * position is fixed when the listener is made; subclasses still implement onResponse and must
 * compare position with the current index themselves.
 */
package app.news;

import com.android.volley.Response;

/**
 * A response listener that keeps the index (tab, page or category) its request was sent for, so
 * that onResponse can drop an answer that arrives after the user has moved to another one.
 */
public abstract class IndexedResponseListener implements Response.Listener<String> {

	public final int position;

	public IndexedResponseListener(int position) {
		this.position = position;
	}
}
