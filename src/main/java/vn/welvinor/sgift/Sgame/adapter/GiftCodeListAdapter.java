/*
 * Lists the gift codes of one game, showing each code's name and its price followed by the unit
 * string. Rows are recycled, but their text views are looked up again on every bind. Each bind
 * sets a listener for its position that opens GiftCodeDetail with the tapped code as "gift" and
 * the constructor's game info as "game".
 */
package vn.welvinor.sgift.Sgame.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.welvinor.sgift.GiftCodeDetail;
import vn.welvinor.sgift.R;
import vn.welvinor.sgift.Sgame.model.GiftCode;
import vn.welvinor.sgift.Sgame.model.ListGiftCode;

public class GiftCodeListAdapter extends BaseAdapter
{
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<GiftCode> giftCodes;
    /**
     * The game these codes belong to; the same object is passed to every detail screen opened from
     * this list.
     */
    private ListGiftCode listGiftCode;

    public GiftCodeListAdapter(Activity activity, ArrayList<GiftCode> result, ListGiftCode gameInfo) {
        this.activity = activity;
        this.giftCodes = result;
        this.listGiftCode = gameInfo;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }
    public ArrayList<GiftCode> getData() {
        return giftCodes;
    }
    @Override
    public int getCount() {
        return giftCodes.size();
    }

    @Override
    public Object getItem(int location) {
        return giftCodes.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // Fetches the inflater again if the constructor did not obtain one.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Only a missing row is inflated; a recycled row is refilled with the new position's data.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.item_giftcode, null);

        TextView titleText = (TextView) convertView.findViewById(R.id.giftNameTextView);
        TextView priceText = (TextView) convertView.findViewById(R.id.priceTextView);

        GiftCode m = giftCodes.get(position);
        titleText.setText(""+m.getGiftName()+"");
        priceText.setText(m.getPrice()+" "+activity.getString(R.string.unit));
        convertView.setOnClickListener(new OnItemClickListener(position));

        return convertView;
    }
    private class OnItemClickListener implements View.OnClickListener
    {
        private int mPosition;

        OnItemClickListener(int position)
        {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0)
        {
            GiftCode temp = giftCodes.get(mPosition);
            // The activity itself starts the detail screen, so no NEW_TASK flag is needed.
            Intent intent = new Intent(activity.getApplicationContext(), GiftCodeDetail.class);
            intent.putExtra("gift", temp);
            intent.putExtra("game", listGiftCode);
            activity.startActivity(intent);

        }


    }
}
