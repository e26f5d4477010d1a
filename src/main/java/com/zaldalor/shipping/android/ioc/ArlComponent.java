package com.zaldalor.shipping.android.ioc;

import com.zaldalor.shipping.android.refactor.auth.AuthenticationService;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The application's services; Dagger generates DaggerArlComponent from it.
 */
@Singleton
@Component(modules = ArlServiceModule.class)
public interface ArlComponent {
    AuthenticationService provideAuthenticationService();
}
