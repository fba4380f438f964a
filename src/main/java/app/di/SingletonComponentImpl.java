package app.di;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

import javax.inject.Provider;

import app.session.store.ChildStyleStore;
import app.session.store.SessionStore;
import billing.BillingManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.internal.GeneratedComponent;
import dagger.internal.DoubleCheck;
import md.familyapp.parent.data.api.ApiClient;
import md.familyapp.parent.data.api.ApiService;
import md.familyapp.parent.store.CardApi;
import retrofit2.Retrofit;

/** The app's singleton component: the providers the injection code reads, each making one instance on first use. */
public class SingletonComponentImpl implements GeneratedComponent,
        HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint {
    public Provider<ApiService> apiServiceProvider;
    public Provider<SessionStore> sessionStoreProvider;
    public Provider<ChildStyleStore> childStyleStoreProvider;
    public Provider<Retrofit> retrofitProvider;
    public Provider<CardApi> cardApiProvider;
    public Provider<BillingManager> billingManagerProvider;

    public SingletonComponentImpl(Context context) {
        sessionStoreProvider = DoubleCheck.provider((Provider<SessionStore>) () -> new SessionStore(context));
        childStyleStoreProvider = DoubleCheck.provider((Provider<ChildStyleStore>) () -> new ChildStyleStore(context));
        retrofitProvider = DoubleCheck.provider((Provider<Retrofit>) () -> ApiClient.apiRetrofit(context, sessionStoreProvider.get()));
        apiServiceProvider = DoubleCheck.provider((Provider<ApiService>) () -> retrofitProvider.get().create(ApiService.class));
        cardApiProvider = DoubleCheck.provider((Provider<CardApi>) () -> retrofitProvider.get().create(CardApi.class));
        billingManagerProvider = DoubleCheck.provider((Provider<BillingManager>) () -> new BillingManager(context, sessionStoreProvider.get()));
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
        return new ActivityRetainedComponentImpl(this);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
        return Collections.emptySet();
    }
}
