/*
 * Shows the comment list for one message and lets the user post a comment or like one. Startup
 * reads the message id, title, sender id and a serialized Msg from the intent, then a LoadDataTask
 * fetches the comments in the background into responsePl and builds the list adapter from it. UI
 * actions reach mainHander as codes: 1 focuses the input and opens the keyboard, 2 sends a like
 * for the comment chosen by long click, and 3 posts the typed comment through a Task. Each post or
 * like starts another LoadDataTask, so the list is reloaded; a long click sets plId and opens the
 * popup that sends code 1 or 2.
 */
package com.eltalor.platform;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eltalor.platform.adapter.CJMsgPlListAdapter;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.MsgManager;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.NetStatusUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.listener.ButtonClick;

import java.util.HashMap;
import java.util.Map;

public class CJMessageComment extends Activity {
    private CJHead cjHead;
    private ListView cjCommentList;
    private CJMsgPlListAdapter cjMsgPlListAdapter;
    /**
     * Holds the last fetched comment rows; it is replaced by LoadDataTask on a worker thread and
     * read on long click, where step(position) selects one row.
     */
    private ARResponse responsePl = new ARResponse();
    ARResponse responseAddData = null;
    String msgid = "";
    private ImageView iv_sending;
    String titleStr;
    String fromId;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate overwrites it with
     * the current activity's service.
     */
    private static InputMethodManager inputMethodManager;
    private EditText et_sendmessage;
    /**
     * Id of the comment last long-clicked; it stays empty until a long click and is sent as
     * i_msg_id when a like is posted.
     */
    String plId = "";
    Bundle bundle = new Bundle();
    private PopupWindow pw;
    /**
     * Replaced in onCreate by the "info" extra, which is null when the intent carries no such
     * extra.
     */
    private Msg field = new Msg();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cj_messageincomment);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // msgid belongs to this screen instance and is the id that every load task
        // reads.
        msgid = this.getIntent().getStringExtra("msgid");
        fromId = this.getIntent().getStringExtra("fromId");
        titleStr = this.getIntent().getStringExtra("title");
        field = (Msg) this.getIntent().getSerializableExtra("info");
        CJLog.print("field------------->" + field);
        bundle.putSerializable("info", field);

        findView();

        setListener();
        // When offline, only a toast is shown and no task starts, so the list is left without an
        // adapter.
        if (NetStatusUtil.isOnline(this)) {
            ProgressDialogUtil.showProgressDialog(this, "",
                    getString(R.string.cj_processed), 0);
            LoadDataTask dataTask = new LoadDataTask();
            dataTask.execute("excute");
        } else {
            CJDialog.toast(this, getString(R.string.check_network));
            ProgressDialogUtil.dismissProgressDialog();
        }
    }

    private class LoadDataTask extends AsyncTask<String, Integer, Void> {
        private String taskPar;
        @Override
        protected Void doInBackground(String... params) {

            // Kept in this task's own field, which onPostExecute reads back.
            taskPar = params[0];
            // Also copied into the static ConfigData.TASKPAR, which is shared beyond this task.
            ConfigData.TASKPAR = params[0];
            try {
                if (taskPar.equals("excute")) {
                    ARRequest arRequest = new ARRequest();
                    // The read request sends a fixed i_suid of -1, while the like request in
                    // mainHander sends the cached user id.
                    arRequest.setParam("i_suid", "-1");
                    arRequest.setParam("i_msg_id", msgid);
                    responsePl = MsgManager.getComment(CJMessageComment.this,
                            arRequest);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter is rebuilt only if this task was started with the exact string
            // "excute", spelled as every caller passes it; any other value leaves the old list in
            // place but still closes the dialog.
            if ("excute".equals(taskPar)) {
                cjMsgPlListAdapter = new CJMsgPlListAdapter(
                        CJMessageComment.this, responsePl);
                cjCommentList.setAdapter(cjMsgPlListAdapter);
            }
            ProgressDialogUtil.dismissProgressDialog();
        }
    }

    private void findView() {
        cjHead = (CJHead) this.findViewById(R.id.messageCommentBack);
        cjCommentList = (ListView) this.findViewById(R.id.cjCommentList);
        this.iv_sending = (ImageView) this.findViewById(R.id.iv_sending);
        et_sendmessage = (EditText) this.findViewById(R.id.et_sendmessage);
    }

    private void setListener() {
        // The header title is fixed here; titleStr from the intent is used only in the posted
        // comment.
        cjHead.setTitle("热门评论");
        cjHead.setOnBackListener(new ButtonClick() {
            @Override
            public boolean onClick(int id) {
                CJMessageComment.this.finish();
                return true;
            }
        });

        this.iv_sending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_sendmessage.getText()
                        .toString().trim();
                CJLog.print("消息----------->" + content);
                // The text is trimmed first, so input made only of whitespace counts as empty; a
                // valid send goes through code 3, which checks the network before starting the
                // Task.
                if (content.equals("") || content.equals(" ")) {
                    CJDialog.toast(CJMessageComment.this, "评论消息不能为空!");
                } else {
                    mainHander.sendEmptyMessage(3);
                }
            }
        });
        cjCommentList.setOnItemLongClickListener(new onItemLongOnclick());
    }

    /**
     * Inflates the like and reply popup, sizes it and shows it under the long-clicked row. Its two
     * buttons only dismiss the popup and post a code to mainHander, so all network work happens in
     * the handler.
     */
    public void fundAccountOpenTip(Context context, View anchor) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = inflater.inflate(R.layout.cj_message_comment_tip,
                null, false);

        // 370 is the popup width on the 480-wide reference; on a 720-wide screen, 720 * 370 / 480
        // = 555 px. The multiply comes before the divide so integer division doesn't truncate 370
        // / 480 to 0.
        int width = 370;
        vPopupWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = vPopupWindow.getMeasuredHeight();
        // the width is scaled from a 480-wide reference screen; the height is as measured
        pw = new PopupWindow(vPopupWindow, ConfigData.WINDOW_WIDTH * width
                / 480, height, true);
        pw.setContentView(vPopupWindow);// 设置界面

        pw.setAnimationStyle(R.style.AnimationPreview);

        pw.setFocusable(true);

        // A non-null background lets the PopupWindow handle touches outside it and the back key,
        // so it can be dismissed that way.
        pw.setBackgroundDrawable(new BitmapDrawable());

        // Drops the popup below the anchor row, shifted 80 px right and 25 px up.
        pw.showAsDropDown(anchor, 80, -25);

        ImageView imgDing = (ImageView) vPopupWindow.findViewById(R.id.imgDing);
        ImageView imgHuifu = (ImageView) vPopupWindow
                .findViewById(R.id.imgHuifu);
        imgDing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 点赞
                imgDing.setBackgroundResource(R.drawable.cj_msg_btn_good2);
                ActivityUtil.sendMessage(mainHander, 2);
                pw.dismiss();

            }
        });

        imgHuifu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pw.dismiss();
                ActivityUtil.sendMessage(mainHander, 1);
            }
        });

    }

    /**
     * Task compares its argument against these entries ignoring case; index 0 selects the comment
     * post.
     */
    private String[] taskSwitch = {"sendMsg", "loaddata"};

    private class Task extends AsyncTask<String, Integer, Void> {
        private Bundle bundle = new Bundle();
        String taskFlag = "";

        @Override
        protected Void doInBackground(String... params) {

            taskFlag = params[0];
            if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
                try {
                    // The map is turned into an ARResponse for sendMsg. The comment text is read
                    // from the field again on this worker thread, so it is whatever the field
                    // holds when the task runs.
                    Map<String, String> maps = new HashMap<String, String>();
                    String userId = CacheManager
                            .getValue("i_user_id");
                    maps.put("i_src", userId);
                    maps.put("i_client_id", fromId);
                    maps.put("i_abstract",
                            et_sendmessage.getText().toString());
                    maps.put("prodId", "100");
                    maps.put("title", titleStr);
                    maps.put("i_reserve1", msgid);
                    maps.put("categoryId", "0");
                    maps.put("i_client_id", "0");
                    maps.put("create_person", CacheManager.getValue("i_user_name"));
                    maps.put("clientid", "");
                    ARResponse arResponse = ARResponseTool.toResponse(maps);

                    MsgManager.sendMsg(CJMessageComment.this, arResponse);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {

            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed first because the reload below may open a new dialog.
            ProgressDialogUtil.dismissProgressDialog();
            if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
                CJDialog.toast(CJMessageComment.this, "评论成功");
                if (NetStatusUtil.isOnline(CJMessageComment.this)) {
                    ProgressDialogUtil.showProgressDialog(CJMessageComment.this, "",
                            getString(R.string.cj_processed), 0);
                    LoadDataTask dataTask = new LoadDataTask();
                    dataTask.execute("excute");
                } else {
                    CJDialog.toast(CJMessageComment.this, getString(R.string.check_network));
                }
                // Cleared only after the post has finished, since doInBackground reads this field.
                et_sendmessage.setText("");
            } else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {

            }
        }
    }

    /**
     * Created during construction on the main thread with the no-argument constructor, so
     * handleMessage runs on that thread and may touch views.
     */
    private Handler mainHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Focus is requested before the keyboard calls so that the input method
                    // targets et_sendmessage.
                    et_sendmessage.setFocusable(true);
                    et_sendmessage.requestFocus();
                    inputMethodManager.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    inputMethodManager.showSoftInput(
                            et_sendmessage,
                            InputMethodManager.SHOW_IMPLICIT);
                    break;

                case 2:
                    // Uses plId from the last long click. The top call runs here on the main
                    // thread, and the reload that follows shows no progress dialog.
                    if (NetStatusUtil.isOnline(CJMessageComment.this)) {
                        String userId = CacheManager
                                .getValue("i_user_id");
                        ARRequest request = new ARRequest();
                        request.setParam("i_msg_id", plId);
                        request.setParam("i_suid", userId);
                        request.setParam("i_support", "1");
                        MsgManager.top(CJMessageComment.this, request);
                        LoadDataTask dataTask = new LoadDataTask();
                        dataTask.execute("excute");
                    } else
                        CJDialog.toast(CJMessageComment.this, getString(R.string.check_network));
                    break;

                case 3:
                    if (NetStatusUtil.isOnline(CJMessageComment.this)) {
                        Task sendMsgtask = new Task();
                        sendMsgtask.execute(taskSwitch[0]);
                    } else
                        CJDialog.toast(CJMessageComment.this, getString(R.string.check_network));
                    break;
                default:
                    break;
            }
        }
    };

    private class onItemLongOnclick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long id) {
            // Moves responsePl's cursor to the row at this position so getValue reads that
            // comment's global_id; the adapter is built from this same response object.
            responsePl.step(position);
            plId = responsePl.getValue("global_id");
            fundAccountOpenTip(CJMessageComment.this, view);
            // Returning false reports the long click as not consumed.
            return false;
        }
    }

}
