package app.help.wiring;

import android.content.Context;

import app.billing.SubscriptionEntryPoint;
import app.di.ActivityComponentImpl;
import app.di.SingletonComponentImpl;
import onboarding.OnboardingEntryPoint;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import main.coroutine.MainEntryPoint;

import md.familyapp.parent.ui.help.HelpActivity;
import md.familyapp.parent.ui.main.MainActivity;
import md.familyapp.parent.ui.onboarding.OnboardingActivity;
import md.familyapp.parent.ui.subscription.SubscriptionActivity;

/**
 * Runs once the activity's context is available. kind selects the target: 0 help, 1 main, 2
 * AppCompat state restore, 3 onboarding, and any other value subscription. The target must be the
 * class its kind names, or the cast throws ClassCastException.
 */
public final class ActivityInjectionListener implements OnContextAvailableListener {
    public final int kind;
    public final AppCompatActivity target;

    public ActivityInjectionListener(AppCompatActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onContextAvailable(Context context) {
        switch (this.kind) {
            case 0: {
                HelpActivity activity = (HelpActivity) this.target;
                // The injected flag limits field injection to one run per activity, even if the
                // listener fires again.
                if (!activity.injected) {
                    activity.injected = true;
                    HelpActivityEntryPoint entryPoint = (HelpActivityEntryPoint) activity.generatedComponent();
                    activity.api = ((ActivityComponentImpl) entryPoint).singletonComponent.apiServiceProvider.get();
                }
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                if (!activity.injected) {
                    activity.injected = true;
                    MainEntryPoint entryPoint = (MainEntryPoint) activity.generatedComponent();
                    MainActivity instance = (MainActivity) UnsafeCasts.unsafeCast(activity);
                    // Both fields are read from the same singleton component.
                    SingletonComponentImpl singletonComponent = ((ActivityComponentImpl) entryPoint).singletonComponent;
                    instance.authPrefs = singletonComponent.sessionStoreProvider.get();
                    instance.apiService = singletonComponent.apiServiceProvider.get();
                }
                return;
            }
            case 2: {
                // Restores the AppCompat delegate state once the context is available
                AppCompatActivity activity = this.target;
                AppCompatDelegate delegate = activity.getDelegate();
                // The saved-state entry is read between the two delegate calls, so keep this
                // order.
                delegate.installViewFactory();
                delegate.onCreate(activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat"));
                return;
            }
            case 3: {
                OnboardingActivity activity = (OnboardingActivity) this.target;
                if (!activity.injected) {
                    activity.injected = true;
                    OnboardingEntryPoint entryPoint = (OnboardingEntryPoint) activity.generatedComponent();
                    // getClass() throws NullPointerException if the generated component is null.
                    // No fields are assigned for this activity.
                    entryPoint.getClass();
                }
                return;
            }
            default: {
                SubscriptionActivity activity = (SubscriptionActivity) this.target;
                if (!activity.injected) {
                    activity.injected = true;
                    SubscriptionEntryPoint entryPoint = (SubscriptionEntryPoint) activity.generatedComponent();
                    entryPoint.getClass();
                }
                return;
            }
        }
    }
}
