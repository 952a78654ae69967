/*
 * Lists saved scan history entries as swipe-to-delete rows, letting the user reopen, delete or
 * clear them. Every change reloads from QRScanHistoryHelper through reloadHistory, which builds a
 * fresh HistoryAdapter, so the checked entries and the entry awaiting delete confirmation last
 * only until the next reload. Edit mode shows checkboxes and the delete/clear bar while disabling
 * sliding and item clicks. Outside edit mode a tap routes the entry by UriUtis.parseUriType to an
 * intent handler, an in-app page, the CRN opener, a dev-support handler or the result dialog.
 * Single-row deletion waits for a confirm dialog that calls back by tag.
 */
package ctrip.android.qrcode.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import ctrip.android.qrcode.R;
import ctrip.android.qrcode.util.QRScanHistoryHelper;
import ctrip.android.qrcode.util.QRCodeLogUtil;
import ctrip.android.qrcode.util.UriUtis;
import ctrip.android.qrcode.widget.SlideDelListView;
import ctrip.android.qrcode.widget.SlideDelView;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.android.view.h5.CtripH5Manager;
import ctrip.android.view.h5.util.H5Util;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.base.component.dialog.CtripHandleDialogFragmentEvent;
import ctrip.business.login.User;
import ctrip.business.market.CtripMarketManager;
import ctrip.business.util.CheckDoubleClick;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描历史记录列表
 */
public class QRScanHistoryFragment extends QRScanBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SlideDelView.OnSlideListener, CtripHandleDialogFragmentEvent {
    public static final String TAG = QRScanHistoryFragment.class.getName();

    private FragmentActivity activity;

