/*
 * Runs the weather lock screen as a service that draws its own windows over other apps. On
 * creation it inflates the lock layout and checks the overlay permission. It then adds a
 * zero-sized overlay window and the full-screen lock window, binds the views, shows the weather
 * saved in preferences and requests fresh weather for the first saved address. Request callbacks
 * parse the result, refresh the pager adapter and save the data under a "lat,lng" key. Opening the
 * swipe layout, or tapping unlock, rate, share or camera, ends the service, and onDestroy removes
 * both windows and unregisters the adapter's time receiver.
 */
package com.alriro.weather.forecast.live.wallpaper.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alriro.weather.forecast.live.wallpaper.MainActivity;
import com.alriro.weather.forecast.live.wallpaper.R;
import com.alriro.weather.forecast.live.wallpaper.adapters.LockScreenAdapter;
import com.alriro.weather.forecast.live.wallpaper.util.ShareHelper;
import com.alriro.weather.forecast.live.wallpaper.util.NotificationHelper;
import com.alriro.weather.forecast.live.wallpaper.util.WeatherUtils;
import com.alriro.weather.forecast.live.wallpaper.database.ApplicationModules;
import com.alriro.weather.forecast.live.wallpaper.database.PreferenceHelper;
import com.alriro.weather.forecast.live.wallpaper.models.location.Address;
import com.alriro.weather.forecast.live.wallpaper.models.weather.WeatherEntity;
import com.alriro.weather.forecast.live.wallpaper.network.BaseApplication;
import com.alriro.weather.forecast.live.wallpaper.network.RequestListener;
import com.alriro.weather.forecast.live.wallpaper.network.RequestType;
import com.alriro.weather.forecast.live.wallpaper.network.WeatherRequest;
import com.alriro.weather.forecast.live.wallpaper.weather.CirclePageIndicatorLockScreen;
import com.alriro.weather.forecast.live.wallpaper.weather.ClickListener;
import com.alriro.weather.forecast.live.wallpaper.weather.PageActionListener;
import com.alriro.weather.forecast.live.wallpaper.weather.kenburnsview.KenBurnsView;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;

import java.util.List;

public class LockScreen extends Service implements Response.ErrorListener, LockScreenAdapter.Callback, RequestListener, ClickListener, PageActionListener {
    // weather data
    private Address address = new Address();
    /**
     * Holds the weather read from preferences at creation, then whatever each LOCK_WEATHER
     * response parses to.
     */
    private WeatherEntity weather;

    // services
    private Context context;
    /**
     * lockView is the inflated full-screen layout and touchOverlay a bare view added as a
     * zero-sized system overlay window; onDestroy removes both.
     */
    private View lockView, touchOverlay;
    private WindowManager windowManager;
    private NotificationHelper notificationHelper;
    private PreferenceHelper preferences = new PreferenceHelper();

