/*
 * Holds two optional callbacks in public fields, each replaced by its setter and null until set,
 * so a caller must check for null before invoking one.
 */
package obnonia.qlmobile.interfaces;

public class IUI_MainTabHost {
	public OnMystockFocusedListener onMystockFocusedListener;

	public void setOnMystockFocusedListener(OnMystockFocusedListener listener) {
		this.onMystockFocusedListener = listener;
	}

	public OnStockInfoDisfocusedListener onStockInfoDisfocusedListener;

	public void setStockInfoDisfocusedListener(
			OnStockInfoDisfocusedListener listener) {
		this.onStockInfoDisfocusedListener = listener;
	}

	public interface OnMystockFocusedListener {
		boolean onMystockFocused();
	}

	public interface OnStockInfoDisfocusedListener {
		boolean onStockInfoDisfocused();
	}

}
