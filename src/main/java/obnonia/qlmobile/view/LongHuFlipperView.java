/*
 * Hosts a LongHuView page and vertical paging between views in a flipper, refreshing them from the
 * application's current stock. Construction adds the page, creates the handler and looks up the
 * flipper. When the window becomes visible, data is reloaded, and on the first showing recorded in
 * preferences a timer posts message 82 after three seconds to hide the tip image. onPageChanged
 * turns fast vertical flings into showNext or showPrevious, each with its own animations.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.SPHelper;

public class LongHuFlipperView extends LinearLayout {
	public static final String TAG = LongHuFlipperView.class.getSimpleName();
	protected Context mContext;
	protected QLMobile mMyApp;
	protected GestureDetector gestureDetector;
	protected ViewFlipper mViewFlipper;
	/**
	 * Set only once, so repeated initView calls do not add another page.
	 */
	protected View mView;
	LongHuView longhuView;
	ZhuZhuangView zhuzhuangView;
	tagLocalStockData mStockData;
	protected Handler mHandler;
	protected SPHelper helper;
	public LongHuFlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}
	
	public LongHuFlipperView(Context context) {
		super(context);
		mMyApp = (QLMobile) context.getApplicationContext();
		mContext = context;
		initView();
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		L.i(TAG, "onFinishInflate");
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// The tip check runs for both VISIBLE and INVISIBLE, but only VISIBLE reloads the data.
		if(visibility!=View.GONE){
			L.d(TAG, "onWindowVisibilityChanged");
			if(visibility==View.VISIBLE){
				mStockData = mMyApp.getCurrStockData();
				updateAllData();
			}
			helper  = new SPHelper(mContext, "tip_stockinfo_zhuli");
			boolean bRet = helper.getValueBoolean("is_need_show", true);
			// The stored flag is cleared before the timer is scheduled, so the hide is scheduled
			// only on the first qualifying call across runs.
			if(bRet){
				helper.putValueBoolean("is_need_show", false);
				ImageView view = (ImageView)findViewById(R.id.img_tip);
				Timer timer = new Timer();
				// The task cancels itself on its first run, so although it is scheduled every
				// three seconds it fires once. The work is handed to mHandler because the timer
				// runs off the UI thread.
				timer.schedule(new TimerTask(){

					@Override
					public void run() {
						if(mHandler!=null){
							L.w(TAG, "MSG_SHOW_TIP_ZHULI");
							Message Msg = mHandler.obtainMessage(82,0,0,null);
							mHandler.sendMessage(Msg);
							this.cancel();
						}else{
							this.cancel();
						}
						
					}
					
				}, 3*1000,3*1000);
			}
			
		}
	}
	public void initHandler(){
		// Built with the no-argument constructor, the handler binds to the looper of the calling
		// thread, which is the thread constructing this view.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// 82 is the message the tip timer sends; it hides img_tip when that view is found.
				case 82:
					L.i(TAG, "handleMessage--->MSG_SHOW_TIP_ZHULI");
					ImageView tip = (ImageView)findViewById(R.id.img_tip);
					if(tip!=null){
						tip.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		
		};
	}
	public void initView() {
		L.i(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		if (mView == null) {
			longhuView = new LongHuView(mContext);
			mView = longhuView;
			addView(mView);
			ViewGroup.LayoutParams params = mView.getLayoutParams();
			// Params exist at this point because addView assigned default ones. They are widened
			// here to fill the parent.
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			mView.setLayoutParams(params);
		}
		initHandler();
		initCtrlsListener();
		initCtrls();
	}
	public void initCtrls(){
		// Looked up after the page is added, so mViewFlipper stays null unless a view with id
		// flipper is found among the children at this moment.
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		resetCtrls();
	}
	public void initCtrlsListener(){
		
	}
	/**
	 * Must run before onPageChanged, which uses these four animations.
	 */
	public void initGesture() {
		// 添加动画
		InLeftAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_in_top);
		OutLeftAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_out_top);
		InRightAnim = AnimationUtils
				.loadAnimation(mContext, R.anim.anim_in_bottom);
		OutRightAnim = AnimationUtils.loadAnimation(mContext,
				R.anim.anim_out_bottom);
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				L.d(TAG, "onFling");
				onPageChanged(e1, e2, velocityX, velocityY);
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

		});
	}

	public void onPageChanged(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		L.d(TAG, "onPageChanged");
		// 500 pixels per second is the minimum vertical fling speed. A downward fling shows the
		// next view unless the current one is longhuView, and an upward fling shows the previous
		// one unless the current one is zhuzhuangView. For example, a fling at 800 moves forward,
		// while one at -300 does nothing.
		if (velocityY > 500) {
			if(mViewFlipper.getCurrentView()==longhuView){
				L.d(TAG, "onPageChanged--->top!");
			}else{
				L.d(TAG, "onPageChanged--->showNext");
				mViewFlipper.setInAnimation(InRightAnim);
				mViewFlipper.setOutAnimation(OutRightAnim);
				mViewFlipper.showNext();
			}
				
		} else if (velocityY < -500) {
			if(mViewFlipper.getCurrentView()==zhuzhuangView){
				L.d(TAG, "onPageChanged--->bottom!");
			}else{
				L.d(TAG, "onPageChanged--->showPrevious");
				mViewFlipper.setInAnimation(InLeftAnim);
				mViewFlipper.setOutAnimation(OutLeftAnim);
				mViewFlipper.showPrevious();
			}
		}
	}

	private Animation InLeftAnim;
	private Animation OutLeftAnim;
	private Animation InRightAnim;
	private Animation OutRightAnim;
	
	/**
	 * Reloads the current stock and forwards the refresh to whichever child pages exist.
	 */
	public void updateAllData(){
		L.d(TAG, "updateAllData");
		mStockData = mMyApp.getCurrStockData();
		if(longhuView!=null){
			longhuView.updateAllData();
		}
		if(zhuzhuangView!=null){
			zhuzhuangView.updateAllData();
		}
	}
	public void resetCtrls(){
		if(longhuView!=null){
			longhuView.resetCtrls();
		}
		if(zhuzhuangView!=null){
			zhuzhuangView.resetCtrls();
		}
	}
}
