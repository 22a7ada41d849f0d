/*
 * Shows a full-screen popup for looking up stocks, with a custom key pad that fills the search
 * field, a result list, and row buttons that add a stock to or remove it from the app's own stock
 * list. getInstance hands out one shared instance and re-runs init, which rebuilds the popup and
 * its views for the caller's context, handler and anchor view. Each text change raises
 * mIsNeedRequest, and DelayRequestThread checks that flag every 500 ms and sends at most one
 * request per check after routing the app's messages to localhandler. localhandler rebuilds the
 * rows on message 100 and applies row-button presses on 110. Closing, dismissal and choosing a row
 * hand the app's main handler back to the caller and send it 111, 112 or 103.
 */
package obnonia.qlmobile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.PublicData.STOCKINFO;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.data.tagSearchStockData;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.tools.L;

public class SearchWindow {

	public static final String TAG = SearchWindow.class.getSimpleName();
	
	/**
	 * The single instance, created on the first getInstance call and reused by every later one.
	 */
	static SearchWindow mInst = null;

	QLMobile mMyApp = null;

	Context mContext = null;

	Activity mParentActivity = null;

	Handler mHandler = null;

	PopupWindow mSearchWindow = null;

	View mParent = null;

	View view = null;

	/**
	 * Row maps keyed "code" and "name" for the adapter; index i here and in mSearchStockData
	 * describe the same row, so both lists are cleared and filled together.
	 */
	List<Map<String, String>> mSearchData = null;

	/**
	 * Per-row stock plus status: 1 when IsStockExist found the stock in the app's list, 2 when it
	 * did not.
	 */
	List<tagSearchStockData> mSearchStockData = null;

	MySimpleAdapter mSearchAdapter = null;

	View keyboard = null;
	EditText editText = null;
	/**
	 * Each key or delete press edits this buffer and then copies it into editText.
	 */
	private StringBuffer sb;
	/**
	 * Key presses are ignored once the buffer holds this many characters.
	 */
	private int maxLength = 8;

	ListView searchList = null;
	DelayRequestThread mRequestThread = null;
	/**
	 * Set once a row button has been handled; on close or dismissal it causes message 111 to be
	 * sent.
	 */
	boolean mIsListChanged = false;
	/**
	 * Raised by text changes and the search button, and cleared by DelayRequestThread after
	 * sending, so several changes within one 500 ms sleep produce one request.
	 */
	boolean mIsNeedRequest = false;
	/**
	 * Ends the DelayRequestThread loop; close and dismissal set it, and init clears it.
	 */
	boolean mIsNeedExitThread = false;
	
	public static final int PARENTTYPE_DEFAULT = 0;
	public static final int PARENTTYPE_STOCKSETTING = 1;
	/**
	 * With PARENTTYPE_STOCKSETTING, tapping a row or the confirm key opens nothing; close and
	 * dismissal reset it to the default, so it must be set again for each showing.
	 */
	int mParentType = PARENTTYPE_DEFAULT;

	private SearchWindow(QLMobile app, Context context, Handler handler,
			View parent) {
		mMyApp = app;
		mContext = context;
		mHandler = handler;
		mParent = parent;

		init();
	}

	/**
	 * Does for the existing instance what the constructor does: it rebinds the caller's objects
	 * and rebuilds the popup through init.
	 */
	private void resetValue(QLMobile app, Context context, Handler handler,
			View parent) {
		mMyApp = app;
		mContext = context;
		mHandler = handler;
		mParent = parent;

		init();
	}

	/**
	 * Returns the shared instance with a freshly built popup for these arguments; call it before
	 * show, which uses the PopupWindow and parent set up here.
	 */
	public static SearchWindow getInstance(QLMobile app, Context context,
			Handler handler, View parent) {
		if (mInst == null) {
			mInst = new SearchWindow(app, context, handler, parent);
		} else {
			mInst.resetValue(app, context, handler, parent);
		}

		return mInst;
	}

	public void show() {
		mSearchWindow.showAtLocation(mParent, Gravity.TOP, 0, 0);
	}

