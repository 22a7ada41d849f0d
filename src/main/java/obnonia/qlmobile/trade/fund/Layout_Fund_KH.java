/*
 * Lets the client open a fund account at a fund company where they have none yet. The constructor
 * inflates the form, prefills it from the app's account info and starts a two-step chain. The
 * company query (reply 60) stores all companies and then triggers the account query (reply 58),
 * whose handling drops the companies matched by TACode in the account list and refreshes the
 * spinner. The register button checks address, post code and company, then sends the open-account
 * request. A 61 reply shows the new fund account and, once dismissed, reruns the account query so
 * the spinner is filtered again.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MDBF;
import obnonia.qlmobile.model.Company;
import obnonia.qlmobile.tools.CustomToast;
import obnonia.qlmobile.trade.data.AccountInfo;
import obnonia.qlmobile.trade.data.Fund_Trade_Request;
import obnonia.qlmobile.ui.MsgPrompt;

/**
 * 基金开户 as a page of TradeTabHost_Fund (function 1006): the form and request chain of
 * OpenAccountActivity_New. The companies (60) less those where the client already has a fund
 * account (58) fill the company spinner; register sends the open-account request (61).
 */
public class Layout_Fund_KH extends LinearLayout {
	public static final String TAG = "Layout_Fund_KH";

