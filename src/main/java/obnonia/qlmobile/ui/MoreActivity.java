/*
 * Lets the user fill a row of shortcut slots from a grid of available functions and keeps the
 * result in preferences. onCreate must run initConfig first, because it sets the column count and
 * the label, ID and image arrays that every later step reads. initChoiceBox then builds one slot
 * per column. initChoose lays out the full grid and gives each DragLayout the slot array, and
 * initChoice refills the slots from the "more" preferences. saveChoices writes the slots back on
 * stop and on the complete button, and the handler from initHandler closes the screen on message
 * 103 after switching the tab host to a stock info view.
 */
package obnonia.qlmobile.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.SPHelper;
import obnonia.qlmobile.tools.ViewTools;
import obnonia.qlmobile.view.BadgeView;
import obnonia.qlmobile.view.DragLayout;

public class MoreActivity extends BaseActivity
{
	public static final String TAG = MoreActivity.class.getSimpleName();

	private SPHelper helper;
	private FrameLayout		layout_content;
	private AbsoluteLayout		layout_choose;
	private LinearLayout		layout_choices;
	/**
	 * One container per bottom-row slot; index i maps to preference keys ending in i + 1, and each
	 * container's tag is a Boolean telling whether its content may be removed.
	 */
	private ViewGroup[]			choiceLayouts;
	private String[]			choices;
	private int[]				choiceIds;
	private String[]			choiceImagFileNames;
	/**
	 * Slot count and grid column count, copied from the app in initConfig; it is static, so all
	 * instances share it, and every size below is divided by it.
	 */
	private static int	choice_columes;

	private ImageButton	btn_search;
	private Button		btn_complete;

	private int		screenWidth		= 0;
	private int		screenHeight	= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		// Registers the handler that exists at this point; initHandler later replaces mHandler,
		// and the search button registers the new one again before opening search.
		mMyApp.setMainHandler(mHandler);
		layout_content = (FrameLayout) findViewById(R.id.layout_content);
		layout_choose = (AbsoluteLayout) findViewById(R.id.layout_choose);

		// Slot and grid sizes are derived from the width alone, so every cell is square.
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;

		layout_choices = (LinearLayout) findViewById(R.id.layout_choices);

		btn_search = (ImageButton) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(mClickListener);

		btn_complete = (Button) findViewById(R.id.btn_complete);
		btn_complete.setOnClickListener(mClickListener);

