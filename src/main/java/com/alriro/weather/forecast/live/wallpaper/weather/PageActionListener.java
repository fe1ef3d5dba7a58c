package com.alriro.weather.forecast.live.wallpaper.weather;

/**
 * The lock screen's page actions: unlock, and a touch that must keep the pager still.
 */
public interface PageActionListener {
    void closeLockScreen();

    void requestPagerTouchLock();
}
