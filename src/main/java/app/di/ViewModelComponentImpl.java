package app.di;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import app.billing.BillingViewModel;
import app.handlers.ChildrenViewModel;
import app.map.MapViewModel;
import app.profile.ProfileViewModel;
import app.restrictions.RestrictionsViewModel;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.internal.GeneratedComponent;
import onboarding.OnboardingViewModel;

/**
 * The component behind each Hilt-made ViewModel: every ViewModel class with constructor arguments,
 * built from the singleton providers. It is also its own builder; nothing here reads the saved
 * state handle or the lifecycle, and build() returns a fresh component.
 */
public class ViewModelComponentImpl implements ViewModelComponent, ViewModelComponentBuilder, GeneratedComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    public final SingletonComponentImpl singletonComponent;

    public ViewModelComponentImpl(SingletonComponentImpl singletonComponent) {
        this.singletonComponent = singletonComponent;
    }

    /** The factory factory of the activity and fragment components; a class missing from the keys falls to the plain factory. */
    public static DefaultViewModelFactories.InternalFactoryFactory factoryFactory(SingletonComponentImpl singletonComponent) {
        ViewModelComponentImpl builder = new ViewModelComponentImpl(singletonComponent);
        Map<Class<?>, Boolean> keys = new HashMap<>();
        for (Class<?> key : builder.getHiltViewModelMap().keySet()) {
            keys.put(key, true);
        }
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(keys, builder);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle) {
        return this;
    }

    @Override
    public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle lifecycle) {
        return this;
    }

    @Override
    public ViewModelComponent build() {
        return new ViewModelComponentImpl(singletonComponent);
    }

    @Override
    public Map<Class<?>, Provider<ViewModel>> getHiltViewModelMap() {
        SingletonComponentImpl s = singletonComponent;
        Map<Class<?>, Provider<ViewModel>> map = new HashMap<>();
        map.put(OnboardingViewModel.class, () -> new OnboardingViewModel(s.apiServiceProvider.get(), s.sessionStoreProvider.get()));
        map.put(MapViewModel.class, () -> new MapViewModel(s.apiServiceProvider.get(), s.sessionStoreProvider.get()));
        map.put(ChildrenViewModel.class, () -> new ChildrenViewModel(s.apiServiceProvider.get()));
        map.put(RestrictionsViewModel.class, () -> new RestrictionsViewModel(s.apiServiceProvider.get()));
        map.put(ProfileViewModel.class, () -> new ProfileViewModel(s.apiServiceProvider.get(), s.sessionStoreProvider.get(), s.childStyleStoreProvider.get()));
        map.put(BillingViewModel.class, () -> new BillingViewModel(s.apiServiceProvider.get(), s.billingManagerProvider.get()));
        return map;
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        return Collections.emptyMap();
    }
}
