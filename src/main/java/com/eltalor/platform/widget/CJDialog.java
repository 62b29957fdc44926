/*
 * Static helpers that show a toast, modal popups and an alert dialog, and report the user's choice
 * to a caller-supplied Handler. The popup methods share static fields: each call replaces the
 * stored Handler, inflater and pw. As a result, sendMessage posts to the handler of the most
 * recent call, and pw refers only to the latest popup. Buttons post message codes: 1 for confirm
 * or close, 2 for cancel, 3 for the single success button. The service-suspended popup is kept
 * apart in pws, which closePopupWindow dismisses.
 */
package com.eltalor.platform.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalor.platform.R;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.NetStatusUtil;
import com.eltalor.platform.widget.listener.ButtonClick;

public class CJDialog extends View {

    /**
     * Set by the popup methods that take a Handler; suspended and ReconnectionDialog leave it
     * unchanged.
     */
    private static Handler handlers;
    private static LayoutInflater inflater;
    /**
     * Latest regular popup, overwritten by each popup call; public so callers can dismiss it.
     */
    public static PopupWindow pw;
    /**
     * Full-window suspended-service popup, held apart from pw so its back-key handling can close
     * both.
     */
    public static PopupWindow pws;

    public CJDialog(Context context) {
        super(context);
    }


