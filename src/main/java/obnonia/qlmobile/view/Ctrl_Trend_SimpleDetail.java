/*
 * Shows a two-column key/value list of quote fields for the stock held in mStockData. After
 * inflation, initView connects the ListView to an adapter over mDatas. updateData stores a new
 * tagLocalStockData and rebuilds mDatas from one of three label/id table pairs, chosen by whether
 * the data is futures, an index or a plain stock. Each row map carries key, id, val and color,
 * which the adapter's getView reads back. updateData must run before rows are drawn, because
 * getView reads mStockData.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import obnonia.qlmobile.R;
import obnonia.qlmobile.data.tagLocalStockData;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.tools.ViewTools;

public class Ctrl_Trend_SimpleDetail extends LinearLayout {

	public static final String TAG = Ctrl_Trend_SimpleDetail.class
			.getSimpleName();
	/**
	 * Labels and the field ids passed to getCurData are parallel arrays: entry j of names labels
	 * the value fetched with ids[j], so both must keep the same length and order. The same holds
	 * for the _index and _gzqh pairs below.
	 */
	private static final CharSequence[] names = { "涨停", "跌停", "量比", "委比", "外盘",
			"内盘", "换手", "净资", "市盈", "收益", "股本", "流通" };

	private static final int[] ids = { 70, 71, 14, 40, 75, 62, 15, 87, 16, 88,
			83, 80 };

	private static final CharSequence[] names_index = { "委比", "委差", "外盘", "内盘",
			"上涨", "平盘", "下跌", "换手", "市盈", "市值", "总市值" };

	private static final int[] ids_index = { 40, 41, 75, 62, 42, 43, 44, 15,
			16, 84, 85 };

	private static final CharSequence[] names_gzqh = { "持仓", "结算", "昨持", "昨结",
			"开仓", "平仓", "现开", "现平", "均价", "仓差", "外盘", "内盘" };

	private static final int[] ids_gzqh = { 501, 503, 504, 163, 505, 506, 507,
			508, 18, 502, 75, 62 };

	protected Context mContext;
	private ListView mListView;
	private ArrayList<HashMap<String, Object>> mDatas;
	private SimpleDetailAdapter saImageItems;
	private tagLocalStockData mStockData; // 当前显示的股票数据

	public Ctrl_Trend_SimpleDetail(Context context) {
		super(context);
		this.mContext = context;
	}

	public Ctrl_Trend_SimpleDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * Children such as R.id.listview exist only after inflation, so setup runs here rather than in
	 * the constructors.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();

		initView();
	}

	public void initView() {
		L.i(TAG, "initView");

		setFocusable(true);
		setFocusableInTouchMode(true);

		initCtrlsListener();

		initCtrls();
	}

	public void initCtrls() {

		mListView = (ListView) findViewById(R.id.listview);
		mDatas = new ArrayList<HashMap<String, Object>>();
		// The adapter holds this same list object, so updateCtrls refills it in place instead of
		// replacing it.
		saImageItems = new SimpleDetailAdapter(mContext, mDatas);

		mListView.setAdapter(saImageItems);
		mListView.setDivider(null);

	}

	public void initCtrlsListener() {

	}

	public class SimpleDetailAdapter extends BaseAdapter {
		protected Context m_ad_Context;

		private ArrayList<HashMap<String, Object>> m_ad_Datas;

		private int selectedPosition = 0;

		public SimpleDetailAdapter(Context _context,
				ArrayList<HashMap<String, Object>> _datas) {

			m_ad_Context = _context;
			m_ad_Datas = _datas;
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		@Override
		public int getCount() {
			return m_ad_Datas.size();
		}

		@Override
		public Object getItem(int position) {
			return m_ad_Datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View layView = null;

			if (m_ad_Datas != null) {
				if (convertView == null) {
					convertView = LinearLayout.inflate(
							m_ad_Context, R.layout.hq_list_item_simpledetail,
							null);
				}

				HashMap<String, Object> data = m_ad_Datas.get(position);
				if (data != null) {
					// The id comes back as the Integer stored by updateCtrls; it decides whether
					// this row shows the separator.
					int id = Integer.parseInt(String.valueOf(data.get("id")));

					View sep = (View) convertView
							.findViewById(R.id.layout_seprator);

					// A separator is shown under the row with id 62, and for indexes also under id
					// 44, splitting the list into groups; every other row hides it, since recycled
					// views may still have it visible.
					if (mStockData.IsIndex() == false && id == 62) {
						sep.setVisibility(View.VISIBLE);
					} else if (mStockData.IsIndex() == true
							&& (id == 62 || id == 44)) {
						sep.setVisibility(View.VISIBLE);
					} else {
						sep.setVisibility(View.GONE);
					}

					TextView txt_key = (TextView) convertView
							.findViewById(R.id.txt_key);
					txt_key.setText(String.valueOf(data.get("key")));

					TextView txt_val = (TextView) convertView
							.findViewById(R.id.txt_val);
					txt_val.setText(String.valueOf(data.get("val")));
					// color was stored as a boxed int, so it is turned back into an int colour
					// through its string form.
					txt_val.setTextColor(Integer.parseInt(String.valueOf(data
							.get("color"))));
				}

				layView = convertView;
			}

			return layView;
		}
	}

	/**
	 * The new data is kept for getView, and the list is rebuilt at once.
	 */
	public void updateData(tagLocalStockData stockData) {
		this.mStockData = stockData;

		updateCtrls();
	}

	public void updateCtrls() {
		L.d(TAG, "updateCtrls");

		{
			if (mStockData != null) {

				mDatas.clear();

				CharSequence[] names_temp;
				int[] ids_temp;

				// Futures are checked first, so data that reports both futures and index uses the
				// futures table.
				if (mStockData.IsQH()) {
					names_temp = names_gzqh;
					ids_temp = ids_gzqh;
				} else {
					if (mStockData.IsIndex()) {
						names_temp = names_index;
						ids_temp = ids_index;
					} else {
						names_temp = names;
						ids_temp = ids;
					}
				}

				for (int j = 0; j < ids_temp.length; j++) {
					tagLocalStockData.tagListItemStockData item = mStockData
							.getCurData(ids_temp[j]);
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("key", names_temp[j]);
					data.put("id", ids_temp[j]);
					// Id 5 gets its colour from now against yesterday via ViewTools.getColor;
					// other ids keep the colour that getCurData gave.
					if (ids_temp[j] == 5) {
						item.color = ViewTools.getColor(mStockData.now,
								mStockData.yesterday);
					} else if ((ids_temp[j] == 15 || ids_temp[j] == 40)
							&& item.data.startsWith("--") == false) {
						// Ids 15 and 40 get a percent sign unless the text starts with "--", e.g.
						// "1.23" becomes "1.23%" while "--" stays as it is.
						item.data = item.data + "%";
					}

					data.put("val", item.data);
					data.put("color", item.color);

					mDatas.add(data);

					// 直接更新已显示的行
					View v = mListView.getChildAt(j);
					// Rows already on screen are written directly, so they show the new text and
					// colour before the rebind; getChildAt returns null for rows that are not laid
					// out, and those rows are skipped.
					if (data != null && v != null) {
						TextView txt_key = (TextView) v
								.findViewById(R.id.txt_key);
						txt_key.setText(names_temp[j]);

						TextView txt_val = (TextView) v
								.findViewById(R.id.txt_val);
						txt_val.setText(item.data);
						txt_val.setTextColor(item.color);
					}
				}

				// Makes the ListView rebind its rows through getView from the refilled mDatas.
				saImageItems.notifyDataSetChanged();
			} else {
				// Without data nothing is cleared, so the list keeps its previous rows.
				L.e(TAG, "updateCtrls--->mStockData == null");
			}
		}
	}

}
