package app.help.wiring;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import androidx.appcompat.app.AppCompatActivity;

import md.familyapp.parent.ui.help.HelpActivity;
import md.familyapp.parent.ui.main.MainActivity;
import md.familyapp.parent.ui.onboarding.OnboardingActivity;
import md.familyapp.parent.ui.subscription.SubscriptionActivity;

/**
 * Shared Hilt base for the help and onboarding activities. Only the injection listener depends on
 * kind; every other override behaves the same for all kinds.
 * Kinds 2 and 3 serve the main and payments activities the same way.
 */
public abstract class HiltActivityBase extends AppCompatActivity implements GeneratedComponentManagerHolder {
    public volatile ActivityComponentManager componentManager;
    public SavedStateHandleHolder savedStateHandleHolder;
    public final Object lock;
    public boolean injected;
    // 1 for the onboarding activity, 2 for the main activity, 3 for the payments screen, otherwise
    // the help activity
    public final int kind;

    public HiltActivityBase(final int kind) {
        super();
        this.kind = kind;
        this.lock = new Object();
        this.injected = false;
        // The listener is registered in the constructor so it is in place before the context
        // becomes available.
        switch (kind) {
            // kind 1 requires this to be an OnboardingActivity, 2 a MainActivity, 3 a SubscriptionActivity,
            // and any other kind a HelpActivity.
            // Otherwise the cast throws here.
            case 1:
                this.addOnContextAvailableListener(new ActivityInjectionListener((OnboardingActivity) this, 3));
                return;
            case 2:
                this.addOnContextAvailableListener(new ActivityInjectionListener((MainActivity) this, 1));
                return;
            case 3:
                this.addOnContextAvailableListener(new ActivityInjectionListener((SubscriptionActivity) this, 4));
                return;
            default:
                this.addOnContextAvailableListener(new ActivityInjectionListener((HelpActivity) this, 0));
                return;
        }
    }

    @Override
    public final GeneratedComponentManager componentManager() {
        switch (this.kind) {
            case 0:
                return this.activityComponentManager();
            default:
                return this.activityComponentManager();
        }
    }

    public final ActivityComponentManager activityComponentManager() {
        switch (this.kind) {
            case 0:
                // Double-checked locking on a volatile field and a private lock creates exactly
                // one component manager per activity, even with concurrent callers.
                if (this.componentManager == null) {
                    synchronized (this.lock) {
                        if (this.componentManager == null) {
                            this.componentManager = new ActivityComponentManager(this);
                        }
                    }
                }
                return this.componentManager;
            default:
                if (this.componentManager == null) {
                    synchronized (this.lock) {
                        if (this.componentManager == null) {
                            this.componentManager = new ActivityComponentManager(this);
                        }
                    }
                }
                return this.componentManager;
        }
    }

    @Override
    public final Object generatedComponent() {
        switch (this.kind) {
            case 0:
                // The first call here creates the component manager lazily.
                return this.activityComponentManager().generatedComponent();
            default:
                return this.activityComponentManager().generatedComponent();
        }
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        switch (this.kind) {
            case 0:
                // The superclass factory is wrapped so Hilt can supply view models, with the
                // original factory as the fallback.
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
            default:
                return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        switch (this.kind) {
            case 0:
                super.onCreate(savedInstanceState);
                // Without a Hilt-generated application there is no holder to read.
                // savedStateHandleHolder stays null, and onDestroy skips clearing it.
                if (!(this.getApplication() instanceof GeneratedComponentManager)) {
                    return;
                }
                final SavedStateHandleHolder holder = this.activityComponentManager().getSavedStateHandleHolder();
                this.savedStateHandleHolder = holder;
                // Only a holder that reports itself invalid receives the default creation extras;
                // a valid holder keeps its own.
                if (holder.isInvalid()) {
                    this.savedStateHandleHolder.setExtras(this.getDefaultViewModelCreationExtras());
                }
                return;
            default:
                super.onCreate(savedInstanceState);
                if (!(this.getApplication() instanceof GeneratedComponentManager)) {
                    return;
                }
                final SavedStateHandleHolder savedStateHandleHolder = this.activityComponentManager().getSavedStateHandleHolder();
                this.savedStateHandleHolder = savedStateHandleHolder;
                if (savedStateHandleHolder.isInvalid()) {
                    this.savedStateHandleHolder.setExtras(this.getDefaultViewModelCreationExtras());
                }
        }
    }

    @Override
    public final void onDestroy() {
        switch (this.kind) {
            case 0:
                // The holder is cleared after the superclass teardown. It is null if onCreate
                // returned early.
                super.onDestroy();
                final SavedStateHandleHolder savedStateHandleHolder = this.savedStateHandleHolder;
                if (savedStateHandleHolder != null) {
                    savedStateHandleHolder.clear();
                    return;
                }
                break;
            default:
                super.onDestroy();
                final SavedStateHandleHolder holder = this.savedStateHandleHolder;
                if (holder != null) {
                    holder.clear();
                    return;
                }
        }
    }
}