	/**
	 * Stops the request loop, dismisses the popup and gives the app's main handler back to the
	 * caller. It then sends 111 only when a row button changed the list, and 112 every time.
	 */
	public void close() {
		mParentType = PARENTTYPE_DEFAULT;
		mIsNeedExitThread = true;
		// Dropping the reference lets the next init start a new DelayRequestThread.
		mRequestThread = null;
		if (mSearchWindow != null)
			mSearchWindow.dismiss();

		mMyApp.setMainHandler(mHandler);

		// if the list is changed, then notify the parent handler to update the
		// stock list immediately
		if (mIsListChanged) {
			Message m = new Message();
			m.what = 111;
			mHandler.sendMessage(m);
		}

		// cancel search window
		Message msg = new Message();
		msg.what = 112;
		mHandler.sendMessage(msg);
	}

	/**
	 * Resets the flags, starts a request thread if none is held and clears the app's search data.
	 * It then inflates a new popup layout and wires the list, key pad, search field and buttons;
	 * each call builds new views, so listeners added earlier stay on the old ones.
	 */
	public void init() {
		// init member variables
		mIsNeedExitThread = false;
		mIsNeedRequest = false;
		if( mRequestThread == null )
		{
			mRequestThread = new DelayRequestThread();
			mRequestThread.start();
		}
		
		mIsListChanged = false;
		mMyApp.resetSearchData();

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.pop_search, null);

		// The popup is focusable and fills the parent; it gets a background drawable so that
		// touches outside it or the back key can dismiss it.
		mSearchWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		mSearchWindow.setBackgroundDrawable(mMyApp.getResources().getDrawable(
				R.drawable.searchwindow_bg));

		// Runs on every dismissal, including the one close triggers through dismiss, and repeats
		// close's steps; when rows were changed it also asks the app to upload the stock list at
		// once.
		mSearchWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mParentType = PARENTTYPE_DEFAULT;
				mIsNeedExitThread = true;
				mRequestThread = null;
				mMyApp.setMainHandler(mHandler);

				// if the list is changed, then notify the parent handler to
				// update the stock list immediately
				if (mIsListChanged) {
					// upload the stock list immediately
					mMyApp.startUploadImmediately();

					Message m = new Message();
					m.what = 111;
					mHandler.sendMessage(m);
				}

