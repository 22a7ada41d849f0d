/*
 * Lets a user drag a copy of this item and drop it into one of several target groups. On touch
 * down, a snapshot from the drawing cache is added to the grandparent as a floating image. Each
 * move repositions that image and records its bounds. On release, every group in insertLayout is
 * hit-tested with the release point, and any editable group it lands in has its children replaced
 * by a copy of this item's icon and label. Clicking that copy swaps it back for an empty
 * placeholder.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.R;
import obnonia.qlmobile.tools.L;

public class DragLayout extends LinearLayout{
	private int mPreviousx = 0;
	private int mPreviousy = 0;
	/**
	 * Last bounds of the floating image as left, top, right, bottom in the grandparent's
	 * coordinates. Refreshed on each move and exposed through getCurrentLayout.
	 */
	private int [] mCurrentLayout = new int[4];
	private ImageView image;
	private Context context;
	/**
	 * Drop targets. Each must carry a Boolean tag telling whether it may be edited, because
	 * insertLayout unboxes that tag.
	 */
	private ViewGroup[] insertLayout;
	
	private int functionID;
	//用于显示选中后的内容显示
	private ImageView contentImage;
	private String imagFileName;
	public ImageView getContentImage() {
		return contentImage;
	}

	public void setContentImage(ImageView contentImage) {
		this.contentImage = contentImage;
	}

	public TextView getContentText() {
		return contentText;
	}

	public void setContentText(TextView contentText) {
		this.contentText = contentText;
	}

	public String getImagFileName() {
		return imagFileName;
	}

	public void setImagFileName(String imagFileName) {
		this.imagFileName = imagFileName;
	}

	public int getFunctionID() {
		return functionID;
	}

	public void setFunctionID(int functionID) {
		this.functionID = functionID;
	}

	private TextView contentText;
	public DragLayout(Context context){
		super(context);
		this.context = context;
		// ACTION_DOWN copies the drawing cache into the floating image, so the cache has to be on
		// before the first touch.
		this.setDrawingCacheEnabled(true);
	}
	public DragLayout(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context = context;
		this.setDrawingCacheEnabled(true);
	}
	
	public ViewGroup[] getInsertLayout() {
		return insertLayout;
	}

	public void setInsertLayout(ViewGroup[] insertLayout) {
		this.insertLayout = insertLayout;
	}

	public int[] getCurrentLayout()
	{
		return mCurrentLayout;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int iAction = event.getAction();
		int iCurrentx = (int)event.getX();
		int iCurrenty = (int)event.getY();
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();
		int iDeltx,iDelty;
		int iLeft,iTop;
		
		switch (iAction)
		{
			case MotionEvent.ACTION_DOWN:
				mPreviousx = iCurrentx;
				mPreviousy = iCurrenty;

				// The image is added to the grandparent with this view's own layout params. It is
				// brought to front so it draws above its siblings while dragging.
				image = new ImageView(context);
				image.setImageBitmap(this.getDrawingCache());

				((ViewGroup)this.getParent().getParent()).addView(image,this.getLayoutParams());
				image.bringToFront();
				
				break;

			case MotionEvent.ACTION_MOVE:
				iDeltx = iCurrentx - mPreviousx;
				iDelty = iCurrenty - mPreviousy;

				// Gives this view's position inside the grandparent. For example, an own left of
				// 10 within a parent at left 20 gives 30, and a delta of 5 then places the image
				// at 35.
				iLeft = this.getLeft() + ((View)this.getParent()).getLeft();
				iTop =  this.getTop() + ((View)this.getParent()).getTop();

				if( (iDeltx != 0) || (iDelty != 0) )
				{
					image.layout(iLeft + iDeltx,iTop + iDelty,iLeft + iDeltx + this.getWidth(),iTop + iDelty + this.getHeight());
				}

				mCurrentLayout[0] = iLeft + iDeltx;
				mCurrentLayout[1] = iTop + iDelty;
				mCurrentLayout[2] = (iLeft + iDeltx) + this.getWidth(); 
				mCurrentLayout[3] = (iTop + iDelty) + this.getHeight();
				
				// Subtracting the delta gives back the down point, so the anchor stays fixed and
				// each delta is measured from where the finger first touched.
				mPreviousx = iCurrentx - iDeltx;
				mPreviousy = iCurrenty - iDelty;

				break;
			case MotionEvent.ACTION_UP:
				// Raw coordinates are tested against every target, so one release can fill more
				// than one target if they overlap. The floating image is removed afterwards in
				// every case.
				if(insertLayout!=null){
					for(int i = 0;i<insertLayout.length;i++){
						insertLayout(insertLayout[i],x,y);
					}
				}
				((ViewGroup)this.getParent().getParent()).removeView(image);
				break;
		}
		// Consuming every event, DOWN included, is what makes MOVE and UP reach this view.
		return true;
	}
	//判断是否在布局内
	public void insertLayout(final ViewGroup vg,int x,int y){
		int[] location = new int[2];
		vg.getLocationInWindow(location);
		final boolean couldEdit = (Boolean)vg.getTag();
		L.i("location",location[0]+","+location[1]);
		// Bounds are strict, so a release exactly on a target's edge does not count. A target
		// tagged false is never filled.
		if((x> location[0] && x< location[0]+vg.getWidth()) && (y< location[1]+vg.getHeight() && y>location[1])&&couldEdit){
			L.i("location","true");
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(VERTICAL);
			content.setGravity(Gravity.CENTER);
			content.setLayoutParams(new LinearLayout.LayoutParams(getWidth(),getHeight()));
			ImageView imag = new ImageView(context);
			imag.setBackgroundDrawable(contentImage.getBackground());
			imag.setLayoutParams(contentImage.getLayoutParams());
			content.addView(imag);
			// 添加角标
			BadgeView badgeView = new BadgeView(context, imag);
			badgeView.setBackgroundResource(R.drawable.drag_delete);
			badgeView.setBadgePosition(1);
			badgeView.setBadgeMargin(-1, -1);
			badgeView.show();
			TextView text = new TextView(context);
			text.setText(contentText.getText());
			text.setTextColor(Color.WHITE);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentText.getTextSize());
			text.setLayoutParams(contentText.getLayoutParams());
			text.setGravity(contentText.getGravity());
			// Replaces the params copied two lines above, so the label always wraps its content.
			text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			content.addView(text);
			//remove子节点加入新的布局
			vg.removeAllViews();
			vg.addView(content);
			// The tag encodes the chosen item as functionID and image file name joined by a comma,
			// e.g. 7,a.png.
			content.setTag(functionID+","+imagFileName);
			content.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					L.i("location", "doClick");
					// couldEdit is the target's tag as captured at drop time, so later changes to
					// that tag do not affect this listener.
					if(couldEdit){
						((ViewGroup)v.getParent()).removeView(v);
						addEmptyChoice(vg);
					}
				}
				
			});
		}else{
			L.i("location","false"+x+","+y);
		}
	}
	
	/**
	 * Casts every child of vg to Button. Returns true on the first child whose text equals the
	 * button's text, and false when none match or vg has no children.
	 */
	public Boolean isExsit(ViewGroup vg,Button btn){
		Boolean b;
		int len = vg.getChildCount();
		for(int i=0;i<len;i++){
			Button btnChild = (Button)vg.getChildAt(i);
			if(btnChild.getText().toString().equals(btn.getText().toString())){
				b = true;
				return b;
			}
		}
		b = false;
		return b;
	}
	
	private void addEmptyChoice(ViewGroup viewParent){
			LinearLayout no_choice = new LinearLayout(context);
			// The placeholder takes this view's size, and its icon is a square three fifths of
			// this view's width. For example, a width of 100 gives a 60 by 60 icon.
			no_choice.setLayoutParams(new LinearLayout.LayoutParams(getWidth(),getHeight()));
			no_choice.setOrientation(LinearLayout.VERTICAL);
			no_choice.setGravity(Gravity.CENTER);
			ImageView choice_imag = new ImageView(context);
			choice_imag.setBackgroundResource(R.drawable.drag_empty);
			choice_imag.setLayoutParams(new LayoutParams(getWidth()*3/5,getWidth()*3/5));
			no_choice.addView(choice_imag);
			TextView choice_text = new TextView(context);
			choice_text.setText("空");
			choice_text.setTextSize(10);
			choice_text.setTextColor(Color.WHITE);
			choice_text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			no_choice.addView(choice_text);
			//添加空选项
			viewParent.addView(no_choice);
	}
}
