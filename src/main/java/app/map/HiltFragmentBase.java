/*
 * Gives Hilt fragments a wrapped context, a component manager created on first use, and field
 * injection on attach. Each onAttach overload first builds the context wrapper, then injects the
 * field. Injection is decided by kind and reads a provider from the generated component.
 * getContext, onGetLayoutInflater and the default ViewModel factory all go through Hilt, so code
 * in subclasses sees the wrapped context.
 */
package app.map;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import di.FragmentComponentImpl;
import md.familyapp.parent.ui.map.MapFragment;
import md.familyapp.parent.ui.profile.ProfileFragment;

/**
 * Base for MapFragment. It wraps the context for Hilt and injects markerSettings once per
 * instance.
 * Kinds other than 0 serve the children, restrictions and profile fragments the same way; only the
 * injection depends on kind.
 */
public abstract class HiltFragmentBase extends androidx.fragment.app.Fragment implements GeneratedComponentManagerHolder {
    public ContextWrapper contextWrapper;
    public boolean disableGetContextFix;
    /**
     * It is volatile so that the double-checked creation in componentManager() hands the finished
     * manager to every thread.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * This flag is set before the switch, so kinds that inject nothing are also marked. A second
     * attach then never injects again.
     */
    public boolean injected = false;
    // 0 for the map fragment (markerSettings), 3 for the profile fragment (apiService); the children
    // (1) and restrictions (2) fragments have nothing to inject
    public final int kind;

    public HiltFragmentBase(final int kind) {
        this.kind = kind;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        injectIfNeeded();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // A wrapper left over from an earlier attach must belong to this same activity. Otherwise
        // checkState fails with the given message.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initContextWrapper();
        injectIfNeeded();
    }

    @Override
    public final FragmentComponentManager componentManager() {
        // This is double-checked locking on componentLock. Only one FragmentComponentManager is
        // created even if several threads race.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }

    public final void initContextWrapper() {
        // The wrapper is created once, on first use. Later attaches keep the first wrapper, and
        // that is why the activity check in onAttach(Activity) is needed.
        if (this.contextWrapper == null) {
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public final Context getContext() {
        // When the fragment has no base context, the result is null unless the fix is disabled. If
        // the fix is disabled, the wrapper kept from the earlier attach is returned.
        if (super.getContext() == null && !this.disableGetContextFix) {
            return null;
        }
        initContextWrapper();
        return this.contextWrapper;
    }

    @Override
    public final androidx.lifecycle.ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    /**
     * Kinds other than 0 and 3 pass through the switch and assign nothing.
     */
    public final void injectIfNeeded() {
        if (!this.injected) {
            this.injected = true;
            switch (this.kind) {
                case 0:
                    // The generated component is cast to the entry point, and the instance is cast
                    // to MapFragment. A kind that does not match the subclass throws
                    // ClassCastException at this point.
                    MapFragmentEntryPoint mapFragmentEntryPoint = (MapFragmentEntryPoint) generatedComponent();
                    ((MapFragment) UnsafeCasts.unsafeCast(this)).markerSettings = ((FragmentComponentImpl) mapFragmentEntryPoint).component.childStyleStoreProvider.get();
                    return;
                case 3:
                    ((ProfileFragment) UnsafeCasts.unsafeCast(this)).apiService = ((FragmentComponentImpl) generatedComponent()).component.apiServiceProvider.get();
                    return;
            }
        }
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater inflater = super.onGetLayoutInflater(bundle);
        // The cloned inflater uses a Hilt wrapper, so views inflated by this fragment get the
        // wrapped context.
        return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
    }
}
