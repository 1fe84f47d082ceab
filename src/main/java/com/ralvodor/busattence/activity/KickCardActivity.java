/*
 * Card-tap screen of a terminal that keeps the screen on and shows a clock, a scan line and
 * several panels. When an NFC tech-discovered intent arrives, it reads the tag id and turns it
 * into a card number. It posts a kick for that number with the current time, then looks the number
 * up in the local Card table to show either the child's details or an unregistered message. Each
 * return to the foreground checks NFC and network state, resends locally stored failed kicks and
 * requests a terminal sync. EventBus network events show or hide the tip banner.
 */
package com.ralvodor.busattence.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteConstraintException;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.util.PrefsUtil;
import com.ralvodor.busattence.R;
import com.ralvodor.busattence.bean.EncryptBean;
import com.ralvodor.busattence.bean.SyncBean;
import com.ralvodor.busattence.event.NetworkStateEvent;
import com.ralvodor.busattence.greendao.Card;
import com.ralvodor.busattence.greendao.CardDao;
import com.ralvodor.busattence.greendao.DaoSession;
import com.ralvodor.busattence.greendao.FailCard;
import com.ralvodor.busattence.nfc.NfcManager;
import com.ralvodor.busattence.util.DaoManager;
import com.ralvodor.busattence.util.DateFormats;
import com.ralvodor.busattence.util.DeviceUtil;
import com.ralvodor.busattence.util.EncryptUtil;
import com.ralvodor.busattence.util.ImageOptions;
import com.ralvodor.busattence.util.SystemUtil;
import com.ralvodor.busattence.util.TimeUtil;
import com.ralvodor.busattence.view.CircleImageView;
import com.ralvodor.busattence.view.RoundButton;
import com.ralvodor.http.RequestListener;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.RequestUtil;
import com.ralvodor.log.JsonUtil;
import com.ralvodor.log.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class KickCardActivity extends BaseActivity {
	private Button settingsButton;
	TextView nameText;
	private LinearLayout contentLayout;
	ImageView scanLine;
	private ImageView cardImage;
	TextView hintText;
	RelativeLayout loadingLayout;
	RelativeLayout cardInfoLayout;
	private RelativeLayout resultLayout;
	private TextView resultText;
	private CircleImageView childPhoto;
	private TextView childNameText;
	private TextView schoolText;
	private TextView classText;
	private RoundButton okButton;
	
	private String kname;
	private NfcAdapter nfcAdapter;
	private RelativeLayout nfcTipLayout;
	private TextView nfcTipText;
	private TextView timeText;
	private TextView dateText;
	DaoSession daoSession;
	/**
	 * The animation listener, timer, receiver and request callbacks are all built with this
	 * activity, so they can reach its package-visible views and methods.
	 */
	private Animation.AnimationListener animationListener = new KickCardAnimationListener(this);
	private CountDownTimer hideTimer = new KickCardTimer(this, 3000, 1000);
	private BroadcastReceiver timeTickReceiver = new TimeTickReceiver(this);
	/**
	 * Stays true while the user moves between the app's own screens, so onStart repeats its setup
	 * only after onStop has cleared it.
	 */
	private boolean inForeground = false;
	private RequestListener syncCallback = new SyncCallback(this);
	private RequestListener kickCallback = new KickCardCallback(this);

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_punchcard);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void bindViews() {
		nameText = (TextView) findViewById(R.id.tv_title);
		contentLayout = (LinearLayout) findViewById(R.id.content);
		
		settingsButton = (Button) findViewById(R.id.rightBtn);
		settingsButton.setText(R.string.mama_setting);
		settingsButton.setVisibility(View.VISIBLE);
		
		scanLine = (ImageView) findViewById(R.id.scanLine);
		cardImage = (ImageView) findViewById(R.id.cardImage);
		hintText = (TextView) findViewById(R.id.hintText);
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
		cardInfoLayout = (RelativeLayout) findViewById(R.id.cardInfoLayout);
		resultLayout = (RelativeLayout) findViewById(R.id.resultLayout);
		resultText = (TextView) findViewById(R.id.resultText);
		childPhoto = (CircleImageView) cardInfoLayout.findViewById(R.id.photo);
		childNameText = (TextView) cardInfoLayout.findViewById(R.id.childName);
		schoolText = (TextView) cardInfoLayout.findViewById(R.id.school);
		classText = (TextView) cardInfoLayout.findViewById(R.id.className);
		timeText = (TextView) findViewById(R.id.tv_time);
		dateText = (TextView) findViewById(R.id.tv_date);
		
		nfcTipLayout = (RelativeLayout) findViewById(R.id.nfcTipLayout);
		nfcTipText = (TextView) findViewById(R.id.nfcTipText);
		okButton = (RoundButton) findViewById(R.id.okButton);
	}

	@Override
	protected void bindListeners() {
		okButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		kname = PrefsUtil.getString("KNAME","");
		nameText.setText(kname);
		daoSession = DaoManager.getDaoSession();
		updateDateTime();
		// 每分钟更新一下时间
		registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		// The scan animation measures the scan line's position, so work that depends on it waits
		// for a layout pass instead of running here, where views are not yet measured.
		scanLine.getViewTreeObserver().addOnGlobalLayoutListener(new KickCardLayoutListener(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rightBtn:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.okButton:
			// OK dismisses both the unregistered message and the child card, leaving the scan view
			// visible again.
			resultLayout.setVisibility(View.GONE);
			cardInfoLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so network events reach the activity for
		// its whole lifetime, including while it is stopped.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		unregisterReceiver(timeTickReceiver);
		super.onDestroy();
	}

	public void onEventMainThread(NetworkStateEvent netWorkStateEvent) {
		LogUtil.debug("onEventMainThread->netWorkStateEvent=" + netWorkStateEvent);
		if (netWorkStateEvent.available) {
			nfcTipLayout.setVisibility(View.GONE);
		} else {
			nfcTipText.setText(R.string.internet_error);
			nfcTipLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		NfcManager.handleIntent(intent, this);
		// handleIntent runs first for every new intent; only tech-discovered intents with a tag
		// are treated as card taps.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			Tag tag = NfcManager.getTag();
			if (tag != null) {
				String cardNum = NfcManager.bytesToHex(tag.getId());
				cardNum = NfcManager.toCardNumber(cardNum);
				kickCard(cardNum);
			}
		}
	}

	private void kickCard(String cardNum) {
		// The card number must be decimal digits that fit in a long; this parse sits outside the
		// try, so a bad number is not caught below.
		long num = Long.parseLong(cardNum);
		long currentTime = System.currentTimeMillis();
		LogUtil.debug("cardNum=" + num + " time_kick=" + currentTime);
		// The kick goes to the server before the local lookup, so every tap is reported, whether
		// or not the card is known locally. Delay 0 marks a live tap; resends use 1.
		sendKick(cardNum, currentTime, 0);
		try {
			List<Card> cardList = daoSession.getCardDao().queryBuilder().where(CardDao.Properties.Id.eq(num)).list();
			LogUtil.debug("cardList=" + cardList.size());
			// Only the first matching row is shown. With no match, the raw card number goes into
			// the unregistered message.
			if (cardList != null && cardList.size() > 0) {
				Card card = cardList.get(0);
				showCard(card);
			} else {
				showUnregistered(cardNum);
			}
		} catch (SQLiteConstraintException sE) {
			sE.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showCard(Card card) {
		SyncBean.DataEntity dataEntity = JsonUtil.fromJson(card.getCardInfo(), SyncBean.DataEntity.class);
		resultLayout.setVisibility(View.GONE);
		cardInfoLayout.setVisibility(View.VISIBLE);
		// Cancelling before starting restarts the countdown from the beginning, so a second tap
		// while a card is shown gets the full period again.
		hideTimer.cancel();
		hideTimer.start();
		// ImageLoader loads the photo asynchronously and shows logo_defult as its configured
		// placeholder or fallback, so the name and class appear before the photo arrives.
		ImageLoader.getInstance().displayImage(dataEntity.child_photo, childPhoto, ImageOptions.buildDisplayOptions(R.drawable.logo_defult));
		classText.setText(dataEntity.child_class);
		childNameText.setText(dataEntity.child_name);
		schoolText.setText(kname);
		LogUtil.debug("dataEntity.child_photo="+dataEntity.child_photo);
	}

	private void showUnregistered(String cardNum) {
		resultLayout.setVisibility(View.VISIBLE);
		resultText.setText(getString(R.string.un_kick_card, cardNum));
		cardInfoLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		LogUtil.debug("--onStart--" + (inForeground ? "处于前台" : "从后台切换到前台"));
		super.onStart();
		// The adapter is fetched again on each return to the foreground because the user may have
		// toggled NFC in the meantime.
		if (!inForeground) {
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (checkNfcState(nfcAdapter)) {
				NfcManager.setAdapter(nfcAdapter);
			}
			// 重新发送失败的打卡
			resendCachedKicks();
			requestMachineSync();
			inForeground = true;
		}
	}

	/**
	 * Returns true only when the adapter exists and is enabled. Network state only changes the tip
	 * text; it never makes this return false. No adapter shows the unsupported tip, and a disabled
	 * adapter shows the disabled tip.
	 */
	private boolean checkNfcState(NfcAdapter adapter) {
		if (adapter == null) {
			nfcTipText.setText(R.string.device_notsupport_nfc);
			nfcTipLayout.setVisibility(View.VISIBLE);
			return false;
		} else if (!adapter.isEnabled()) {
			nfcTipText.setText(R.string.device_nfc_disable);
			nfcTipLayout.setVisibility(View.VISIBLE);
			return false;
		} else {
			// 如果有网络
			if (DeviceUtil.isNetworkAvailable(this)) {
				nfcTipLayout.setVisibility(View.GONE);
			} else {
				nfcTipText.setText(R.string.internet_error);
				nfcTipLayout.setVisibility(View.VISIBLE);
			}
			return true;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!SystemUtil.isAppInForeground(this)) {
			// Cleared when the app has left the foreground, so the next onStart repeats setup.
			// Moving to another of the app's screens keeps it set.
			inForeground = false;
		}
	}

	final void updateDateTime() {
		String time = DateFormats.formatTime(new Date());
		String date = DateFormats.formatDate(new Date()) + " " + TimeUtil.getChineseWeekday();
		timeText.setText(time);
		dateText.setText(date);
	}

	final void startScanAnimation() {
		// The available travel is the distance from the scan line's bottom to the window's bottom.
		// For example, a decor bottom of 1920 and a line bottom of 400 give 1520, so the line
		// moves 1240 pixels down over 3000 ms.
		int height = getWindow().getDecorView().getBottom() - scanLine.getBottom();
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, height - 280);
		translateAnimation.setDuration(3000);
		translateAnimation.setAnimationListener(animationListener);
		// fillAfter keeps the line at its end position when the animation stops, instead of
		// snapping back to the top.
		translateAnimation.setFillAfter(true);
		scanLine.startAnimation(translateAnimation);
	}

	private void requestMachineSync() {
		// 终端同步
		loadingLayout.setVisibility(View.VISIBLE);
		nameText.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		// Unlike kicks, the sync request allows cached responses, and it shows neither a progress
		// view nor a dialog.
		params.setLoadCache(true);
		params.setProgressActivity(this, false);
		params.setDialogActivity(this, false);
		String machineToken = PrefsUtil.getString("machineToken", "");
		// Without a saved machine token, the encrypted token, timestamp and random fields are left
		// out, and the request is still sent.
		if (!TextUtils.isEmpty(machineToken)) {
			EncryptBean eBean = EncryptUtil.createEncryptBean(machineToken);
			params.put("encryptMachineToken", eBean.encryptToken);
			params.put("timestamp", eBean.timeStamp);
			params.put("random", eBean.random);
		}
		RequestUtil.getInstance().request(R.string.url_sync, params, syncCallback);
	}

	private void resendCachedKicks() {
		// Stored failures are resent only when a network is available; otherwise they stay in the
		// table until a later foreground return.
		if (DeviceUtil.isNetworkAvailable(this)) {
			if (daoSession == null) {
				daoSession = DaoManager.getDaoSession();
			}
			List<FailCard> failCards = daoSession.getFailCardDao().queryBuilder().list();
			if (failCards != null && failCards.size() > 0) {
				LogUtil.debug("本地失败打卡记录条数：" + failCards.size());
				for (FailCard failCard : failCards) {
					// Resends pass 1 as the delay flag, so the server can tell them apart from
					// live taps.
					sendKick(failCard.getCardNum(), failCard.getCardId(), 1);
				}
			}
		}

	}

	private void sendKick(String cardNum, long timeKick, int delay) {
		RequestParams param = new RequestParams();
		param.setLoadCache(false);
		param.setProgressActivity(this, false);
		param.setDialogActivity(this, false);
		String machineToken = PrefsUtil.getString("machineToken", "");
		if (!TextUtils.isEmpty(machineToken)) {
			EncryptBean eBean = EncryptUtil.createEncryptBean(machineToken);
			param.put("encryptMachineToken", eBean.encryptToken);
			param.put("timestamp", eBean.timeStamp);
			param.put("random", eBean.random);
		}
		param.put("cardnum", cardNum);
		// Request values are sent as strings, so the numeric delay and millisecond time are
		// concatenated with an empty string.
		param.put("delay", delay + "");
		param.put("delay_code", "2001");
		// time_kick 毫秒时间戳
		param.put("time_kick", timeKick + "");
		RequestUtil.getInstance().request(R.string.url_send, param, kickCallback);
	}

}
