/*
 * A Dagger module that gives ArlComponent one AuthenticationService per component, built from the
 * server root and Context given to its constructor. Since it has constructor arguments, an
 * instance must be passed to the component builder.
 */
package com.zaldalor.shipping.android.ioc;

import android.content.Context;

import com.zaldalor.shipping.android.refactor.auth.AuthenticationService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class ArlServiceModule {
    private final String serverRoot;
    private final Context context;

    public ArlServiceModule(String serverRoot, Context context) {
        this.serverRoot = serverRoot;
        this.context = context;
    }

    @Provides
    @Singleton
    AuthenticationService provideAuthenticationService() {
        return new AuthenticationService(serverRoot, context);
    }
}
