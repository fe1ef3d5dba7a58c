/*
 * Lists saved addresses in a RecyclerView and handles deleting them in one of two modes. Normally
 * each row shows a delete icon, and a tap on the row passes its position to the
 * ForecastItemListener. In selection mode the icon is hidden, and a tap adds or removes the row's
 * formatted address in selectedAddresses, which drives the highlight. confirmDelete asks first,
 * then either deletes every selected address from storage by its text or removes one row by index
 * from both the list and storage. Either way DataChangeCallback.onDataChanged is called last.
 */
package com.alriro.weather.forecast.live.wallpaper.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.database.Preference;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.weather.ForecastItemListener;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressViewHolder> {

    private Context context;
    private boolean selectionMode = false;
    private ArrayList<Address> addresses = new ArrayList<>();
    private ForecastItemListener clickListener;
    /**
     * Selection is kept as formatted address strings, not positions, so rows with identical text
     * are selected and highlighted together.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    private DataChangeCallback dataChangeCallback;

    public interface DataChangeCallback{
        void onDataChanged();
    }

    public AddressListAdapter(Context context,
                              ArrayList<Address> addresses,
                              boolean selectionMode,
                              ForecastItemListener clickListener,
                              DataChangeCallback dataChangeCallback){
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = selectionMode;
        this.clickListener = clickListener;
        this.dataChangeCallback = dataChangeCallback;
    }

    public List<String> getSelectedAddresses(){
        return selectedAddresses;
    }

    /**
     * Replaces the list object itself, so later toggles and setSelectionMode's clear change the
     * list the caller passed in.
     */
    public void setSelectedAddresses(List<String> addresses){
        this.selectedAddresses = addresses;
    }

    /**
     * The selection is cleared both on entering and on leaving the mode, and every row is rebound
     * so icons and highlights match.
     */
    public void setSelectionMode(boolean selectionMode){
        this.selectionMode = selectionMode;
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean hasNoSelection(){
        return selectedAddresses.isEmpty();
    }

    @Override
    public AddressListAdapter.AddressViewHolder onCreateViewHolder(ViewGroup p, int viewType) {
        return createAddressViewHolder(p, viewType);
    }

    @Override
    public void onBindViewHolder(AddressListAdapter.AddressViewHolder holder, int position) {
        bindAddressViewHolder(holder, position);
    }

    public AddressViewHolder createAddressViewHolder(ViewGroup p, int viewType) {
        View view = LayoutInflater.from(p.getContext()).inflate(R.layout.item_location, p, false);
        return new AddressViewHolder(view);
    }

    public void bindAddressViewHolder(final AddressViewHolder holder, final int position) {

        // Rows are recycled, so the background is reset first; otherwise a highlighted row could
        // keep its colour when rebound to an unselected address.
        holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);

        if (selectionMode) {
            holder.deleteIcon.setVisibility(View.GONE);
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())){
                holder.itemLayout.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());

        // The click handlers capture the position at bind time; deleteAddress rebinds the rows
        // after a removal so their captured positions stay current.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(position);
            }
        });

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode){
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    clickListener.onDayItemClick(view, position, false);
                }
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds all rows so the highlight follows the new selection.
     */
    private void toggleSelection(String address){
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        notifyDataSetChanged();
    }

    public void confirmDelete(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // selectionMode is read when the button is pressed, not when the dialog opens, and
                // pos is ignored in selection mode.
                if (selectionMode){
                    deleteSelectedAddresses();
                } else {
                    deleteAddress(pos);
                }

            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        builder.show();
    }

    /**
     * Removes each selected address from storage by its text only. The in-memory addresses list is
     * not changed and the adapter is not notified here; only dataChangeCallback is called.
     */
    private void deleteSelectedAddresses(){
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        dataChangeCallback.onDataChanged();
    }

    /**
     * Removes the same index from the list and from storage. notifyItemRemoved then animates the
     * row away, and notifyItemRangeChanged rebinds the rows from that index on. Example: deleting
     * index 1 of 4 leaves 3 items and rebinds from index 1, so the row that was at 2 now reports 1
     * when tapped.
     */
    private void deleteAddress(int position){
        addresses.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addresses.size());

        dataChangeCallback.onDataChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteIcon;
        private LinearLayout itemLayout;

        public AddressViewHolder(View view) {
            super(view);

            addressText = (TextView) view.findViewById(R.id.tvInfoLocation);
            deleteIcon = (ImageView) view.findViewById(R.id.ivDelete);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_my_location);
        }
    }

}
