/*
 * Shows the user's saved locations and lets them switch automatic current-location detection on or
 * off, add a place through SearchLocationActivity, select entries for deletion, or tap one to
 * return it to the caller. The list is loaded with Preference.getAddressList and handed to an
 * AddressListAdapter. That adapter calls back into this activity through onDataChanged,
 * onCloseRequested and onDayItemClick. Any change to the toggle or the list sets
 * addressListChanged, refreshes widgets through WeatherUtils.updateWidgets and restarts
 * NotificationService when that setting is on. Back navigation and close requests both go through
 * finishWithResult, which returns RESULT_OK or refuses with a toast.
 */
package com.alriro.weather.forecast.live.wallpaper.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.c.a.b_2;
import com.alriro.weather.forecast.live.wallpaper.BuildFlags;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.adapters.AddressListAdapter;
import com.alriro.weather.forecast.live.wallpaper.base.BaseActivity;
import com.alriro.weather.forecast.live.wallpaper.database.Preference;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.service.NotificationService;
import com.alriro.weather.forecast.live.wallpaper.util.AdHelper;
import com.alriro.weather.forecast.live.wallpaper.util.DisplayUtils;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.weather.CloseRequestListener;
import com.alriro.weather.forecast.live.wallpaper.weather.ForecastItemListener;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MyLocationActivity extends BaseActivity implements AddressListAdapter.DataChangeCallback, CloseRequestListener, ForecastItemListener {
    Toolbar toolbar;
    private Address selectedAddress;
    private ArrayList<Address> addresses = new ArrayList<>();
    private RecyclerView locationList;
    private AddressListAdapter locationAdapter;
    private Context context;
    /**
     * True after enterEditMode runs. Each rebuilt AddressListAdapter gets this value, so the new
     * adapter opens in the same selection mode.
     */
    private boolean inEditMode = false;
    private ImageView editButton;
    private ImageView deleteButton;
    private ToggleButton currentLocationToggle;
    private LinearLayout bannerLayout;
    private LinearLayout addLocationLayout;
    /**
     * Mirrors the "KEY_CURRENT_LOCATION" boolean preference. The toggle listener keeps the two in
     * step.
     */
    private boolean currentLocationEnabled = false;
    /**
     * Set to true by the toggle, by an added location and by adapter data changes, and never reset
     * here. When true, every exit adds the "KEY_ADDRESS_LIST_BE_CHANGED" extra to the result.
     */
    private boolean addressListChanged = false;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b_2.a(this);
        context = this;
        setContentView(R.layout.activity_history_location);

        // Sizes the overlay view to the device status bar height so it covers exactly that strip
        // above the toolbar.
        LinearLayout view = (LinearLayout) findViewById(R.id.status_bar_overlay);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = DisplayUtils.getStatusBarHeight(this);
        view.setLayoutParams(params);
        initViews();

        // The banner is requested only when ads are enabled in the build and a network connection
        // exists at creation time.
        if (BuildFlags.adsEnabled) {
            if (UtilsLib.isNetworkConnect(getActivityContext())) {
                loadBanner();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void loadBanner() {
        AdHelper.showAdInContainer(bannerLayout, WeatherConstants.standardBanner);
    }

    private void initViews() {

        // A null or empty stored list becomes a fresh empty ArrayList, so later size() calls and
        // the adapter never see null.
        addresses = Preference.getAddressList(this);
        if (addresses == null || (addresses != null && addresses.size() == 0)) {
            addresses = new ArrayList<Address>();
        }

        if (addresses.size() > 0) {
            selectedAddress = addresses.get(0);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar_edit);
        bannerLayout = (LinearLayout) findViewById(R.id.ll_banner_edit);
        addLocationLayout = (LinearLayout) findViewById(R.id.ll_add_location);
        currentLocationToggle = (ToggleButton) findViewById(R.id.tg_current_location);
        editButton = (ImageView) findViewById(R.id.iv_edit_location);
        deleteButton = (ImageView) findViewById(R.id.iv_delete_location);
        locationList = (RecyclerView) findViewById(R.id.rv_my_location);
// specify an adapter
        locationAdapter = new AddressListAdapter(this, this.addresses, inEditMode, this, this);

        // A vertical, non-reversed layout keeps entries in stored order, with index 0 at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivityContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);

        locationList.setLayoutManager(layoutManager);
        locationList.setItemAnimator(new DefaultItemAnimator());

        locationList.setAdapter(locationAdapter);
        locationAdapter.notifyDataSetChanged();
        // Delete starts hidden. The delete handler hides it again whenever edit mode ends.
        deleteButton.setVisibility(View.GONE);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        currentLocationEnabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        // The checked state is set before the listener is attached, so restoring the saved value
        // does not write the preference, refresh widgets or restart the service.
        currentLocationToggle.setChecked(currentLocationEnabled);

        final TextView autoDetectionText = (TextView) findViewById(R.id.auto_detection_text);
        // White text marks detection as on and black marks it as off. The listener repeats the
        // same rule.
        if (currentLocationEnabled) {
            autoDetectionText.setTextColor(Color.WHITE);
        } else {
            autoDetectionText.setTextColor(Color.BLACK);
        }

        currentLocationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Any flip of the toggle counts as a list change, so the caller is told to reload
                // even if no address changed.
                addressListChanged = true;
                if (isChecked) {
                    preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
                    currentLocationEnabled = true;
                    autoDetectionText.setTextColor(Color.WHITE);
                } else {
                    preferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getActivityContext());
                    currentLocationEnabled = false;
                    autoDetectionText.setTextColor(Color.BLACK);
                }

                // After the preference is saved, widgets are refreshed and the notification
                // service is started, so both read the new setting.
                PreferenceHelper.saveKeyWeatherDataCurAllChange(context, 3);
                WeatherUtils.updateWidgets(getActivityContext());
                startNotificationService();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditMode();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (locationAdapter != null) {
                    // Tapping delete with nothing selected leaves edit mode and turns off adapter
                    // selection. Otherwise the adapter's confirmDelete(0) handles removal, and the
                    // adapter reports back through onDataChanged.
                    if (locationAdapter.hasNoSelection()) {
                        inEditMode = false;
                        deleteButton.setVisibility(View.GONE);
                        locationAdapter.setSelectionMode(false);
                    } else {
                        locationAdapter.confirmDelete(0);
                    }
                }
            }
        });

        addLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 is matched in onActivityResult to reload the list after a
                // search.
                startActivityForResult(intent, 115);
            }
        });

        // The edit button is hidden here, and enterEditMode also hides it once edit mode starts.
        editButton.setVisibility(View.GONE);

    }

    @Override
    public synchronized void onCloseRequested() {
        finishWithResult();
    }

    private void finishWithResult() {
        boolean currentLocationEnabled = preferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        // Because && binds tighter than ||, this passes when current location is enabled, or when
        // a stored list exists and the local list is null or non-empty. Example: with detection
        // off and zero local addresses, both sides are false, so the toast shows and the activity
        // stays open.
        if (Preference.getAddressList(getActivityContext()) != null && (addresses == null || addresses.size() != 0) || currentLocationEnabled) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            // The extra is a marker: its value equals its key, so callers only need to test that
            // it is present.
            if (addressListChanged) {
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            finish();
            // A custom slide animation replaces the default exit transition.
            overridePendingTransition(R.anim.left_to_right_anim, R.anim.right_to_left_anim);
        } else {
            Toast.makeText(getActivityContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches change nothing. Only RESULT_OK for request 115 reloads the list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 115:
                    addressListChanged = true;
                    // The list is re-read from storage because the search screen saves the new
                    // address there rather than returning it in data.
                    addresses = Preference.getAddressList(this);
                    if (addresses == null || (addresses != null && addresses.size() == 0)) {// the list is empty
                        addresses = new ArrayList<Address>();
                    }
                    // Selections are copied from the old adapter into the new one, so an add
                    // during edit mode keeps the rows the user already ticked.
                    List<String> selectedAddresses = new ArrayList<>();
                    if (locationAdapter != null) {
                        selectedAddresses = locationAdapter.getSelectedAddresses();
                    }
                    // A new adapter is built because addresses now points to a different list
                    // object than the one the old adapter holds.
                    locationAdapter = new AddressListAdapter(this, this.addresses, this.inEditMode, this, this);
                    locationAdapter.setSelectedAddresses(selectedAddresses);
                    locationList.setAdapter(locationAdapter);
                    locationAdapter.notifyDataSetChanged();

                    if (addresses == null || (addresses != null && addresses.size() == 0)) {
                        editButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                    }
                    WeatherUtils.updateWidgets(getActivityContext());
                    startNotificationService();
                    break;
            }
        }
    }

    private void startNotificationService() {
        // The service is started only when "KEY_NOTIFICATION_ONGOING" is true. It is never stopped
        // here when the setting is false.
        boolean useNotificationService = preferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this);
        if (useNotificationService) {
            // start the notification service if it's turned on
            Intent intent = new Intent(this, NotificationService.class);
            startService(intent);
        }
    }

    private void enterEditMode() {
        // The guard makes repeated taps harmless. Edit mode is entered once and only the first tap
        // shows the toast.
        if (!this.inEditMode) {
            inEditMode = true;
            editButton.setVisibility(View.GONE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));
            if (locationAdapter == null) {
                locationAdapter = new AddressListAdapter(this, this.addresses, this.inEditMode, this, this);
                locationList.setAdapter(locationAdapter);
            } else {
                locationAdapter.setSelectionMode(inEditMode);
            }
            locationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDayItemClick(View view, int position, boolean isModified) {
        // Only clicks on the row container return a location. Other views reporting through this
        // listener are ignored.
        if (view.getId() == R.id.ll_my_location) {
            Intent intent = new Intent();
            if (addressListChanged) {
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
            }
            // The position indexes this activity's addresses list, so the adapter must be showing
            // the same list in the same order.
            intent.putExtra("KEY_FORMATTED_ADDRESS", addresses.get(position).getFormatted_address());
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onDataChanged() {
        // In edit mode the list is re-read into a local variable that shadows the field. The field
        // is replaced only when that read is null or empty, and the adapter is then rebuilt over
        // the field.
        if (this.inEditMode) {
            List<Address> addresses = Preference.getAddressList(getActivityContext());
            if (addresses == null || (addresses != null && addresses.size() == 0)) {// the list is empty
                this.addresses = new ArrayList<Address>();
            }
            locationAdapter = new AddressListAdapter(MyLocationActivity.this, MyLocationActivity.this.addresses, MyLocationActivity.this.inEditMode, MyLocationActivity.this, MyLocationActivity.this);
            locationList.setAdapter(locationAdapter);
        }

        addressListChanged = true;

        // Outside the if block, addresses refers to the field again. Its size decides whether both
        // edit controls are hidden.
        if (addresses.size() == 0) {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }


        WeatherUtils.updateWidgets(getActivityContext());
        startNotificationService();
    }
}
