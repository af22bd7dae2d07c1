/*
 * Binds a list of Spoint point-history records to list rows, one row per entry. Each row shows an
 * action line, the point amount and the time. The action line starts with an install label when
 * the reason is "install" and with an exchange label otherwise. Tapping a row toasts the same
 * details with the point unit added. Recycled views get their texts, listener and background reset
 * on every getView call.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import vn.welvinor.sgift.R;
import vn.welvinor.sgift.Sgame.model.Spoint;

public class HistorySpointAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<Spoint> spoints;

	public HistorySpointAdapter(Activity activity, ArrayList<Spoint> result) {
		this.activity = activity;
		this.spoints = result;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return spoints.size();
	}

	@Override
	public Object getItem(int i) {
		return spoints.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are just positions, so they are not stable across changes to the list.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (view == null)
			view = inflater.inflate(R.layout.item_history_spoint, null);
		TextView actionHistory = (TextView) view
				.findViewById(R.id.actionHistory);
		TextView pointHistory = (TextView) view
				.findViewById(R.id.spointHistory);
		TextView timeIncPoint = (TextView) view
				.findViewById(R.id.timeIncPoint);
		Spoint m = spoints.get(i);
		// Only the exact reason "install" gets the install label; any other value, including an
		// unknown one, is shown as an exchange, and a null reason throws a NullPointerException
		// here.
		if (m.getReason().equals("install")) {
			actionHistory.setText(activity.getResources().getString(
					R.string.install_reason)
					+ " " + m.getGame());
		} else {
			actionHistory.setText(activity.getResources().getString(
					R.string.exchange_reason)
					+ " " + m.getGame());
		}
		// Appending to a String makes the amount text, so setText takes its text overload rather
		// than the int one that looks up a resource id.
		pointHistory.setText(m.getSpoint() + "");
		timeIncPoint.setText(m.getTime());
		// The listener captures this position; it is recreated on each bind so a recycled row
		// never reports an older position.
		view.setOnClickListener(new OnItemClickListener(i));
		// Odd rows clear this colour, so recycled views don't carry it over.
		if (i % 2 == 0) {
			view.setBackgroundColor(activity.getResources().getColor(
					R.color.even_background));
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}

	private class OnItemClickListener implements OnClickListener {
		private int mPosition;

		OnItemClickListener(int position) {
			mPosition = position;
		}


		@Override
		public void onClick(View arg0) {
			Spoint temp = spoints.get(mPosition);
			// The same install-or-exchange choice as in getView, so the toast and the row always
			// agree.
			if (temp.getReason().equals("install")) {
				Toast.makeText(activity, activity.getString(R.string.install_reason) + ": "+temp.getGame()
						+ "\n" + temp.getSpoint() + " "+activity.getString(R.string.unit) + "\n"+temp.getTime(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, activity.getString(R.string.exchange_reason) + ": "+temp.getGame()
						+ "\n" + temp.getSpoint() + " "+activity.getString(R.string.unit) + "\n"+temp.getTime(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
