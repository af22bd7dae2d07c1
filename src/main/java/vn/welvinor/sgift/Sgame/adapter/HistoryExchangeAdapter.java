/*
 * Binds a list of GiftCode records to rows of a list view, one row per entry, reading the list
 * passed to the constructor by reference. For each row getView fills in the gift name, code and
 * exchange time. It tags the copy button with the row position so the button's handler can find
 * the code and copy it to the clipboard. It also attaches a row listener that toasts the game,
 * point price and time. Rows are recycled, so each call sets every text, tag, listener and
 * background again.
 */
package vn.welvinor.sgift.Sgame.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import vn.welvinor.sgift.R;
import vn.welvinor.sgift.Sgame.Utils;
import vn.welvinor.sgift.Sgame.model.GiftCode;

public class HistoryExchangeAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<GiftCode> giftCodes;
	
	public HistoryExchangeAdapter(Activity activity, ArrayList<GiftCode> result) {
		this.activity = activity;
		this.giftCodes = result;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return giftCodes.size();
	}

	@Override
	public Object getItem(int position) {
		return giftCodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order and change if entries are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The constructor already sets the inflater; this only fetches it again if the field is
		// null.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_history_exchange, null);
		TextView giftName = (TextView) convertView.findViewById(R.id.giftNameHistory);
		TextView giftCode = (TextView) convertView.findViewById(R.id.giftCodeHistoryEditText);
		TextView timeExchanged = (TextView) convertView.findViewById(R.id.timeExchanged);
		Button copyCode = (Button) convertView.findViewById(R.id.copyGiftCodeHistory);
		GiftCode m = giftCodes.get(position);
		giftName.setText(m.getGiftName());
		giftCode.setText(m.getGiftCode());
		timeExchanged.setText(m.getTime());
		// The button's handler reads the position from this tag, so a recycled button always
		// copies the code of the row it now shows.
		copyCode.setTag(position);
		// A new listener is made on every bind so it captures this row's position, replacing the
		// one left by the row the view was recycled from.
		convertView.setOnClickListener(new OnItemClickListener(position));
		copyCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				GiftCode temp = giftCodes.get(pos);
				// The "copied" toast appears only when copyToClipboard reports success; otherwise
				// nothing is shown.
				if (Utils.copyToClipboard(activity,temp.getGiftCode())) {
					Utils.showToastShort(activity, activity.getString(R.string.copied));
				}
			}
		});
		// Even rows get a colour and odd rows are reset, since a recycled view may come from an
		// even row.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(activity.getResources().getColor(
					R.color.even_background));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}
	
	private class OnItemClickListener implements OnClickListener {
		private int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View arg0) {
			GiftCode temp = giftCodes.get(mPosition);
			Toast.makeText(activity, "Game: "+temp.getGameName() + "\nPoint: "+temp.getPrice() + "\n"+temp.getTime(),
					Toast.LENGTH_SHORT).show();
		}

	}

}
