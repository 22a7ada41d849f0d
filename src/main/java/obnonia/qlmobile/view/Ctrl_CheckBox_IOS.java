package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import obnonia.qlmobile.R;

/**
 * CheckBox whose background swaps between the receive and not-receive drawables to show its state.
 */
public class Ctrl_CheckBox_IOS extends CheckBox {
    @SuppressWarnings("unused")
    private static final String TAG = Ctrl_CheckBox_IOS.class.getSimpleName();

	public Ctrl_CheckBox_IOS(Context context) {
		super(context);
		this.setBackgroundResource(R.drawable.btn_notreceive);
	}
	
	public Ctrl_CheckBox_IOS(Context context, AttributeSet attrs) {
		super(context, attrs);
		// the base constructor has set the state of the layout, through setChecked
		this.setBackgroundResource(isChecked()?R.drawable.btn_receive:R.drawable.btn_notreceive);
	}
	
	public Ctrl_CheckBox_IOS(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// the base constructor has set the state of the layout, through setChecked
		this.setBackgroundResource(isChecked()?R.drawable.btn_receive:R.drawable.btn_notreceive);
	}
	
	@Override
	public void setChecked(boolean checked)
	{
		// The background is set before super, so it already matches by the time any listener sees
		// the new state.
		this.setBackgroundResource(checked?R.drawable.btn_receive:R.drawable.btn_notreceive);
		super.setChecked(checked);
	}
}
