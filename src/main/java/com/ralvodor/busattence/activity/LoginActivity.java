/*
 * Login screen: it validates a phone number and password, sends them to R.string.url_login through
 * RequestUtil and leaves the answer to LoginCallback. Both inputs come from the same included
 * layout, so their clear buttons share one id and are told apart by view tags 102 and 103, which
 * each field's ClearButtonWatcher also receives. The last phone number saved under "PHONE" is
 * filled in at start. A touch outside the inputs or a back press hides the soft keyboard.
 */
package com.ralvodor.busattence.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.view.RoundButton;
import com.ralvodor.busattence.util.AppVersion;
import com.ralvodor.busattence.util.SystemUtil;
import com.ralvodor.http.RequestListener;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestUtil;
import app.common.util.PrefsUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView callButton;
    private TextView versionText;

    /**
     * loginButton, progressBar and the clear buttons have package access, unlike the other views.
     */
    RoundButton loginButton;
    ProgressBar progressBar;
    private View phoneContainer;
    private View passwordContainer;
    View clearPhoneButton;
    View clearPasswordButton;
    private InputMethodManager inputMethodManager;
    private Handler handler;

    /**
     * One listener instance serves every login request from this screen.
     */
    private RequestListener loginCallback = new LoginCallback(this);

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_login);
        // The window background is set in addition to the layout.
        getWindow().setBackgroundDrawableResource(R.drawable.logo);
    }

    @Override
    protected void bindViews() {
        loginButton = (RoundButton) findViewById(R.id.action_login);
        phoneContainer = findViewById(R.id.phone_content);
        // Each container holds its own et_content field and btn_clear button, so the lookups go
        // through the container rather than the activity.
        phoneInput = (EditText) phoneContainer.findViewById(R.id.et_content);
        // The small tags shrink only the hint, while setTextSize keeps typed text at 20 units (sp
        // by default).
        phoneInput.setHint(Html.fromHtml("<small>" + getString(R.string.input_phone) + "</small>"));
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setTextSize(20.0f);
        phoneInput.requestFocus();
        clearPhoneButton = phoneContainer.findViewById(R.id.btn_clear);
        passwordContainer = findViewById(R.id.pwd_content);
        passwordInput = (EditText) passwordContainer.findViewById(R.id.et_content);
        // Combining the text class with the password variation masks the typed characters.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setHint(Html.fromHtml("<small>" + getString(R.string.input_pwd) + "</small>"));
        passwordInput.setTextSize(20.0f);
        // The password is cut at 16 characters as it is typed or pasted.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(16)};
        passwordInput.setFilters(filters);
        clearPasswordButton = passwordContainer.findViewById(R.id.btn_clear);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        callButton = (TextView) findViewById(R.id.btn_call);

        versionText = (TextView) findViewById(R.id.text_version);

        progressBar = (ProgressBar) findViewById(R.id.bar_progress);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void bindListeners() {
        // 标签 102 表示清除手机号按钮，103 表示清除密码按钮
        loginButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        clearPhoneButton.setTag(102);
        clearPasswordButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        clearPasswordButton.setTag(103);
        phoneInput.addTextChangedListener(new ClearButtonWatcher(this, 102));
        passwordInput.addTextChangedListener(new ClearButtonWatcher(this, 103));
    }

    @Override
    protected void initData() {
        // SoftInputHandler is created here, after the views exist, and kept in handler.
        handler = new SoftInputHandler(this);
        setVersionText();
        String cached_phone = PrefsUtil.get("PHONE", "");
        // The cursor goes after the restored number, so editing starts at its end.
        if (!TextUtils.isEmpty(cached_phone)) {
            phoneInput.setText(cached_phone);
            phoneInput.setSelection(cached_phone.length());
        }
    }

    private void setVersionText() {
        String version = AppVersion.getVersionName(this);
        // Prefixes the version name with v, so "1.2" shows as "v1.2".
        versionText.setText("v" + version);
    }

    @Override
    public void onBackPressed() {
        // Without a focused window there is no keyboard to hide; finish runs either way.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_login:
                submitLogin();
                break;
            case R.id.btn_clear:
                // Tag 102 clears the phone field; any other tag, here 103, clears the password.
                if (((Integer) view.getTag()) == 102) {
                    phoneInput.setText("");
                    phoneInput.requestFocus();
                } else {
                    passwordInput.setText("");
                    passwordInput.requestFocus();
                }
                break;
            case R.id.btn_call:
                dialService();
                break;
            default:
                break;
        }
    }

    /**
     * 校验输入
     */
    private boolean validateInput() {
        boolean isValid = true;
        // Checks stop at the first problem, in the order empty phone, phone format, empty
        // password, and focus moves to that field.
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            isValid = false;
            SystemUtil.showToast(this, R.string.prompt_phone);
            phoneInput.requestFocus();
        } else if (!SystemUtil.isPhoneNumber(phoneInput.getText().toString())) {
            isValid = false;
            SystemUtil.showToast(this, R.string.invalid_phone);
            phoneInput.requestFocus();
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            isValid = false;
            SystemUtil.showToast(this, R.string.prompt_pwd);
            passwordInput.requestFocus();
        }
        return isValid;
    }

    /**
     * 拨号
     */
    private void dialService() {
        String service = getString(R.string.service_phone);
        // An empty service number leaves the dialler closed.
        if (!TextUtils.isEmpty(service)) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + service)));
        }
    }

    /**
     * 登录
     */
    private void submitLogin() {
        if (validateInput()) {
            RequestParams requestParams = new RequestParams();
            // Login is never served from cache, and false is passed for both the progress and the
            // dialog display; progressBar shows progress on this screen instead.
            requestParams.setLoadCache(false);
            requestParams.setProgressActivity(this, false);
            requestParams.setDialogActivity(this, false);
            requestParams.put("mobile", phoneInput.getText().toString());
            requestParams.put("password", passwordInput.getText().toString());
            RequestUtil.getInstance().request(R.string.url_login, requestParams, loginCallback);
            // Disabled after the request is sent so a second tap cannot send a duplicate login;
            // LoginCallback enables it again when the answer or the error arrives.
            loginButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the touch-down of a gesture hides the keyboard; the activity receives only touches
        // that no child view consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