				// cancel search window
				Message msg = new Message();
				msg.what = 112;
				mHandler.sendMessage(msg);
			}
		});

		searchList = (ListView) view.findViewById(R.id.searchlist);

		mSearchData = new ArrayList<Map<String, String>>();
		mSearchStockData = new ArrayList<tagSearchStockData>();
		// The adapter fills R.id.code and R.id.name from each map's "code" and "name" entries, and
		// gets localhandler for its row buttons.
		mSearchAdapter = new MySimpleAdapter(mContext, localhandler,
				mSearchData, mSearchStockData, R.layout.search_list_item,
				new String[] { "code", "name" }, new int[] { R.id.code,
						R.id.name });
		searchList.setAdapter(mSearchAdapter);

		searchList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				procClickItem(position);
			}

		});

		initKeyboard();

		editText = (EditText) view.findViewById(R.id.search_edit);
		// Input type 0 keeps the system keyboard from opening, so text comes from the custom key
		// pad.
		editText.setInputType(0);
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (keyboard.getVisibility() == View.GONE) {
					keyboard.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				L.i("SearchWnd", "key = " + key);
				// Moves the cursor to the end after each setText from the key buffer; sending the
				// request is left to DelayRequestThread.
				editText.setSelection(key.length());
				sendDelayRequest();
			}
		});

		ImageButton searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field sends nothing; otherwise the button only flags a request for the
				// thread's next check.
				String code = editText.getText().toString();
				if (code.length() > 0)
					sendDelayRequest();
			}
		});

		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		cancelBtn.setVisibility(View.GONE);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				L.d("SearchWnd", "onClick--->cancelBtn1");
				close();
				L.d("SearchWnd", "onClick--->cancelBtn2");
			}
		});
	}

	/**
	 * Receives the adapter's row-button messages and, after sendRequest, the app's messages; it
	 * runs on the thread that created this instance.
	 */
	Handler localhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: {
				mSearchData.clear();
				mSearchStockData.clear();

				L.d("SearchWnd", "handleMessage--->MSG_UPDATE_DATA");
				// Iterates a shallow copy of the app's search list; each row's status comes from
				// IsStockExist, 1 when present and 2 when not.
				ArrayList<STOCKINFO> list = (ArrayList<STOCKINFO>) mMyApp
						.getSearchList().clone();
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						// Entries with market 3 are skipped when m_hkrights is 0. From here on,
						// positions in mSearchData and mSearchStockData no longer match positions
						// in the app's search list, so procClickItem and message 110 map them back
						// through toListIndex.
						if( mMyApp.m_hkrights == 0 && list.get(i).market == 3)
							continue;
						
						Map<String, String> map = new HashMap<String, String>();
						map.put("code", list.get(i).code);
						map.put("name", list.get(i).name);
						mSearchData.add(map);

						L.d("SearchWnd", "MSG_UPDATE_DATA, existed = "
										+ mMyApp.IsStockExist(
												list.get(i).code,
												list.get(i).market)
										+ ", code = " + list.get(i).code
										+ ", market = " + (int) list.get(i).market);
						tagSearchStockData stockdata = new tagSearchStockData(
								list.get(i),
								mMyApp.IsStockExist(list.get(i).code,
										list.get(i).market) ? 1 : 2);
						mSearchStockData.add(stockdata);
					}
				}

				mSearchAdapter.notifyDataSetChanged();
			}
				break;
			// A row button in the adapter was pressed: arg1 is the row index and arg2 its current
			// status (2 adds, 1 removes). The index is applied to mSearchStockData directly and
			// mapped to the app's search list through toListIndex.
			case 110: {
				int ind = msg.arg1;
				int status = msg.arg2;
				L.d(TAG, "handleMessage--->MSG_ADAPTER_BUTTON_CLICK, index = "
								+ ind + ", status = " + status);

				ArrayList<STOCKINFO> list = (ArrayList<STOCKINFO>) mMyApp
						.getSearchList();

				// Nothing happens when the app's search list is empty; otherwise mIsListChanged is
				// raised below, whatever the add or remove returned.
				if (list.size() > 0) {
					if (status == 2) {
						STOCKINFO stock = list.get(toListIndex(list, ind));
						if( stock == null )
						{
							L.e(TAG, "stock==null");
							break;
						}
							
						tagSearchStockData stockdata = (tagSearchStockData) mSearchStockData
								.get(ind);
						if( stockdata == null )
						{
							L.e(TAG, "stockdata==null");
							break;
						}
						// AddtoMyStock results 0 and -1 both leave the row at status 1, -2 leaves
						// it at 2, and any other result keeps the old status; each of the three
						// shows its own toast.
						int ret = mMyApp.AddtoMyStock(stock);
						if (ret == 0) {
							stockdata.status = 1;
							CustomToast.show(mContext, "\u5df2\u6dfb\u52a0\u5230\u81ea\u9009\u80a1\uff01");
						} else if (ret == -1) {
							stockdata.status = 1;
							CustomToast.show(mContext, "\u81ea\u9009\u80a1\u5df2\u5b58\u5728\uff01");
						} else if (ret == -2) {
							stockdata.status = 2;
							CustomToast.show(mContext, "\u81ea\u9009\u80a1\u8d85\u8fc7\u6700\u5927\u9650\u5236\uff01");
						}
						mSearchStockData.set(ind, stockdata);
						mSearchAdapter.notifyDataSetChanged();
					} else if (status == 1) {
						STOCKINFO stock = list.get(toListIndex(list, ind));
						if( stock == null )
						{
							L.e(TAG, "stock==null");
							break;
						}
						
						tagSearchStockData stockdata = (tagSearchStockData) mSearchStockData
								.get(ind);
						if( stockdata == null )
						{
							L.e(TAG, "stockdata==null");
							break;
						}
						
						// Only a result of 0 sets the row to status 2 and shows a toast; other
						// results keep status 1.
						int ret = mMyApp.RemoveFromMyStock(stock);
						if (ret == 0) {
							stockdata.status = 2;
							CustomToast.show(mContext, "\u8be5\u81ea\u9009\u80a1\u5df2\u5220\u9664\uff01");
						}
						mSearchStockData.set(ind, stockdata);
						mSearchAdapter.notifyDataSetChanged();
					}

					mIsListChanged = true;
				}
			}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Binds the key pad in the freshly inflated view and starts an empty key buffer, so each init
	 * begins with no typed text.
	 */
	private void initKeyboard() {
		keyboard = view.findViewById(R.id.own_keyboard);

		sb = new StringBuffer();
		Button btn_0 = (Button) view.findViewById(R.id.btn_0);
		Button btn_1 = (Button) view.findViewById(R.id.btn_1);
		Button btn_2 = (Button) view.findViewById(R.id.btn_2);
		Button btn_3 = (Button) view.findViewById(R.id.btn_3);
		Button btn_4 = (Button) view.findViewById(R.id.btn_4);
		Button btn_5 = (Button) view.findViewById(R.id.btn_5);
		Button btn_6 = (Button) view.findViewById(R.id.btn_6);
		Button btn_7 = (Button) view.findViewById(R.id.btn_7);
		Button btn_8 = (Button) view.findViewById(R.id.btn_8);
		Button btn_9 = (Button) view.findViewById(R.id.btn_9);
		Button btn_ = new Button(mMyApp);
		Button btn_600 = (Button) view.findViewById(R.id.btn_600);
		Button btn_601 = (Button) view.findViewById(R.id.btn_601);
		Button btn_000 = (Button) view.findViewById(R.id.btn_000);
		Button btn_002 = (Button) view.findViewById(R.id.btn_002);
		Button btn_300 = (Button) view.findViewById(R.id.btn_300);
		Button btn_A = (Button) view.findViewById(R.id.btn_A);
		Button btn_B = (Button) view.findViewById(R.id.btn_B);
		Button btn_C = (Button) view.findViewById(R.id.btn_C);
		Button btn_D = (Button) view.findViewById(R.id.btn_D);
		Button btn_E = (Button) view.findViewById(R.id.btn_E);
		Button btn_F = (Button) view.findViewById(R.id.btn_F);
		Button btn_G = (Button) view.findViewById(R.id.btn_G);
		Button btn_H = (Button) view.findViewById(R.id.btn_H);
		Button btn_I = (Button) view.findViewById(R.id.btn_I);
		Button btn_J = (Button) view.findViewById(R.id.btn_J);
		Button btn_K = (Button) view.findViewById(R.id.btn_K);
		Button btn_L = (Button) view.findViewById(R.id.btn_L);
		Button btn_M = (Button) view.findViewById(R.id.btn_M);
		Button btn_N = (Button) view.findViewById(R.id.btn_N);
		Button btn_O = (Button) view.findViewById(R.id.btn_O);
		Button btn_P = (Button) view.findViewById(R.id.btn_P);
		Button btn_Q = (Button) view.findViewById(R.id.btn_Q);
		Button btn_R = (Button) view.findViewById(R.id.btn_R);
		Button btn_S = (Button) view.findViewById(R.id.btn_S);
		Button btn_T = (Button) view.findViewById(R.id.btn_T);
		Button btn_U = (Button) view.findViewById(R.id.btn_U);
		Button btn_V = (Button) view.findViewById(R.id.btn_V);
		Button btn_W = (Button) view.findViewById(R.id.btn_W);
		Button btn_X = (Button) view.findViewById(R.id.btn_X);
		Button btn_Y = (Button) view.findViewById(R.id.btn_Y);
		Button btn_Z = (Button) view.findViewById(R.id.btn_Z);

		Button[] btns = { btn_0, btn_1, btn_2, btn_3, btn_4, btn_5, btn_6,
				btn_7, btn_8, btn_9, btn_, btn_600, btn_601, btn_000, btn_002,
				btn_300, btn_A, btn_B, btn_C, btn_D, btn_E, btn_F, btn_G,
				btn_H, btn_I, btn_J, btn_K, btn_L, btn_M, btn_N, btn_O, btn_P,
				btn_Q, btn_R, btn_S, btn_T, btn_U, btn_V, btn_W, btn_X,
				btn_Y, btn_Z };
		// Each key appends its own label text and copies the buffer into the field, which fires
		// afterTextChanged and flags a request; with "60" typed, a key labelled "0" gives "600".
		for (int i = 0; i < btns.length; i++) {
			btns[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sb.length() < maxLength) {
						Button btn = (Button) v;
						sb.append(btn.getText().toString());
						editText.setText(sb.toString());
					}
				}
			});
		}

		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the first result as if its row were tapped; with no results the key pad is
				// only hidden.
				ArrayList<STOCKINFO> list = (ArrayList<STOCKINFO>) mMyApp
						.getSearchList();
				if (list.size() > 0) {
					searchList.setSelection(0);
					procClickItem(0);
				} else {
					keyboard.setVisibility(View.GONE);
				}
			}
		});

		Button btn_close = (Button) view.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboard.setVisibility(View.GONE);
			}
		});

		ImageButton btn_del_1 = (ImageButton) view.findViewById(R.id.btn_del_1);
		ImageButton btn_del_2 = (ImageButton) view.findViewById(R.id.btn_del_2);
		OnClickListener delBTNClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting from an empty buffer is ignored; otherwise the last character is
				// removed and the field refreshed, which also flags a new request.
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
					editText.setText(sb.toString());
				}
			}
		};
		btn_del_1.setOnClickListener(delBTNClickListener);
		btn_del_2.setOnClickListener(delBTNClickListener);

		final View tablelayout_number = view
				.findViewById(R.id.tablelayout_number);
		final View tablelayout_char = view.findViewById(R.id.tablelayout_char);
		final Button btn_toggle = (Button) view.findViewById(R.id.btn_toggle);
		btn_toggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle's own label holds the state: a label starting with "ABC" means digits
				// are shown, so it switches to letters and relabels itself "123", and the reverse.
				if (btn_toggle.getText().toString().startsWith("ABC")) {
					tablelayout_number.setVisibility(View.GONE);
					tablelayout_char.setVisibility(View.VISIBLE);
					btn_toggle.setText("123");
				} else {
					tablelayout_char.setVisibility(View.GONE);
					tablelayout_number.setVisibility(View.VISIBLE);
					btn_toggle.setText("ABC");
				}
			}
		});
	}

	/**
	 * Maps a shown row position to its app search-list entry, closes the popup, copies market,
	 * zqlb, code and name into the app's current stock record and sends 103. Nothing happens in
	 * stock-setting mode or when the position has no entry.
	 */
	private void procClickItem(int pos) {
		if( mParentType == PARENTTYPE_STOCKSETTING )
			return;
		
		L.i("SearchWnd", "procClickItem--->pos = " + pos);
		ArrayList<STOCKINFO> list = (ArrayList<STOCKINFO>) mMyApp
				.getSearchList();
		int ind = toListIndex(list, pos);
		if (ind >= 0) {
			// close runs first, so the caller gets 112 (and 111 if needed) before 103, with its
			// handler already restored as the app's main handler.
			close();

			tagLocalStockData curStockData = mMyApp.getCurrStockData();
			curStockData.clear();
			
			STOCKINFO stock = list.get(ind);
			curStockData.market = stock.market;
			curStockData.zqlb = stock.zqlb;
			curStockData.code = stock.code;
			curStockData.name_w = stock.name;

			// tell the parent handler that the current stock changed
			Message msg = new Message();
			msg.what = 103;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Counts only the entries that are shown as rows and returns the list index of the pos-th one,
	 * or -1 if there are fewer. Example with m_hkrights 0 and markets [1, 3, 2]: pos 0 gives 0,
	 * pos 1 skips index 1 and gives 2, and pos 2 gives -1.
	 */
	private int toListIndex(ArrayList<STOCKINFO> list, int pos) {
		for (int i = 0; i < list.size(); i++) {
			if (mMyApp.m_hkrights == 0 && list.get(i).market == 3)
				continue;
			if (pos-- == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Only raises the flag; DelayRequestThread sees it within about 500 ms and sends the field's
	 * text as it is then.
	 */
	private void sendDelayRequest() {
		mIsNeedRequest = true;
	}
	
	private void sendRequest(String key) {
		L.i("SearchWnd", "sendRequest--->key = " + key);
		// search stock
		mMyApp.resetSearchData();
		// Routes the app's messages to localhandler, where case 100 rebuilds the rows; close and
		// dismissal route them back to the caller's handler.
		mMyApp.setMainHandler(localhandler);
		globalNetProcess.RequestStockList(mMyApp.mNetClass, key);
	}

	public void setParentType(int type)
	{
		mParentType = type;
	}
	
	public void setParentActivity(Activity act)
	{
		mParentActivity = act;
	}
	
	/**
	 * Polls every 500 ms, so any number of text changes between two wakeups become one request
	 * carrying the field's current text. The flag is cleared only after sending, and the loop ends
	 * at the first check after mIsNeedExitThread is set.
	 */
	public class DelayRequestThread extends Thread {
		@Override
		public void run() {
			while (!mIsNeedExitThread) {
				// request the data
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// Checking the exit flag again after the sleep keeps a closed window from sending
				// a late request.
				if (mIsNeedRequest && !mIsNeedExitThread) {
					L.i("SearchWnd", "DelayRequestThread--->send request! txt = " + editText.getText().toString());
					sendRequest(editText.getText().toString());
					mIsNeedRequest = false;
				}
			}
		}
	}
}
