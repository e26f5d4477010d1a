/*
 * Shows a toolbar view with a time icon, a location icon and a progress bar that counts down how
 * long the last location fix has left. initialize inflates the layout and registers three local
 * broadcast receivers, for location-options changes, location changes and time changes. It then
 * paints the current state read from the storages. The receivers are unregistered on detach and
 * registered again on the next attach, tracked by isDetached. handleTime picks an icon from the
 * time's trustworthiness, and handleLocation either sets a fixed icon or runs an animation from
 * the already elapsed share of the expiry window up to 100 over the remaining time.
 */
package com.zaldalor.shipping.general.timeAndLocation.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zaldalor.shipping.general.timeAndLocation.ArlTimeAndLocationLoggerProvider;
import com.zaldalor.shipping.general.timeAndLocation.Trustworthiness;
import com.zaldalor.shipping.general.timeAndLocation.location.ArlLocation;
import com.zaldalor.shipping.general.timeAndLocation.location.ArlLocationProvider;
import com.zaldalor.shipping.general.timeAndLocation.location.ArlLocationProviderOptions;
import com.zaldalor.shipping.general.timeAndLocation.location.LocationStorage;
import com.zaldalor.shipping.general.timeAndLocation.location.LocationStorageEvents;
import com.zaldalor.shipping.general.timeAndLocation.location.ProgressBarAnimation;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTime;
import com.zaldalor.shipping.general.timeAndLocation.time.TimeStorage;
import com.zaldalor.shipping.general.timeAndLocation.time.TimeStorageEvents;
import com.zaldalor.shipping.timeAndLocation.R;

import org.slf4j.Logger;

public class TimeAndLocationToolbarIcon extends RelativeLayout {

    /**
     * Holds the result of inflate with this layout as root, which is this layout itself.
     */
    private View view;
    private ProgressBar progressBar;
    private ImageView timeIconImage;
    private ImageView locationIconImage;
    private final Logger logger = ArlTimeAndLocationLoggerProvider.get(TimeAndLocationToolbarIcon.class);
    private BroadcastReceiver locationChangedReceiver;
    private BroadcastReceiver timeChangedReceiver;
    private BroadcastReceiver locationOptionsChangedReceiver;
    /**
     * False after construction, so the first attach does not register the receivers that
     * initialize already registered.
     */
    private boolean isDetached;

    public TimeAndLocationToolbarIcon(Context context) {
        super(context);
        this.initialize(context);
    }

    public TimeAndLocationToolbarIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize(context);
    }

    public TimeAndLocationToolbarIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The receivers from initialize are unregistered on detach; a view attached again
        // registers them again.
        if (this.isDetached) {
            this.isDetached = false;
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.getContext());
            manager.registerReceiver(this.locationOptionsChangedReceiver, new IntentFilter(ArlLocationProvider.Events.OptionsChanged.INTENT));
            manager.registerReceiver(this.locationChangedReceiver, new IntentFilter(LocationStorageEvents.LocationChanged.INTENT));
            manager.registerReceiver(this.timeChangedReceiver, new IntentFilter(TimeStorageEvents.TimeChanged.INTENT));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Marked before unregistering, so the next attach knows the receivers have to be
        // registered again.
        this.isDetached = true;
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.getContext());
        manager.unregisterReceiver(this.locationChangedReceiver);
        manager.unregisterReceiver(this.timeChangedReceiver);
        manager.unregisterReceiver(this.locationOptionsChangedReceiver);
    }

    private void initialize(Context context) {
        this.view = inflate(context, R.layout.arl_tal_toolbar_icon, this);
        this.progressBar = this.view.findViewById(R.id.arl_tal_location_toolbar_icon_progressbar);
        this.locationIconImage = this.view.findViewById(R.id.arl_tal_location_toolbar_icon_image);
        this.timeIconImage = this.view.findViewById(R.id.arl_tal_time_toolbar_icon_image);

        // Each receiver is registered here and unregistered in onDetachedFromWindow;
        // onAttachedToWindow registers them again after a detach.
        IntentFilter locationOptionsChangedFilter = new IntentFilter(ArlLocationProvider.Events.OptionsChanged.INTENT);
        // Reads the current location from the provider rather than from the intent, since an
        // options change carries no location.
        this.locationOptionsChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArlLocation location = ArlLocationProvider.getInstance().get();

                logger.info("[ICON/Location] Update location toolbar icon due to options changed");
                handleLocation(location);
            }
        };

        LocalBroadcastManager
                .getInstance(this.getContext())
                .registerReceiver(this.locationOptionsChangedReceiver, locationOptionsChangedFilter);

        IntentFilter locationChangedFilter = new IntentFilter(LocationStorageEvents.LocationChanged.INTENT);
        this.locationChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The location comes from the serializable extra that the location-changed
                // broadcast carries.
                ArlLocation location = (ArlLocation) intent
                        .getSerializableExtra(LocationStorageEvents.LocationChanged.LOCATION);

                logger.info("[ICON/Location] Update location toolbar icon");
                handleLocation(location);
            }
        };

        LocalBroadcastManager
                .getInstance(this.getContext())
                .registerReceiver(this.locationChangedReceiver, locationChangedFilter);

        IntentFilter timeChangedFilter = new IntentFilter(TimeStorageEvents.TimeChanged.INTENT);
        this.timeChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArlTime time = (ArlTime) intent
                        .getSerializableExtra(TimeStorageEvents.TimeChanged.TIME);

                logger.info("[ICON/Time] Update location toolbar icon");
                handleTime(time);
            }
        };

        LocalBroadcastManager
                .getInstance(this.getContext())
                .registerReceiver(this.timeChangedReceiver, timeChangedFilter);

        // Paints the stored state at once so the icons are correct before any broadcast arrives;
        // location uses getOrDefault to fall back to a default.
        this.handleLocation(LocationStorage.getInstance(context).getOrDefault());
        this.handleTime(TimeStorage.getInstance(context).get());
    }

    private void handleTime(ArlTime time) {
        // UNDEFINED only logs and leaves the time icon as it was.
        switch (time.getTrustworthiness()) {
            case UNTRUSTED:
                this.timeIconImage.setImageResource(R.drawable.arl_tal_time_toolbar_icon_untrusted);

                break;
            case TRUSTED:
                this.timeIconImage.setImageResource(R.drawable.arl_tal_time_toolbar_icon_trusted);

                break;
            case UNDEFINED:
                this.logger.error("Undefined is impossible state for time");

                break;
        }
    }

    private void handleLocation(ArlLocation location) {
        // An undefined location gets its own icon, and the progress bar is not touched.
        if (location.isUndefined()) {
            this.locationIconImage.setImageResource(R.drawable.arl_tal_location_toolbar_icon_undefined);

            return;
        }

        try {
            // The expiry window comes from the location provider's current options, which is why
            // an options-changed broadcast repaints the icon.
            ArlLocationProviderOptions options = ArlLocationProvider.getInstance().getOptions();
            final long millisUntilExpiry = location.getExpireMillis(options.getExpirationTime());
            // A fix that has already expired, with zero or fewer milliseconds left, is shown as
            // untrusted and gets no animation.
            if (millisUntilExpiry <= 0L) {
                this.locationIconImage.setImageResource(R.drawable.arl_tal_location_toolbar_icon_untrusted);

                return;
            }

            // The 0 start is overridden by setFrom below, so the bar starts at the share of the
            // window already used.
            ProgressBarAnimation anim = new ProgressBarAnimation(this.progressBar, 0, 100);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The trust-based icon is shown only while the animation runs; onAnimationEnd
                    // always switches to untrusted, marking the fix as expired.
                    if (location.getTrustworthiness() == Trustworthiness.TRUSTED) {
                        locationIconImage.setImageResource(R.drawable.arl_tal_location_toolbar_icon_trusted);
                    } else {
                        locationIconImage.setImageResource(R.drawable.arl_tal_location_toolbar_icon_untrusted);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    locationIconImage.setImageResource(R.drawable.arl_tal_location_toolbar_icon_untrusted);

                    // reset the progress so the next fix starts a fresh animation
                    progressBar.clearAnimation();
                    progressBar.setProgress(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // animate over the time remaining until the location expires
            anim.setDuration(millisUntilExpiry);

            // Example: an expiry window of 60000 ms with 15000 ms left gives diff 45000 and a
            // start of 45000 / 60000 * 100 = 75, so the bar runs from 75 to 100 over 15000 ms.
            final long expirationTimeMillis = options.getExpirationTime().getMillis();
            final long diffTimeMillis = expirationTimeMillis - millisUntilExpiry;
            // The cast to float comes before the division, so the start value keeps its fraction
            // instead of being cut down by integer division.
            final float percentsToStartWith = (float) diffTimeMillis / expirationTimeMillis * 100;
            anim.setFrom(percentsToStartWith);
            this.progressBar.startAnimation(anim);
        } catch (NullPointerException e) {
            this.logger.error("NPE error during handle location", e);
        }
    }
}
