/*
 * Shows the hourly forecast for one place. The arguments give the place name, zone, coordinates
 * and a time. The view first looks for a stored forecast keyed by coordinates and time, and sends
 * a network request only when none is stored and the device is online. Both paths end in
 * showWeather, which converts the zone offset, fills the hourly list and adds a header with a
 * horizontal hour strip above a line chart of up to 24 hours. The chart draws the hourly
 * temperatures and a flat line at their minimum, both shifted so the minimum plots at zero, and
 * labels each point with the real degrees.
 */
package com.alriro.weather.forecast.live.wallpaper.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.adapters.HourViewAdapter;
import com.alriro.weather.forecast.live.wallpaper.adapters.HourlyWeatherAdapter;
import com.alriro.weather.forecast.live.wallpaper.util.AdHelper;
import com.alriro.weather.forecast.live.wallpaper.util.TimeFormatter;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.weather.DataHour;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.network.RequestType;
import com.alriro.weather.forecast.live.wallpaper.network.WeatherRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourlyForecastFragment extends WeatherBaseFragment {
    private TextView addressNameView;
    private TextView timeView;
    private Toolbar toolbar;
    private View rootView;
    private RelativeLayout backgroundLayout;
    /**
     * Backing list handed to HourlyWeatherAdapter; setHourlyData refills this same instance rather
     * than replacing it, so the adapter keeps seeing the current rows.
     */
    private ArrayList<DataHour> dataHours = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private WeatherRequest weatherRequest;
    private long time;
    private View progressBar;
    private ListView hourlyList;
    private HourlyWeatherAdapter hourlyAdapter;
    private LinearLayout bannerLayout;
    /**
     * Zone offset in milliseconds; starts at 0 and keeps its last good value when the entity's
     * offset string does not parse.
     */
    private int offsetMillis = 0;
    private PreferenceHelper preferenceHelper = new PreferenceHelper();
    private HourViewAdapter chartAdapter;
    private String timeZone;
    private String addressName;
    private double latitude;
    private double longitude;
    /**
     * Guards the header time label so it is formatted from the first shown forecast only, not
     * rewritten by later results.
     */
    private boolean titleSet = false;

    /**
     * The keys written here must match those read in onCreate; "address_name" in particular
     * decides whether the fragment builds its hourly view at all.
     */
    public static HourlyForecastFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyForecastFragment fragment = new HourlyForecastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without an "address_name" argument the fields keep their defaults and no WeatherRequest
        // exists, so onCreateView falls back to the default Fragment view instead of calling
        // loadHourlyWeather.
        if (bundle != null && bundle.containsKey("address_name")) {
            addressName = bundle.getString("address_name");
            timeZone = bundle.getString("timeZone");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            time = bundle.getLong("time");
            // The request object is given this fragment as its listener; its results come back
            // through onSuccess and onFailure below.
            this.weatherRequest = new WeatherRequest(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            backgroundLayout = rootView.findViewById(R.id.relHourly);
            // The activity's background is copied only when the "key_auto_change_bg" preference is
            // on (it defaults to true) and the activity reports a non-zero resource id, since 0 is
            // not a usable resource.
            if (getActivity() != null && preferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true)
                    && ((MainActivity) getActivity()).getBgResId() != 0) {
                backgroundLayout.setBackgroundResource(((MainActivity) getActivity()).getBgResId());
            }

            // initViews must run before loadHourlyWeather, which uses progressBar and, through
            // showWeather, timeView and hourlyList.
            initViews();
            loadHourlyWeather();
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Finds the child views of rootView, so it needs the layout inflated first. It shows the
     * progress bar until a load resolves and installs the toolbar as the support action bar of the
     * activity returned by getContext.
     */
    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = rootView.findViewById(R.id.tv_address_name);
        timeView = rootView.findViewById(R.id.tv_hourly_time);
        hourlyList = rootView.findViewById(R.id.lvHour);
        bannerLayout = rootView.findViewById(R.id.ll_banner_bottom);
        setBanner();
        progressBar.setVisibility(View.VISIBLE);
        addressNameView.setText(addressName);
        // Placeholder title; showWeather replaces it with the formatted forecast time the first
        // time a forecast is shown.
        timeView.setText(getContext().getString(R.string.title_hourly_weather));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void loadHourlyWeather() {
        // Cache key joins coordinates and time with commas, e.g. latitude 21.0, longitude 105.8,
        // time 1500000000 gives "21.0,105.8,1500000000".
        WeatherEntity weatherDatabase = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), latitude + "," + longitude + "," + time);
        if (weatherDatabase != null) {
            progressBar.setVisibility(View.GONE);
            showWeather(weatherDatabase);
        } else if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            progressBar.setVisibility(View.GONE);
        } else {
            // The progress bar stays visible here until onSuccess or onFailure hides it.
            weatherRequest.requestWeatherHourly(latitude, longitude, time);
        }
    }

    public void setBanner() {
        AdHelper.showAdInContainer(bannerLayout, WeatherConstants.standardBanner);
    }

    /**
     * A null list leaves the previous rows in place; otherwise the contents are swapped inside the
     * existing list object.
     */
    private void setHourlyData(List<DataHour> dataHour) {
        if (dataHour != null) {
            dataHours.clear();
            dataHours.addAll(dataHour);

        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            try {
                // The offset string is read as hours and scaled to milliseconds, e.g. "5.5" gives
                // 5.5 × 60 × 60 × 1000 = 19,800,000, which fits in an int.
                offsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException ex) {
                // keep the previous offset
            }
            if (!titleSet) {
                // time is scaled by 1000 before formatting, and the millisecond zone offset is
                // passed with it.
                timeView.setText(TimeFormatter.formatTime(time * 1000, offsetMillis, getContext()));
                titleSet = true;
            }
            hourlyData = weatherEntity.getHourly().getData();
            setHourlyData(weatherEntity.getHourly().getData());
            timeZone = weatherEntity.getTimezone();
            // The adapter gets the unit and 12-hour choices read at this moment, along with the
            // shared dataHours list.
            hourlyAdapter = new HourlyWeatherAdapter(getActivity(), dataHours, weatherEntity.getTimezone(), offsetMillis,isFahrenheit(), isKmDistance(), is12HourFormat());
            hourlyList.setAdapter(hourlyAdapter);
            // The chart header is inflated without a parent and attached as a list header, so it
            // scrolls with the hourly rows.
            View axisView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_line_chart_hourly, null, false);
            hourlyList.addHeaderView(axisView);
            RecyclerView recyclerView = axisView.findViewById(R.id.rvHour);
            LineChart chart = axisView.findViewById(R.id.chart_hour);
            LinearLayout chartHourWrapper = axisView.findViewById(R.id.chart_hour_wrapper);
            ArrayList<DataHour> dataHoursNew = new ArrayList<>();
            // Caps the chart at the first 24 hours, or fewer when the forecast is shorter.
            for (int i = 0; i < 24 && i < dataHours.size(); i++) {
                dataHoursNew.add(dataHours.get(i));
            }
            // The chart code reads the first element of its temperature arrays, so it runs only
            // when at least one hour exists.
            if (!dataHoursNew.isEmpty()) {
                setupChartView(getActivity(), chart, chartHourWrapper, recyclerView, dataHoursNew, offsetMillis,isFahrenheit(), is12HourFormat());
            }
            hourlyAdapter.notifyDataSetChanged();
            // An empty forecast hides the list and switches the main activity to the
            // search-location background.
            if (dataHours.size() == 0) {
                hourlyList.setVisibility(View.GONE);
                mainActivity.setHomeBackgroundRes(R.drawable.bg_search_location);
            } else {
                hourlyList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String data, String tag) {
        super.onSuccess(requestType, data, tag);
        // The spinner is hidden for any request type, before the type check.
        progressBar.setVisibility(View.GONE);
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            weatherRequest.setWeatherRequesting(false);
            // The forecast is shown and stored only when parsing succeeds and the result has a
            // currently section. Any exception while showing or storing is logged and does not
            // propagate.
            WeatherEntity modelWeather = WeatherUtils.parseWeather(data);
            if (modelWeather != null) {
                try {
                    if (modelWeather.getCurrently() != null) {
                        showWeather(modelWeather);
                        // The stored key's third part is the request tag, not the time field used
                        // by the lookup in loadHourlyWeather.
                        ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), latitude + "," + longitude + "," + tag, modelWeather);
                    }
                } catch (Exception ex) {
                    DebugLog.loge(ex);
                }
            }
        }
    }

    @Override
    public void onFailure(RequestType requestType, int statusCode, String error) {
        super.onFailure(requestType, statusCode, error);
        progressBar.setVisibility(View.GONE);
    }

    private void setupChartView(Activity activity, LineChart chart, LinearLayout chartHourWrapper, RecyclerView hourlyListView, ArrayList<DataHour> datas, int offsetMillis, boolean isFahrenheit, boolean is12Hour) {
        // The hour strip is set up before the chart, because configureChart measures that
        // RecyclerView to size the chart.
        setupHourlyList(activity, hourlyListView, datas, offsetMillis, isFahrenheit, is12Hour);
        bindChart(activity, chart, hourlyListView, chartHourWrapper, datas, isFahrenheit);
    }

    // setup view list
    private void setupHourlyList(final Context context, RecyclerView hourlyListView, ArrayList<DataHour> dayViewList, int offsetMillis, boolean isFahrenheit, boolean is12Hour) {
        // Horizontal strip of hour items drawn above the chart, built from the same 24-hour slice
        // the chart plots.
        chartAdapter = new HourViewAdapter(context, dayViewList, offsetMillis,isFahrenheit, is12Hour, null, null, true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        hourlyListView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        hourlyListView.setItemAnimator(animator);
        hourlyListView.setAdapter(chartAdapter);
        chartAdapter.notifyDataSetChanged();
    }


    // bind chart
    private void bindChart(Activity activity, LineChart chart, RecyclerView hourlyListView, LinearLayout chartHourWrapper, ArrayList<DataHour> hourViewList, boolean isFahrenheit) {
        // Each temperature is rounded to whole degrees: used as is when Fahrenheit is chosen,
        // through WeatherUtils.toCelsius otherwise. For example, 60.4, 63.7 and 62.2 in Fahrenheit
        // give high = [60, 64, 62] and low = [60, 60, 60].
        float[] highTemperature = new float[hourViewList.size()];
        float[] lowTemperature = new float[hourViewList.size()];
        // the low line is a flat baseline at the lowest temperature
        if (isFahrenheit) {
            for (int i = 0; i < hourViewList.size(); i++) {
                highTemperature[i] = Math.round(hourViewList.get(i).getTemperature());
            }
            for (int i = 0; i < highTemperature.length; i++) {
                // Every low entry gets the same value, the minimum of the high series, so the
                // second line is flat.
                lowTemperature[i] = findMin(highTemperature);
            }
        } else {
            for (int i = 0; i < hourViewList.size(); i++) {
                highTemperature[i] = Math.round(WeatherUtils.toCelsius(hourViewList.get(i).getTemperature()));
            }
            for (int i = 0; i < highTemperature.length; i++) {
                lowTemperature[i] = findMin(highTemperature);
            }
        }
        configureChart(activity, chart, hourlyListView, chartHourWrapper, highTemperature, lowTemperature);
        chart.setVisibility(View.VISIBLE);
    }


    // configure chart
    private void configureChart(Activity activity, LineChart chart, RecyclerView hourlyListView, LinearLayout chartHourWrapper, float[] highTemperature, float[] lowTemperature) {
        /**
         * setup chart -----------------------------
         */
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);

        chart.setDragDecelerationFrictionCoef(0.9f);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(true);

        chart.setPinchZoom(true);

        // set up axis-----------------------------
        Legend l = chart.getLegend();

        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(11f);
        l.setTextColor(Color.WHITE);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setEnabled(false);


        // axis X
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setEnabled(false);


        // axis Y left
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        // Axis bounds span the shifted data plus one degree of margin. With high [60, 64, 62] and
        // low [60, 60, 60], the shift is 60, so the maximum is 4 + 1 = 5 and the minimum is 0 − 1
        // = −1.
        leftAxis.setAxisMaximum(findMax(subtractValue(highTemperature, findMax(lowTemperature))) + 1);
        leftAxis.setAxisMinimum(findMin(subtractValue(lowTemperature, findMax(lowTemperature))) - 1);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setEnabled(false);

        //  axis Y right
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(Color.RED);
        // Fixed range on the right axis, but both sets depend on the left axis and this axis is
        // disabled.
        rightAxis.setAxisMaximum(50f);
        rightAxis.setAxisMinimum(-10f);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setGranularityEnabled(false);
        rightAxis.setEnabled(false);

        // A single hour item inflated off-screen, only so its natural width can be measured.
        View axisView = inflateView(activity, R.layout.item_hour_view);
        int axisMargin = 0;

        try {
            // If the dimension lookup throws, the margin stays 0 and the padding below uses plain
            // half-item widths.
            axisMargin = (int) activity.getResources().getDimension(R.dimen._13sdp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // E.g. item width 100 px, margin 20 px and strip width 2400 px give left padding 30, right
        // padding 50 and a minimum chart width of 2400 − 100 + 40 = 2340.
        chartHourWrapper.setPadding(measureWidth(axisView) / 2 - axisMargin, 0, measureWidth(axisView) / 2, 0);
        chart.setMinimumWidth(measureWidth(hourlyListView) - measureWidth(axisView) + axisMargin * 2);
        try {
            chart.setMinimumHeight((int) activity.getResources().getDimension(R.dimen._60sdp));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        chart.setDrawBorders(false);
        // These later calls override the earlier gesture settings: pinch and double-tap zoom end
        // up off, scaling is off on both axes, and dragging stays on.
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(true);
        chart.setScaleYEnabled(false);
        chart.setScaleXEnabled(false);
        chart.invalidate();

        // Data is attached after the layout sizes and axis bounds are set.
        populateChart(activity, chart, highTemperature, lowTemperature);

    }

    /**
     * Expects a non-empty array, since it starts from element 0. On ties the later equal element
     * is kept, which makes no difference to the returned value.
     */
    private float findMax(float[] object) {
        float max = object[0];
        for (int i = 0; i < object.length; i++) {
            if (object[i] >= max)
                max = object[i];
        }
        return max;
    }

    /**
     * Same contract as findMax: needs at least one element and returns the smallest value.
     */
    private float findMin(float[] object) {
        float min = object[0];
        for (int i = 0; i < object.length; i++) {
            if (object[i] <= min)
                min = object[i];
        }
        return min;
    }

    /**
     * Returns a new array and leaves the input unchanged, e.g. [60, 64, 62] minus 60 gives [0, 4,
     * 2].
     */
    private float[] subtractValue(float[] object, float value) {
        float[] outputValue = new float[object.length];
        for (int i = 0; i < object.length; i++) {
            outputValue[i] = object[i] - value;
        }
        return outputValue;
    }

    // populate chart
    private void populateChart(final Context context, LineChart chart, float[] highTemperature, float[] lowTemperature) {
        // build the line data
        buildChartData(context, chart, highTemperature, lowTemperature);
        // get the line data
        LineData data = chart.getData();
        // Highlighting is turned off for the whole data object. Each set is then cast to
        // LineDataSet so it can be drawn as straight, filled segments.
        data.setHighlightEnabled(false);

        // draw the data sets with straight lines
        for (ILineDataSet s : data.getDataSets()) {
            LineDataSet currentSet = (LineDataSet) s;
            currentSet.setMode(LineDataSet.Mode.LINEAR);
            currentSet.setDrawFilled(true);
        }
    }

    private void buildChartData(Context context, LineChart chart, float[] highTemperature, float[] lowTemperature) {
        ArrayList<Entry> values = new ArrayList<>();
        // Both series are shifted by the same amount, the maximum of the flat low line, which is
        // the overall minimum; the low line therefore plots at 0.
        float[] lineDataLowTemperature = subtractValue(lowTemperature, findMax(lowTemperature));
        float[] lineDataHighTemperature = subtractValue(highTemperature, findMax(lowTemperature));
        // plotted value -> real temperature shown as label
        Map<Float, Float> labelDataLow = new HashMap<>();
        Map<Float, Float> labelDataHigh = new HashMap<>();
        for (int i = 0; i < lineDataLowTemperature.length; i++) {
            // A duplicate plotted value overwrites its key with the same real value, since the
            // shift is constant within a series, so labels stay correct.
            labelDataLow.put(lineDataLowTemperature[i], lowTemperature[i]);
            values.add(new Entry(i, lineDataLowTemperature[i]));
        }

        ArrayList<Entry> values2 = new ArrayList<>();
        for (int i = 0; i < lineDataHighTemperature.length; i++) {
            labelDataHigh.put(lineDataHighTemperature[i], highTemperature[i]);
            values2.add(new Entry(i, lineDataHighTemperature[i]));
        }

        LineDataSet set1;
        LineDataSet set2;

        // When the chart already holds data, only the values of its first two sets are replaced
        // and the chart is notified; the set styling and value formatters stay as they were.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set2 = (LineDataSet) chart.getData().getDataSetByIndex(1);
            set1.setValues(values);
            set2.setValues(values2);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            set1 = new LineDataSet(values, "DataSet 1");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(ColorTemplate.getHoloBlue());
            set1.setCircleColor(Color.WHITE);
            set1.setLineWidth(1f);
            set1.setCircleRadius(3f);
            set1.setFillAlpha(65);
            set1.setFillColor(ColorTemplate.getHoloBlue());
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setDrawCircleHole(false);
            set1.setDrawIcons(false);

            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setDrawVerticalHighlightIndicator(false);
            set1.setValueFormatter(new IValueFormatter() {

                @Override
                public String getFormattedValue(float value, Entry e, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    try {
                        // The label is looked up by plotted value. If the value is missing, the
                        // resulting exception is printed and the point gets an empty label.
                        return labelDataLow.get(value).intValue() + "°";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return "";
                }
            });
            set2 = new LineDataSet(values2, "DataSet 2");

            set2.setAxisDependency(YAxis.AxisDependency.LEFT);
            set2.setColor(Color.YELLOW);
            set2.setCircleColor(Color.WHITE);
            set2.setLineWidth(0.5f);
            set2.setCircleRadius(3f);
            set2.setFillAlpha(65);
            set2.setFillColor(ColorTemplate.getHoloBlue());

            set2.setDrawCircleHole(false);

            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setValueFormatter(new IValueFormatter() {

                @Override
                public String getFormattedValue(float value, Entry e, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    try {
                        // Same lookup as the low series, using the high series' map from plotted
                        // value to real degrees.
                        return labelDataHigh.get(value).intValue() + "°";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return "";
                }
            });

            // create a data object with the data sets
            LineData data = new LineData(set1, set2);
            data.setValueTextColor(Color.WHITE);
            // Label size is 6 dp converted to pixels for the current display.
            data.setValueTextSize(UtilsLib.convertDPtoPixel(context, 6));

            // set data
            chart.setData(data);

        }

    }

    private View inflateView(Context context, int layoutId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view's own layout params are not applied by a container.
        return inflater.inflate(layoutId, null);
    }

    /**
     * An UNSPECIFIED spec in both directions lets the view report its natural width regardless of
     * any parent. The passed view is measured again on every call.
     */
    private int measureWidth(View view) {
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        return view.getMeasuredWidth();
    }
}
