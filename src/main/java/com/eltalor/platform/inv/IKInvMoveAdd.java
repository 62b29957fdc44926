/*
 * Android screen for creating one stock transfer order. onCreate reads an optional ListParam and
 * starts Task with the "loadingInitData" flag, which loads the form definition into mainTable and
 * a one-row mainResponse and fills in the order name, source storage and default quantities. On
 * the main thread, handler message 0 then binds cjRow. Picking or scanning an item returns through
 * onActivityResult, which stores the item's book quantities in the i_* fields. Save validates the
 * form, asks for confirmation, and on confirmation runs Task with "doSave"; handler message 1
 * either restarts the screen for the next order or shows the error.
 */
package com.eltalor.platform.inv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.util.SystemUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJRow;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJRowListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.Date;

/**
 * 库存调拨单新增。
 * 
 */
public class IKInvMoveAdd extends CJActivity implements View.OnClickListener {

    /**
     * Computed during the initial load as the cached "inv_seq_no" plus one, and written back to
     * the cache only after a successful save. A failed or abandoned order therefore leaves the
     * next one with the same number.
     */
    private int seq_no = 0;
    /**
     * Both placeholders are replaced on the background thread by the initial load. Row 0 of
     * mainResponse holds the form values that validOrderInfo, goBackEnsure and
     * updateDefaultStorageId read.
     */
    private Table mainTable = new Table();
    private ARResponse mainResponse = new ARResponse();
    /**
     * Used both to fetch the form definition and as the function number of the save request.
     */
    int mainTableAddFunctionNo = 204046;
    /**
     * Replaced by the "listParam" intent extra when one of that type is present.
     */
    ListParam listParam = new ListParam();

    private CJToolBar cjToolBar;
    private TextView titleTv;
    private TextView item_quantity_info;
    private ImageView goBack;
    private ImageView goNavigaterFinder;

    private CJRow cjRow;
    /**
     * Built by doSave and read by Task on the background thread, so it must be assigned before the
     * Task is executed.
     */
    private ARRequest postRequest;

    /**
     * Runs on the main thread. Message 0 arrives after the initial load and message 1 after a save
     * attempt, both sent from Task.onPostExecute.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0: // 初始化数据加载完成。
                if (mainResponse != null) {
                    // The form is bound only when the loaded response has a first row, but the
                    // listeners are installed in either case.
                    if (mainResponse.next()) {
                        cjRow.setData(IKInvMoveAdd.this, mainTable, null,
                                R.layout.cj_personaldata_item, new int[] {
                                        R.id.personalItem, R.id.personalItem_detail });
                        cjRow.refresh(mainTable, mainResponse);
                    }
                }
                setListener();
                break;
            case 1:
                if (msg.getData().getInt(IConfig.err_no) == 0) {
                    // 单据提交成功，继续添加下一单。
                    doNewOrderAdd();
                } else {
                    CJDialog.toast(IKInvMoveAdd.this, msg.getData().getString(IConfig.err_info));
                }
                // Task.onPostExecute also dismisses the progress dialog after sending this
                // message.
                ProgressDialogUtil.dismissProgressDialog();
                break;
            default:
                break;
            }
        };
    };

    /**
     * Holds the stock row last picked or scanned. The two quantities are the book amounts that
     * bound the entered transfer amounts, and all four are cleared when the source storage
     * changes.
     */
    private String i_item_id = "";
    private double i_quantity = 0.0;
    private double i_bad_quantity = 0.0;
    private String i_unit_id = "";

