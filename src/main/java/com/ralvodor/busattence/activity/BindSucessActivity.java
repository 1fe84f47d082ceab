/*
 * Confirmation screen shown after a kindergarten is bound. It shows the name stored in preferences
 * under KNAME. The OK button opens KickCardActivity and finishes this screen, so it does not stay
 * on the back stack. Back is ignored, so OK is the only way forward.
 */
package com.ralvodor.busattence.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.common.util.PrefsUtil;
import com.ralvodor.busattence.R;
import com.ralvodor.busattence.view.RoundButton;

public class BindSucessActivity extends BaseActivity {
	private RoundButton doneButton;
	private TextView nameText;
	private String kname;

	@Override
	protected void setupLayout() {
		getWindow().setBackgroundDrawableResource(R.color.bind_success_bg);
		setContentView(R.layout.activity_bind_result);
	}

	@Override
	protected void bindViews() {
		doneButton = (RoundButton) findViewById(R.id.okButton);
		nameText = (TextView) findViewById(R.id.school);
	}

	@Override
	protected void bindListeners() {
		doneButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// An empty string is the fallback when KNAME was never saved, so the label shows blank
		// instead of failing.
		kname = PrefsUtil.getString("KNAME", "");
		nameText.setText(kname);
	}

	@Override
	public void onBackPressed() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.okButton:
			startActivity(new Intent(this, KickCardActivity.class));
			finish();
			break;

		default:
			break;
		}
	}

}
