/*
 * Backs a ListView of address search results, showing each Address by its formatted text. Rows
 * reuse convertView and keep their views in a SearchViewHolder set as the view's tag. A tap passes
 * the row's position to the ForecastItemListener.
 */
package com.alriro.weather.forecast.live.wallpaper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.weather.ForecastItemListener;

import java.util.ArrayList;

public class LocationSearchAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Address> addresses;
    private ForecastItemListener clickListener;

    public LocationSearchAdapter(Context context,
                                 ArrayList<Address> addresses,
                                 ForecastItemListener clickListener) {
        this.context = context;
        this.addresses = addresses;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an address when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        View v = convertView;
        // A new row is inflated only when no view is given for reuse; the holder stored in the tag
        // saves repeat findViewById calls on reused rows.
        if (v == null) {
            holder = new SearchViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root's layout_* attributes in the XML are not
            // applied.
            v = inflater.inflate(R.layout.item_search_location, null);

            holder.addressText = (TextView) v.findViewById(R.id.tv_info_location_search);
            holder.itemLayout = (LinearLayout) v.findViewById(R.id.ll_item_search);

            v.setTag(holder);
        } else {
            holder = (SearchViewHolder) v.getTag();
        }

        final Address address = addresses.get(position);

        holder.addressText.setText(address.getFormatted_address());

        // The listener is set on every call so a reused row reports its current position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onDayItemClick(view, position,false);
            }
        });

        return v;
    }

    public class SearchViewHolder {
        TextView addressText;
        LinearLayout itemLayout;
    }
}
