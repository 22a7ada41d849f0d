/*
 * Handles taps in a query list shown by TradeQueryActivity_Base, used here to start signing a
 * finance contract. When the function id is 14100, a tap reads a code, a contract number and a
 * protocol string from the row's detail data at columns 8, 27 and 34. startContract parses the
 * protocol into items and lists them, numbered, in a confirmation dialog. Confirming opens
 * TradeFinanceContractActivity with the three values as extras. Taps that end a horizontal drag
 * are ignored.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.L;
import obnonia.qlmobile.trade.data.TradeDataClass;

public class TradeQueryActivity_Finance_Contract extends TradeQueryActivity_Base
{
    public static final String TAG = TradeQueryActivity_Finance_Contract.class.getSimpleName();

    @Override
    protected void initCtrlsListener()
    {
        // The base listeners are installed first, then the base's item-click listener field is
        // replaced with this one and attached to the list.
        super.initCtrlsListener();

        mListItemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // While the list is in horizontal-drag mode a tap is only logged, so scrolling
                // sideways never opens a contract.
                if (mListView.mode == HVListView.MODE_HDRAG)
                {
                    L.i(TAG, "onItemClick--->Scrolling");
                } else
                {
                    // The position is bounds-checked against mListDatas but the values are read
                    // from mListDetailDatas, so both lists must hold rows in the same order and
                    // count.
                    if (position < mListDatas.size()
                            && _func_id == 14100)
                    {
                        final String zqdm = mListDetailDatas.get(position).get(8);
                        final String htbh = mListDetailDatas.get(position).get(27);
                        L.d(TAG, "onItemClick TFD_LC_DZHTQS--->zqdm = " + zqdm + ", htbh = " + htbh);

                        final String protocal =mListDetailDatas.get(position). get(34);
                        L.d(TAG, "onItemClick TFD_LC_DZHTQS--->protocal = " + protocal);

                        startContract(zqdm,htbh,protocal);
                    }
                }
            }
        };
        mListView.setOnItemClickListener(mListItemClickListener);
    }

    public void startContract(final String zqdm,final String htbh,final String protocal)
    {
        // A null or empty parse result only logs an error, and no dialog is shown.
        ArrayList<TradeDataClass.tagProtocal_148_45> list = TradeDataClass.analy_148_45(protocal);
        if(null != list && list.size() > 0)
        {
            String msg = new String();

            msg = "尊敬的客户：\r\n\t请您在正式签署合同前，按照系统给定的先后顺序和提示仔细阅读如下条目对应的内容，全部同意接受后方可提交合同签署请求：\r\n";
            // Items are numbered from 1, so items "a" and "b" add "\t1. a\r\n\t2. b\r\n" to the
            // message.
            for(int i = 0 ; i < list.size(); ++i)
            {
                TradeDataClass.tagProtocal_148_45 obj = list.get(i);

                msg += "\t" + (i+1) + ". " + obj.name + "\r\n";

            }
            msg += "\r\n请您确定是否要继续操作？";


            // Can be dismissed with back or Cancel, and neither does anything; only the positive
            // button starts the contract screen.
            AlertDialog mNoticeDlg = new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage(msg)
                    .setCancelable(true)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            final Intent stockIntent = new Intent(TradeQueryActivity_Finance_Contract.this,TradeFinanceContractActivity.class);
                            // The receiving activity must read these same keys: zqdm, htbh and
                            // protocal.
                            bundle.putString("zqdm",zqdm);
                            bundle.putString("htbh",htbh);
                            bundle.putString("protocal",protocal);
                            stockIntent.putExtras(bundle);
                            startActivity(stockIntent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();

            mNoticeDlg.show();

        }else
        {
            L.e(TAG,"startContract--->list==null");
            return;
        }
    }
}
