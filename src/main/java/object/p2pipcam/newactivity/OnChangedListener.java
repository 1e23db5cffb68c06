/*
 * Callback carrying a named option and its new checked state.
 */
package object.p2pipcam.newactivity;

public interface OnChangedListener {
	public void OnChanged(String strName, boolean CheckState);
}
