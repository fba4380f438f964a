package g;

import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.util.Log;

import java.util.Calendar;

/**
 * Two modes picked by the constructor: c == 0 follows battery saver, c == 1 follows day and night.
 * f() returns 2 for night and 1 otherwise.
 */
public final class v_2 extends F1.k_2 {
    public final int c;
    public final y_2 d;
    public final Object e;

    public v_2(y_2 appCompatDelegateImpl, Context context) {
        super(appCompatDelegateImpl);
        this.c = 0;
        this.d = appCompatDelegateImpl;
        // Mode 0: e holds the PowerManager.
        this.e = (PowerManager) context.getApplicationContext().getSystemService("power");
    }

    public v_2(y_2 appCompatDelegateImpl, P0.i twilightManager) {
        super(appCompatDelegateImpl);
        this.c = 1;
        this.d = appCompatDelegateImpl;
        // Mode 1: e holds the twilight manager, whose state caches the last answer.
        this.e = twilightManager;
    }

    @Override
    public final IntentFilter e() {
        IntentFilter intentFilter;
        int i = this.c;
        // Mode 0 needs only battery saver changes. Mode 1 also hears clock, zone and minute ticks
        // so a cached answer is rechecked.
        if (i == 0) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("android.os.action.POWER_SAVE_MODE_CHANGED");
            return intentFilter;
        }
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.TIME_SET");
        intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        intentFilter.addAction("android.intent.action.TIME_TICK");
        return intentFilter;
    }

    @Override
    public final int f() {
        int result;
        F_2 state;
        boolean cachedNight;
        Location networkLocation;
        E_2 calculator;
        boolean isNight;
        int mode = this.c;
        if (mode != 0) {
            P0.i twilightManager = (P0.i) this.e;
            state = (F_2) twilightManager.g;
            // A cached answer is reused until its expiry time in state.b, with no location lookup.
            if (state.b > System.currentTimeMillis()) {
                cachedNight = state.a;
                return cachedNight ? 2 : 1;
            }
            Context context = (Context) twilightManager.e;
            int checkSelfPermission = P0.d_2.P(context, "android.permission.ACCESS_COARSE_LOCATION");
            LocationManager locationManager = (LocationManager) twilightManager.f;
            Location location = null;
            networkLocation = null;
            // A result of 0 means granted. Provider exceptions are swallowed so one failing
            // provider still leaves the other.
            if (checkSelfPermission == 0) {
                try {
                    if (locationManager.isProviderEnabled("network")) {
                        networkLocation = locationManager.getLastKnownLocation("network");
                    }
                } catch (Exception e) {
                }
            }
            if (P0.d_2.P(context, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                try {
                    if (locationManager.isProviderEnabled("gps")) {
                        location = locationManager.getLastKnownLocation("gps");
                    }
                } catch (Exception e2) {
                }
            }
            // Prefer the newer of the two fixes, or whichever one exists.
            if (location != null && networkLocation != null) {
                // On equal fix times the network fix is used.
                if (location.getTime() <= networkLocation.getTime()) {
                    location = networkLocation;
                }
            } else if (location == null) {
                location = networkLocation;
            }
            if (location != null) {
                long currentTimeMillis = System.currentTimeMillis();
                if (E_2.d == null) {
                    E_2.d = new E_2();
                }
                calculator = E_2.d;
                // Runs for yesterday, today and tomorrow (86400000 ms is one day). Today's run
                // gives isNight, sunrise and sunset; tomorrow's gives the next sunrise.
                calculator.a(location.getLatitude(), location.getLongitude(), currentTimeMillis - 86400000);
                calculator.a(location.getLatitude(), location.getLongitude(), currentTimeMillis);
                isNight = calculator.c == 1;
                long sunrise = calculator.b;
                long sunset = calculator.a;
                calculator.a(location.getLatitude(), location.getLongitude(), currentTimeMillis + 86400000);
                long nextSunrise = calculator.b;
                // A -1 means today has no sunrise or sunset, so the answer is rechecked in 12
                // hours (43200000 ms).
                if (sunrise == -1 || sunset == -1) {
                    result = 1;
                    currentTimeMillis += 43200000;
                } else {
                    result = 1;
                    // Expiry is one minute after the next event. After sunset it is tomorrow's
                    // sunrise + 60 s, between the two it is sunset + 60 s, and before sunrise it
                    // is sunrise + 60 s.
                    if (currentTimeMillis > sunset) {
                        sunrise = nextSunrise;
                    } else if (currentTimeMillis > sunrise) {
                        sunrise = sunset;
                    }
                    currentTimeMillis = 60000 + sunrise;
                }
                // This is read back as the cache at the top of this branch.
                state.a = isNight;
                state.b = currentTimeMillis;
            } else {
                // With no location, 22:00 to 05:59 local time counts as night. Field 11 is
                // HOUR_OF_DAY. This result is not cached.
                Log.i("TwilightManager", "Could not get last known location. This is probably because the app does not have any location permissions. Falling back to hardcoded sunrise/sunset values.");
                int hour = Calendar.getInstance().get(11);
                isNight = hour < 6 || hour >= 22;
                result = 1;
            }
            return isNight ? 2 : result;
        }
        // Battery saver on reads as night (2).
        return ((PowerManager) this.e).isPowerSaveMode() ? 2 : 1;
    }

    @Override
    public final void i() {
        y_2 appCompatDelegateImpl;
        switch (this.c) {
            case 0:
                appCompatDelegateImpl = this.d;
                break;
            default:
                appCompatDelegateImpl = this.d;
                break;
        }
        // Both modes end the same way.
        appCompatDelegateImpl.m(true, true);
    }
}
