/*
 * The common base for the app's activities. It keeps a static reference to the newest instance to
 * be created or resumed. It owns a loading dialog that is built in onCreate and dismissed in
 * onDestroy, and it stays registered with the temperature and distance unit settings for its
 * lifetime. It also passes activity results on to every attached fragment and hides the keyboard
 * on taps outside a field. It gives empty default bodies for the tick, unit and request callbacks,
 * so subclasses override only those they need.
 */
package com.alriro.weather.forecast.live.wallpaper.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.weather.WeatherConstants;
import com.alriro.weather.forecast.live.wallpaper.network.RequestListener;
import com.alriro.weather.forecast.live.wallpaper.network.RequestType;
import com.alriro.weather.forecast.live.wallpaper.weather.listeners.temperature.TemperatureListener;
import com.alriro.weather.forecast.live.wallpaper.weather.listeners.timetick.TimeTickListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class BaseActivity extends AppCompatActivity implements BaseView, TimeTickListener, TemperatureListener,
        Response.ErrorListener, RequestListener {
    /** The screen in front, or the last one created while none is. */
    private static BaseActivity currentActivity;
    /**
     * Created in onCreate and set to null in onDestroy, so it is null before the first and after
     * the second.
     */
    private MaterialDialog loadingDialog;
    /**
     * Only dismissed and cleared in this class. dismissProgressDialog does nothing while it is
     * null.
     */
    private ProgressDialog progressDialog;

    // Hides the soft keyboard when a touch ends outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();
        // The event is dispatched first, so any focus change it causes has already happened. view
        // holds the focus from before the dispatch, and the bounds test uses the current focus.
        boolean ret = super.dispatchTouchEvent(event);
        if (view instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns raw screen coordinates into the focused view's parent coordinates. Example: a
            // view at screen x 100 with left 20, touched at raw x 50, gives x = 50 + 20 - 100 =
            // -30, which is below left 20, so the touch is outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            // Acts on finger-up only. Horizontally the right edge counts as outside, while
            // vertically the bottom edge counts as inside.
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                // Any exception while hiding, such as a null window focus, is swallowed and the
                // keyboard stays up.
                try {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on create as well as on resume, so the reference points to a new screen even before
        // it resumes.
        currentActivity = this;
        initLoadingDialog();
        // These registrations are paired with the unregister calls in onDestroy.
        WeatherConstants.TemperatureUnitSetting.register(this);
        WeatherConstants.DistanceUnitSetting.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getFragments may hold null entries, hence the check. Every fragment receives every
        // result, whichever one started the request.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initLoadingDialog() {
        this.loadingDialog = WeatherUtils.createLoadingDialog(this);
    }

    public void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            // Any exception from dismiss is ignored.
            try {
                this.loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissLoadingDialog();
        // Once these are nulled, calling the dismiss methods again after destroy does nothing.
        this.loadingDialog = null;
        this.progressDialog = null;
        WeatherConstants.TemperatureUnitSetting.unregister(this);
        WeatherConstants.DistanceUnitSetting.unregister(this);
        super.onDestroy();
        // Cleared last: the fragments read it as their context while they are destroyed.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    public Context getActivityContext() {
        return this;
    }

    public void onViewAttached() {
    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onTimeTick() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    /**
     * Returns null before any activity is created and after the tracked one is destroyed.
     */
    public static Context getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String tag) {
    }

    @Override
    public void onFailure(RequestType requestType, int errorCode, String message) {
    }
}
