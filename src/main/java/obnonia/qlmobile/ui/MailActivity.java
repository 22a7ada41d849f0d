/*
 * Drives a tabbed mail screen backed by a local mail database: a contact list, unread mail, all
 * mail and sent mail, each with an edit mode for deleting. Title buttons pick a page through
 * clickTitleBtn, and each page view is pushed into flipper_content while mNavStack tracks the same
 * views so a back button can pop them. Network requests go through globalNetProcess after this
 * activity's mHandler is registered with the application, and the replies arrive in that handler
 * as arg1 codes that refresh the lists. For usertype 1, three chained replies are merged by
 * updateBrokerList into groups and members. The mail lists are fields shared by the view adapter
 * and the edit adapter of each page, so doUpdate refills them in place.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import obnonia.qlmobile.R;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.MailCommonData;
import obnonia.qlmobile.data.PublicData.BROKER;
import obnonia.qlmobile.data.PublicData.MAILCONTENT;
import obnonia.qlmobile.data.PublicData.MAILTITLE;
import obnonia.qlmobile.db.MailDBUtils;
import obnonia.qlmobile.db.ReplyMailDBUtils;
import obnonia.qlmobile.net.globalNetProcess;
import obnonia.qlmobile.tools.L;

/**
 * mMyApp, mHandler and mContext are used here without being declared, so they come from
 * BaseActivity. The scroll-listener callbacks at the end of the class are empty.
 */
