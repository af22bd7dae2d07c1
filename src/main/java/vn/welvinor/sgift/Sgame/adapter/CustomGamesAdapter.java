/*
 * Binds a list of games to rows showing the name, avatar, download count, points and an action
 * button. getView reuses rows through a ViewHolder kept as the row's tag. It also stores the
 * current position as the tag of the name, avatar and button, so their click handlers look the
 * game up at click time. A game's isInstalled flag picks both the button image and what a tap
 * does: launch the installed app, or open its reference URL. Tapping the name or avatar opens
 * GameDetail with the game as the "game" extra.
 */
package vn.welvinor.sgift.Sgame.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import vn.welvinor.sgift.GameDetail;
import vn.welvinor.sgift.R;
import vn.welvinor.sgift.Sgame.MySingleton;
import vn.welvinor.sgift.Sgame.Utils;
import vn.welvinor.sgift.Sgame.model.ListGames;

public class CustomGamesAdapter extends BaseAdapter
{
    /**
     * The caller's list is kept directly, not copied, and getData returns that same list, so
     * changes made through it show after notifyDataSetChanged.
     */
    private ArrayList<ListGames> listGames;
    private LayoutInflater layoutInflater;
    ImageLoader imageLoader;
    Context cText;
    Utils utils;
    public CustomGamesAdapter(Context gameFragment, ArrayList<ListGames> result)
    {
        cText = gameFragment;
        // Creating Utils sets its static context, which the launchAppInstalled call in the button
        // handler relies on.
        utils = new Utils(cText);
        listGames = result;
        layoutInflater = LayoutInflater.from(gameFragment);
        imageLoader = MySingleton.getInstance(gameFragment).getImageLoader();
    }
    public ArrayList<ListGames> getData() {
        return listGames;
    }
    @Override
    public int getCount() {
        return listGames.size();
    }

    @Override
    public Object getItem(int position) {
        return listGames.get(position);
    }

    /**
     * IDs are plain positions, so they do not stay stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A new row is inflated and its child views are looked up once; a recycled row gets its
        // holder back from the tag, so findViewById is not repeated.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.tab_item_game, null);
            holder = new ViewHolder();
            holder.gameName = (TextView) convertView.findViewById(R.id.gameNameTextView);
            holder.gameAvatar = (NetworkImageView) convertView.findViewById(R.id.gameAvatar);
            holder.downloadButton = (Button) convertView.findViewById(R.id.downloadButton);
            holder.downloadNumber = (TextView)convertView.findViewById(R.id.numberDownloadTextView);
            holder.pointRecevied = (TextView) convertView.findViewById(R.id.pointReceivedTextView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }


        ListGames tempValues = listGames.get(position);

        // Positions are set on every bind because a recycled row may last have shown another game,
        // and its listeners read these tags when clicked.
        holder.gameName.setTag(position);
        holder.gameName.setText(""+tempValues.getGameName()+"");
        holder.gameAvatar.setImageUrl(tempValues.getUrlAvatar(), imageLoader);
        holder.gameAvatar.setTag(position);
        holder.downloadNumber.setText(""+tempValues.getDownloadNumber()+"");
        // Shows the points followed by the unit string, e.g. 50 points gives "50 " plus the unit
        // text.
        holder.pointRecevied.setText(""+tempValues.getPointReceived()+" "+cText.getString(R.string.unit));
        if(tempValues.isInstalled())
        {
            // setBackground exists only from Jelly Bean on, so older versions set the same
            // drawable through setBackgroundDrawable.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                holder.downloadButton.setBackgroundDrawable(cText.getResources().getDrawable(R.drawable.button_play));
            else
                holder.downloadButton.setBackground(cText.getResources().getDrawable(R.drawable.button_play));
        }
        else
        {
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
                holder.downloadButton.setBackgroundDrawable(cText.getResources().getDrawable(R.drawable.button_download));
            else
                holder.downloadButton.setBackground(cText.getResources().getDrawable(R.drawable.button_download));
        }
        holder.downloadButton.setTag(position);
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Reading the tag, not the position captured at bind time, ties the click to the
                // game the row shows now.
                int pos = (Integer) v.getTag();
                ListGames temp = listGames.get(pos);
                if(temp.isInstalled())
                {
                    utils.launchAppInstalled(temp.getPackageName());
                }
                else
                {
                    String Url = temp.getUrlReference();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                    // NEW_TASK is added because cText need not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    cText.startActivity(intent);
                }
            }
        });
        // Avatar and name clicks do the same thing: open the detail screen for the tagged game.
        holder.gameAvatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int pos = (Integer)v.getTag();
                ListGames temp = listGames.get(pos);
                Intent intent = new Intent(cText, GameDetail.class);
                intent.putExtra("game", temp);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cText.startActivity(intent);
            }
        });
        holder.gameName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int pos = (Integer)v.getTag();
                ListGames temp = listGames.get(pos);
                Intent intent = new Intent(cText, GameDetail.class);
                intent.putExtra("game", temp);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cText.startActivity(intent);
            }
        });
        return convertView;
    }
    public static class ViewHolder
    {
        public TextView gameName;
        public NetworkImageView gameAvatar;
        public Button downloadButton;
        public TextView downloadNumber;
        public TextView pointRecevied;
    }
}
