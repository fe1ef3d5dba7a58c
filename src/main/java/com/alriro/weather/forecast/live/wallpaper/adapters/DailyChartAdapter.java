/*
 * Draws a daily temperature chart as a list of bars. Each BarChartItem supplies its min and max
 * text and a bar height of progress out of progressMax of 165dp, which is set on the bar's layout
 * params during bind.
 */
package com.alriro.weather.forecast.live.wallpaper.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class DailyChartAdapter extends RecyclerView.Adapter<DailyChartAdapter.ChartViewHolder> {

    private Context context;
    private List<BarChartItem> items;

    public DailyChartAdapter(Context context, List<BarChartItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChartViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ChartViewHolder holder, int position) {
        bindChartItem(holder, position);
    }

    public ChartViewHolder createChartViewHolder(ViewGroup p, int viewType) {
        // Inflates with the adapter's context; the parent is passed only for layout params, and
        // false leaves attaching to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_chart_daily, p, false);
        return new ChartViewHolder(view);
    }


    /**
     * A leading space is appended and then trimmed off, so a min of 12 ends as "12ᵒ" on API 21 and
     * later and as "12" on older versions.
     */
    public void bindChartItem(ChartViewHolder holder, int pos){
        StringBuilder minTemperature = new StringBuilder();
        StringBuilder maxTemperature = new StringBuilder();

        minTemperature.append(" ").append(items.get(pos).min);
        maxTemperature.append(" ").append(items.get(pos).max);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            minTemperature.append("ᵒ");
            maxTemperature.append("ᵒ");
        }

        holder.minTempView.setText(minTemperature.toString().trim());
        holder.maxTempView.setText(maxTemperature.toString().trim());

        // Height is set on each bind so a recycled bar is resized for its current item, except
        // when setChartHeight fails and leaves the old height.
        setChartHeight(holder.chartView, items.get(pos));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Bars scale linearly: progress equal to progressMax gives the full 165dp, and half of it
     * gives half the height.
     */
    private void setChartHeight(View chartView, BarChartItem item){
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chartView.getLayoutParams();
            // Multiplied before the division truncates: 495px (165dp at 3x) times 7, / 10 gives
            // 346. A progressMax of 0, or a parent that is not a LinearLayout, throws; the
            // error is logged and the height is left unchanged.
            layoutParams.height = UtilsLib.convertDPtoPixel(context, 165) * item.progress / item.progressMax;
            chartView.setLayoutParams(layoutParams);
        } catch (Exception e){
            DebugLog.loge(e);
        }
    }


    /**
     * The holder is an inner class, so each holder keeps a reference to the adapter.
     */
    public class ChartViewHolder extends RecyclerView.ViewHolder {

        public TextView maxTempView, minTempView;
        public ImageView chartView;

        public ChartViewHolder(View view) {
            super(view);
            maxTempView = (TextView) view.findViewById(R.id.tv_temp_max);
            minTempView = (TextView) view.findViewById(R.id.tv_temp_min);
            chartView = (ImageView) view.findViewById(R.id.iv_chart_item_daily);
        }
    }
}
