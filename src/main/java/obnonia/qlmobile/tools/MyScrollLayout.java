/*
 * Adapts ScrollLayout's page-change callback to the OnViewChangeListener interface, forwarding
 * each settled page index unchanged.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The paging layout of ScrollLayout with a listener in the form the HK ten-level tables use:
 * OnViewChange hears the page index after each snap.
 */
public class MyScrollLayout extends ScrollLayout {

	public interface OnViewChangeListener {
		void OnViewChange(int position);
	}

	public MyScrollLayout(Context context) {
		super(context);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnViewChangeListener(final OnViewChangeListener listener) {
		if (listener == null) {
			onChangeListener = null;
			return;
		}
		// Replaces any earlier listener, since onChangeListener holds only one; passing null stops
		// notifications.
		onChangeListener = new onScrollChangedListener() {
			@Override
			public void onChangeEvent(int viewid) {
				listener.OnViewChange(viewid);
			}
		};
	}
}
