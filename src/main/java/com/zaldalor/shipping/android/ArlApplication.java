package com.zaldalor.shipping.android;

import android.app.Application;

import com.zaldalor.shipping.android.ioc.ArlComponent;

/**
 * Base application: builds the dependency graph (initialize) when the process starts.
 */
public abstract class ArlApplication extends Application {
    protected ArlComponent arlComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    /**
     * Sets arlComponent.
     */
    protected abstract void initialize();

    public ArlComponent getArlComponent() {
        return arlComponent;
    }
}