public class MailActivity extends BaseActivity
        implements AbsListView.OnScrollListener {

    private static final String TAG = MailActivity.class.getSimpleName();
    private static final int REQUEST_MAIL_INTERVAL = 60 * 1000;

    private LinearLayout layout_parent;
    private LinearLayout layout_title;
    private ViewFlipper flipper_content;
    /**
     * title_ids maps each title-button index to a page id, which clickTitleBtn and doUpdate
     * dispatch on: 1 is the contact list, 2 unread mail, 3 all mail and 4 sent mail. titles holds
     * the button texts at the same indexes. Both arrays are read from the application after
     * initConfig runs.
     */
    private int[] title_ids;
    private CharSequence[] titles;
    private Button btn_search;

    /**
     * brokerList feeds the first contact view; for usertype 1 it holds every group row first and
     * then every member. brokerList_2 holds the members of the group opened most recently.
     */
    private List<BROKER> brokerList = new ArrayList<BROKER>();
    private List<BROKER> brokerList_2 = new ArrayList<BROKER>();
    /**
     * Each list is the single store for one page: its MailListAdapter and its MailEditListAdapter
     * wrap the same object, so the lists are cleared and refilled, never replaced.
     */
    private List<MAILCONTENT> allMailList = new ArrayList<MAILCONTENT>();
    private List<MAILCONTENT> sendedMailList = new ArrayList<MAILCONTENT>();
    private List<MAILCONTENT> noReadMailList = new ArrayList<MAILCONTENT>();

    /**
     * Each adapter is created only when its view is first built, which is why doUpdate and the row
     * click handlers check for null before notifying.
     */
    private BaseAdapter allMailAdapter;
    private BaseAdapter sendedMailAdapter;
    private BaseAdapter noReadMailAdapter;
    private BaseAdapter brokerAdapter;
    private BaseAdapter brokerAdapter_2;

    private MailEditListAdapter allMailEditAdapter;
    private MailEditListAdapter sendedMailEditAdapter;
    private MailEditListAdapter noReadMailEditAdapter;

    /**
     * Each view is inflated once and kept for reuse. mView_showBrokerInfo is filled again every
     * time a contact is shown.
     */
    private View mView_broker;
    private View mView_broker_2;
    private View mView_all;
    private View mView_allMailEdit;
    private View mView_sended;
    private View mView_sendedMailEdit;
    private View mView_noRead;
    private View mView_noReadMailEdit;
    private View mView_showBrokerInfo;

    private MailDBUtils mailDBUtils;
    private ReplyMailDBUtils replyMailDBUtils;
    /**
     * txt_mailNum points at the counter of whichever view was set up last. Each init method
     * reassigns it before calling the matching set*Num method, which writes to it.
     */
    private TextView txt_mailNum;
    /**
     * mNavStack lists the views in flipper_content in push order. The back button is visible only
     * while it holds more than one view.
     */
    private ArrayList<View> mNavStack = new ArrayList<View>();
    private Button btn_back;
    private int screenWidth;
    /**
     * currentIndex is an index into the title buttons, not a page id. title_ids[currentIndex]
     * gives the page that updateViews() refreshes.
     */
    private int currentIndex = 2;//默认是所有消息

    /**
     * These what codes are for page switches and group lists posted to the handler. They differ
     * from 100, which carries network results in arg1.
     */
    public static final int SHOW_ALL_MAIL = 1774;
    public static final int SHOW_NOREAD_MAIL = 1775;
    public static final int SHOW_NEW_BROKERLIST = 1776;

    /**
     * requestBrokerTag stays true until a contact reply (arg1 104 or 107) is handled. While it is
     * true, onStart and initViewBroker fetch from the network instead of drawing from cached data.
     */
    public boolean requestBrokerTag = true;

    //GROUP
    public ArrayList<BROKER> m_ary_all_tg = new ArrayList<BROKER>();//所有投顾
    public ArrayList<BROKER> m_ary_all_yx = new ArrayList<BROKER>();//所有营销
    public ArrayList<BROKER> m_ary_all_gm = new ArrayList<BROKER>();//所有股民
    public ArrayList<BROKER> m_ary_all = new ArrayList<BROKER>();//所有成员
    /**
     * m_map_all indexes every member, stored group and synthetic group by brokerID. The
     * name-lookup methods near the end read it, and only the usertype 1 branch of updateBrokerList
     * fills it.
     */
    public Map<String, BROKER> m_map_all = new HashMap<String, BROKER>();
    public ArrayList<BROKER> m_ary_group = new ArrayList<BROKER>();//所有分组
    /**
     * The three synthetic groups added in updateBrokerList map to m_ary_all_tg, m_ary_all_yx and
     * m_ary_all_gm themselves, not to copies.
     */
    public Map<String, ArrayList<BROKER>> m_map_groupmember = new HashMap<String, ArrayList<BROKER>>();//分组id＋组员列表

    private ToggleButton btn_ifReceive;//不再接收/接收
    private BROKER currentBroker;
    /**
     * unReceiveBrokers holds brokerIDs separated by ";", for example "12;34". Both the handler and
     * the toggle listener test membership by wrapping the list and the ID in ";", so "3" does not
     * match inside "34".
     */
    private String unReceiveBrokers;

    /**
     * The button stored as btn_search opens the compose screen with type 0 and no contact.
     */
    private View.OnClickListener mailOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == btn_search) {
                JumpToSendMail(0, null);
            }
        }
    };

    /**
     * Every reply registered through setMainHandler, setMailNetHandler or setCertifyNetHandler
     * arrives here, along with the page switches posted by this class. onCreate calls this method
     * before anything else can use mHandler.
     */
    public void initHandler() {
        mHandler = new MyHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                L.i(TAG, "handleMessage--->msg.what = " + msg.what);

                switch (msg.what) {
                    case 100:
                        L.i(TAG, "handleMessage.MSG_UPDATE_DATA--->msg.arg1 = " + msg.arg1);
                        // arg1 100, 101 and 103 take no action, and 102 only logs.
                        if (msg.arg1 == 100 || msg.arg1 == 101) {
                        } else if (msg.arg1 == 102) {
                            L.e("mail", "do Delete!");//删除
                        } else if (msg.arg1 == 103) {
                        } else if (msg.arg1 == 104) {
                            // This is the usertype 0 contact reply. Refetching stops. The current
                            // page is refreshed, and then page 1 is refreshed so the contact list
                            // is rebuilt even when another tab is showing. The progress shown by
                            // requestOrUpdateBroker is closed.
                            requestBrokerTag = false;
                            updateViews();
                            updateViews(1);
                            closeProgress();
                        } else if (msg.arg1 == 29) {
                            // The object is the stored unReceiveBrokers string, and the toggle is
                            // turned off when currentBroker's ID is in it. Example: with "12;345"
                            // and ID "34", ";12;345;" does not contain ";34;", so the toggle is
                            // checked. This branch reads currentBroker, which showBroker sets.
                            // setChecked fires the toggle's listener when the state changes, and
                            // that listener rebuilds the list and uploads it.
                            L.e(TAG, "MSG_UPDATE_DATA--->29  unReceiveBrokers = " + msg.obj);
                            if (msg.obj != null) {
                                unReceiveBrokers = msg.obj.toString();
                                if (unReceiveBrokers != null && (";" + unReceiveBrokers + ";").contains(";" + currentBroker.brokerID + ";")) {
                                    if (btn_ifReceive != null) btn_ifReceive.setChecked(false);
                                } else {
                                    if (btn_ifReceive != null) btn_ifReceive.setChecked(true);
                                }
                            } else {
                                btn_ifReceive.setChecked(true);
                            }
                            closeProgress();
                        } else if (msg.arg1 == 106) {
                            L.d(TAG, "MSG_UPDATE_DATA--->106 send huizhi ok!");
                        } else if (msg.arg1 == 107) {
                            // This is the usertype 1 chain: the 107 reply requests 108, and the
                            // 108 reply requests 109. Only the 109 reply refreshes, so
                            // updateBrokerList runs once all three application lists are filled.
                            // Refetching stops as soon as 107 arrives.
                            requestBrokerTag = false;
                            request_108();
                        } else if (msg.arg1 == 108) {
                            request_109();
                        } else if (msg.arg1 == 109) {
                            updateViews();
                            updateViews(1);
                            closeProgress();
                        } else {
                            // other results fall back to the all-mail page
                            clickTitleBtn(2);
                        }
                        break;
                    // These post title indexes 1 and 2, not page ids. clickTitleBtn ignores an
                    // index equal to currentIndex, so a page that is already showing is not
                    // rebuilt.
                    case SHOW_ALL_MAIL:
                        clickTitleBtn(2);
                        break;
                    case SHOW_NOREAD_MAIL:
                        clickTitleBtn(1);
                        break;
                    case SHOW_NEW_BROKERLIST:
                        // The object is the group ID posted by initViewBroker_2. That group's
                        // members replace brokerList_2. The second list is then pushed over the
                        // first, so the back button returns to it.
                        String group_id = msg.obj.toString();
                        brokerList_2.clear();
                        ArrayList<BROKER> ary_member = m_map_groupmember.get(group_id);
                        if (ary_member == null) {
                            L.e(TAG, "initViewBroker_2--->ary_member==null!");
                            return;
                        }
                        brokerList_2.addAll(ary_member);

                        if (brokerAdapter_2 != null) {
                            brokerAdapter_2.notifyDataSetChanged();
                        }

                        Nav_add(mView_broker_2);
                        closeProgress();
                        break;
                }
            }
        };
    }

    private void updateViews() {
        try {
            // Renames the first title button according to usertype. The try block means a failure,
            // for example a child that is not a Button, is only printed and the refresh still
            // runs.
            if (mMyApp.mLoginData.usertype == 0) {
                ((Button) layout_title.getChildAt(0)).setText("我的投顾");
            } else if (mMyApp.mLoginData.usertype == 1) {
                ((Button) layout_title.getChildAt(0)).setText("客户列表");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Refreshes only the page of the current title, then the unread badge on the tab host.
        doUpdate(title_ids[currentIndex]);
        mMyApp.mTabHost.updateNoReadMailNum();
    }

    /**
     * Refreshes the given page id whatever tab is current, for example 1 to rebuild the contact
     * list after a reply.
     */
    public void updateViews(int pageID) {
        doUpdate(pageID);
        mMyApp.mTabHost.updateNoReadMailNum();
    }

    private void doUpdate(int id) {
        // Page 1 rebuilds the contact lists. Pages 2 to 4 clear their list, reload it from the
        // database and notify both adapters. Notifying re-sorts the plain list and clears the edit
        // list's selection. The page then rewrites the counter that txt_mailNum points at. Any
        // other id does nothing.
        switch (id) {
            case 1:
                updateBrokerList();
                break;
            case 2:
                noReadMailList.clear();
                Map<String, Object> where = new HashMap<String, Object>();
                where.put("hasRead", false);
                List<MAILCONTENT> mails = mailDBUtils.getNoReadMails(mMyApp.mUser);
                if (mails != null) {
                    noReadMailList.addAll(mails);
                }
                if (noReadMailAdapter != null) {
                    noReadMailAdapter.notifyDataSetChanged();
                }
                if (noReadMailEditAdapter != null) {
                    noReadMailEditAdapter.notifyDataSetChanged();
                }
                setNoReadMailNum();
                break;
            case 3:
                allMailList.clear();
                mails = mailDBUtils.getMailsOrderByTime(mMyApp.mUser, false);
                if (mails != null) {
                    allMailList.addAll(mails);
                }
                if (allMailAdapter != null) {
                    allMailAdapter.notifyDataSetChanged();
                }
                if (allMailEditAdapter != null) {
                    allMailEditAdapter.notifyDataSetChanged();
                }
                setMailNum();
                break;
            case 4:
                sendedMailList.clear();
                List<MAILCONTENT> sendedMails =
                        mailDBUtils.sended_getMailsOrderByTime(mMyApp.mUser, false);
                if (sendedMails != null) {
                    sendedMailList.addAll(sendedMails);
                }
                if (sendedMailAdapter != null) {
                    sendedMailAdapter.notifyDataSetChanged();
                }
                if (sendedMailEditAdapter != null) {
                    sendedMailEditAdapter.notifyDataSetChanged();
                }
                setSendedMailNum();
                break;
        }
    }

    public void back() {
        clickTitleBtn(currentIndex);
        L.i("mail", "index:" + currentIndex);
    }

    public void initViews() {
        // Binds the views from R.layout.mail. layout_title must exist before initTitle adds the
        // buttons to it.
        layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
        layout_title = (LinearLayout) findViewById(R.id.layout_title);
        flipper_content = (ViewFlipper) findViewById(R.id.flipper_content);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(mailOnClickListener);
    }

    public void initConfig() {
        // Fills mail_titles and mail_titleIds in the application, so it must run before initTitle
        // reads titles.
        mMyApp.initConfig_mail(10001);

        titles = mMyApp.mail_titles;
        title_ids = mMyApp.mail_titleIds;
    }

    public void initTitle() {
        // Adds one button per title, each screenWidth / len wide. For example, 720 pixels and 4
        // titles give 180 each. index is copied to a final local so each click listener keeps its
        // own value.
        final int len = titles.length;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        for (int i = 0; i < len; i++) {
            Button titleBtn = new Button(this);
            final int index = i;
            int height = (int) getResources().getDimension(R.dimen.sub_title_height);
            titleBtn.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / len, height));
            titleBtn.setBackgroundResource(R.drawable.sub_btn_title);
            titleBtn.setGravity(Gravity.CENTER);
            titleBtn.setTextColor(Color.WHITE);
            titleBtn.setTextSize(16);
            titleBtn.setText(titles[i]);
            titleBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    clickTitleBtn(index);
                }
            });

            layout_title.addView(titleBtn);
        }
    }

    private void clickTitleBtn(int index) {
        // Moves only when the index changes. The animation direction follows whether the target is
        // left or right of the current title. The old button loses its highlight, currentIndex
        // moves, the new button is highlighted, and the page for title_ids[index] is built. Every
        // page builder clears the nav stack.
        if (index != currentIndex) {
            if (index < currentIndex) {
                flipper_content.setInAnimation(
                        MailActivity.this, R.anim.anim_in_right);
                flipper_content.setOutAnimation(
                        MailActivity.this, R.anim.anim_out_left);
            } else {
                flipper_content.setInAnimation(
                        MailActivity.this, R.anim.anim_in_left);
                flipper_content.setOutAnimation(
                        MailActivity.this, R.anim.anim_out_right);
            }

            layout_title.getChildAt(currentIndex).setBackgroundResource(R.drawable.sub_btn_title);
            ((Button) layout_title.getChildAt(currentIndex)).setTextColor(Color.WHITE);
            currentIndex = index;
            layout_title.getChildAt(index).setBackgroundResource(R.drawable.sub_btn_title_h);

            // A page id outside 1 to 4 moves the highlight but leaves the flipper as it was.
            switch (title_ids[index]) {
                case 2:
                    initViewNoRead();
                    break;
                case 3:
                    initViewAll();
                    break;
                case 4:
                    initViewSended();
                    break;
                case 1:
                    initViewBroker();
                    break;
            }
        }
    }

    private void initViewBroker() {
        // Progress is shown first. It is closed here only when cached data is used; otherwise the
        // handler closes it when the reply arrives (arg1 104 or 109).
        showProgress();

        // Clearing makes the contact list the root of the nav stack, so the back button is hidden.
        Nav_clear();

        if (mView_broker == null) {
            mView_broker =
                    LayoutInflater.from(this).inflate(R.layout.mail_broker, null);
            ListView brokerListView = (ListView) mView_broker.findViewById(R.id.mailBrokerList);
            brokerListView.setDivider(null);
            brokerAdapter = new BrokerListAdapter(this, brokerList);
            brokerListView.setAdapter(brokerAdapter);
        }

        // The view is pushed before any data arrives. Its adapter is notified later, by
        // updateBrokerList.
        Nav_add(mView_broker);

        if (requestBrokerTag) {
            L.e("request", "do Request again");
            requestOrUpdateBroker();
        } else {
            updateViews();
            closeProgress();
        }
    }

    private void initViewBroker_2(BROKER b) {
        // The second list and its adapter are built once. Filling them is left to the handler
        // through SHOW_NEW_BROKERLIST carrying the group ID, and the handler also pushes the view
        // and closes the progress shown here.
        if (b == null) {
            L.e(TAG, "initViewBroker_2--->b==null!");
            return;
        }
        showProgress();

        if (mView_broker_2 == null) {
            mView_broker_2 =
                    LayoutInflater.from(this).inflate(R.layout.mail_broker, null);
            ListView brokerListView = (ListView) mView_broker_2.findViewById(R.id.mailBrokerList);
            brokerListView.setDivider(null);

            brokerAdapter_2 = new BrokerListAdapter(this, brokerList_2);
            brokerListView.setAdapter(brokerAdapter_2);
        }

        Message msg = mHandler.obtainMessage(SHOW_NEW_BROKERLIST, 0, 0, b.brokerID);
        mHandler.sendMessage(msg);
    }

    private void showBroker(BROKER broker) {
        showProgress();

        // Fetches the stored settings so the receive toggle can reflect this contact.
        requestDownloadSettings();

        // The button listeners below and the arg1 29 branch of the handler read this field, not
        // the parameter, so they act on the contact shown last.
        currentBroker = broker;

        if (mView_showBrokerInfo == null) {
            mView_showBrokerInfo =
                    LayoutInflater.from(this).inflate(R.layout.broker_info, null);
        }

        // Listeners are attached again on each call because the detail view is reused for every
        // contact.
        Button btn_sendMessage = (Button) mView_showBrokerInfo.findViewById(R.id.btn_sendMessage);
        btn_sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.i("mail", "sendMail!start");
                JumpToSendMail(1, currentBroker);
            }
        });
        Button btn_seeMessages = (Button) mView_showBrokerInfo.findViewById(R.id.btn_seeMessage);
        btn_seeMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBrokerMails(currentBroker);
            }
        });
        Button btn_addContact = (Button) mView_showBrokerInfo.findViewById(R.id.btn_addContact);
        btn_addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddContact(currentBroker);
            }
        });
        TextView txt_brokerMobile = (TextView) mView_showBrokerInfo.findViewById(R.id.txt_brokerMobile);
        txt_brokerMobile.setText(broker.mobilePhoneNum);
        TextView txt_brokerName = (TextView) mView_showBrokerInfo.findViewById(R.id.txt_brokerName);
        txt_brokerName.setText(broker.brokerName);
        // The field is pointed at the toggle again on each call. The handler checks it for null
        // because it stays null until a contact has been shown.
        btn_ifReceive = (ToggleButton) mView_showBrokerInfo.findViewById(R.id.btn_ifReceive);
        btn_ifReceive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change records the flag on the contact, adds or removes its ID in
                // unReceiveBrokers, and uploads the whole list.
                currentBroker.ifReceive = isChecked;
                if (unReceiveBrokers == null) {
                    L.e("mail", "unReceive null");
                    unReceiveBrokers = new String();
                } else unReceiveBrokers = unReceiveBrokers.replaceAll(";;", ";");

                //不再接收
                if (!isChecked) {
                    // The IDs are matched whole, between ";" separators.
                    if (!(";" + unReceiveBrokers + ";").contains(";" + currentBroker.brokerID + ";")) {
                        // The ID is appended only when it is not already present. The first entry
                        // gets no separator: "" becomes "7", and "3" becomes "3;7".
                        if (unReceiveBrokers.length() == 0) {
                            unReceiveBrokers += currentBroker.brokerID;
                        } else {
                            unReceiveBrokers += ";" + currentBroker.brokerID;
                        }
                    }
                    //再次接收
                } else {
                    if ((";" + unReceiveBrokers + ";").contains(";" + currentBroker.brokerID + ";")) {
                        // With one entry the bare ID is removed. Otherwise the ID goes with one of
                        // its separators wherever it stands: removing A from "A;B" gives "B",
                        // and B from "A;B" gives "A".
                        if (unReceiveBrokers.indexOf(";") < 0) {
                            // Without a separator the list holds a single entry, and the check
                            // above matched it whole, so that entry is this ID and the list
                            // becomes empty.
                            unReceiveBrokers = unReceiveBrokers.
                                    replaceAll(currentBroker.brokerID, "");
                        } else {
                            unReceiveBrokers = (";" + unReceiveBrokers + ";").
                                    replace(";" + currentBroker.brokerID + ";", ";");
                            // Strips the leading and trailing ";" that were added for matching.
                            unReceiveBrokers = unReceiveBrokers.substring(1, unReceiveBrokers.length() - 1);
                        }
                    }
                }
                // Routes the upload reply to this activity's handler.
                mMyApp.setMainHandler(mHandler);
                globalNetProcess.UploadSettings(
                        mMyApp.getNetClass(),
                        mMyApp.mLoginData,
                        mMyApp.mUser,
                        mMyApp.mPassWord,
                        unReceiveBrokers, 0);
            }
        });
        TextView txt_brokerPhone = (TextView) mView_showBrokerInfo.findViewById(R.id.txt_brokerPhone);
        txt_brokerPhone.setText(broker.phoneNum);
        TextView txt_brokerAddress = (TextView) mView_showBrokerInfo.findViewById(R.id.txt_brokerAddress);
        txt_brokerAddress.setText(broker.qxAddress);

        Nav_add(mView_showBrokerInfo);
    }

    public void toAddContact(BROKER broker) {
        // Opens the contacts app's insert form with the name, the mobile number as the main phone,
        // the other number as the secondary phone and the occupation as the job title.
        Intent it = new Intent(Intent.ACTION_INSERT,
                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
                        "contacts"));
        it.setType("vnd.android.cursor.dir/person");
        it.putExtra(android.provider.ContactsContract.Intents.Insert.NAME,
                broker.brokerName);
        it.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE,
                broker.mobilePhoneNum);
        it.putExtra(android.provider.ContactsContract.Intents.Insert.SECONDARY_PHONE,
                broker.phoneNum);
        it.putExtra(android.provider.ContactsContract.Intents.Insert.JOB_TITLE,
                broker.occupation);
        startActivity(it);
    }

    private void JumpToSendMail(int type, BROKER broker) {
        // type 0 comes from the title-bar button with a null contact, and type 1 comes from the
        // contact detail view with that contact.
        Intent to_sendMail = new Intent(this, SendMailActivity.class);
        to_sendMail.putExtra("type", type);
        to_sendMail.putExtra("broker", broker);
        startActivity(to_sendMail);
    }

    private void toBrokerMails(BROKER broker) {
        // Counts the mails received from the contact plus the replies stored for it. With zero,
        // only an alert is shown and no screen opens.
        int num = mailDBUtils.getBrokerMailsNum(mMyApp.mUser, broker)
                + replyMailDBUtils.getReplyMailsNum(mMyApp.mUser, broker.brokerID);
        if (num == 0) alert("没有任何消息记录！");
        else {
            Intent to_brokerMail = new Intent(this, BrokerMailsActivity.class);
            to_brokerMail.putExtra("broker", broker);
            startActivity(to_brokerMail);
        }
    }

    private void alert(String message) {
        // Shows a message with a single button that closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void initViewSended() {
        // The view, its adapter and its edit-button listener are built once and reused. Later
        // calls only re-point txt_mailNum, refresh page 4 and push the view.
        Nav_clear();

        if (mView_sended == null) {
            mView_sended =
                    LayoutInflater.from(this).inflate(R.layout.mail_sended, null);
            ListView sendedMailListView = (ListView) mView_sended.findViewById(R.id.sended_mailList);
            sendedMailAdapter = new MailListAdapter(this, sendedMailList, 2);
            sendedMailListView.setAdapter(sendedMailAdapter);

            Button btn_edit = (Button) mView_sended.findViewById(R.id.btn_edit);
            btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit mode opens only when at least one sent mail is stored.
                    if (mailDBUtils.sended_getMailsNum(mMyApp.mUser) > 0) {
                        initSendedMailEdit();
                    }
                }
            });
        }
        txt_mailNum = (TextView) mView_sended.findViewById(R.id.txt_mailNum);

        setSendedMailNum();

        updateViews(4);
        Nav_add(mView_sended);
    }

    public void initViewAll() {
        // Same structure as the sent page, for page 3. The edit button checks the count of all
        // stored mails.
        Nav_clear();

        if (mView_all == null) {
            mView_all = LayoutInflater.from(this).inflate(R.layout.mail_all, null);
            ListView allMailListView = (ListView) mView_all.findViewById(R.id.all_mailList);
            allMailAdapter = new MailListAdapter(this, allMailList, 0);
            allMailListView.setAdapter(allMailAdapter);

            Button btn_edit = (Button) mView_all.findViewById(R.id.btn_edit);
            btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mailDBUtils.getMailsNum(mMyApp.mUser) > 0) {
                        initAllMailEdit();
                    }
                }
            });
        }
        txt_mailNum = (TextView) mView_all.findViewById(R.id.txt_mailNum);

        setMailNum();

        updateViews(3);
        Nav_add(mView_all);
    }

    public void initViewNoRead() {
        // Unlike the other pages, a new adapter and a new edit listener are created on every call,
        // and noReadMailList is reloaded directly. updateViews(2) then reloads it again and
        // notifies the new adapter.
        Nav_clear();

        if (mView_noRead == null) {
            mView_noRead =
                    LayoutInflater.from(this).inflate(R.layout.mail_noread, null);
        }

        // The view is pushed before its list is filled, since the adapter is attached afterwards.
        Nav_add(mView_noRead);
        ListView noReadListView = (ListView) mView_noRead.findViewById(R.id.noread_mailList);
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("hasRead", false);
        noReadMailList.clear();
        List<MAILCONTENT> mails = mailDBUtils.getNoReadMails(mMyApp.mUser);
        if (mails != null) {
            noReadMailList.addAll(mails);
        }
        noReadMailAdapter = new MailListAdapter(this, noReadMailList, 1);
        noReadListView.setAdapter(noReadMailAdapter);

        Button btn_edit = (Button) mView_noRead.findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mailDBUtils.getNoReadMailsNum(mMyApp.mUser) > 0) {
                    initNoReadMailEdit();
                }
            }
        });

        txt_mailNum = (TextView) mView_noRead.findViewById(R.id.txt_mailNum);

        setNoReadMailNum();

        updateViews(2);
    }

    private void initAllMailEdit() {
        // A new edit adapter is created on each entry over the same allMailList, so every visit
        // starts with nothing chosen. The edit view is pushed on top of the plain page, which
        // shows the back button.
        if (mView_allMailEdit == null) {
            mView_allMailEdit = LayoutInflater.from(this).inflate(R.layout.mail_all_edit, null);
        }
        ListView allMailEditListView = (ListView) mView_allMailEdit.findViewById(R.id.all_mailEditList);
        allMailEditAdapter = new MailEditListAdapter(this, allMailList, 0);
        allMailEditListView.setAdapter(allMailEditAdapter);

        Button btn_complete = (Button) mView_allMailEdit.findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning rebuilds the plain page. Its Nav_clear drops the edit view from the
                // flipper.
                initViewAll();
            }
        });
        Button btn_deleteAll = (Button) mView_allMailEdit.findViewById(R.id.btn_deleteAll);
        btn_deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MailActivity.this);
                builder.setMessage("你确定要删除全部邮件？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // IDs are joined with commas: mails 5, 8 and 9 give "5,8,9". The server is
                        // asked to delete them, the local rows are removed, and the current page
                        // is refreshed. Because the list is shared, that refresh also notifies
                        // this edit adapter and clears its selection.
                        String mailIDs = "";
                        int len = allMailList.size();
                        for (int i = 0; i < len; i++) {
                            mailIDs += allMailList.get(i).mailID;
                            if (i < len - 1) {
                                mailIDs += ",";
                            }
                        }
                        globalNetProcess.RequestDeleteMail(mMyApp.getMailNet(),
                                mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "", mailIDs);
                        mailDBUtils.deleteMails(allMailList);
                        updateViews();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
        Button btn_delete = (Button) mView_allMailEdit.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the ticked mails are sent, in the order they were ticked. With none ticked
                // the ID string is "".
                String mailIDs = "";
                int len = allMailEditAdapter.choosedMails.size();
                for (int i = 0; i < len; i++) {
                    mailIDs += allMailEditAdapter.choosedMails.get(i).mailID;
                    if (i < len - 1) {
                        mailIDs += ",";
                    }
                }
                globalNetProcess.RequestDeleteMail(mMyApp.getMailNet(),
                        mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "", mailIDs);
                mailDBUtils.deleteMails(allMailEditAdapter.choosedMails);
                updateViews();
            }
        });

        txt_mailNum = (TextView) mView_allMailEdit.findViewById(R.id.txt_mailNum);

        setMailNum();

        Nav_add(mView_allMailEdit);
    }

    private void initSendedMailEdit() {
        // Same as the all-mail edit mode over sendedMailList. Deletion goes through
        // sended_deleteMails.
        if (mView_sendedMailEdit == null) {
            mView_sendedMailEdit = LayoutInflater.from(this).inflate(R.layout.mail_sended_edit, null);
        }

        ListView sendedMailEditListView = (ListView) mView_sendedMailEdit.findViewById(R.id.sended_mailEditList);
        sendedMailEditAdapter = new MailEditListAdapter(this, sendedMailList, 2);
        sendedMailEditListView.setAdapter(sendedMailEditAdapter);

        Button btn_complete = (Button) mView_sendedMailEdit.findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initViewSended();
            }
        });
        Button btn_deleteAll = (Button) mView_sendedMailEdit.findViewById(R.id.btn_deleteAll);
        btn_deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MailActivity.this);
                builder.setMessage("你确定要删除全部邮件？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mailIDs = "";
                        int len = sendedMailList.size();
                        for (int i = 0; i < len; i++) {
                            mailIDs += sendedMailList.get(i).mailID;
                            if (i < len - 1) {
                                mailIDs += ",";
                            }
                        }
                        globalNetProcess.RequestDeleteMail(mMyApp.getMailNet(),
                                mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "", mailIDs);
                        // Removes the local sent rows after the server request is sent.
                        mailDBUtils.sended_deleteMails(sendedMailList);
                        updateViews();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
        Button btn_delete = (Button) mView_sendedMailEdit.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mailIDs = "";
                int len = sendedMailEditAdapter.choosedMails.size();
                for (int i = 0; i < len; i++) {
                    mailIDs += sendedMailEditAdapter.choosedMails.get(i).mailID;
                    if (i < len - 1) {
                        mailIDs += ",";
                    }
                }
                globalNetProcess.RequestDeleteMail(mMyApp.getMailNet(),
                        mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "", mailIDs);
                mailDBUtils.sended_deleteMails(sendedMailEditAdapter.choosedMails);
                updateViews();
            }
        });

        txt_mailNum = (TextView) mView_sendedMailEdit.findViewById(R.id.txt_mailNum);

        setSendedMailNum();

        Nav_add(mView_sendedMailEdit);
    }

    private void initNoReadMailEdit() {
        // Same as the all-mail edit mode over noReadMailList.
        if (mView_noReadMailEdit == null) {
            mView_noReadMailEdit = LayoutInflater.from(this).inflate(R.layout.mail_noread_edit, null);
        }
        ListView noReadMailEditListView = (ListView) mView_noReadMailEdit.findViewById(R.id.noread_mailEditList);
        noReadMailEditAdapter = new MailEditListAdapter(this, noReadMailList, 1);
        noReadMailEditListView.setAdapter(noReadMailEditAdapter);

        Button btn_complete = (Button) mView_noReadMailEdit.findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initViewNoRead();
            }
        });
        Button btn_deleteAll = (Button) mView_noReadMailEdit.findViewById(R.id.btn_deleteAll);
        btn_deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MailActivity.this);
                builder.setMessage("你确定要删除全部邮件？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String mailIDs = "";
                        int len = noReadMailList.size();
                        for (int i = 0; i < len; i++) {
                            mailIDs += noReadMailList.get(i).mailID;
                            if (i < len - 1) {
                                mailIDs += ",";
                            }
                        }
                        globalNetProcess.RequestDeleteMail(mMyApp.getMailNet(),
                                mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "", mailIDs);
                        mailDBUtils.deleteMails(noReadMailList);
                        updateViews();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });
        Button btn_delete = (Button) mView_noReadMailEdit.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mailIDs = "";
                int len = noReadMailEditAdapter.choosedMails.size();
                for (int i = 0; i < len; i++) {
                    mailIDs += noReadMailEditAdapter.choosedMails.get(i).mailID;
                    if (i < len - 1) {
                        mailIDs += ",";
                    }
                }
                // In this mode the local rows are removed before the server request is sent.
                mailDBUtils.deleteMails(noReadMailEditAdapter.choosedMails);
                globalNetProcess.RequestDeleteMail(mMyApp.getMailNet(),
                        mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "", mailIDs);
                updateViews();
            }
        });

        txt_mailNum = (TextView) mView_noReadMailEdit.findViewById(R.id.txt_mailNum);

        setNoReadMailNum();

        Nav_add(mView_noReadMailEdit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the handler first, then the titles from config, the bound views and
        // the buttons built from both. Only then is the sent tab shown or hidden by usertype.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mail);

        mailDBUtils = MailDBUtils.getInstance(mContext);
        replyMailDBUtils = new ReplyMailDBUtils(this);

        initHandler();

        initConfig();
        initViews();
        initTitle();
        updateTabByUserType();

        // Preloads all mail so the first page has data before initViewAll refreshes it.
        List<MAILCONTENT> mails = mailDBUtils.getMailsOrderByTime(mMyApp.mUser, false);
        if (mails != null) {
            allMailList.addAll(mails);
        }

        // Refreshes the current page on each "receiveMail" broadcast.
        registerAfterPushRequestMailList();

        // initViewAll is called directly rather than through clickTitleBtn, so the starting button
        // is highlighted here.
        layout_title.getChildAt(currentIndex).setBackgroundResource(R.drawable.sub_btn_title_h);
        initViewAll();

        // Lets other code reach this instance, for example to call postInitAll or postInitNoRead.
        mMyApp.mMailActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the handlers on every start, so replies to requests sent elsewhere come back to
        // this activity.
        mMyApp.setMainHandler(mHandler);
        mMyApp.setCertifyNetHandler(mHandler);
        if (requestBrokerTag) {
            requestOrUpdateBroker();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The analytics agent is called only when the application flag enables it, paired with the
        // call in onPause.
        if (((QLMobile) getApplication()).if_talkingdata) {
            //TalkingData-----MailActivity
            TCAgent.onResume(this);
        }

        // Refreshes the current page on every return to this screen.
        updateViews();

        mMyApp.mTabHost.updateNoReadMailNum();
        updateTabByUserType();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (((QLMobile) getApplication()).if_talkingdata) {
            //TalkingData-----MailActivity
            TCAgent.onPause(this);
        }
    }

    public void requestOrUpdateMail() {
        // Asks for mails after the last stored mailID, with 20 as the last argument. Nothing is
        // sent without a logged-in user.
        mMyApp.setMailNetHandler(mHandler);
        L.d("mail", "mailID:" + mailDBUtils.getLastMailID(mMyApp.mUser));
        if (mMyApp.mUser != null && mMyApp.mUser.length() > 0)
            globalNetProcess.RequestMailList(mMyApp.getMailNet(),
                    mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "",
                    mailDBUtils.getLastMailID(mMyApp.mUser), 20);
    }

    public void requestOrUpdateBroker() {
        // Nothing is requested without a logged-in user. usertype 0 sends one request. usertype 1
        // starts the 107 request, and the handler then chains 108 and 109. Progress stays open
        // until the handler closes it.
        if (mMyApp.mUser == null || mMyApp.mUser.length() <= 0) {
            return;
        }

        showProgress();
        mMyApp.setMailNetHandler(mHandler);

        if (mMyApp.mLoginData.usertype == 0) {
            globalNetProcess.RequestBrokerInformation(mMyApp.getMailNet(), mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "");
        } else if (mMyApp.mLoginData.usertype == 1)//107、108、109组合接口
        {
            globalNetProcess.Request_Mail_107(mMyApp.getMailNet(), mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "");
        }
    }

    public void request_106_huizhi(MAILCONTENT mail) {
        // Sent only for usertype 0, naming the mail's sender. The handler only logs the 106 reply.
        if (mail == null) {
            L.e(TAG, "request_106_huizhi--->mail==null!");
            return;
        } else {
            if (mMyApp.mLoginData.usertype == 0) {
                mMyApp.setMailNetHandler(mHandler);
                globalNetProcess.Request_Mail_106(mMyApp.getMailNet(), mMyApp.mUser, mail.sender,
                        "", "", mMyApp.mLoginData.qsdm_4X + "", "1", "", "", "", "");
            }
        }
    }

    public void request_108() {
        // Called from the handler after the 107 reply. Skipped without a user, and in that case
        // the chain stops.
        if (mMyApp.mUser != null && mMyApp.mUser.length() > 0) {
            mMyApp.setMailNetHandler(mHandler);
            globalNetProcess.Request_Mail_108(mMyApp.getMailNet(), mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "");
        }
    }

    public void request_109() {
        // Called after the 108 reply. Its reply (arg1 109) triggers the refresh that builds the
        // groups.
        if (mMyApp.mUser != null && mMyApp.mUser.length() > 0) {
            mMyApp.setMailNetHandler(mHandler);
            globalNetProcess.Request_Mail_109(mMyApp.getMailNet(), mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "");
        }
    }

    public void requestMailContent() {
        // Requests the mail held in MailCommonData. Nothing is sent when none is held there.
        MAILTITLE mail = MailCommonData.get();
        if (mail != null) {
            mMyApp.setMailNetHandler(mHandler);
            globalNetProcess.RequestMail(mMyApp.getMailNet(), mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "",
                    mail.mailID);
        }
    }

    public void requestDownloadSettings() {
        // Sent with "21" as the last argument. The reply goes to the main handler.
        mMyApp.setMainHandler(mHandler);
        globalNetProcess.downloadSettings(mMyApp.getNetClass(), mMyApp.mLoginData, mMyApp.mUser, mMyApp.mPassWord, "21");
    }

    public void showMail(MAILCONTENT mail, int noReadTag) {
        // noReadTag is passed on unchanged: 0 for the all-mail page, 1 for the unread page and 2
        // for the sent page.
        Intent toMailContent = new Intent(this, MailContentActivity.class);
        toMailContent.putExtra("mail", mail);
        toMailContent.putExtra("noReadTag", noReadTag);
        startActivity(toMailContent);
    }

    public void alertDeleteDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    public void deleteMails(MailEditListAdapter adapter) {
        // Sends the deletion of the ticked mails as comma-joined IDs. It then empties allMailList
        // without reloading it and removes the local rows, so a doUpdate call is needed to show
        // the remaining mail.
        String mailIDs = "";
        int len = adapter.choosedMails.size();
        for (int i = 0; i < len; i++) {
            mailIDs += adapter.choosedMails.get(i).mailID;
            if (i < len - 1) {
                mailIDs += ",";
            }
        }
        globalNetProcess.RequestDeleteMail(mMyApp.getMailNet(),
                mMyApp.mUser, mMyApp.mLoginData.qsdm_4X + "", mailIDs);
        allMailList.clear();
        mailDBUtils.deleteMails(adapter.choosedMails);
    }

    public String getBrokerInfor(BROKER broker, int brokerID) {
        // Maps codes 32 to 41 to one contact field each, in the order ID, name, gender, mobile,
        // phone, QQ, MSN, qxID, occupation and address. Any other code returns null.
        String field = null;

        switch (brokerID) {
            case 32:
                field = broker.brokerID;
                break;
            case 33:
                field = broker.brokerName;
                break;
            case 34:
                field = broker.gender;
                break;
            case 35:
                field = broker.mobilePhoneNum;
                break;
            case 36:
                field = broker.phoneNum;
                break;
            case 37:
                field = broker.QQNum;
                break;
            case 38:
                field = broker.MSNNum;
                break;
            case 39:
                field = broker.qxID;
                break;
            case 40:
                field = broker.occupation;
                break;
            case 41:
                field = broker.qxAddress;
                break;
        }

        return field;
    }

    public void setMailNum() {
        // Shows the totals for all stored mail and for the unread part, in the view set up last.
        int mailNum = mailDBUtils.getMailsNum(mMyApp.mUser);
        int noReadNum = mailDBUtils.getNoReadMailsNum(mMyApp.mUser);
        txt_mailNum.setText(String.format("共有%d条消息（%d条未读）", mailNum, noReadNum));
    }

    public void setSendedMailNum() {
        // Shows only a total, since sent mail has no unread state.
        int mailNum = mailDBUtils.sended_getMailsNum(mMyApp.mUser);
        txt_mailNum.setText(String.format("共有%d条消息", mailNum));
    }

    public void setNoReadMailNum() {
        int noReadNum = mailDBUtils.getNoReadMailsNum(mMyApp.mUser);
        txt_mailNum.setText(String.format("共有%d条消息（%d条未读）", noReadNum, noReadNum));
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void registerAfterPushRequestMailList() {
        // Refreshes only the page of the current title when the broadcast arrives.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateViews();
            }
        };

        IntentFilter filter = new IntentFilter("receiveMail");
        registerReceiver(receiver, filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public synchronized void postInitAll() {
        // Only posts a message, so the page switch runs on mHandler's thread whatever thread calls
        // this.
        mHandler.sendEmptyMessage(SHOW_ALL_MAIL);
    }

    public synchronized void postInitNoRead() {
        mHandler.sendEmptyMessage(SHOW_NOREAD_MAIL);
    }

    //**************************** 处理导航后退 *****************************
    private void showBtnBack(boolean bShow) {
        // The back button is looked up and its listener bound only on first use.
        if (btn_back == null) {
            btn_back = (Button) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    procNavBack();
                }
            });
        }

        btn_back.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    private void Nav_add(View v) {
        // Removing the view first means a reused view is never a child twice; it is moved to the
        // end, where showNext goes. The stack entry is added after the flipper changes, so the
        // back button appears from the second push on.
        if (v != null && mNavStack != null) {
            flipper_content.removeView(v);
            flipper_content.addView(v);
            flipper_content.showNext();

            L.d(TAG, "Nav_add--->current view = " + flipper_content.getCurrentView().toString());

            mNavStack.add(v);

            showBtnBack(!(mNavStack.size() <= 1));    //back button
        } else L.e(TAG, "Nav_add--->error!");
    }

    private void Nav_delete() {
        // Steps back one view and then removes the child at the stack's last index, which is the
        // view just left. The stack is then popped so it matches the flipper again.
        if (mNavStack != null && mNavStack.size() > 0) {
            flipper_content.showPrevious();
            flipper_content.removeViewAt(mNavStack.size() - 1);//保证显示当前选中的view

            L.d(TAG, "Nav_delete--->current view = " + flipper_content.getCurrentView().toString());

            mNavStack.remove(mNavStack.size() - 1);

            showBtnBack(!(mNavStack.size() <= 1));    //back button

        } else L.e(TAG, "Nav_delete--->error!");
    }

    private void Nav_clear() {
        // Every child of the flipper is removed and the stack is emptied, so the next Nav_add
        // starts a new root without a back button.
        if (mNavStack != null) {
            while (flipper_content.getChildCount() > 0)
                flipper_content.removeViewAt(0);//保证显示当前选中的view

            mNavStack.clear();

            showBtnBack(false);
        } else L.e(TAG, "Nav_clear--->error!");
    }

    private void procNavBack() {
        // The back button lands here and pops the top view.
        if (mNavStack.size() < 0) L.e(TAG, "procNavBack--->error!");
        else Nav_delete();
    }

    //**************************** 更新BROKER列表 *****************************
    private void updateBrokerList() {
        // Rebuilds the contact lists from data the replies stored in the application. usertype 0
        // uses a single list, and usertype 1 merges three lists into groups and members.
        L.d(TAG, "updateBrokerList---usertype = " + mMyApp.mLoginData.usertype);
        if (mMyApp.mLoginData.usertype == 0) {
            // The application list is sorted in place before the null check, which
            // sortBrokerByPinYin tolerates. Notifying the adapter then re-sorts by last mail time
            // for usertype 0. Collections.sort is stable, so contacts with equal times keep this
            // letter order.
            brokerList.clear();
            List<BROKER> brokers = mMyApp.userBrokers;
            sortBrokerByPinYin(brokers);
            if (brokers != null) brokerList.addAll(brokers);
            if (brokerAdapter != null) brokerAdapter.notifyDataSetChanged();
        } else if (mMyApp.mLoginData.usertype == 1) {
            // Every collection is emptied first, so repeated calls do not duplicate rows.
            m_ary_all_tg.clear();
            m_ary_all_yx.clear();
            m_ary_all_gm.clear();
            m_ary_all.clear();
            m_map_all.clear();
            m_ary_group.clear();
            m_map_groupmember.clear();
            brokerList.clear();
            List<BROKER> brokers = null;

            List<BROKER> brokers_107 = mMyApp.userBrokers_107;
            // Entries of type 1 and type 2 go to separate lists, and any other type is left out of
            // both the lists and the map. A later entry with an ID already seen replaces the
            // earlier one in m_map_all.
            for (BROKER obj : brokers_107) {
                if (obj.type == 1) {
                    m_ary_all_tg.add(obj);
                    m_map_all.put(obj.brokerID, obj);
                } else if (obj.type == 2) {
                    m_ary_all_yx.add(obj);
                    m_map_all.put(obj.brokerID, obj);
                }
            }

            sortBrokerByPinYin(m_ary_all_tg);
            sortBrokerByPinYin(m_ary_all_yx);

            // Every entry of the 108 list is a member of the third kind and is indexed as well.
            List<BROKER> brokers_108 = mMyApp.userBrokers_108;
            for (BROKER obj : brokers_108) {
                m_ary_all_gm.add(obj);
                m_map_all.put(obj.brokerID, obj);
            }

            sortBrokerByPinYin(m_ary_all_gm);

            // m_ary_all holds the three kinds together, re-sorted as one list and published to the
            // application.
            m_ary_all.addAll(m_ary_all_tg);
            m_ary_all.addAll(m_ary_all_yx);
            m_ary_all.addAll(m_ary_all_gm);

            sortBrokerByPinYin(m_ary_all);

            mMyApp.userBrokers_all = m_ary_all;

            brokers = new ArrayList<BROKER>();

            List<BROKER> brokers_109 = mMyApp.userBrokers_109;
            String group_id = "";
            BROKER group_broker = null;
            ArrayList<BROKER> ary_member = new ArrayList<BROKER>();
            // userBrokers_109 is read as one flat sequence: a group entry, then that group's
            // members, then the next group entry, and so on. A group is stored when the next
            // group entry arrives, or when the list ends, whatever its last entry is.
            for (int i = 0; i < brokers_109.size(); i++) {
                BROKER obj = brokers_109.get(i);
                if (obj.isGroup) {
                    // Trace for G1, m1, m2, G2, m3: at i 3, G1 is stored with [m1, m2]; at i 4, G2
                    // is stored with [m3]. A list ending in G3 stores G3 with an empty member
                    // list.
                    if (group_id != null && group_id.length() > 0) {
                        sortBrokerByPinYin(ary_member);
                        m_map_groupmember.put(group_id, ary_member);
                        group_broker.firstAlphabet = "#";//给分组用的无意义值，改了之后界面显示的分割行就不对了

                        m_map_all.put(group_id, group_broker);

                        m_ary_group.add(group_broker);
                    }

                    group_id = obj.brokerID;
                    group_broker = obj;
                    ary_member = new ArrayList<BROKER>();

                } else {
                    // Members are resolved through m_map_all, so a group holds the objects from
                    // the 107 and 108 lists. An ID not found there is logged and skipped.
                    BROKER temp_broker = m_map_all.get(obj.brokerID);
                    if (temp_broker == null) L.e(TAG, "updateBrokerList--->temp_broker==null!");
                    else {
                        ary_member.add(temp_broker);
                    }
                }

                //最后一组分组成员
                if (i == brokers_109.size() - 1 && group_id.length() > 0) {
                    sortBrokerByPinYin(ary_member);
                    m_map_groupmember.put(group_id, ary_member);
                    group_broker.firstAlphabet = "#";//给分组用的无意义值，改了之后界面显示的分割行就不对了

                    m_map_all.put(group_id, group_broker);

                    m_ary_group.add(group_broker);
                }
            }
            // All stored groups carry "#", so the sort falls back to their names. The three
            // synthetic groups are inserted at positions 0, 1 and 2 after the sort so they always
            // stay first.
            sortBrokerByPinYin(m_ary_group);

            //所有投顾
            BROKER b = new BROKER();
            b.brokerID = "group_sytg";
            b.brokerName = "所有投顾";
            b.isGroup = true;
            b.firstAlphabet = "#";
            m_map_all.put(b.brokerID, b);
            m_ary_group.add(0,b);
            m_map_groupmember.put(b.brokerID,m_ary_all_tg);

            //所有营销
            BROKER b1 = new BROKER();
            b1.brokerID = "group_syyx";
            b1.brokerName = "所有营销";
            b1.isGroup = true;
            b1.firstAlphabet = "#";
            m_map_all.put(b1.brokerID, b1);
            m_ary_group.add(1,b1);
            m_map_groupmember.put(b1.brokerID,m_ary_all_yx);

            //所有股民
            BROKER b2 = new BROKER();
            b2.brokerID = "group_sygm";
            b2.brokerName = "所有股民";
            b2.isGroup = true;
            b2.firstAlphabet = "#";
            m_map_all.put(b2.brokerID, b2);
            m_ary_group.add(2,b2);
            m_map_groupmember.put(b2.brokerID, m_ary_all_gm);

            // The group list is published. brokerList then gets every group followed by every
            // member, which gives the layout the alpha headers rely on.
            mMyApp.userGroups_all = m_ary_group;

            for (BROKER obj : m_ary_group) {
                brokers.add(obj);
            }

            for (BROKER obj : m_ary_all) {
                brokers.add(obj);
            }

            if (brokers != null) brokerList.addAll(brokers);
            if (brokerAdapter != null) brokerAdapter.notifyDataSetChanged();
        }
    }

    private void sortBrokerByPinYin(List<BROKER> brokers) {
        // Orders by first letter, ignoring case, and then by brokerName. For example, "b" Lee
        // follows "A" Wu. A pair where either side lacks firstAlphabet compares as equal; the sort
        // is stable, so such entries keep their relative order.
        if (brokers != null && brokers.size() > 0) {
            Collections.sort(brokers, new Comparator<BROKER>() {
                @Override
                public int compare(BROKER obj1, BROKER obj2) {
                    int ret = 0;

                    if (obj1 != null && obj1.firstAlphabet != null && obj1.firstAlphabet.length() > 0 &&
                            obj2 != null && obj2.firstAlphabet != null && obj2.firstAlphabet.length() > 0) {
                        ret = obj1.firstAlphabet.toUpperCase().compareTo(obj2.firstAlphabet.toUpperCase());
                        //首字母相同时按名称排序
                        if (ret == 0) ret = obj1.brokerName.compareTo(obj2.brokerName);
                    } else {
                        L.e(TAG, "sortBrokerByPinYin--->compare!");
                    }

                    return ret;
                }
            });
        }
    }

    /**
     * Adapts a contact list for both contact views. For usertype 1 it supplies per-row letter
     * sections for fast scrolling. For usertype 0 it keeps the list ordered by latest mail, and
     * that ordering is redone on every notify.
     */
    class BrokerListAdapter extends BaseAdapter
            implements SectionIndexer {
        private List<BROKER> brokerListData;
        /**
         * Keyed by brokerName, so two contacts with the same name share one time entry.
         */
        private Map<String, String> brokerTime = new HashMap<String, String>();//所有经纪的发件/收件时间，为时间排序用
        private Context context;
        /**
         * alphaIndexer maps each letter to the last position holding it, because later puts
         * overwrite earlier ones. sections has one entry per row, repeats included.
         */
        private HashMap<String, Integer> alphaIndexer;
        private String[] sections;

        public BrokerListAdapter(Context context, List<BROKER> brokerListData) {
            this.context = context;
            this.brokerListData = brokerListData;
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[brokerListData.size()];

            // Indexes the list as it stands at construction. notifyDataSetChanged repeats this
            // after each refill.
            for (int i = 0; i < brokerListData.size(); i++) {
                String name = getAlpha(brokerListData.get(i).firstAlphabet);
                alphaIndexer.put(name, i);
                sections[i] = name;
            }

            if (mMyApp.mLoginData.usertype == 0) {
                sortBroker();
            }
        }

        private void sortBroker() {
            // Reads each contact's last mail time from the database, then sorts the shared list in
            // place.
            brokerTime.clear();
            int size = brokerListData.size();
            for (int i = 0; i < size; i++) {
                BROKER broker = brokerListData.get(i);
                String mailLastTime = mailDBUtils.getLastMailTime(mMyApp.mUser, broker);
                brokerTime.put(broker.brokerName, mailLastTime);
            }

            if (brokerListData != null) {
                Collections.sort(brokerListData, new Comparator<BROKER>() {
                    @Override
                    public int compare(BROKER broker1, BROKER broker2) {
                        String mailLastTime1 = brokerTime.get(broker1.brokerName);
                        String mailLastTime2 = brokerTime.get(broker2.brokerName);
                        // Contacts with a time come before those without, and two without a time
                        // compare equal. Times are compared as strings, larger first.
                        return mailLastTime1 == null && mailLastTime2 != null ? 1 :
                                mailLastTime1 != null && mailLastTime2 == null ? -1 :
                                        mailLastTime1 == null && mailLastTime2 == null ? 0 :
                                                mailLastTime2.compareTo(mailLastTime1);
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return brokerListData == null ? 0 : brokerListData.size();
        }

        @Override
        public Object getItem(int position) {
            return brokerListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every widget state that can vary is set on each call.
            final BROKER cBroker = brokerListData.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.mail_broker_list_item, null);
            }

            TextView brokerName = (TextView) convertView.findViewById(R.id.item_txt_brokerName);
            brokerName.setText(cBroker.brokerName);
            TextView brokerMail = (TextView) convertView.findViewById(R.id.item_txt_brokerMail);
            TextView mailsNum = (TextView) convertView.findViewById(R.id.imag_mailsNum);
            ImageView imgArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
            if (cBroker.isGroup) {
                imgArrow.setVisibility(View.VISIBLE);
            } else {
                imgArrow.setVisibility(View.GONE);
            }

            TextView alpha = (TextView) convertView.findViewById(R.id.alpha);

            // A letter header is drawn for usertype 1 when this row's firstAlphabet differs from
            // the normalised letter of the row above. The first row compares against " ", so it
            // always gets one. The group rows all carry "#", so one header tops the group block.
            String currentStr = cBroker.firstAlphabet;
            String previewStr;
            if ((position - 1) >= 0) {
                previewStr = getAlpha(brokerListData.get(position - 1).firstAlphabet);
            } else {
                previewStr = " ";
            }

            if (mMyApp.mLoginData.usertype == 1 &&
                    !previewStr.equals(currentStr)) {
                alpha.setVisibility(View.VISIBLE);
                alpha.setText(currentStr);
            } else alpha.setVisibility(View.GONE);



            // The total is the mails received from this contact plus its stored replies. A name is
            // shown in red with a badge only when some of those mails are unread.
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("sender", cBroker.brokerID);
            List<MAILCONTENT> mails = mailDBUtils.getMails(mMyApp.mUser, where);
            if (mails != null) {
                int num = mails.size() +
                        replyMailDBUtils.getReplyMailsNum(mMyApp.mUser, cBroker.brokerID);
                int noReadNum = mailDBUtils.getBrokerNoReadMailsNum(mMyApp.mUser, cBroker);
                if (num > 0) {
                    brokerMail.setText(String.format("共有%d条消息（%d条未读）", num, noReadNum));
                    if (noReadNum > 0) {
                        brokerName.setTextColor(Color.RED);
                        mailsNum.setText(noReadNum + "");
                        mailsNum.setVisibility(View.VISIBLE);
                    } else {
                        brokerName.setTextColor(Color.BLACK);
                        mailsNum.setVisibility(View.INVISIBLE);
                    }
                } else {
                    brokerMail.setText("");
                    brokerMail.setTextColor(Color.BLACK);
                    brokerName.setTextColor(Color.BLACK);
                    mailsNum.setVisibility(View.INVISIBLE);
                }
            }

            // A group row opens its member list, and any other row opens the contact's details.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cBroker.isGroup) {
                        initViewBroker_2(cBroker);
                    } else {
                        showBroker(cBroker);
                    }
                }
            });
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Re-sorts by mail time for usertype 0 first, so the sections are rebuilt for the
            // final order.
            if (mMyApp.mLoginData.usertype == 0) {
                sortBroker();
            }
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[brokerListData.size()];
            for (int i = 0; i < brokerListData.size(); i++) {
                String name = getAlpha(brokerListData.get(i).firstAlphabet);
                alphaIndexer.put(name, i);
                sections[i] = name;
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getPositionForSection(int section) {
            // Returns 0 for usertype 0. For usertype 1 it reads sections two slots back (or the
            // same slot below 2) and returns that letter's last position. Example: with sections
            // "#", "#", "A", "B", section 3 reads slot 1, "#", and returns 1.
            int i = 0;
            if (mMyApp.mLoginData.usertype == 0) {

            } else if (mMyApp.mLoginData.usertype == 1) {
                i = 2;
                String s = (section - i) >= 0 ? sections[section - i] : sections[section];
                i = alphaIndexer.get(s);
            }
            return i;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0.
            return 0;
        }

        @Override
        public Object[] getSections() {
            // Sections are offered only for usertype 1. Any other type gets null and so no section
            // index.
            if (mMyApp.mLoginData.usertype == 0) {
                return null;
            } else if (mMyApp.mLoginData.usertype == 1) {
                return sections;
            }
            return null;
        }

        private String getAlpha(String value) {
            // Normalises to one uppercase ASCII letter: " b..." gives "B". Null, blank or a
            // non-letter first character gives "#".
            String str;
            char c;
            if (value == null) str = "#";
            else {
                if (value.trim().length() == 0) str = "#";
                else {
                    c = value.trim().substring(0, 1).charAt(0);
                    Pattern pattern = Pattern.compile("^[A-Za-z]+$");
                    if (pattern.matcher(c + "").matches()) {
                        str = (c + "").toUpperCase();
                    } else str = "#";
                }
            }
            return str;
        }
    }

    /**
     * Displays one mail list. noReadTag is 0 for all mail, 1 for unread and 2 for sent; 2 changes
     * the status text and shows the recipients instead of the sender.
     */
    class MailListAdapter extends BaseAdapter {

        private List<MAILCONTENT> mailListData;
        private Context context;
        private int noReadTag;

        public MailListAdapter(Context context, List<MAILCONTENT> mailListData, int noReadTag) {
            this.context = context;
            this.mailListData = mailListData;
            this.noReadTag = noReadTag;

            sortMails();
        }

        private void sortMails() {

            if (mailListData != null) {
                Collections.sort(mailListData, new Comparator<MAILCONTENT>() {
                    public int compare(MAILCONTENT mail1, MAILCONTENT mail2) {
                        return mail2.time.compareTo(mail1.time);
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return mailListData == null ? 0 : mailListData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the mail.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mail_list_item, null);
            }
            final MAILCONTENT mail = mailListData.get(position);
            TextView txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            String time = mail.time;
            if (time != null) {
                txt_time.setText(mail.time);
            }

            TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            String title = mail.title;
            if (title != null) {
                txt_title.setText(title);
            }
            ImageView ifHasRead = (ImageView) convertView.findViewById(R.id.imag_ifHasRead);
            if (mail.hasRead) {
                ifHasRead.setBackgroundResource(R.drawable.hasread);
            } else {
                ifHasRead.setBackgroundResource(R.drawable.noread);
            }
            TextView txt_info = (TextView) convertView.findViewById(R.id.txt_info);
            // The sent page always reads as sent. The other pages follow the mail's read flag.
            if (noReadTag == 2) txt_info.setText("已发");
            else if (mail.isHasRead()) txt_info.setText("已读");
            else txt_info.setText("未读");
            TextView txt_sender = (TextView) convertView.findViewById(R.id.txt_sender);
            // The sender is looked up in brokerList by ID; if several rows match, the last one
            // wins. A sender not found there is shown by raw ID in grey.
            BROKER broker = null;
            int size = brokerList.size();
            String sender;
            for (int i = 0; i < size; i++) {
                if (brokerList.get(i).brokerID.equals(mail.sender)) {
                    broker = brokerList.get(i);
                }
            }
            if (noReadTag == 2) {
                sender = "收件人:" + getBrokerNamesByIDs(mail);
                txt_sender.setTextColor(Color.GRAY);
            } else if (broker != null) {
                sender = "发件人:" + broker.brokerName;
                txt_sender.setTextColor(Color.WHITE);
            } else {
                sender = "发件人:" + mail.sender;
                txt_sender.setTextColor(Color.GRAY);
            }
            txt_sender.setText(sender);

            // Opening an unread mail marks it read in the database and refreshes the all-mail
            // adapters. It removes the mail from noReadMailList and refreshes the unread adapters,
            // then sends the read receipt. The mail opens in every case.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mail.hasRead) {
                        mail.setHasRead(true);
                        mailDBUtils.updateMail(mail);
                        if (allMailAdapter != null) {
                            allMailAdapter.notifyDataSetChanged();
                        }
                        if (allMailEditAdapter != null) {
                            allMailEditAdapter.notifyDataSetChanged();
                        }
                        noReadMailList.remove(mail);
                        if (noReadMailAdapter != null) {
                            noReadMailAdapter.notifyDataSetChanged();
                        }
                        if (noReadMailEditAdapter != null) {
                            noReadMailEditAdapter.notifyDataSetChanged();
                        }

                        request_106_huizhi(mail);
                    }
                    showMail(mail, noReadTag);
                }
            });

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            sortMails();
            super.notifyDataSetChanged();
        }
    }

    /**
     * Shows a mail list with a tick box per row. choosedMails collects the ticked mails for
     * deletion, and choosedPositions keeps the box state per position so recycled rows show it
     * correctly.
     */
    class MailEditListAdapter extends BaseAdapter {

        private List<MAILCONTENT> mailListData;
        private Context context;
        public List<MAILCONTENT> choosedMails = new ArrayList<MAILCONTENT>();
        /**
         * Sized to the list when created and on every notify, so it must be rebuilt whenever the
         * list length changes.
         */
        private boolean[] choosedPositions;
        private int noReadTag;

        public MailEditListAdapter(Context context, List<MAILCONTENT> mailListData, int noReadTag) {
            this.context = context;
            this.mailListData = mailListData;
            this.noReadTag = noReadTag;

            initChoosed();
        }

        private void initChoosed() {
            // Every position starts unticked.
            int len = mailListData.size();
            choosedPositions = new boolean[len];
            for (int i = 0; i < len; i++) {
                choosedPositions[i] = false;
            }
        }

        @Override
        public int getCount() {
            return mailListData == null ? 0 : mailListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mailListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MAILCONTENT mail = mailListData.get(position);
            final int positionTag = position;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mail_edit_list_item, null);
            }
            TextView txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            txt_time.setText(mail.time);
            TextView txt_sender = (TextView) convertView.findViewById(R.id.txt_sender);
            BROKER broker = null;
            int size = brokerList.size();
            String sender;
            for (int i = 0; i < size; i++) {
                if (brokerList.get(i).brokerID.equals(mail.sender)) {
                    broker = brokerList.get(i);
                }
            }
            if (noReadTag == 2) {
                sender = "收件人:" + getBrokerNamesByIDs(mail);
                txt_sender.setTextColor(Color.GRAY);
            } else if (broker != null) {
                sender = "发件人:" + broker.brokerName;
                txt_sender.setTextColor(Color.WHITE);
            } else {
                sender = "发件人:" + mail.sender;
                txt_sender.setTextColor(Color.GRAY);
            }
            txt_sender.setText(sender);

            ImageView ifHasRead = (ImageView) convertView.findViewById(R.id.imag_ifHasRead);
            if (mail.hasRead) {
                ifHasRead.setBackgroundResource(R.drawable.hasread);
            } else {
                ifHasRead.setBackgroundResource(R.drawable.noread);
            }

            TextView txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            txt_title.setText(mail.title.trim());
            TextView txt_info = (TextView) convertView.findViewById(R.id.txt_info);
            if (noReadTag == 2) txt_info.setText("已发");
            else if (mail.isHasRead()) txt_info.setText("已读");
            else txt_info.setText("未读");
            CheckBox checkBox_ifDel = (CheckBox) convertView.findViewById(R.id.check_ifDel);
            // A recycled row still holds the listener of the mail it showed before: it goes
            // before the box takes this mail's state, which the listener keeps.
            checkBox_ifDel.setOnCheckedChangeListener(null);
            checkBox_ifDel.setChecked(choosedPositions[positionTag]);
            checkBox_ifDel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Records the state by position. Unticking removes this mail's first match in
                    // choosedMails; ticking appends it, so choosedMails follows the order of the
                    // ticks.
                    choosedPositions[positionTag] = isChecked;
                    if (!isChecked) {
                        int len = choosedMails.size();
                        for (int i = 0; i < len; i++) {
                            if (choosedMails.get(i).mailID == mail.mailID) {
                                choosedMails.remove(i);
                                break;
                            }
                        }
                    } else {
                        choosedMails.add(mail);
                    }
                }
            });

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Any refresh, including the one after a deletion or a "receiveMail" broadcast, drops
            // every selection.
            choosedMails.clear();
            initChoosed();
            super.notifyDataSetChanged();
        }
    }

    public String getBrokerNamesByIDs(MAILCONTENT mail) {
        // Splits receiver_withGroupID on ";" and replaces each ID with its name from m_map_all,
        // keeping an unknown ID as it is. Example: "12;group_sytg;99", with only 12 unknown, gives
        // "12;所有投顾;<name of 99>". Null input gives null.
        String ret = null;

        if (mail == null) L.e(TAG, "getBrokerNamesByIDs--->mail==null!");
        else if (mail.receiver_withGroupID == null) L.e(TAG, "getBrokerNamesByIDs--->mail.receiver_withGroupID==null!");
        else {
            L.d(TAG, "getBrokerNamesByIDs--->mail.receiver_withGroupID = " + mail.receiver_withGroupID);

            ret = new String();
            String[] list_obj = mail.receiver_withGroupID.split(";");
            for (int i = 0; i < list_obj.length; i++) {
                if (i > 0) ret += ";";
                ret += m_map_all.get(list_obj[i]) == null ? list_obj[i] : m_map_all.get(list_obj[i]).brokerName;
            }
        }

        return ret;
    }

    public String getSenderNameByID(MAILCONTENT mail) {
        // Returns the raw sender when m_map_all is empty, as it is for usertype 0. It returns the
        // mapped name or the raw ID otherwise, and null when the mail or sender is null.
        String ret = null;

        if (mail == null) L.e(TAG, "getSenderNameByID--->mail==null!");
        else if (mail.sender == null) L.e(TAG, "getSenderNameByID--->mail.sender==null!");
        else if (m_map_all.size() <= 0) {
            L.e(TAG, "getSenderNameByID--->m_map_all.size()<=0!");
            ret = mail.sender;
        } else {
            L.d(TAG, "getSenderNameByID--->mail.sender = " + mail.sender);

            ret = new String();
            ret += m_map_all.get(mail.sender) == null ? mail.sender : m_map_all.get(mail.sender).brokerName;
        }

        return ret;
    }

    public String getRecieverNameByID(MAILCONTENT mail) {
        // Unlike the sender lookup, this returns null when m_map_all is empty. It otherwise
        // returns the receiver's name or raw ID.
        String ret = null;

        if (mail == null) L.e(TAG, "getRecieverNameByID--->mail==null!");
        else if (mail.receiver == null) L.e(TAG, "getRecieverNameByID--->mail.sender==null!");
        else if (m_map_all.size() <= 0) L.e(TAG, "getRecieverNameByID--->m_map_all.size()<=0!");
        else {
            L.d(TAG, "getRecieverNameByID--->mail.receiver = " + mail.receiver);

            ret = new String();
            ret += m_map_all.get(mail.receiver) == null ? mail.receiver : m_map_all.get(mail.receiver).brokerName;
        }

        return ret;
    }

    public void updateTabByUserType() {
        L.d(TAG, "updateTabByUserType---usertype = " + mMyApp.mLoginData.usertype);
        // Lays out the title buttons for the user type. Example: 720 pixels with 4 buttons gives
        // 240 each for usertype 0 and 180 each for usertype 1.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        int i = (int) getResources().getDimension(R.dimen.sub_title_height);

        if (mMyApp.mLoginData.usertype == 0) {
            for (int j = 0; j < layout_title.getChildCount(); j++) {
                Button obj = (Button) layout_title.getChildAt(j);
                // For usertype 0 the button with the sent-mail label is hidden, and the remaining
                // width is split over one button fewer. If title index 3 is current, it moves to
                // index 2.
                if (obj.getText().toString().equals("已发消息")) {
                    obj.setVisibility(View.GONE);
                    if (currentIndex == 3) clickTitleBtn(2);
                }

                ViewGroup.LayoutParams lp = obj.getLayoutParams();
                lp.width = screenWidth / (layout_title.getChildCount() - 1);
                obj.setLayoutParams(lp);
            }
        } else if (mMyApp.mLoginData.usertype == 1) {
            for (int j = 0; j < layout_title.getChildCount(); j++) {
                Button obj = (Button) layout_title.getChildAt(j);
                // For usertype 1 that button is shown again, and every button gets an equal share.
                if (obj.getText().toString().equals("已发消息")) {
                    obj.setVisibility(View.VISIBLE);
                }

                ViewGroup.LayoutParams lp = obj.getLayoutParams();
                lp.width = screenWidth / layout_title.getChildCount();
                obj.setLayoutParams(lp);
            }
        }
    }
}