    // 标题 编辑 返回
    private TextView titleView;
    private Button editButton;
    private Button cancelEditButton;
    private View backView;
    // 空记录
    private ViewGroup emptyView;
    private ViewGroup footerView;
    // 列表
    private SlideDelListView listView;
    // 编辑状态
    private boolean editMode;
    /**
     * The one row currently swiped open, kept so onSlide can shrink it when a different row opens;
     * closing a row does not clear it.
     */
    private SlideDelView openedSlideView;
    private ViewGroup editBar;
    private Button deleteButton;
    private Button clearButton;
    // 待跳转的url
    private String jumpUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageCode = "myctrip_qrcode_history";
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.qrscan_history_content, null);

        titleView = (TextView) findView(contentView, R.id.titlebar_title);
        editButton = (Button) findView(contentView, R.id.titlebar_edit);
        cancelEditButton = (Button) findView(contentView, R.id.titlebar_cancel);
        backView = findView(contentView, R.id.titlebar_back);

        titleView.setText(getResources().getString(R.string.qrscan_history_title));
        editButton.setOnClickListener(this);
        cancelEditButton.setOnClickListener(this);
        backView.setOnClickListener(this);

        emptyView = (ViewGroup) findView(contentView, R.id.history_empty_layout);
        ((TextView)findView(emptyView, R.id.empty_note)).setText("暂无扫描历史");
        // Inflated once and kept, so updateFooter always adds or removes this same instance.
        footerView = (ViewGroup) inflater.inflate(R.layout.qrscan_history_footer, null);

        listView = (SlideDelListView)findView(contentView, R.id.history_listview);
        listView.setOnItemClickListener(this);

        // This runs before editBar and the edit-bar buttons are looked up. It only touches
        // editButton, emptyView, listView and footerView, which are already assigned above.
        reloadHistory(0);

        editBar = (ViewGroup) findView(contentView, R.id.history_edit_bar);
        deleteButton = (Button) findView(contentView, R.id.edit_bar_delete);
        clearButton = (Button) findView(contentView, R.id.edit_bar_clear);
        deleteButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        return contentView;
    }

    // ------------------------------------------------------------
    //  滑动回调
    // ------------------------------------------------------------

    @Override
    public void onSlide(View view, int status) {
        // At most one row stays open: a different row reporting a slide shrinks the previously
        // opened one before the new one is recorded.
        if (openedSlideView != null && openedSlideView != view) {
            openedSlideView.shrink();
        }

        // 已滑开
        if (status == SlideDelView.STATUS_OPEN){
            openedSlideView = (SlideDelView) view;
        }
    }

    // ------------------------------------------------------------
    //  View点击回调
    // ------------------------------------------------------------

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.titlebar_edit) { // 编辑
            QRCodeLogUtil.logAction("c_qrcode_edit");
            setEditMode(true);
        } else if (id == R.id.titlebar_cancel) { // 取消编辑
            QRCodeLogUtil.logAction("c_qrcode_edit_cancel");
            setEditMode(false);
        } else if (id == R.id.titlebar_back) {  // 返回
            QRCodeLogUtil.logAction("c_back");
            activity.finish();
        } else if (id == R.id.edit_bar_delete) {    // 删除指定记录
            // The selection lives on the current adapter; when nothing is checked, a toast asks
            // the user to pick records and nothing is deleted.
            HistoryAdapter adapter = (HistoryAdapter) listView.getAdapter();
            List<QRScanHistoryHelper.ScanInfo> selectedItems = adapter.selectedItems;
            if (selectedItems != null && selectedItems.size() > 0) {
                QRCodeLogUtil.logAction("c_qrcode_del");
                deleteSelectedRecords();
            } else {
                Toast.makeText(activity, "请选择需要删除的记录", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.edit_bar_clear) {     // 清空全部记录
            QRCodeLogUtil.logAction("c_qrcode_clear");
            clearAllRecords();
        }
    }

    // ------------------------------------------------------------
    //  弹窗的回调
    // ------------------------------------------------------------

    @Override
    public void onPositiveBtnClick(String tag) {
        // These tags match the ones passed to showConfirmDialog, so each dialog's result reaches
        // the right action.
        if ("qrcode_record_delete_dialog".equals(tag)) {
            QRCodeLogUtil.logAction("c_qrcode_del_confirm");
            deleteCurrentRecord();
        } else if ("qrcode_record_jump_dialog".equals(tag)) {
            // Opens nothing when jumpUrl is null or empty.
            if (!TextUtils.isEmpty(jumpUrl)) {
                UriUtis.openInActivity(getActivity(), jumpUrl);
            }
        }
    }

    @Override
    public void onNegtiveBtnClick(String tag) {
        if ("qrcode_record_delete_dialog".equals(tag)) {
            QRCodeLogUtil.logAction("c_qrcode_del_cancel");
            HistoryAdapter adapter = (HistoryAdapter) listView.getAdapter();
            // Dropping the pending entry on cancel means a later positive callback finds null and
            // deletes nothing.
            adapter.pendingDeleteInfo = null;
        }
    }

    // ------------------------------------------------------------
    //  列表的回调
    // ------------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps arriving too quickly after the previous one are ignored, so an entry is not opened
        // twice.
        if (CheckDoubleClick.isFastDoubleClick()){
            return;
        }
        if (view instanceof SlideDelView) {
            SlideDelView slideView = (SlideDelView)view;
            // Tapping a row that is swiped open only closes it; the entry opens on a tap on a
            // closed row.
            if (SlideDelView.STATUS_OPEN == slideView.getStatus()) {
                slideView.shrink();
            } else {
                // 打开此二维码内容
                HistoryAdapter adapter = (HistoryAdapter) parent.getAdapter();
                QRScanHistoryHelper.ScanInfo info = (QRScanHistoryHelper.ScanInfo) adapter.getItem(position);
                // Any exception thrown while opening, for example from decoding a malformed Base64
                // value, is caught here and the entry is logged instead.
                try {
                    openScanInfo(info, true);
                } catch (Exception e) {
                    if (info != null) {
                        LogUtil.e(TAG, "unknown qr content: " + info);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------
    //  辅助逻辑
    // ------------------------------------------------------------

    private void openScanInfo(QRScanHistoryHelper.ScanInfo scanInfo, boolean enterLog) {
        // The entry is routed by the type parseUriType gives the raw text. That type is fixed
        // before qrCode is rewritten below, so later rewrites do not change the branch taken.
        String qrCode = scanInfo.qrCode;
        UriUtis.UriType uriType = UriUtis.parseUriType(qrCode);

        // 是不是通用码，是的话，加auth|cid
        boolean isNormalOctpos = false;
        // The check uses the lowercased path, so a path of "/QR/Scan/Normal" matches
        // "/qr/scan/normal"; any parse failure leaves the flag false.
        if (uriType == UriUtis.UriType.INNER_HTTP) {
            try{
                Uri u = Uri.parse(qrCode.toLowerCase());
                String path = u.getPath();
                isNormalOctpos = path.contains("/qr/scan/normal");
            }catch (Exception e) {
            }
        }

        // Only INNER_HTTP content can reach here. Build id, version code, version name, client id
        // and user auth are packed into JSON, Base64-encoded without line breaks and appended as
        // the "param" query to the original-case URL. A JSONException leaves qrCode unchanged.
        if(isNormalOctpos){
            JSONObject jsonParam = new JSONObject();
            try{
                jsonParam.put("buildId", ctrip.android.basebusiness.env.Package.getPackageBuildID());
                jsonParam.put("versionCode", CtripMarketManager.getGrayReleaseVersion());
                jsonParam.put("versionName", H5Util.getAppVersion(getContext()));
                jsonParam.put("cid", ClientID.getClientID());
                jsonParam.put("auth", User.getUserAuth());

                qrCode = Uri.parse(qrCode).buildUpon().appendQueryParameter("param",
                        Base64.encodeToString(jsonParam.toString().getBytes(), Base64.NO_WRAP)).build().toString();
            }catch (JSONException ex){
                ex.printStackTrace();
            }
        }

        switch (uriType) {
            case INNER:
                // Inner links not using the ctrip scheme carry the real target Base64-encoded in
                // the "app_open_url" query value. It is decoded as UTF-8 and replaces qrCode. If
                // that charset is unsupported, qrCode stays as it was.
                if (!qrCode.startsWith("ctrip://")) {
                    String appOpenUrl = (String) CtripURLUtil.getValueMap(Uri.parse(qrCode)).get("app_open_url");
                    try {
                        qrCode = new String(Base64.decode(appOpenUrl, Base64.DEFAULT), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                }

                if(enterLog) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("url", qrCode);
                    QRCodeLogUtil.logAction("c_qrcode_history_goto_url", hashMap);
                }
                LogUtil.d(TAG,"INNER:"+qrCode);
                UriUtis.openByIntentHandler(qrCode);
                break;
            case INNER_HTTP:
                LogUtil.d(TAG,"INNER_HTTP:"+qrCode);
                if(enterLog) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("url", qrCode);
                    QRCodeLogUtil.logAction("c_qrcode_history_goto_url", hashMap);
                }
                UriUtis.openInActivity(getActivity(), qrCode);
                break;
            case EXTERNAL_HTTP:
                // External web links and unrecognised text go to the result dialog in URI or plain
                // mode, respectively; both receive the untouched scanInfo rather than the local
                // qrCode.
                showScanResultDialog(scanInfo, "dialog_type_uri");
                break;
            case ILLEGAL:
                showScanResultDialog(scanInfo, "dialog_type_plain");
                break;
            case CRN:
                // Content classed as CRN is opened through the H5 manager with an empty third
                // argument.
                CtripH5Manager.openUrl(getActivity(), qrCode, "");
                break;
            case DEVSUPPORT:
                processDevSupportRequest(qrCode);
                break;
        }
    }

    /**
     * Called only after the delete dialog is confirmed. The entry is removed from storage, then
     * the list reloads with the row above it selected. For example, removing the entry at index 3
     * reloads with selection 2. An IOException leaves the list as it was.
     */
    private void deleteCurrentRecord() {
        HistoryAdapter historyAdapter = (HistoryAdapter) listView.getAdapter();
        QRScanHistoryHelper.ScanInfo pendingDeleteInfo = historyAdapter.pendingDeleteInfo;

        if (pendingDeleteInfo != null) {
            try {
                QRScanHistoryHelper.getInstance().removeScanInfo(pendingDeleteInfo);
                int index = historyAdapter.items.indexOf(pendingDeleteInfo);
                reloadHistory(index - 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteSelectedRecords() {
        HistoryAdapter adapter = (HistoryAdapter) listView.getAdapter();
        List<QRScanHistoryHelper.ScanInfo> selectedItems = adapter.selectedItems;
        if (selectedItems != null) {
            try {
                if (selectedItems.size() > 0) {
                    // All checked entries are removed in one call. After the reload, leaving edit
                    // mode clears the selection on the new adapter and hides the edit bar.
                    QRScanHistoryHelper.getInstance().removeScanInfos(selectedItems);
                    reloadHistory(-1);
                    setEditMode(false);
                    Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearAllRecords() {
        try {
            // On an IOException nothing reloads, and edit mode stays on.
            QRScanHistoryHelper.getInstance().clearHistory();
            reloadHistory(-1);
            setEditMode(false);
            Toast.makeText(activity, "清空成功", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // ------------------------------------------------------------
    //  辅助逻辑
    // ------------------------------------------------------------

    private void reloadHistory(int select) {
        // A failed load and a null result both fall back to an empty ScanHistory, so the screen
        // shows the empty state.
        QRScanHistoryHelper.ScanHistory history = null;
        try {
            history = QRScanHistoryHelper.getInstance().loadHistory();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (history == null) {
            history = new QRScanHistoryHelper.ScanHistory();
        }

        // A fresh adapter on every reload discards the previous adapter's checked items and
        // pending delete entry.
        HistoryAdapter adapter = new HistoryAdapter(activity, history.list);
        listView.setAdapter(adapter);
        // 滚动到之前看到的位置
        listView.setSelection(select);

        boolean hasRecord = history.list.size() > 0;
        // The enabled flag records whether any records exist; setEditMode(false) reads it later to
        // decide whether the edit button reappears.
        editButton.setEnabled(hasRecord);

        updateEmptyState(hasRecord);

        updateFooter(hasRecord);
    }

    private void updateEmptyState(boolean hasRecord) {
        editButton.setVisibility(hasRecord ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasRecord ? View.GONE : View.VISIBLE);
        listView.setVisibility(hasRecord ? View.VISIBLE : View.GONE);
    }

    private void updateFooter(boolean hasRecord) {
        if (hasRecord) {
            // reloadHistory runs after every change, so the footer is added only when the list has
            // none. This prevents a second copy from stacking up.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
        } else {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Toggles the title bar buttons, the edit bar, row sliding and item clicks together. It then
     * clears the checked items and redraws, so getView picks up the new mode.
     */
    private void setEditMode(boolean edit) {
        editMode = edit;

        if (editMode) {
            // 顶栏按钮调整
            editButton.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
            cancelEditButton.setVisibility(View.VISIBLE);

            // 编辑按钮
            editBar.setVisibility(View.VISIBLE);
            // The label is reset without a count on entering edit mode, because the selection is
            // cleared below.
            deleteButton.setText("删除");

            // 列表状态调整
            listView.setCanSlide(false);
            // Without an item click listener, taps in edit mode only toggle checkboxes through the
            // check area and do not open entries.
            listView.setOnItemClickListener(null);
        } else {
            editButton.setVisibility(editButton.isEnabled() ? View.VISIBLE : View.GONE);
            backView.setVisibility(View.VISIBLE);
            cancelEditButton.setVisibility(View.GONE);

            editBar.setVisibility(View.GONE);

            listView.setCanSlide(true);
            listView.setOnItemClickListener(this);
        }

        // 清除选中的项目
        HistoryAdapter adapter = (HistoryAdapter) listView.getAdapter();
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a centred dialog with the given tag and texts and makes it backable and spaceable.
     * This fragment is passed as the handler, so button presses come back to onPositiveBtnClick or
     * onNegtiveBtnClick with that tag.
     */
    private void showConfirmDialog(CtripDialogType type, String tag, String title, String msg, String positive, String negative) {
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(type, tag);
        builder.setBackable(true).setSpaceable(true);
        builder.setDialogTitle(title).setDialogContext(msg);
        builder.setPostiveText(positive);
        builder.setNegativeText(negative);
        builder.setGravity(Gravity.CENTER);
        CtripDialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), builder.creat(), this, null);
    }

    private View findView(View container, int id) {
        return container.findViewById(id);
    }

    // ------------------------------------------------------------
    //  历史记录
    // ------------------------------------------------------------

    private class HistoryAdapter extends BaseAdapter {
        /**
         * The list from the loaded history; row positions and getItem index into it directly.
         */
        List<QRScanHistoryHelper.ScanInfo> items;
        /**
         * Entries checked in edit mode; emptied by clearSelection and replaced on every reload
         * along with the adapter.
         */
        List<QRScanHistoryHelper.ScanInfo> selectedItems = new ArrayList<QRScanHistoryHelper.ScanInfo>();
        Context context;
        LayoutInflater inflater;
        /**
         * The entry whose delete confirmation is open; set by a row's delete area and cleared when
         * the dialog is cancelled.
         */
        QRScanHistoryHelper.ScanInfo pendingDeleteInfo;

        public HistoryAdapter(Context context, List<QRScanHistoryHelper.ScanInfo> items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is cast straight to SlideDelView, relying on the list only receiving
            // rows built here. New rows get their holder stored as the tag and report slides to
            // this fragment.
            SlideDelView slideView = (SlideDelView) convertView;
            ViewHolder viewHolder;
            if (slideView == null) {
                slideView = new SlideDelView(activity);
                slideView.setContentView(inflater.inflate(R.layout.qrscan_history_item, null));
                viewHolder = new ViewHolder(slideView);

                slideView.setTag(viewHolder);
                slideView.setOnSlideListener(QRScanHistoryFragment.this);
            } else {
                viewHolder = (ViewHolder) slideView.getTag();
            }

            // 复位
            slideView.shrink();

            // Recycled rows are shrunk first, because a reused view may still be swiped open from
            // the entry it showed before.
            final QRScanHistoryHelper.ScanInfo info = items.get(position);
            if (editMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // The old listener is detached before the state is restored. Otherwise setChecked
                // would fire a listener bound to a different entry and add or remove that one.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(selectedItems.contains(info));
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectedItems.add(info);
                        } else {
                            selectedItems.remove(info);
                        }

                        // The label shows the running count; after checking two entries it reads
                        // "删除 (2)".
                        deleteButton.setText(String.format("删除 (%d)", selectedItems.size()));
                    }
                });

                final CheckBox checkBox = viewHolder.checkBox;
                viewHolder.checkArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere in the check area toggles the box, which goes through
                        // the listener above and updates the selection and count.
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
            } else {
                // Outside edit mode the box is hidden and unchecked with its listener removed
                // first, so no selection changes. The check area is made non-clickable.
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkArea.setOnClickListener(null);
                viewHolder.checkArea.setClickable(false);
                viewHolder.checkArea.clearFocus();
            }

            // An empty title keeps its space with INVISIBLE, so rows with and without titles keep
            // the same layout.
            if (TextUtils.isEmpty(info.tile)) {
                viewHolder.titleView.setText("");
                viewHolder.titleView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.titleView.setText(info.tile);
                viewHolder.titleView.setVisibility(View.VISIBLE);
            }
            viewHolder.qrCodeView.setText(info.qrCode);
            // A datetime of zero or less shows no time text.
            viewHolder.timeView.setText(info.datetime > 0 ? formatDate(info.datetime) : "");

            viewHolder.deleteArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records which entry the confirm dialog refers to; deleteCurrentRecord reads
                    // it once the dialog is confirmed.
                    pendingDeleteInfo = info;
                    // 删除
                    showConfirmDialog(CtripDialogType.EXCUTE, "qrcode_record_delete_dialog", "", "确定删除记录?", "确认", "取消");
                }
            });

            return slideView;
        }

        public void clearSelection() {
            selectedItems.clear();
        }

        class ViewHolder {
            public CheckBox checkBox;
            public TextView titleView;
            public TextView qrCodeView;
            public TextView timeView;
            public ViewGroup deleteArea;
            public ViewGroup checkArea;

            ViewHolder(View slideView) {
                checkBox = (CheckBox) slideView.findViewById(R.id.record_checkbox);
                titleView = (TextView) slideView.findViewById(R.id.record_tile);
                qrCodeView = (TextView) slideView.findViewById(R.id.record_content);
                timeView = (TextView) slideView.findViewById(R.id.record_time);
                deleteArea = (ViewGroup) slideView.findViewById(R.id.record_delete_area);
                checkArea = (ViewGroup) slideView.findViewById(R.id.record_check_area);
            }
        }

        /**
         * Gives a day label relative to midnight today. Anything at or after midnight, including
         * future times, is "今天". Up to 24 hours before midnight is "昨天". Beyond that the days are
         * counted: 30 hours before midnight gives 30/24 = 1, plus 1, so "2天前".
         */
        private String formatDate(long datetime) {
            // 当前日期0点时间
            Calendar now = CtripTime.getCurrentCalendar();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);
            now.set(year, month, day, 0, 0, 0);
            now.set(Calendar.MILLISECOND, 0);

            long diff = now.getTimeInMillis() - datetime;

            if (diff <= 0) {
                return "今天";
            } else if (diff > 0 && diff <= 24 * 60 * 60 * 1000L) {
                return "昨天";
            } else {
                return String.valueOf(diff / (24 * 60 * 60 * 1000L) + 1) + "天前";
            }
        }
    }
}
