/*
 * Builds the start intent of ArlTimeProvider: timeServerUrl stores the URL as an extra and returns
 * this for chaining, and start launches the service.
 */
package com.zaldalor.shipping.general.timeAndLocation.time;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Fluent API that writes {@link ArlTimeProviderOptions} into the start intent of
 * {@link ArlTimeProvider} and starts it.
 */
public class ArlTimeProviderConfigurationFluentContext {
    private final Context context;
    private final Intent intent;

    public ArlTimeProviderConfigurationFluentContext(Context context) {
        this.context = context;
        this.intent = new Intent(context, ArlTimeProvider.class);
    }

    public ArlTimeProviderConfigurationFluentContext timeServerUrl(String url) {
        intent.putExtra(ArlTimeProviderOptions.TIME_SERVER_URL, url);
        return this;
    }

    public void start() {
        // On Android O and later the service is started with startForegroundService, and the
        // FOREGROUND extra makes its options' doStartForeground return true; below O the extra is
        // absent and reads as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(ArlTimeProviderOptions.FOREGROUND, true);
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