    // views
    private ViewPager viewPager;
    private LockScreenAdapter adapter;
    private KenBurnsView backgroundView;
    private SwipeLayout swipeLayout;
    private SwipeRefreshLayout refreshLayout;
    private CirclePageIndicatorLockScreen pageIndicator;
    /**
     * Set on the first showWeather call so the page-change and swipe listeners are registered only
     * once.
     */
    private boolean listenersAdded = false;

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * On Android 6.0 and later without the draw-over-apps permission, it opens the system settings
     * page for this package and returns false without adding any window, and onCreate then stops
     * the service. In every other case both windows are added and it returns true, so lockView
     * must already be inflated and windowManager set.
     */
    @TargetApi(Build.VERSION_CODES.M)
	public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(LockScreen.this)) {
            	Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            	// NEW_TASK is needed because the activity is started from a service context rather
            	// than an activity.
            	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(intent);
            	return false;
            }
        	
        	addOverlayViews();
        }
        else addOverlayViews();
        
        return true;
    }
    
	/**
	 * The overlay view is added through a fresh WindowManager lookup, while the lock view goes
	 * through the windowManager field, which onCreate must set before this runs.
	 */
	public void addOverlayViews() {
		// Zero-sized system overlay view
		WindowManager.LayoutParams overlayParams = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(touchOverlay, overlayParams);

		// Full-screen lock screen view
		WindowManager.LayoutParams lockParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

		// The lock window fills the screen; FLAG_NOT_TOUCH_MODAL passes touches outside its bounds
		// to windows behind, and FLAG_WATCH_OUTSIDE_TOUCH still reports them to it as outside
		// events.
		windowManager.addView(lockView, lockParams);
	}

    /**
     * The lint warning is suppressed because the layout is inflated with a null parent and becomes
     * the root of its own window.
     */
    @SuppressLint("InflateParams")
	public void onCreate() {
        super.onCreate();
        context = LockScreen.this;
        notificationHelper = new NotificationHelper(context);
        touchOverlay = new View(this);

        // window manager
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Inflated before the permission check, because addOverlayViews, called from that check,
		// adds this view.
		lockView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_lock_screen, null);
		
		// Views are bound only after the windows are added; when permission is missing the service
		// stops without binding, so the view fields stay null.
		if (checkOverlayPermission()) {
			bindViews();
			// The weather saved under KEY_ADD_DATABASE_WEATHER, which may be null, is shown at
			// once, and the network refresh started next replaces it when it arrives.
			weather = (WeatherEntity) PreferenceHelper.getObjectSPR("KEY_ADD_DATABASE_WEATHER", new TypeToken<WeatherEntity>() {
			}.getType(), context);
			showWeather(weather);
			refreshWeather();

			// Android 3.x only dims the system bars; 4.0 and later request the immersive,
			// full-screen and hidden-navigation flags so the lock view covers the bars.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		} else {
			stopSelf();
		}
    }

    private void bindViews() {
		swipeLayout 	= lockView.findViewById(R.id.view_main_lock_screen);
		refreshLayout 	= lockView.findViewById(R.id.swipe_refresh_lock_screen);
		viewPager 		= lockView.findViewById(R.id.viewpager_lock_screen);
		backgroundView 	= lockView.findViewById(R.id.iv_bg_lock_screen);
		pageIndicator   = lockView.findViewById(R.id.indicator_lock);

        final float density = getResources().getDisplayMetrics().density;
        // The indicator dot radius is 5 dp in pixels, for example 10 px at density 2.
        pageIndicator.setRadius(5 * density);

        // The pull gesture is off, but the spinner is still driven through setRefreshing by
        // refreshWeather and the request callbacks.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshWeather();
            }
        });

        // disable move indicator bar
        pageIndicator.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the indicator, so dragging it cannot
                // change pages.
                return true;
            }
        });

        // The pager starts on page 0, which unlocks with a left-edge swipe.
        enableLeftSwipe();
    }

    /**
     * Makes the img_background child the drag target from the left edge and turns off the other
     * three directions.
     */
    private void enableLeftSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(true);
        swipeLayout.setRightSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
        swipeLayout.setTopSwipeEnabled(false);
    }
    
    /**
     * Mirror of enableLeftSwipe for page 1: only the right edge drags img_background.
     */
    private void enableRightSwipe() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.img_background));
        swipeLayout.setLeftSwipeEnabled(false);
        swipeLayout.setRightSwipeEnabled(true);
        swipeLayout.setTopSwipeEnabled(false);
        swipeLayout.setBottomSwipeEnabled(false);
    }
    
    /**
     * Page 0 unlocks with a left-edge swipe and page 1 with a right-edge swipe; any other page
     * keeps the last setting.
     */
    private void updateSwipeForPage() {
        if (viewPager.getCurrentItem() == 0) enableLeftSwipe();
        else if (viewPager.getCurrentItem() == 1) enableRightSwipe();      
    }

    /**
     * Shows the spinner, takes the first saved address if there is one, and sends a LOCK_WEATHER
     * request for its coordinates; the answer arrives through onSuccess, onFailure or
     * onErrorResponse.
     */
    private void refreshWeather() {
        refreshLayout.setRefreshing(true);
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses != null && !addresses.isEmpty()) {
            address = addresses.get(0);
        }

        // The request is sent only when the address has a location; otherwise nothing is
        // requested.
        if (!(address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null)) {
            new WeatherRequest(RequestType.LOCK_WEATHER, this).getWeatherData(address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(), 0);
            // The toast is shown after the request is queued, as a notice when no network is
            // available.
            if (!WeatherUtils.isNetworkAvailable(this)) Toast.makeText(this, getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each handled button closes the lock screen by calling stopSelf and then onDestroy directly,
     * so the windows are removed before the rate page, share sheet or app opens.
     */
    @Override
    public void onItemClick(View v, boolean isSwiped) {
    	Intent intent;
        
    	switch (v.getId()) {
		case R.id.iv_rate_details_lock:
			stopSelf();
		    onDestroy();
		    ShareHelper.rateApp(context);
			break;
			
		case R.id.iv_share_details_lock:
			stopSelf();
		    onDestroy();
		    ShareHelper.shareApp(context);
			break;
			
		case R.id.iv_unlock:
			stopSelf();
		    onDestroy();
			break;
			
		case R.id.tvDoneLock:
			// The done button closes the lock screen only when KEY_LOCK_SCREEN is false, and then
			// broadcasts the unlock action for receivers elsewhere in the app.
			if (!preferences.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
				stopSelf();
			    onDestroy();
				sendBroadcast(new Intent("com.alriro.weather.forecast.live.wallpaper.unlock"));
			}
			break;
			
		case R.id.iv_camera_lock:
	        // When the package is installed its launch intent is started; otherwise, if no app
	        // activity is visible, the existing MainActivity is finished and a fresh one is
	        // started in a cleared task. In both cases the lock screen then closes.
	        if (WeatherUtils.isPackageInstalled(context, "com.alriro.weather.forecast.live.wallpaper")) {
	            PackageManager packageManager = LockScreen.this.getPackageManager();
	            intent = packageManager.getLaunchIntentForPackage("com.alriro.weather.forecast.live.wallpaper");
	            if (intent != null) {
	                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	                startActivity(intent);
	            }
	        } else if (!BaseApplication.isActivityVisible()) {
	            MainActivity.getInstance().finish();
	            intent = new Intent(LockScreen.this, MainActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	            startActivity(intent);
	        }
	        stopSelf();
	        onDestroy();
			break;

		default:
			break;
		}
    }

    /**
     * Runs when the system destroys the service and also directly from the close paths. Each step
     * sits in its own try, so a failing removal, such as of a view that was never added, does not
     * skip the steps after it.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onDestroy() {
    	super.onDestroy();

        try {
            if (lockView != null && windowManager != null) windowManager.removeView(lockView); 
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (touchOverlay != null && windowManager != null) windowManager.removeView(touchOverlay);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Throws when no adapter was ever built; the exception is logged and ignored.
            adapter.unregisterTimeReceiver();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    
    /**
     * Only LOCK_WEATHER results are handled. A failed parse just stops the spinner; a good one is
     * stamped with the current time, shown, given the address text and saved under a key such as
     * "48.85,2.35", the form NotificationService reads from the cache.
     */
    @Override
    public void onSuccess(RequestType requestType, String result, String tag) {
        if (requestType.equals(RequestType.LOCK_WEATHER)) {
            refreshLayout.setRefreshing(false);
            weather = WeatherUtils.parseWeather(result);
            if (weather != null) {
                weather.setUpdatedTime(System.currentTimeMillis());
                showWeather(weather);

                if (address != null) {
                	weather.setAddressFormatted(address.getFormatted_address());
                	try {
                		// The try catches an address without geometry or location, which would
                		// otherwise throw inside the callback.
                		String key = address.getGeometry().getLocation().getLat() + "," + address.getGeometry().getLocation().getLng();
                		ApplicationModules.getInstance().saveWeatherData(LockScreen.this, key, weather);	
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
            refreshLayout.setRefreshing(false);	    
        }
    }
    
    /**
     * The adapter is built once, from the first weather passed or from null. Later calls hand it
     * their weather, if any, and notify it of changes.
     */
    private void showWeather(WeatherEntity weather) {
    	
    	if(weather != null) {
    		// background
    		backgroundView.setImageResource(WeatherUtils.getBackgroundResource(weather.getCurrently().getIcon()));

    		// views
    		String address = weather.getAddressFormatted();
    		// Built once and given this service as its callback, click and page listeners, plus
    		// the pager itself.
    		if (adapter == null) {
    			adapter = new LockScreenAdapter(this, weather, address, this, this, this, notificationHelper, viewPager);
    			viewPager.setAdapter(adapter);	  
    			pageIndicator.setViewPager(viewPager);
    		} else {
    			adapter.setWeather(weather);
    		}
            
		} else {
			if(adapter == null) {
    			adapter = new LockScreenAdapter(this, null, null, this, this, this, notificationHelper, viewPager);
    			viewPager.setAdapter(adapter); 
    			pageIndicator.setViewPager(viewPager);
    		}
		}
    	// Runs on every call, so the pager redraws after setWeather as well as after the first
    	// build.
    	adapter.notifyDataSetChanged();
    	// The listeners below are added once, with the first weather shown.
    	if (listenersAdded) return;
    	listenersAdded = true;
    	
    	// Re-selects the swipe edge each time the page changes.
    	viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				updateSwipeForPage();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
    	 
    	swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

            @Override
            public void onOpen(SwipeLayout view) {
            	// A fully opened swipe unlocks.
            	closeLockScreen();
            }

            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {
            	// A swipe that snaps back restores full opacity.
            	viewPager.setAlpha(1);
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            	// fade the pager out over the first 300 px of swipe
            	final int value = 300;
                // A leftOffset of -150 gives (300 - 150) / 300 = 0.5; at offset 0 the pager is
                // fully opaque.
                viewPager.setAlpha((value - Math.abs(leftOffset)) / (float) value);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }
        });
    }
    
    @Override
    public void onErrorResponse(VolleyError error) {
        // Failures only stop the spinner, leaving the last weather on screen.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public IBinder onBind(Intent arg0) { return null; }

	@Override
	public void onFailure(RequestType requestType, int statusCode, String content) {
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void requestPagerTouchLock() {
		// Stops parent views, such as the swipe layout, from intercepting a gesture a pager page
		// is handling.
		viewPager.requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public void closeLockScreen() {
		stopSelf();
	    onDestroy();
	}
}