		// Preferences named "more" hold a choiceText<n> and a choiceID<n> entry for each slot n,
		// counted from 1.
		helper = new SPHelper(this, "more");
		// Order matters: initChoiceBox must create choiceLayouts before initChoose hands it to
		// each DragLayout and before initChoice fills it.
		initConfig();
		initChoiceBox();
		initChoose();
		initChoice();
		initHandler();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics lifecycle calls are made only when the app's talkingdata flag is on.
		if (((QLMobile)getApplication()).if_talkingdata)
			TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (((QLMobile)getApplication()).if_talkingdata)
			TCAgent.onResume(this);
	}

	protected void initHandler()
	{
		// Replaces the inherited handler with one that also handles 103; every message still goes
		// through MyHandler's routing through super.handleMessage.
		mHandler = new MyHandler(this)
		{

			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 103:
						mMyApp.mTabHost.changeToStockInfoView(12);
						finish();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}

		};
	}

	public void initChoose()
	{
		// Cleared first so a repeated call does not stack a second grid.
		layout_choose.removeAllViews();
		int len = choices.length;
		for (int i = 0; i < len; i++)
		{
			DragLayout choose_item = new DragLayout(this);
			choose_item.setOrientation(LinearLayout.VERTICAL);
			choose_item.setGravity(Gravity.CENTER);
			L.i("width", "" + screenWidth / choice_columes);
			// Item i goes to column i % columns and row i / columns; with width 1080 and 5 columns
			// the cell is 216, so item 7 sits at x 432, y 216.
			choose_item.setLayoutParams(new AbsoluteLayout.LayoutParams(screenWidth / choice_columes, screenWidth / choice_columes, screenWidth / choice_columes
				* (i % choice_columes), screenWidth / choice_columes * (i / choice_columes)));

			ImageView item_imag = new ImageView(this);

			// Image side is three fifths of the cell: 1080 * 3 / 25 = 129 with integer division.
			item_imag.setLayoutParams(new ViewGroup.LayoutParams(screenWidth * 3 / (choice_columes * 5), screenWidth * 3 / (choice_columes * 5)));
			item_imag.setBackgroundDrawable(new BitmapDrawable(ViewTools.getBitmapFromFile_NoAlpha(this, choiceImagFileNames[i])));
			choose_item.addView(item_imag);
			choose_item.setContentImage(item_imag);

			TextView item_text = new TextView(this);
			item_text.setText(choices[i]);
			item_text.setTextSize(13);
			item_text.setTextColor(0xffffffff);
			item_text.setGravity(Gravity.CENTER);
			item_text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
			choose_item.addView(item_text);
			choose_item.setContentText(item_text);
			// The function ID and image file name travel with the item so they can be read back
			// when it lands in a slot.
			choose_item.setFunctionID(choiceIds[i]);
			choose_item.setImagFileName(choiceImagFileNames[i]);
			choose_item.setDrawingCacheEnabled(true);
			layout_choose.addView(choose_item);
			// Every item receives the same slot array, which is why initChoiceBox has to run
			// before this method.
			choose_item.setInsertLayout(choiceLayouts);
		}
	}
	
	private void initConfig() {
		// Labels are copied into Strings; the ID and image-name arrays are the app's own and are
		// indexed in step with choices.
		mMyApp.initConfig_more(10001);
		choice_columes = mMyApp.choice_num;
		int len = mMyApp.more_choices.length;
		choices = new String[len];
		for(int i=0;i<len;i++) {
			choices[i] = mMyApp.more_choices[i].toString();
		}
		choiceIds = mMyApp.more_choiceIds;
		choiceImagFileNames = mMyApp.more_choiceImagFileNames;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Saving on every stop keeps the slots even when the user leaves without pressing
		// complete.
		saveChoices();
	}
	
	public void saveChoices()
	{
		// For each slot, child 0 is its content, and child 1 of that content must be a TextView
		// holding the label.
		for (int i = 0; i < choiceLayouts.length; i++)
		{
			String choiceText = null;
			int choiceId = 0;

			final int key_tag = i + 1;
			// A slot with no child stores a null text, so initChoice shows a placeholder for it
			// next time.
			if (choiceLayouts[i].getChildAt(0) != null)
			{
				// A restored choice carries its saved ID string as its tag; a placeholder from
				// addEmptyChoice has no tag, so infor is null.
				String infor = (String) choiceLayouts[i].getChildAt(0).getTag();
				LinearLayout choice_item = (LinearLayout) choiceLayouts[i].getChildAt(0);
				TextView choiceView = (TextView) choice_item.getChildAt(1);
				choiceText = choiceView.getText().toString();
				// A blank label or the label compared here stores a null text instead of saving
				// the slot.
				if (choiceText == null || "".equals(choiceText.trim()) || "\u7a7a".equals(choiceText.trim()))
				{
					helper.putValue("choiceText" + key_tag, null);
				} else
				{
					helper.putValue("choiceID" + key_tag, infor);
					helper.putValue("choiceText" + key_tag, choiceText);
					choiceId = choiceIds[i];
					L.i("choiceTag", "choice" + key_tag + "," + infor);
					L.i("choiceTag", "choice" + key_tag + "," + choiceText);
				}
			} else
			{
				helper.putValue("choiceText" + key_tag, null);
			}
		}
	}

	private void initChoice()
	{
		// Runs once per slot, since choiceLayouts has choice_columes entries.
		for (int i = 0; i < choice_columes; i++)
		{
			final int key_tag = i + 1;
			// The tag set in initChoiceBox is unboxed here, so it must be a Boolean.
			final boolean couldEdit = (Boolean) choiceLayouts[i].getTag();
			String choiceText = helper.getValue("choiceText" + key_tag);

			// A null or blank saved text falls through to the placeholder branch.
			if (choiceText != null && !"".equals(choiceText.trim()))
			{
				LinearLayout choice = new LinearLayout(this);
				choice.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / choice_columes, screenWidth
					/ choice_columes));
				choice.setOrientation(LinearLayout.VERTICAL);
				choice.setGravity(Gravity.CENTER);
				// The saved ID must contain a comma; its second comma-separated part is used as
				// the image file name.
				String infor = helper.getValue("choiceID" + key_tag);

				ImageView choice_imag = new ImageView(this);
				choice_imag.setBackgroundDrawable(new BitmapDrawable(ViewTools.getBitmapFromFile_NoAlpha(this,
					infor.split(",")[1])));
				choice_imag.setLayoutParams(new ViewGroup.LayoutParams(screenWidth * 3 / (choice_columes * 5),
					screenWidth * 3 / (choice_columes * 5)));
				choice.addView(choice_imag);
				// Only removable slots get the delete badge on their image.
				if (couldEdit)
				{
					BadgeView badgeView = new BadgeView(this, choice_imag);
					badgeView.setBadgePosition(1);
					badgeView.setBadgeMargin(-1, -1);
					badgeView.setBackgroundResource(R.drawable.drag_delete);
					badgeView.show();
				}

				TextView choice_text = new TextView(this);
				choice_text.setText(choiceText);
				choice_text.setTextSize(13);
				choice_text.setTextColor(0xffffffff);
				choice_text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
				choice.addView(choice_text);

				// The ID goes back onto the view so saveChoices can store it again.
				choice.setTag(infor);

				choice.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Taps on locked slots do nothing.
						if (couldEdit)
						{
							// The placeholder is added before the tapped view is removed, so
							// afterwards it is child 0, which saveChoices reads; both keys are
							// cleared so a restart also shows the slot empty.
							addEmptyChoice((ViewGroup) v.getParent());
							((ViewGroup) v.getParent()).removeView(v);
							helper.putValue("choiceText" + key_tag, null);
							helper.putValue("choiceID" + key_tag, null);
						}
					}

				});

				choiceLayouts[i].addView(choice);
			} else
			{
				//显示为空
				addEmptyChoice(choiceLayouts[i]);
			}
		}
	}

	private void initChoiceBox()
	{
		// One square container per column, added left to right to the bottom row.
		choiceLayouts = new ViewGroup[choice_columes];
		for (int i = 0; i < choice_columes; i++)
		{
			LinearLayout layout_chioce = new LinearLayout(this);
			layout_chioce.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / choice_columes, screenWidth
				/ choice_columes));
			// For product 257 the slots at index 3 and 4 are locked; for any other product every
			// slot is removable.
			if (mMyApp.mLoginData.product==257) {
				if (i!=3&&i!=4) {
					layout_chioce.setTag(true);
				} else {
					layout_chioce.setTag(false);
				}
			} else {
				layout_chioce.setTag(true);
			}
			choiceLayouts[i] = layout_chioce;
			layout_choices.addView(choiceLayouts[i]);
		}
	}

	/**
	 * Builds a placeholder the same size as a filled slot; it carries no tag and no click
	 * listener.
	 */
	private void addEmptyChoice(ViewGroup viewParent)
	{
		LinearLayout no_choice = new LinearLayout(this);
		no_choice.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / choice_columes, screenWidth
			/ choice_columes));
		no_choice.setOrientation(LinearLayout.VERTICAL);
		no_choice.setGravity(Gravity.CENTER);
		ImageView choice_imag = new ImageView(this);
		choice_imag.setBackgroundResource(R.drawable.drag_empty);
		choice_imag.setLayoutParams(new ViewGroup.LayoutParams(screenWidth * 3 / (choice_columes * 5), screenWidth
			* 3 / (choice_columes * 5)));
		no_choice.addView(choice_imag);

		TextView choice_text = new TextView(this);
		choice_text.setText("空");
		choice_text.setTextSize(13);
		choice_text.setTextColor(0xffffffff);
		choice_text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		no_choice.addView(choice_text);
		viewParent.addView(no_choice);
	}

	public View.OnClickListener mClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v == btn_complete)
			{
				// Saves and then finishes; onStop will save the same slots again.
				saveChoices();
				finish();
			}
			if (v == btn_search)
			{
				// Registers the handler from initHandler again so the search window posts to it
				// and not to the one registered in onCreate.
				mMyApp.setMainHandler(mHandler);
				Handler handler = mMyApp.getMainHandler();
				SearchWindow searchwnd = SearchWindow.getInstance(mMyApp, mContext, handler, layout_content);
				searchwnd.show();
			}
		}
	};
}
