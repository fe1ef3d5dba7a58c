/*
 * Builds a two-column drop menu of radar types, taking the list from RadarTypeProvider and the
 * saved choice from PreferenceHelper. The view listens to its own adapter. On a tap it checks the
 * network, saves the choice, updates the adapter's highlight and then passes the type to the outer
 * listener. init must run loadRadarTypes before setup, because setup gives the adapter the
 * selectedType that has already been resolved.
 */
package com.alriro.weather.forecast.live.wallpaper.activities.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.activities.radar.adapter.RadarAdapter;
import com.alriro.weather.forecast.live.wallpaper.base.BaseFrameLayout;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.radar.RadarType;
import com.alriro.weather.forecast.live.wallpaper.util.radar.RadarTypeProvider;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class RadarDropMenuView extends BaseFrameLayout implements RadarTypeListener {
    private View rootView;
    private List<RadarType> radarTypes;
    private RadarAdapter adapter;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * The outer callback, from the radar activity package, which differs from the menu's own
     * RadarTypeListener that this class implements.
     */
    private com.alriro.weather.forecast.live.wallpaper.activities.radar.RadarTypeListener listener;
    private String selectedType;

    public RadarDropMenuView(Context context, com.alriro.weather.forecast.live.wallpaper.activities.radar.RadarTypeListener listener) {
        super(context);
        // An empty placeholder until loadRadarTypes reads the saved value during init.
        this.selectedType = "";
        this.radarTypes = new ArrayList<>();
        this.listener = listener;
        this.context = context;
        init();
    }

    public void init() {
        // Inflated with a null parent and then added by hand, so the inflater does not apply the
        // root's XML layout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        loadRadarTypes();
        setup();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(getContext()));
        selectedType = PreferenceHelper.getRadarType(getContext());
        // Fall back to the first radar type when none has been saved yet
        if (selectedType.isEmpty()) {
            // Takes the first provider entry. With an empty provider list, get(0) throws
            // IndexOutOfBoundsException.
            selectedType = radarTypes.get(0).type;
            // Once the default is saved, later loads skip this branch.
            PreferenceHelper.setRadarType(getContext(), selectedType);
        }
    }

    @Override
    protected void setup() {
        adapter = new RadarAdapter(context, radarTypes, this, selectedType);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onTypeSelected(RadarType type) {
        // With no connection a tap only shows a toast. The selection, the stored preference and
        // the highlight stay as they were, and the outer listener is not called.
        if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getResources().getString(R.string.network_not_found));
            return;
        }
        this.selectedType = type.type;
        // Saved before the adapter and the outer listener are updated, so anything reading the
        // preference after this point sees the new type.
        PreferenceHelper.setRadarType(context, this.selectedType);
        adapter.setSelectedType(this.selectedType);

        listener.onRadarTypeSelected(type);
    }
}