    public static void toast(Context cotext, String str) {
        // The leading space makes indexOf greater than 0 whenever "ORA" appears anywhere. For
        // example, "ORA-00001: unique constraint" finds "ORA" at 1 and "00001" at 4 and becomes
        // the uniqueness message, while any other ORA text becomes the generic data-error message.
        if ((" " + str).indexOf("ORA") > 0) {
            if (str.indexOf("00001") > 0) {
                str = "数据违反唯一性约束。";
            } else {
                str = "数据错误，请检查。";
            }
        }
        Toast.makeText(cotext, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * 认购弹窗布局
     *
     * @param context
     * @param parent
     */
    public static void showPopupWindowFreamUpdate(Context context, View parent, String title, String Content, Handler hand, int number) {
        // Any exception, such as a missing view, is printed and swallowed; the popup is shown
        // before its views are looked up, so it can stay on screen without listeners.
        try {
            handlers = hand;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vPopupWindow = inflater.inflate(
                    R.layout.cj_showdialog_content, null, false);
            int width = 470;
            int height = 350;
            // Scales a 470 by 350 design on a 480 by 800 screen, multiplying before dividing to
            // keep precision: 480 by 800 gives 470 by 310, and 720 by 1280 gives 705 by 520.
            pw = new PopupWindow(vPopupWindow, (ConfigData.WINDOW_WIDTH) * width / 480, (ConfigData.WINDOW_HEIGHT) * height / 800 - 40, true);
            pw.setContentView(vPopupWindow);
            pw.setAnimationStyle(R.style.AnimationPreview);
            pw.setFocusable(true);
            pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
            RelativeLayout linearOne = (RelativeLayout) vPopupWindow.findViewById(R.id.linearOne);
            RelativeLayout linearTwo = (RelativeLayout) vPopupWindow.findViewById(R.id.linearTwo);

            TextView titles = (TextView) vPopupWindow.findViewById(R.id.title);
            titles.setText(title);
            TextView tipTitle = (TextView) vPopupWindow.findViewById(R.id.tipTitle);
            tipTitle.setText(Content);
            // number 1 shows only the single-button panel; number 2 shows the confirm and cancel
            // panel; any other value leaves both panels as the layout declares and attaches no
            // listeners.
            if (number == 1) {
                linearOne.setVisibility(View.VISIBLE);
                linearTwo.setVisibility(View.GONE);
                ImageView btnSuccess = (ImageView) vPopupWindow.findViewById(R.id.btnSuccess);
                btnSuccess.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                        sendMessage(3, "");
                    }
                });
            }
            if (number == 2) {
                linearTwo.setVisibility(View.VISIBLE);
                linearOne.setVisibility(View.GONE);

                ImageView btnOK = (ImageView) vPopupWindow.findViewById(R.id.btnOK);
                // 表决提交
                btnOK.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm posts 1 before dismissing, while cancel dismisses before posting
                        // 2; the handler receives either message later, from its queue.
                        CJDialog.sendMessage(1, "");
                        pw.dismiss();

                    }
                });
                ImageView btnCancel = (ImageView) vPopupWindow.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                        sendMessage(2, "");
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void moneyManagerTip(Context context, View parent, String title, String okbtn, String Content, Handler hand) {
        handlers = hand;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = inflater.inflate(R.layout.cj_moneymanagertip, null, false);
        int width = 470;
        int height = 450;
        // Same scaling with a 450 design height: a 480 by 800 screen gives 470 by 410.
        pw = new PopupWindow(vPopupWindow,
                (ConfigData.WINDOW_WIDTH) * width / 480,
                (ConfigData.WINDOW_HEIGHT) * height / 800 - 40, true);
        pw.setContentView(vPopupWindow);
        pw.setAnimationStyle(R.style.AnimationPreview);
        pw.setFocusable(true);
        pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
        TextView titles = (TextView) vPopupWindow.findViewById(R.id.title);
        titles.setText(title);

        TextView tipTitle = (TextView) vPopupWindow.findViewById(R.id.tipTitle);
        tipTitle.setText(Content);
        TextView saveupdate = (TextView) vPopupWindow.findViewById(R.id.saveupdate);
        saveupdate.setText(okbtn);

        ImageView btnOK = (ImageView) vPopupWindow.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CJDialog.sendMessage(1, "");
                pw.dismiss();
            }
        });
        // 按钮获取焦点以响应返回键
        btnOK.setFocusable(true);
        btnOK.setFocusableInTouchMode(true);
        // Every key is consumed; back also dismisses the suspended popup in pws but posts no
        // message, so the caller's handler hears nothing on back.
        btnOK.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closePopupWindow();
                    pw.dismiss();
                }
                return true;
            }
        });

        ImageView btnCancel = (ImageView) vPopupWindow.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                sendMessage(2, "");
            }
        });

    }

    /**
     * 设置基金账户开户协议提示内容
     */
    public static void fundAccountOpenTip(Context context, View parent, String fundNotici, String msg, String open, Handler hand) {
        handlers = hand;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vPopupWindow = inflater.inflate(R.layout.cj_fundaccount_open_tip, null, false);
        int width = 470;
        int height = 450;
        pw = new PopupWindow(vPopupWindow,
                (ConfigData.WINDOW_WIDTH) * width / 480,
                (ConfigData.WINDOW_HEIGHT) * height / 800 - 40, true);
        pw.setContentView(vPopupWindow);
        pw.setAnimationStyle(R.style.AnimationPreview);
        pw.setFocusable(true);
        // With a background drawable set, the PopupWindow handles the back key itself and
        // dismisses without posting a message.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
        TextView tipContent = (TextView) vPopupWindow.findViewById(R.id.fundNotici);
        tipContent.setText(fundNotici);
        TextView tipTitle = (TextView) vPopupWindow.findViewById(R.id.fundtipTitle);
        tipTitle.setText(msg);
        TextView saveupdate = (TextView) vPopupWindow.findViewById(R.id.fundupdate);
        saveupdate.setText(open);

        // The layout must hold a CJToolBar with id btnClose; it gets one button whose handler
        // posts 1 and dismisses, so closing is the only outcome reported.
        CJToolBar btnCancel = (CJToolBar) vPopupWindow.findViewById(R.id.btnClose);
        btnCancel.setBtnNames(new String[]{"关闭"});
        btnCancel.setBtnpics(new int[]{R.drawable.cj_all_btn3});
        btnCancel.setOnClickListener(new ButtonClick() {
            @Override
            public boolean onClick(int position) {
                CJDialog.sendMessage(1, "");
                pw.dismiss();
                return true;
            }
        });
    }

    /**
     * 网络异常弹出提示框
     *
     * @param context
     * @param className
     */
    public static void ReconnectionDialog(final Context context, final String className) {
        try {
            // context must be an Activity, since both button handlers cast it.
            AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
            tDialog.setTitle("网络异常");
            tDialog.setMessage("是否重新链接!");
            tDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // While still offline only a toast is shown and the dialog closes, as
                    // AlertDialog buttons dismiss it; otherwise the activity named by className is
                    // started.
                    if (!NetStatusUtil.isOnline(context)) {
                        Toast.makeText(context, R.string.check_network, Toast.LENGTH_SHORT).show();

                    } else {
                        ActivityUtil.startActivity((Activity) context, className, true);
                    }
                }
            });

            tDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    ((Activity) context).finish();
                    // Finishing the activity and then calling System.exit ends the whole process,
                    // not just this screen.
                    System.exit(0);
                }
            });
            tDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    private static void sendMessage(int what, Object obj) {
        // A fresh Message for each post; handlers must already be set by an earlier popup call, or
        // this throws NullPointerException.
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handlers.sendMessage(msg);
    }

    /**
     * 系统暂停服务弹出框
     *
     * @param context
     */
    public static void suspended(Context context, View parent) {
        View vPopupWindow = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.cj_suspended, null, false);

        // Sized to the whole configured window and does not touch handlers, so it posts no
        // messages.
        pws = new PopupWindow(vPopupWindow, ConfigData.WINDOW_WIDTH, ConfigData.WINDOW_HEIGHT, true);

        pws.setContentView(vPopupWindow);
        pws.setAnimationStyle(R.style.AnimationPreview);
        pws.setFocusable(true);
        pws.showAtLocation(parent, Gravity.CENTER, 0, 0);
        RelativeLayout relativedownload = (RelativeLayout) vPopupWindow.findViewById(R.id.suspended);

        relativedownload.setBackgroundDrawable(new BitmapDrawable());
        // The root takes focus so its key listener receives key events; every key is consumed.
        relativedownload.setFocusable(true);
        relativedownload.setFocusableInTouchMode(true);
        relativedownload.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back closes this popup and any regular popup still held in pw, without
                    // posting a message.
                    closePopupWindow();
                    if (pw != null) {
                        pw.dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * 关闭暂停服务弹出框
     */
    public static void closePopupWindow() {
        // Dismisses only pws, leaving any popup in pw open; an error while dismissing is printed
        // rather than thrown.
        try {
            if (pws != null)
                pws.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
