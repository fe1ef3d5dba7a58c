/*
 * Serializable bag of user preferences: six boolean switches and three integer unit choices, with
 * pressureUnit starting at 1 while the other integers start at 0.
 */
package com.alriro.weather.forecast.live.wallpaper.models;

import java.io.Serializable;

public class Settings implements Serializable {

  public boolean isTimeFormat12 = false;
  public boolean isTemperatureF = false;
  public boolean isDistanceKm = true;
  public boolean isLockScreen = false;
  public boolean isDailyNotification = false;
  public boolean isOngoingNotification = false;

  public int precipitationUnit = 0;
  public int windSpeedUnit = 0;
  public int pressureUnit = 1;

  public Settings() {
    super();
  }
}
