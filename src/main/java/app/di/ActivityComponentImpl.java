package app.di;

import android.app.Activity;

import app.billing.SubscriptionEntryPoint;
import app.help.wiring.HelpActivityEntryPoint;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import di.FragmentComponentImpl;
import onboarding.OnboardingEntryPoint;
import main.coroutine.MainEntryPoint;

/**
 * The app's activity component: the singleton component the injection listener reads. It is also
 * its own builder; build() returns a fresh component.
 */
public class ActivityComponentImpl implements ActivityComponent, ActivityComponentBuilder, GeneratedComponent,
        DefaultViewModelFactories.ActivityEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        MainEntryPoint, OnboardingEntryPoint, SubscriptionEntryPoint, HelpActivityEntryPoint {
    public SingletonComponentImpl singletonComponent;

    public ActivityComponentImpl(SingletonComponentImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
        return this;
    }

    @Override
    public ActivityComponent build() {
        return new ActivityComponentImpl(singletonComponent);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        return ViewModelComponentImpl.factoryFactory(singletonComponent);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentComponentImpl(singletonComponent);
    }
}
