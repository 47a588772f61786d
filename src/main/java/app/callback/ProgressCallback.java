/*
 * Callback for show and hide events and for directional progress steps.
 */
package app.callback;

public interface ProgressCallback
{
	void onShow();
	void onProgress(int direction);
	void onHide();
}
