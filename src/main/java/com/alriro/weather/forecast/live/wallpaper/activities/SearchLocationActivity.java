/*
 * Keeps one list, results, shared with the adapter, and every fill goes through showResults.
 * Requests are never cancelled; a reply is checked against the field when it arrives instead.
 */
package com.alriro.weather.forecast.live.wallpaper.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.adapters.LocationSearchAdapter;
import com.alriro.weather.forecast.live.wallpaper.base.BaseActivity;
import com.alriro.weather.forecast.live.wallpaper.database.Preference;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.network.AddressRequest;
import com.alriro.weather.forecast.live.wallpaper.network.ResponseCallback;
import com.alriro.weather.forecast.live.wallpaper.network.UrlBuilder;
import com.alriro.weather.forecast.live.wallpaper.weather.ForecastItemListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Adding a place: each change of the typed name asks the geocode server for the places of that
 * name, and only the reply for the text now in the field is shown; picking one saves it to the
 * list and returns RESULT_OK.
 */
public class SearchLocationActivity extends BaseActivity implements ForecastItemListener {
    /**
     * The adapter is built over this same list, so it is only cleared and refilled, never
     * replaced; a new list object would not be seen by the adapter.
     */
    private final ArrayList<Address> results = new ArrayList<>();
    private LocationSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        adapter = new LocationSearchAdapter(this, results, this);
        ((ListView) findViewById(R.id.lv_search_location)).setAdapter(adapter);
        ((EditText) findViewById(R.id.et_search_location)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit sends its own request, and trimming makes "Paris " and "Paris" the
                // same query, so a trailing space does not count as a change when the reply is
                // checked.
                search(s.toString().trim());
            }
        });
    }

    /** An empty name clears the list and sends no request. */
    private void search(final String name) {
        if (name.isEmpty()) {
            showResults(new ArrayList<Address>());
            return;
        }
        new AddressRequest().sendRequest(UrlBuilder.addressGeocodeUrl(name), "SEARCH_ADDRESS", true, new ResponseCallback() {
            @Override
            public void onResult(boolean success, Object object) {
                // A reply for a text that has since changed is dropped; the newest one fills the list.
                if (!name.equals(((EditText) findViewById(R.id.et_search_location)).getText().toString().trim())) {
                    return;
                }
                // Starts empty, so a failed request clears the list instead of leaving older
                // results in view.
                List<Address> found = new ArrayList<>();
                if (success) {
                    try {
                        // The reply is read as a JSON object, and its "results" array is turned
                        // into the list of places.
                        JsonObject reply = new Gson().fromJson(String.valueOf(object), JsonObject.class);
                        found = new Gson().fromJson(reply.get("results"), new TypeToken<ArrayList<Address>>() {
                        }.getType());
                    } catch (Exception e) {
                        // Any reply that cannot be parsed shows as no results rather than ending
                        // the activity.
                        found = new ArrayList<>();
                    }
                }
                showResults(found);
            }
        });
    }

    private void showResults(List<Address> found) {
        // Replaced in place: clearing, then adding, then notifying keeps the adapter and the list
        // in step.
        results.clear();
        results.addAll(found);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDayItemClick(View view, int position, boolean flag) {
        // The position indexes results, the list the adapter shows. addAddress skips a place whose
        // name is already saved, yet RESULT_OK is still returned.
        Preference.addAddress(this, results.get(position));
        setResult(RESULT_OK);
        finish();
    }
}
