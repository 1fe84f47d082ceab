/*
 * Binds a list of kindergarten entries to rows showing each name, a check icon for checked
 * entries, and a divider under every row except the last. It holds the caller's list itself, not a
 * copy, so the caller can change isCheck flags and call notifyDataSetChanged to redraw. Rows are
 * recycled through a ViewHolder stored as the view's default tag.
 */
package com.ralvodor.busattence.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.busattence.R;
import com.ralvodor.busattence.bean.LoginBean;
import com.ralvodor.busattence.view.TextFont;

import java.util.List;

public class CardListAdapter extends BaseAdapter {
	private List<LoginBean.KlistEntity> items;
	private Activity activity;
	private View.OnClickListener clickListener;

	public CardListAdapter(List<LoginBean.KlistEntity> items, Activity context, View.OnClickListener listener) {
		super();
		this.items = items;
		activity = context;
		clickListener = listener;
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
		// The position serves as the id, so ids are stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_card_list, null);
			holder = new ViewHolder(this);
			holder.nameView = (TextView) convertView.findViewById(R.id.card_name);
			holder.container = (LinearLayout) convertView.findViewById(R.id.cardItem);
			holder.checkIcon = (TextFont) convertView.findViewById(R.id.check_icon);
			holder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
			// The listener is attached only when a row is inflated; recycled rows keep it, so
			// every row reports clicks to the same listener.
			convertView.setOnClickListener(clickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The entity is re-tagged on every bind, not only on inflate, because otherwise a recycled
		// row would report the entity it showed before.
		convertView.setTag(R.id.cardItem, items.get(position));
		LoginBean.KlistEntity entity = items.get(position);
		holder.nameView.setText(entity.kname);
		if (entity.isCheck) {
			holder.checkIcon.setVisibility(View.VISIBLE);
		} else {
			holder.checkIcon.setVisibility(View.GONE);
		}
		// Visibility is set in both branches because recycled rows carry the previous state. With
		// 3 items, only position 2 hides its divider.
		if (position == items.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		}else {
			holder.divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
