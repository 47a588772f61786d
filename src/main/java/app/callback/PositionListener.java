/*
 * Single-method callback that receives an integer position.
 */
package app.callback;

public abstract interface PositionListener
{
	void setPosition(int position);
}