	/**
	 * Parallel to per_certIds: the spinner position picks the entry at the same index in both, so
	 * the two arrays must keep the same length and order.
	 */
	private static final String[] per_certTypes = {"身份证", "护照", "营业执照", "军官证", "其他", "解放军文职干部证", "警官证", "解放军士兵证",
			"户口簿", "港澳回乡通行证", "台湾通行证及其他有效旅行证", "外国护照", "武警文职干部证",
			"武警士兵证", "全国组织机构代码", "海外客户编号", "其他有效证件"};
	private static final String[] per_certIds = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "G"};

	private QLMobile mMyApp;
	private Context mContext;

	private EditText et_name, et_jjzh, et_certNO, et_address, et_email, et_zip, et_phone, et_mobile, et_workPhone, et_homePhone, et_fax;
	private Spinner sp_jjgs, sp_sex, sp_openFlag;
	private View view_jjzh;
	/**
	 * Defaults to the first id until the certificate spinner reports a selection.
	 */
	private String mCertType = per_certIds[0];
	/**
	 * Code of the chosen company; it is null when the filtered list is empty, which blocks
	 * registering.
	 */
	private String jjgsdm;

	/**
	 * Every company from the 60 reply; companyList is this list less the companies where the
	 * client already has an account.
	 */
	private ArrayList<Company> companyList_default = new ArrayList<Company>();
	/**
	 * Backing list of adapter_sp_jjgs, so it is changed in place and the adapter is notified
	 * rather than the list being replaced.
	 */
	private ArrayList<Company> companyList = new ArrayList<Company>();
	private ArrayAdapter<Company> adapter_sp_jjgs;

	public Layout_Fund_KH(Context context) {
		super(context);
		mContext = context;
		mMyApp = (QLMobile) context.getApplicationContext();
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.shiji_openaccount_fullscreen, this, true);
		initViews();
		Request_QueryCompany();
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText("基金开户");
		((EditText) findViewById(R.id.simple_text_0)).setText(mMyApp.m_AccountInfo.ZJZH);
		et_name = (EditText) findViewById(R.id.simple_text_1);
		et_name.setText(mMyApp.m_AccountInfo.NAME);

		// personal accounts only here: the account-type row stays hidden
		findViewById(R.id.layout_certtype).setVisibility(View.GONE);
		Spinner sp_certType = (Spinner) findViewById(R.id.spinner_1);
		sp_certType.setAdapter(newAdapter(per_certTypes));
		sp_certType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mCertType = per_certIds[position];
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		sp_jjgs = (Spinner) findViewById(R.id.simple_text_4);
		adapter_sp_jjgs = new ArrayAdapter<Company>(mContext, android.R.layout.simple_spinner_item, companyList);
		adapter_sp_jjgs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_jjgs.setAdapter(adapter_sp_jjgs);
		sp_jjgs.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				jjgsdm = companyList.get(position).jjgsdm;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		view_jjzh = findViewById(R.id.layout_text_6);
		sp_openFlag = (Spinner) findViewById(R.id.spinner_flag);
		// Position 0 hides the account field and sends an empty account; position 1 shows it and
		// sends what was typed.
		sp_openFlag.setAdapter(newAdapter(new String[] {"首次开设基金账号", "使用已有基金账号(需输入原账号)"}));
		sp_openFlag.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				view_jjzh.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_sex = (Spinner) findViewById(R.id.simple_text_15);
		sp_sex.setAdapter(newAdapter(new String[] {"男", "女"}));

		et_jjzh = (EditText) findViewById(R.id.simple_text_6);
		et_certNO = (EditText) findViewById(R.id.simple_text_3);
		et_address = (EditText) findViewById(R.id.simple_text_7);
		et_email = (EditText) findViewById(R.id.simple_text_8);
		et_zip = (EditText) findViewById(R.id.simple_text_9);
		et_phone = (EditText) findViewById(R.id.simple_text_10);
		et_mobile = (EditText) findViewById(R.id.simple_text_11);
		et_workPhone = (EditText) findViewById(R.id.simple_text_12);
		et_homePhone = (EditText) findViewById(R.id.simple_text_13);
		et_fax = (EditText) findViewById(R.id.simple_text_14);

		// prefilled from the client's current fund account data (login reply or 58)
		AccountInfo.OFAccountInfo info = mMyApp.m_AccountInfo.cur_OFAccountInfo;
		et_jjzh.setText(info.OFAccount);
		et_certNO.setText(info.certCode);
		et_address.setText(info.address);
		et_email.setText(info.email);
		et_zip.setText(info.postCode);
		et_phone.setText(info.phone);
		et_mobile.setText(info.headphone);
		// Only 0 or 1 map to the spinner positions 男/女; any other value leaves the default
		// selection. The position is sent back as the sex code, so 女 goes out as "1".
		if (info.sex == 0 || info.sex == 1)
			sp_sex.setSelection(info.sex);

		findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Request_OpenAccount();
			}
		});
	}

	private ArrayAdapter<String> newAdapter(String[] items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				MDBF mdbf = (MDBF) msg.obj;
				// The three replies are told apart by arg1: 60 is the company list, 58 the account
				// list and 61 the open-account result.
				if (msg.arg1 == 60) {
					// Cleared first so that a repeated company query replaces the list instead of
					// appending duplicates.
					companyList_default.clear();
					for (int i = 0; i < mdbf.GetRecNum(); i++) {
						mdbf.Goto(i);
						Company company = new Company();
						company.jjgsdm = mdbf.GetFieldValueString(30);
						company.jjgsmc = mdbf.GetFieldValueString(31);
						companyList_default.add(company);
					}
					// Chained here so that the filter runs only after the full company list is
					// known.
					Request_QueryAccount();
				} else if (msg.arg1 == 58) {
					// The 58 record isn't read here; the filter works from
					// mMyApp.m_AccountInfo.OFAccountInfo.
					updateCompanyList();
				} else if (msg.arg1 == 61) {
					mdbf.GotoFirst();
					new AlertDialog.Builder(mContext).setTitle("基金开户")
							.setMessage("开户成功！\n基金账号：" + mdbf.GetFieldValueString(20))
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Requeries the accounts after a successful open so the
									// company list is rebuilt against the current account list.
									Request_QueryAccount();
								}
							}).create().show();
				}
			} else if (msg.what == 201) {
				String err = (String) msg.obj;
				// An empty error text shows no prompt.
				if (err.length() > 0)
					MsgPrompt.showMsg(mContext, "提示", err);
			}
			super.handleMessage(msg);
		}
	};

	// the companies where the client has no fund account yet
	private void updateCompanyList() {
		// Example: companies A, B and C with one account whose TACode is "b" give A and C, since
		// the codes compare ignoring case; A is then selected and becomes jjgsdm.
		companyList.clear();
		for (Company company : companyList_default) {
			boolean bAdd = true;
			for (AccountInfo.OFAccountInfo info : mMyApp.m_AccountInfo.OFAccountInfo) {
				if (info.TACode.compareToIgnoreCase(company.jjgsdm) == 0) {
					bAdd = false;
					break;
				}
			}
			if (bAdd)
				companyList.add(company);
		}
		adapter_sp_jjgs.notifyDataSetChanged();
		// Reset before reselecting so that an empty list leaves no company from an earlier filter
		// selected.
		jjgsdm = null;
		if (companyList.size() > 0) {
			sp_jjgs.setSelection(0);
			jjgsdm = companyList.get(0).jjgsdm;
		}
	}

	private void Request_OpenAccount() {
		// The checks run in this order and only the first missing item is reported; nothing is
		// sent until all three pass.
		if (et_address.getText().length() == 0) {
			CustomToast.show(mContext, "请输入详细地址！");
		} else if (et_zip.getText().length() == 0) {
			CustomToast.show(mContext, "请输入邮政编码！");
		} else if (jjgsdm == null || jjgsdm.length() == 0) {
			CustomToast.show(mContext, "请选择基金公司！");
		} else {
			mMyApp.setTradeHandler(mHandler);
			Fund_Trade_Request.Request_OpenAccount(mMyApp.mTradeNet, mMyApp.m_AccountInfo,
					sp_openFlag.getSelectedItemPosition() == 0 ? "" : et_jjzh.getText().toString(),
					jjgsdm, et_name.getText().toString(), mCertType, et_certNO.getText().toString(),
					String.valueOf(sp_sex.getSelectedItemPosition()), et_address.getText().toString(),
					et_zip.getText().toString(), et_email.getText().toString(), et_phone.getText().toString(),
					et_workPhone.getText().toString(), et_homePhone.getText().toString(),
					et_mobile.getText().toString(), et_fax.getText().toString());
		}
	}

	private void Request_QueryCompany() {
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryCompany(mMyApp.mTradeNet, mMyApp.m_AccountInfo, "", "");
	}

	private void Request_QueryAccount() {
		mMyApp.setTradeHandler(mHandler);
		Fund_Trade_Request.Request_QueryAccount(mMyApp.mTradeNet, mMyApp.m_AccountInfo);
	}
}