    /**
     * The toolbar has a single button, so index 0 is Save and the listener always reports the
     * click as handled.
     */
    ButtonClick toolbarClickListener = new ButtonClick() {

        @Override
        public boolean onClick(int index) {
            if (index == 0) {
                ARRequest request = new ARRequest();
                // This validation only checks the form, and its request is discarded. doSave
                // validates again into postRequest after the user confirms.
                if (validOrderInfo(request)) {
                    String info = "";
                    // The confirmation lists each entered amount that differs from the book
                    // amount, for example an entry of 3 with a book amount of 10.0 and unit U
                    // gives "3.0/10.0(U)". When both amounts match, only the closing question is
                    // shown.
                    double diaobo_quantity = StringUtil.decimalFormatFloat(
                            StringUtil.parseDouble(mainResponse.getValue("i_quantity")), IConfig.i_scale);
                    if (diaobo_quantity != i_quantity) {
                        info = info + "调拨正常数量" + diaobo_quantity + "/" + i_quantity + "(" + i_unit_id + ")";
                    }
                    double diaobo_bad_quantity = mainResponse.getIntValue("i_bad_quantity");
                    if (diaobo_bad_quantity != i_bad_quantity) {
                        info = info + "\n调拨报废数量" + diaobo_bad_quantity + "/" + i_bad_quantity + "("
                                + i_unit_id + ")";
                    }
                    info = info + "\n\n您是否要调拨？";
                    // 确认后通过 onActivityResult(requestCode == 3) 保存。
                    ActivityUtil.showDialog(IKInvMoveAdd.this, 3, "确认提示", info,
                            new String[] { "取  消", "保  存" });
                }
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ik_inv_move_add);

        // The load started here finishes in onPostExecute on the main thread, which runs only
        // after onCreate has returned. By then initView has already found cjRow and the other
        // views.
        getParam();

        initView();
    }

    private void getParam() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Object obj = bundle.get("listParam");
            if (obj instanceof ListParam) {
                listParam = (ListParam) obj;
            }
        }
        ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
        new Task().execute(taskSwitch[0]);
    }

    private void initView() {
        goBack = (ImageView) findViewById(R.id.NavigaterBack);
        goBack.setOnClickListener(this);
        goNavigaterFinder = (ImageView) findViewById(R.id.NavigaterFinder);
        goNavigaterFinder.setOnClickListener(this);
        // The finder icon is hidden, so its click branch is not reachable while this stays GONE.
        goNavigaterFinder.setVisibility(View.GONE);
        titleTv = (TextView) findViewById(R.id.NavigaterTitle);
        titleTv.setText("创建调拨单");

        item_quantity_info = (TextView) this.findViewById(R.id.item_quantity_info);

        cjRow = (CJRow) findViewById(R.id.cjrow);

        cjToolBar = (CJToolBar) this.findViewById(R.id.cjtoolbar);
        cjToolBar.setBtnNames(new String[] { "保  存" });
        cjToolBar.setOnClickListener(toolbarClickListener);
    }

    /**
     * Must be called again after every cjRow.refresh, which is what doUpateNewRowData and
     * doUpdatePoOrderMoney do.
     */
    private void setListener() {
        cjRow.setViewBinder(new ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data, int position, String from) {
                boolean returnValue = false;
                // Only the item row gets a custom view. Returning false for the other fields
                // leaves them to cjRow's default binding.
                if (from.equals("i_item_id")) {

                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            SystemUtil.dip2px(IKInvMoveAdd.this, 50)));

                    View personalItem_detail = view.findViewById(R.id.personalItem_detail);
                    // The default detail view is hidden, and the layout returned by
                    // ActivityUtil.getRowLayout for ik_item_select_codebar is added to the row.
                    // The select and scan buttons are then looked up inside it.
                    personalItem_detail.setVisibility(View.GONE);
                    ((RelativeLayout) view).addView(ActivityUtil.getRowLayout(IKInvMoveAdd.this,
                            personalItem_detail, R.layout.ik_item_select_codebar));

                    Button select_button = (Button) view.findViewById(R.id.select_button);
                    // An empty value keeps the button's layout text; otherwise the button shows
                    // the chosen item's name.
                    if (!"".equals(data)) {
                        select_button.setText(data.toString());
                    }
                    select_button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // The item picker opens only when a source storage is selected. Its
                            // result returns to onActivityResult with request code 9.
                            if (updateDefaultStorageId()) {
                                ActivityUtil.startActivityForResult(
                                        IKInvMoveAdd.this,
                                        ConfigData.PACKAGENAME + ".inv.IKInvItemsInfo", false,
                                        bundle, 9);
                            } else {
                                CJDialog.toast(IKInvMoveAdd.this, "请选择客户名称及仓库名称。");
                            }
                        }
                    });

                    Button scan_button = (Button) view.findViewById(R.id.scan_button);
                    scan_button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (updateDefaultStorageId()) {
                                Bundle bundle = new Bundle();
                                // The scanner receives the i_company_id field descriptor and an
                                // empty value. Its result returns with request code 8, which
                                // onActivityResult treats as a barcode.
                                Field scanField = mainTable.getField("i_company_id");
                                bundle.putString("value", "");
                                bundle.putSerializable("field", scanField);
                                ActivityUtil.startActivityForResult(IKInvMoveAdd.this,
                                        ConfigData.PACKAGENAME + ".CaptureActivity", false, bundle,
                                        8);
                            } else {
                                CJDialog.toast(IKInvMoveAdd.this, "请选择客户名称及仓库名称。");
                            }
                        }
                    });
                    returnValue = true;
                }
                return returnValue;
            }
        });

        cjRow.setCJRowListener(new CJRowListener() {

            @Override
            public boolean seedAction(int listRowID, Field field, Object value) {
                return false;
            }

            @Override
            public boolean activityAction(Field field, Object data) {
                boolean i_rowClass = false;
                // Tapping the item field opens the same picker as the select button and marks the
                // tap as handled. Taps on other fields return false.
                if (field.getFieldName().equals("i_item_id")) {
                    Bundle bundle = new Bundle();
                    if (updateDefaultStorageId()) {
                        ActivityUtil.startActivityForResult(IKInvMoveAdd.this, ConfigData.PACKAGENAME
                                + ".inv.IKInvItemsInfo", false, bundle, 9);
                    } else {
                        CJDialog.toast(IKInvMoveAdd.this, "请选择客户名称及仓库名称。");
                    }
                    i_rowClass = true;
                }
                return i_rowClass;
            }
        });
    }

    /**
     * Passed to Task.execute and compared case-insensitively in doInBackground and onPostExecute
     * to decide which job runs.
     */
    private String[] taskSwitch = { "loadingInitData", "doSave" };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.NavigaterShoppingCar:
            Bundle boundle = new Bundle();
            boundle.putSerializable("listParam", listParam);
            ActivityUtil.startActivityForResult(this, ConfigData.PACKAGENAME + ".iking.InfoAdd",
                    false, boundle, 9);
            break;
        case R.id.NavigaterFinder:
            ActivityUtil.startActivity(this, ConfigData.PACKAGENAME + ".om.IKOmDraftList", false);
            break;
        case R.id.NavigaterBack:
            goBackEnsure();
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
        // Request code 3 is the save confirmation opened by toolbarClickListener. Result 101
        // saves, and result 100 leaves the form unchanged.
        if (requestCode == 3 && resultCode == 101) {
            doSave();
        } else if (requestCode == 3 && resultCode == 100) {
            // 放弃保存，不做处理。
        } else {
            if (resultCode != 100 && resultCode == 101) {
                finish();
            }
            if (data != null) {
                // Result 1 carries the chosen Field and a serialized response. The new value is
                // read from that response's first row under the field's own name, or stays "" when
                // the response has no row.
                if (resultCode == 1) {
                    Field field = (Field) data.getExtras().getSerializable("field");
                    String fieldName = field.getFieldName();

                    String responseStr = data.getExtras().getString("response");
                    ARResponse response = new ARResponse();
                    response.setResponse(responseStr);
                    String value = "";

                    if (response.next()) {
                        value = response.getValue(fieldName);
                    }
                    // A new source storage clears the chosen item, its book quantities and the
                    // entered amounts, because they described the stock of the previous storage.
                    if (field.getFieldName().equalsIgnoreCase("i_src_storage_id")) {
                        resetMainResponse();
                        i_item_id = "";
                        i_quantity = 0.0;
                        i_bad_quantity = 0.0;
                        i_unit_id = "";
                        mainResponse.update(0, "i_item_id", "");
                        cjRow.setValue("i_item_id", "");
                    }
                    cjRow.setValue(fieldName, value);

                    // For a scan, value is the barcode. It is looked up in the current storage's
                    // stock, and the first match becomes the chosen item.
                    if (requestCode == 8) {
                        ARResponse tmpResponse = BZFunction.getInvResponseByBarCode(this, value);
                        if (tmpResponse.getRowNum() > 0) {
                            doUpateNewRowData(tmpResponse);
                            cjRow.setValue("i_item_id", tmpResponse.getValue("i_item_name"));
                        } else {
                            CJDialog.toast(this, BZFunction.getCurrStorageName(this)
                                    + "库存中没有找到对应的商品。");
                        }
                    }

                } else if (resultCode == 5) {
                    // Result 5 comes from the item picker and carries the chosen stock row
                    // directly.
                    String responseStr = data.getExtras().getString("response");
                    ARResponse response = new ARResponse();
                    response.setResponse(responseStr);
                    doUpateNewRowData(response);
                    cjRow.setValue("i_item_id", response.getValue("i_item_name"));
                }
            }
        }
    }

    /**
     * The normal amount is blanked so the user must enter it, and the scrap amount goes back to
     * "0". The item fields are cleared by callers where needed.
     */
    private void resetMainResponse() {
        mainResponse.update(0, "i_quantity", "");
        mainResponse.update(0, "i_bad_quantity", "0");
        item_quantity_info.setText("");
    }

    /**
     * Does nothing when the response has no first row. Otherwise it stores the item id, the book
     * amounts rounded to IConfig.i_scale and the unit, then copies the id into mainResponse so
     * goBackEnsure sees unsaved data.
     */
    private void doUpateNewRowData(ARResponse response) {
        if (response.next()) {
            resetMainResponse();
            i_item_id = response.getValue("i_id");
            i_quantity = StringUtil.decimalFormatFloat(StringUtil.parseDouble(response.getValue("i_quantity")),IConfig.i_scale);
            i_bad_quantity = StringUtil.decimalFormatFloat(StringUtil.parseDouble(response.getValue("i_bad_quantity")),IConfig.i_scale);
            i_unit_id = response.getValue("i_unit_id_");
            mainResponse.update(0, "i_item_id", i_item_id);
            item_quantity_info.setText("商 品 名 称：" + response.getValue("i_item_name") + "\n账面正常数量："
                    + i_quantity + i_unit_id + "\n" + "账面报废数量：" + i_bad_quantity + i_unit_id);
            // Rebinding the form discards the custom item-row view, so setListener reinstalls it.
            cjRow.refresh(mainTable, mainResponse);
            setListener();
        }
    }

    /**
     * 刷新主单显示。
     */
    private void doUpdatePoOrderMoney() {
        cjRow.refresh(mainTable, mainResponse);
        setListener();
    }

    /**
     * 提交单据。
     */
    private void doSave() {
        // A fresh request per save keeps parameters from an earlier attempt out of this one.
        postRequest = new ARRequest();
        if (validOrderInfo(postRequest)) {
            ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
            new Task().execute(taskSwitch[1]);
        }
    }

    /**
     * 判断单据信息是否完整。
     * 
     * @return 符合单据保存的条件，返回true。
     */
    private boolean validOrderInfo(ARRequest postRequest) {
        // Every field gets its value from mainResponse, with overrides. A *_company_id field takes
        // the cached company and skips the required check. A required, visible field must be
        // non-blank before the *_user_id fallback or the *_item_id override can apply, because the
        // branches form one else-if chain.
        for (Field field : mainTable.getFieldList()) {
            postRequest.setFunctionNo(mainTableAddFunctionNo);

            String fieldValue = mainResponse.getValue(field.getFieldName());

            if (field.getFieldName().endsWith("_company_id")) {
                fieldValue = CacheManager.getValue("i_company_id");
            } else if (!field.isNullable() && field.canShow()
                    && (fieldValue == null || fieldValue.trim().equals(""))) { // 判断不允许为null。
                CJDialog.toast(this, field.getLabel() + "不能为空");
                return false;// 项目格式判断不符合保存要求，返回。
            } else if (field.getFieldName().endsWith("_user_id")) {
                if (fieldValue == null || fieldValue.equals("")) {
                    fieldValue = CacheManager.getValue("i_user_id");
                }

            } else if (field.getFieldName().endsWith("i_item_id")) {
                fieldValue = i_item_id;
            }

            if (mainResponse.getValue("i_src_storage_id").equals(
                    mainResponse.getValue("i_obj_storage_id"))) {
                CJDialog.toast(this, "目标仓库不能和当前仓库相同，请重新选择。");
                return false;
            }

            // 判断数据的合法性。
            double quantity = StringUtil.parseDouble(mainResponse.getValue("i_quantity"));
            // With a book amount of 10.0, an entry of 0 or 10.5 is rejected and an entry of 10 is
            // accepted. Before any item is chosen, i_quantity is 0.0, so every entry fails here.
            if (quantity <= 0 || quantity > i_quantity) {
                CJDialog.toast(this, "调拨的正常数量必需介于：1-" + i_quantity + "之间");
                return false;
            }
            // The default scrap amount of "0" passes whenever the book scrap amount is zero or
            // more.
            quantity = mainResponse.getIntValue("i_bad_quantity");
            if (quantity < 0 || quantity > i_bad_quantity) {
                CJDialog.toast(this, "调拨的报废数量必需介于：0-" + i_bad_quantity + "之间");
                return false;
            }

            // A parameter is added only after all checks pass for its field. An early return
            // leaves postRequest partly filled.
            postRequest.setParam(field.getFieldName(), fieldValue);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackEnsure();
            return true;
        }
        // Only Back is consumed here; other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void goBackEnsure() {
        // A non-empty item id in row 0 means an item was chosen, so leaving asks for confirmation
        // first. Otherwise the screen closes at once.
        if (mainResponse.getValue(0, "i_item_id").length() > 0) {
            ActivityUtil.showDialog(this, "有未提交数据，您确定返回吗？");
        } else
            this.finish();
    }

    /**
     * 继续新添加。
     */
    private void doNewOrderAdd() {
        // Writes the current source storage to the cache key that the new instance's initial load
        // reads, so the next order starts from the same storage.
        updateDefaultStorageId();
        ActivityUtil.startActivity(IKInvMoveAdd.this, ConfigData.PACKAGENAME
                + ".inv.IKInvMoveAdd", true);
    }

    /**
     * The cache is overwritten even when the selection is empty. The return value is true only for
     * a non-null, non-empty id.
     */
    private boolean updateDefaultStorageId() {
        String defalut_storage_id = mainResponse.getValue(0, "i_src_storage_id");
        CacheManager.setValue("i_storage_id", defalut_storage_id);
        return defalut_storage_id!=null && !defalut_storage_id.equals("");
    }

    /**
     * Runs one of two jobs selected by its first parameter. The bundle carries the save result to
     * the handler.
     */
    private class Task extends AsyncTask<String, Integer, Void> {
        String taskFlag = "";
        private Bundle bundle = new Bundle();

        @Override
        protected Void doInBackground(String... params) {
            taskFlag = params[0];
            if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
                ARRequest arRequest = new ARRequest();
                arRequest.setFunctionNo(mainTableAddFunctionNo);

                // mainTable and mainResponse are replaced here, off the main thread, and the
                // handler reads them only after onPostExecute.
                mainTable = BZFunction.fn100007getTable(IKInvMoveAdd.this,
                        mainTableAddFunctionNo);

                mainResponse = BZFunction.getAddResponse(mainTable);

                /******************************* start **********************************/
                // 生成相应的语义单号和单据序号。
                seq_no = CacheManager.getIntValue("inv_seq_no") + 1;
                // Keeps the sequence from being zero when the cached value plus one comes to 0.
                if (seq_no == 0) {
                    seq_no++;
                }
                // Adding 1000 to the last three digits and taking characters 1 to 3 gives a
                // zero-padded three-digit sequence, e.g. seq_no 7 gives "1007" and then "007",
                // and 1234 gives "1234" and then "234".
                String seqStr = (seq_no % 1000 + 1000) + "";
                // The order name is the formatted current date, then "05", then the three-digit
                // sequence; for example, seq_no 7 ends the name with "05007".
                mainResponse.update(0, "i_in_out_name", StringUtil.formatSimpleDate(new Date())
                        + "05" + seqStr.substring(1, 4));
                // The source storage starts as the cached i_storage_id, which
                // updateDefaultStorageId and doNewOrderAdd keep up to date.
                mainResponse.update(0, "i_src_storage_id", CacheManager.getValue("i_storage_id"));
                mainResponse.update(0, "i_quantity", "");
                mainResponse.update(0, "i_bad_quantity", "0");
                /********************************* end ***********************************/

            } else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
                postRequest.flag = 3;
                ARResponse response = ARCorrespond.add(IKInvMoveAdd.this, postRequest);

                // Only a successful save advances the cached sequence, so the next order's load
                // adds one to this seq_no.
                if (response.getErroNo() == 0) {
                    /******************************* start *************************************/
                    CacheManager.setValue("inv_seq_no", seq_no + "");
                    /********************************* end ***********************************/
                    bundle.putInt(IConfig.err_no, 0); // 设置成功传递过去。
                    ActivityUtil.putBundleInfo(bundle);
                } else {
                    bundle.putInt("err_no", -1);
                    bundle.putString("err_info", response.getErrorMsg());
                }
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
            // Runs on the main thread and forwards to the handler according to the job that just
            // finished.
            if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
                mHandler.sendEmptyMessage(0);
            } else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
                ActivityUtil.sendMessage(mHandler, 1, bundle);
            }
            ProgressDialogUtil.dismissProgressDialog();
        }
    }
}
