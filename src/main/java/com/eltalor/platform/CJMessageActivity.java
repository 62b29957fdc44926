/*
 * Shows two panes switched by a radio group: a paged list of stored messages, and an adviser chat
 * that is loaded from stored history and extended by sending. onCreate builds the loading footer,
 * then finds views, which also selects tab 0 and fills the chat list. It then posts message 1 and
 * attaches listeners and the footer. The handler's what codes drive the paging: 1 loads the first
 * page and chains to 2, 3 loads a larger page, and 4 marks the end. onScrollStateChanged decides
 * between 3 and 4 using lsField, totalCount and lastItem.
 */
package com.eltalor.platform;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.adapter.CJAdviserAdapter;
import com.eltalor.platform.adapter.CJMessageListAdapter;
import com.eltalor.platform.buz.MsgManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.model.CJMsgAdviser;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.service.PlatformService;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CJMessageActivity extends CJActivity implements
        android.widget.AbsListView.OnScrollListener {

    private ListView guwen_listview;
    private RadioGroup rg;

    /**
     * 全部消息界面与顾问界面
     */
    private RelativeLayout reMessageAll, reMessageguwen;

    private ImageView iv;

    /**
     * Horizontal step of the tab indicator per tab index; the target x is idx * WIDHT, so tab 2
     * ends at 214.
     */
    public static int WIDHT = 107;

    private ImageView messageBack;

    private ImageView sendingMsg;

    private EditText et_sendmessage;

    /**
     * Rebuilt and reattached on every load in cases 1 and 3 rather than updated in place.
     */
    CJMessageListAdapter mAdapter;
    private CJAdviserAdapter cjAdapter;
    private ProgressBar progressBar;
    LinearLayout loadingLayout;
    LinearLayout loadingLayoutLast;
    /**
     * Rows currently shown; its size is compared with totalCount to detect the end, and with
     * lastItem to detect that the footer is visible.
     */
    List<Msg> lsField;

    private ListView mListViewNews;

    List<Map<String, Object>> pageListData = new ArrayList<Map<String, Object>>();

    // 当前的Item最后位置
    private int lastItem = 0;

    private boolean isLastPage = false;

    // 消息总数
    private int totalCount = 0;

    /**
     * Count passed to getMsgByPage; it starts at 20 and each case-3 load adds 20, so requests go
     * 20, 40, 60.
     */
    private int iniCount = 20;

    /**
     * Last paging result; case 2 reads its row count to decide whether more rows can exist.
     */
    private ARResponse response;

    /**
     * 底部指示线位置
     */
    int left = 0;

    /**
     * 当前位置
     */
    private int idx = 0;

    /**
     * 上一次位置
     */
    private int ids = 0;

    /**
     * Entries behind cjAdapter; initMsgData fills it from history and sendMsg appends to it.
     */
    private List<CJMsgAdviser> mList = new ArrayList<CJMsgAdviser>();

    // 标志,区别推送显示
    private int flag = 0;

    /**
     * Shared by the footer views built in setHead and changeHead.
     */
    private RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    private RelativeLayout.LayoutParams FFlayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findView, because every findViewById in findView depends
        // on it.
        setContentView(R.layout.cj_message_list);

        setHead();

        // findView also registers the tab listener and loads the chat history, so both panes are
        // ready before the first page loads.
        findView();

        // 加载消息
        mainHander.sendEmptyMessage(1);

        setListener();

        // The handler is bound to the main thread and handles message 1 only after onCreate
        // returns, so this footer is attached before case 1 sets the adapter.
        mListViewNews.addFooterView(loadingLayout);
    }

    /**
     * 加载消息列表
     */
    private Handler mainHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes: 1 = first load, 2 = drop the loading footer when the page is short, 3 = load
            // 20 more, 4 = everything loaded.
            switch (msg.what) {
                case 1:
                    totalCount = MsgManager.getMsgCount(CJMessageActivity.this);
                    response = MsgManager.getMsgByPage(CJMessageActivity.this,
                            iniCount);

                    lsField = MsgManager.getFields(response);

                    mAdapter = new CJMessageListAdapter(CJMessageActivity.this, lsField);
                    mListViewNews.setAdapter(mAdapter);

                    // msgSelectIndex is written by itemOnClick, so the list reopens at the last
                    // tapped row.
                    mListViewNews.setSelection(PlatformService.msgSelectIndex);// 设置滚动条的位置
                    mainHander.sendEmptyMessage(2);
                    break;
                case 2:
                    // A result under 20 rows means the first page already holds everything, so the
                    // loading footer is removed.
                    if (response.getRowNum() < 20) {
                        mListViewNews.removeFooterView(loadingLayout);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    iniCount = iniCount + 20;

                    response = MsgManager.getMsgByPage(CJMessageActivity.this,
                            iniCount);

                    lsField = MsgManager.getFields(response);

                    mAdapter = new CJMessageListAdapter(CJMessageActivity.this, lsField);
                    mListViewNews.setAdapter(mAdapter);

                    mAdapter.notifyDataSetChanged();

                    // Keeps the view where it was; with iniCount 40 it selects row 20, the first
                    // row not in the previous 20.
                    mListViewNews.setSelection(iniCount - 20);
                    break;
                case 4:
                    // Replaces the spinner footer with the end-of-list footer; changeHead adds
                    // that footer only once even though this case can run on every scroll-state
                    // change.
                    mListViewNews.removeFooterView(loadingLayout);

                    changeHead();
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 发送消息
     */
    private void sendMsg() {

        String contStr = et_sendmessage.getText().toString();

        Date date = new Date();

        // Empty input is ignored and flag stays unchanged.
        if (contStr.length() > 0) {
            CJMsgAdviser mCJMsg = new CJMsgAdviser();
            // 开户顾问推送消息 插入消息表
            if (flag == 0) {
                // 插入消息发送表
                MsgManager.insert(
                        CJMessageActivity.this,
                        "1",
                        et_sendmessage.getText().toString(),
                        DateUtil.returnSystemDate(date));

                mCJMsg.setMsgDate(DateUtil.returnSystemDate(date));
                mCJMsg.setMsgType(false);
                mCJMsg.setMsg(contStr);
                mList.add(mCJMsg);
                cjAdapter.notifyDataSetChanged();
                et_sendmessage.setText("");

                // 滚动到最后一条数据
                guwen_listview.setSelection(guwen_listview.getCount() - 1);
                flag = 1;
            } else if (flag == 1) { // 客户推送
                // 插入消息表
                // 插入客户发送消息
                MsgManager.insert(
                        CJMessageActivity.this,
                        "1001",
                        et_sendmessage.getText().toString(),
                        DateUtil.returnSystemDate(date), "1");

                // 显示到界面
                mCJMsg.setMsgDate(DateUtil.returnSystemDate(date));
                mCJMsg.setMsgType(true);
                mCJMsg.setMsg(contStr);
                mList.add(mCJMsg);
                cjAdapter.notifyDataSetChanged();
                et_sendmessage.setText("");

                // 滚动到最后一条数据
                guwen_listview.setSelection(guwen_listview.getCount() - 1);
                flag = 0;
            }
        }
    }

    /**
     * 创建加载中的底部视图
     */
    private void setHead() {

        // Builds the spinner-and-text footer only; onCreate attaches it, and cases 2 and 4 and
        // removeHeader detach it.
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.HORIZONTAL);

        progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        item.addView(progressBar, mLayoutParams);

        TextView txtLoad = new TextView(this);
        txtLoad.setText("加载中...");
        txtLoad.setGravity(Gravity.CENTER_VERTICAL);
        item.addView(txtLoad, FFlayoutParams);

        item.setGravity(Gravity.CENTER);

        loadingLayout = new LinearLayout(this);
        loadingLayout.addView(item, mLayoutParams);
        loadingLayout.setGravity(Gravity.CENTER);
    }

    /**
     * 底部到达底部
     */
    private void changeHead() {

        // 底部到达底部只做一次修改
        if (!isLastPage) {
            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.HORIZONTAL);

            TextView txtLoad = new TextView(this);
            txtLoad.setText("最后一页");
            txtLoad.setTextColor(Color.BLACK);
            txtLoad.setGravity(Gravity.CENTER_VERTICAL);
            item.addView(txtLoad, FFlayoutParams);

            item.setGravity(Gravity.CENTER);

            loadingLayoutLast = new LinearLayout(this);
            loadingLayoutLast.addView(item, mLayoutParams);
            loadingLayoutLast.setGravity(Gravity.CENTER);

            mListViewNews.addFooterView(loadingLayoutLast);

            isLastPage = true;
        }
    }


    /**
     * 获取控件
     */
    private void findView() {
        mListViewNews = ((ListView) findViewById(R.id.cjListView));

        // Both panes must be found before registListener, because switchActivity(0) toggles their
        // visibility.
        reMessageAll = (RelativeLayout) findViewById(R.id.reMessageAll);
        reMessageguwen = (RelativeLayout) findViewById(R.id.reMessageguwen);
        messageBack = (ImageView) findViewById(R.id.messageBack);
        messageBack.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtil.goHome(CJMessageActivity.this, true);
            }
        });

        iv = (ImageView) findViewById(R.id.iv);
        rg = (RadioGroup) findViewById(R.id.rg);
        /** 添加监听 */
        registListener();

        guwen_listview = (ListView) findViewById(R.id.guwen_listview);

        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        sendingMsg = (ImageView) findViewById(R.id.iv_sending);
        sendingMsg
                .setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendMsg();
                    }
                });
        // Must run after guwen_listview is found, since it sets that list's adapter.
        initMsgData();
    }

    /**
     * 界面初始化数据
     */
    private void initMsgData() {
        // 查询所有消息
        ARResponse resp = MsgManager.getAllMsg(CJMessageActivity.this, 1001, 1);

        // i alternates between 0 and 1, so rows r0, r1, r2 become client, adviser, client; each
        // row contributes only one side's columns.
        int i = 0;

        while (resp.next()) {
            CJMsgAdviser msg = new CJMsgAdviser();
            if (i % 2 == 0) {
                msg.setMsgType(true);

                msg.setMsg(resp.getValue("clientmsg"));
                msg.setMsgDate(resp.getValue("clsendtime"));
                i++;
            } else {
                msg.setMsgType(false);

                msg.setMsg(resp.getValue("advisermsg"));
                msg.setMsgDate(resp.getValue("adsendtime"));
                i--;
            }

            mList.add(msg);
        }

        // 显示消息
        cjAdapter = new CJAdviserAdapter(CJMessageActivity.this, mList, 1);
        guwen_listview.setAdapter(cjAdapter);

    }

    /***
     * 切换界面
     */
    protected void switchActivity(int position) {

        // ids holds the previously selected index, so the old tab is greyed before the new one is
        // whitened.
        setColor(ids);

        RadioButton tv = (RadioButton) rg.getChildAt(position);
        tv.setChecked(true);
        tv.setTextColor(getResources().getColor(R.color.white));

        // Index 2 (rb04) shows the adviser chat; indexes 0 and 1 both show the all-messages pane.
        if (position == 2) {
            reMessageguwen.setVisibility(View.VISIBLE);
            reMessageAll.setVisibility(View.GONE);
        } else {
            reMessageguwen.setVisibility(View.GONE);
            reMessageAll.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 设置字体颜色
     */
    private void setColor(int ids) {
        RadioButton tv = (RadioButton) rg.getChildAt(ids);

        // getChildAt returns null for an index with no child, and this check skips it.
        if (tv != null) {
            tv.setTextColor(getResources().getColor(R.color.cj_messageHuise));
        }
    }

    /***
     * 注册单选按钮监听事件
     */
    private void registListener() {
        /** 设置初始的变化量 */
        ids = 0;
        // Runs before the listener is set, so the initial check does not fire onCheckedChanged or
        // start an animation.
        switchActivity(0);
        /** 设置监听 */
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                /** 动画直接从这开始 */
                ids = idx;
                switch (checkedId) {
                    case R.id.rb02:
                        idx = 0;
                        break;
                    case R.id.rb03:
                        idx = 1;
                        break;
                    case R.id.rb04:
                        idx = 2;
                        break;
                    default:
                        // An unknown id returns before idx is changed, so no switch or animation
                        // happens.
                        return;
                }

                switchActivity(idx);

                /**
                 * 动画的 x 轴方向上的变化量 通过点击位置来定，如果点击的是0 x轴的变化总量是 0*widhth
                 * 如果是1 是1*widht
                 */
                TranslateAnimation anim = new TranslateAnimation(left, idx
                        * WIDHT, 0, 0);
                anim.setDuration(400);
                // fillAfter keeps the indicator at its end offset, because its real position is
                // never moved.
                anim.setFillAfter(true);
                anim.setFillBefore(true);
                iv.startAnimation(anim);

                // Local copy for the listener; it shadows the send-side flag field.
                final int flag = idx;
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv
                                .getLayoutParams();
                        // Zeroing the margin leaves the translation as the only offset, and left
                        // records the start point for the next switch.
                        lp.leftMargin = 0;
                        iv.setLayoutParams(lp);
                        left = flag * WIDHT;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Goes home first, then still passes the key to super, so the default back
                // handling also runs.
                ActivityUtil.goHome(CJMessageActivity.this, true);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 列表监听
     */
    private void setListener() {
        mListViewNews.setOnScrollListener(this);

        // 点击事件
        mListViewNews.setOnItemClickListener(new itemOnClick());
    }

    public void removeHeader() {
        // Detaches both footers, the end footer only if it was ever created; any failure is
        // printed and ignored.
        try {
            // 删除
            mListViewNews.removeFooterView(loadingLayout);
            if (loadingLayoutLast != null) {
                mListViewNews.removeFooterView(loadingLayoutLast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 滚动监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // With the footer in place, positions count it too: 20 rows, first 15 and visible 6 give
        // 20, the footer's position.
        int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        try {
            lastItem = lastVisibleItem;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 状态变化监听
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        try {
            // Loaded size at or above the stored total means the end was reached; otherwise a load
            // happens only when the footer is visible and scrolling is idle (state 0).
            if (lsField.size() >= totalCount) {
                mainHander.sendEmptyMessage(4);
            } else if (lastItem == lsField.size() && scrollState == 0) {
                // 加载数据
                mainHander.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            // Also absorbs a failure when scrolling starts before case 1 has set lsField.
            e.printStackTrace();
        }

    }

    private class itemOnClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position,
                                long id) {
            try {
                // Stored in a static field so that case 1 can restore this position the next time
                // the list loads.
                PlatformService.msgSelectIndex = position;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
