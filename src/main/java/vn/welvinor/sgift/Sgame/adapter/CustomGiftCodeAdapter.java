/*
 * Binds one row per game that has gift codes, showing its name, thumbnail and number of gifts.
 * getView reuses rows through a ViewHolder stored as the row's tag. Each bind sets a fresh
 * OnItemClickListener holding that row's position, which opens GiftCodeList with the row's
 * ListGiftCode as the "game" extra.
 */
package vn.welvinor.sgift.Sgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import vn.welvinor.sgift.GiftCodeList;
import vn.welvinor.sgift.R;
import vn.welvinor.sgift.Sgame.MySingleton;
import vn.welvinor.sgift.Sgame.model.ListGiftCode;

public class CustomGiftCodeAdapter extends BaseAdapter implements View.OnClickListener
{

    private ArrayList<ListGiftCode> listGiftCode;
    private LayoutInflater layoutInflater;
    ImageLoader imageLoader;
    Context cText;
    public CustomGiftCodeAdapter(Context giftFragment, ArrayList<ListGiftCode> result)
    {
        cText = giftFragment;
        listGiftCode = result;
        layoutInflater = LayoutInflater.from(giftFragment);
        // Images are loaded through the image loader shared via MySingleton.
        imageLoader = MySingleton.getInstance(cText).getImageLoader();
    }
    public ArrayList<ListGiftCode> getData(){
        return listGiftCode;
    }
    @Override
    public int getCount() {
        return listGiftCode.size();
    }

    @Override
    public Object getItem(int position) {
        return listGiftCode.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // The first use inflates the row and caches its child views in a holder; recycled rows
        // reuse that holder.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.tab_item_gift_code, null);
            holder = new ViewHolder();
            holder.gameName = (TextView) convertView.findViewById(R.id.gameNameTextView);
            holder.gameAvatar = (NetworkImageView) convertView.findViewById(R.id.thumbGame);
            holder.numberGiftCodes = (TextView) convertView.findViewById(R.id.numberGiftCodeTextView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        ListGiftCode tempValues = listGiftCode.get(position);
        holder.gameName.setText(""+tempValues.getGameName()+"");
        holder.gameAvatar.setImageUrl(tempValues.getGameAvatar(), imageLoader);
        holder.numberGiftCodes.setText(""+tempValues.getNumberGifts()+"");
        // Replaces any listener left from the row's earlier position, so a tap uses the position
        // just bound.
        convertView.setOnClickListener(new OnItemClickListener(position));
        return convertView;
    }


    @Override
    public void onClick(View v)
    {
        Log.d("ITEM CODE", v.toString());
    }
    public static class ViewHolder
    {
        public TextView gameName;
        public NetworkImageView gameAvatar;
        public TextView numberGiftCodes;
    }
    /**
     * Captures the position at bind time, but the list is read only on click, so it returns
     * whatever item sits at that index then.
     */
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
            ListGiftCode temp = listGiftCode.get(mPosition);
            Intent intent = new Intent(cText, GiftCodeList.class);
            intent.putExtra("game", temp);
            // NEW_TASK lets the activity start when cText is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cText.startActivity(intent);

        }


    }
}
