/*
 * Settings screen: it shows the bound kindergarten name, app version, help and rules rows, and
 * fetches settings from R.string.url_get_settings at start. Every request here shares one
 * SettingResponseCallback and is told apart by its tag. The logout row opens a confirmation
 * handled by SettingConfirmListener and the clear-data row one handled by
 * SettingClearDataListener. The version row opens webUrl in WebViewActivity only when hasWebUrl is
 * set; otherwise it shows a toast with the app name and version.
 */
package com.ralvodor.busattence.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.util.AppVersion;
import com.ralvodor.busattence.util.BrowserUtil;
import com.ralvodor.busattence.util.CardTextBinder;
import com.ralvodor.busattence.util.DialogHelper;
import com.ralvodor.busattence.util.SystemUtil;
import com.ralvodor.http.RequestListener;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestUtil;
import app.common.util.PrefsUtil;

public class SettingActivity extends BaseActivity {

    private LinearLayout backButton;
    private TextView titleText;

    private RelativeLayout unbindRow;
    private RelativeLayout kidRow;
    private RelativeLayout clearRow;
    private RelativeLayout helpRow;
    private RelativeLayout rulesRow;
    private TextView kidText;


    private View unbindArrow;
    private View helpArrow;

    private TextView callText;

    /**
     * Title and detail text views of the version row, with package access.
     */
    TextView kidNameView;
    TextView kidDetailView;

    /**
     * These start as null and false, so the version row only shows a toast until other code sets
     * them.
     */
    String webUrl;
    boolean hasWebUrl;

    private RequestListener requestCallback = new SettingResponseCallback(this);


    /**
     * Handles to the shown dialogs, with package access.
     */
    AlertDialog clearDataDialog;
    AlertDialog logoutDialog;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void bindViews() {
        titleText = (TextView) findViewById(R.id.text_title);
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);

        unbindRow = (RelativeLayout) findViewById(R.id.layout_unbind);
        unbindArrow = unbindRow.findViewById(R.id.iv_arrow_right);
        unbindArrow.setVisibility(View.VISIBLE);

        kidRow = (RelativeLayout) findViewById(R.id.layout_kid);
        kidNameView = (TextView) kidRow.findViewById(R.id.tv_title);
        kidDetailView = (TextView) kidRow.findViewById(R.id.tv_detail);
        clearRow = (RelativeLayout) findViewById(R.id.layout_clear);

        helpRow = (RelativeLayout) findViewById(R.id.layout_help);
        helpArrow = helpRow.findViewById(R.id.iv_arrow_right);
        helpArrow.setVisibility(View.VISIBLE);

        rulesRow = (RelativeLayout) findViewById(R.id.layout_rules);
        // kidText finds the same tv_title view as kidNameView.
        kidText = (TextView) kidRow.findViewById(R.id.tv_title);

        callText = (TextView) findViewById(R.id.btn_call);
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
        unbindRow.setOnClickListener(this);
        kidRow.setOnClickListener(this);
        clearRow.setOnClickListener(this);
        callText.setOnClickListener(this);
        helpRow.setOnClickListener(this);
        rulesRow.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleText.setText(R.string.title_setting);
        String version = AppVersion.getVersionName(this);

        // Each row gets only its middle text; the kindergarten name comes from the KNAME
        // preference, or is empty when none is saved.
        CardTextBinder.bindCardText(unbindRow, "", PrefsUtil.get("KNAME", ""), "");
        CardTextBinder.bindCardText(kidRow, "", version, "");
        CardTextBinder.bindCardText(helpRow, "", getString(R.string.card_help), "");
        CardTextBinder.bindCardText(rulesRow, "", getString(R.string.card_rules), "");

        // Settings are requested, without cache, each time the screen is created.
        requestSettings();
    }

    private void dialService() {
        String service = getString(R.string.service_phone);
        if (!TextUtils.isEmpty(service)) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + service)));
        }
    }


    private void requestSettings() {
        RequestParams requestParams = new RequestParams();
        requestParams.setLoadCache(false);
        requestParams.setProgressActivity(this, false);
        requestParams.setDialogActivity(this, false);
        RequestUtil.getInstance().request(R.string.url_get_settings, requestParams, requestCallback);
    }


    /**
     * Sends a logout request with no extra fields; the shared callback handles the answer.
     */
    public void unbindCard() {
        RequestParams requestParams = new RequestParams();
        requestParams.setLoadCache(false);
        requestParams.setProgressActivity(this, false);
        requestParams.setDialogActivity(this, false);
        RequestUtil.getInstance().request(R.string.url_logout, requestParams, requestCallback);
    }

    /**
     * Sends the saved KID, or 0 when none is stored, to R.string.url_change_kid.
     */
    public void unbindKid() {
        RequestParams requestParams = new RequestParams();
        requestParams.setLoadCache(false);
        requestParams.setProgressActivity(this, false);
        requestParams.setDialogActivity(this, false);
        requestParams.put("kid", PrefsUtil.get("KID", 0));
        RequestUtil.getInstance().request(R.string.url_change_kid, requestParams, requestCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_unbind:
                // The dialog is kept in logoutDialog, and SettingConfirmListener, given this
                // activity, handles the confirmation.
                logoutDialog = DialogHelper.showDialogWithMessage(this, getString(R.string.logout_msg), R.string.logout_title,
                        R.string.confirm, new SettingConfirmListener(this), null, true);
                break;
            case R.id.layout_kid:
                if (hasWebUrl) {
                    Intent switchIntent = new Intent(this, WebViewActivity.class);
                    switchIntent.putExtra("url", webUrl);
                    startActivity(switchIntent);
                } else {
                    // The toast reads the app name, a space, then the version name.
                    SystemUtil.showToast(this, getString(R.string.app_name) + " " + AppVersion.getVersionName(this));
                }
                break;
            case R.id.layout_help:
                // Help and rules pages open through BrowserUtil rather than WebViewActivity.
                BrowserUtil.openUrl(this, "http://www.attendance.example/rules/cardhelp.html");
                break;
            case R.id.layout_rules:
                BrowserUtil.openUrl(this, "http://www.attendance.example/rules/cardrules.html");
                break;
            case R.id.layout_clear:
                // Clearing data needs confirmation; the result goes to SettingClearDataListener.
                clearDataDialog = DialogHelper.showDialogByResId(this, R.string.confirm_clear_data, R.string.clear_confirm,
                        new SettingClearDataListener(this), null);
                break;
            case R.id.btn_call:
                dialService();
                break;
        }
    }
}
