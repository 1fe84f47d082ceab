/*
 * Kindergarten picker that receives a serializable list of entries through the intent and shows it
 * with CardListAdapter. The first entry starts out checked. Tapping a row makes it the single
 * checked entry. Save posts the checked entry's kid, together with the device's unique id as
 * auth_code, to the bind-school endpoint.
 */
package com.ralvodor.busattence.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.adapter.CardListAdapter;
import com.ralvodor.busattence.bean.LoginBean;
import com.ralvodor.busattence.util.SystemUtil;
import com.ralvodor.http.RequestListener;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestUtil;
import com.ralvodor.log.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KindergartenSelectAct extends BaseActivity {
	private ListView kindergartenList;
	private CardListAdapter listAdapter;
	private List<LoginBean.KlistEntity> kindergartens;
	private Button rightBtn;
	private TextView titleText;
	String selectedName;
	int selectedId;
	private RequestListener selectCallback = new KindergartenBindCallback(this);

	@Override
	protected void setupLayout() {
		getWindow().setBackgroundDrawableResource(R.color.select_bg);
		setContentView(R.layout.activity_card_list);
	}

	@Override
	protected void bindViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.select_kindergarten));
		rightBtn = (Button) findViewById(R.id.rightBtn);
		rightBtn.setText(R.string.save);
		rightBtn.setVisibility(View.VISIBLE);
		kindergartenList = (ListView) findViewById(R.id.cardList);
	}

	@Override
	protected void bindListeners() {
		rightBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// With a null or empty extra, no adapter is set, so the list stays empty and the row-click
		// branch is never reached.
		kindergartens = (ArrayList<LoginBean.KlistEntity>) getIntent().getSerializableExtra("kindergarten");
		if (kindergartens == null || kindergartens.isEmpty()) {
			return;
		}
		// 默认选中第一个
		kindergartens.get(0).isCheck = true;
		listAdapter = new CardListAdapter(kindergartens, this, this);
		kindergartenList.setAdapter(listAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rightBtn:
			bindKindergarten();
			break;
		// Rows from CardListAdapter carry their entity under the R.id.cardItem tag. Every entry is
		// rewritten, and only those equal to the tapped one stay checked, so selection depends on
		// KlistEntity's equals.
		case R.id.cardItem:
			LoginBean.KlistEntity item = (LoginBean.KlistEntity) view.getTag(R.id.cardItem);
			Iterator<LoginBean.KlistEntity> iterator = kindergartens.iterator();
			LoginBean.KlistEntity temp = null;
			while (iterator.hasNext()) {
				temp = iterator.next();
				if (item.equals(temp)) {
					temp.isCheck = true;
				} else {
					temp.isCheck = false;
				}
			}
			// The adapter shares this same list, so it only needs a redraw to show the new check
			// marks.
			listAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	/**
	 * Back does nothing here, so the screen stays open until something else closes it.
	 */
	@Override
	public void onBackPressed() {

	}

	private void bindKindergarten() {
		LoginBean.KlistEntity klistEntity = findCheckedEntry();
		LogUtil.debug("klistEntity="+klistEntity);
		// Name and id are kept in fields before the request is sent, so they are still available
		// once the request completes.
		selectedName = klistEntity.kname;
		selectedId = klistEntity.kid;
		RequestParams param = new RequestParams();
		param.setLoadCache(false);
		param.setProgressActivity(this, false);
		param.setDialogActivity(this, false);
		param.put("kid", klistEntity.kid);

		param.put("auth_code", SystemUtil.getDeviceUniqueId(this));

		RequestUtil.getInstance().request(R.string.url_bind_school, param, selectCallback);

	}

	private LoginBean.KlistEntity findCheckedEntry() {
		// When no entry is checked, or the screen got no list, a new empty entity is returned
		// instead of null. When several are checked, the last one wins.
		LoginBean.KlistEntity checkedEntity = new LoginBean.KlistEntity();
		if (kindergartens == null) {
			return checkedEntity;
		}
		for (LoginBean.KlistEntity entity : kindergartens) {
			if (entity.isCheck) {
				checkedEntity = entity;
			}
		}
		return checkedEntity;
	}

}
