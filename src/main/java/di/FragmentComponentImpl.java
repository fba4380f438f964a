/*
 * One object acts as Hilt's fragment component, its builder, the view-model factory entry point
 * and the map fragment's entry point. Every one of these roles is backed by the shared singleton
 * component it was built with.
 */
package di;

import androidx.fragment.app.Fragment;

import app.di.SingletonComponentImpl;
import app.di.ViewModelComponentImpl;
import app.map.MapFragmentEntryPoint;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The app's fragment component: the singleton component HiltFragmentBase reads. It is also its
 * own builder; build() returns a fresh component.
 */
public class FragmentComponentImpl implements FragmentComponent, FragmentComponentBuilder, GeneratedComponent,
        DefaultViewModelFactories.FragmentEntryPoint, MapFragmentEntryPoint {
    public SingletonComponentImpl component;

    public FragmentComponentImpl(SingletonComponentImpl component) {
        this.component = component;
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
        // The fragment is ignored and no fragment-specific state is kept, so every fragment gets
        // the same bindings.
        return this;
    }

    @Override
    public FragmentComponent build() {
        // Each build makes a new component over the same singleton component; only the wrapper is
        // new.
        return new FragmentComponentImpl(component);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // The view-model factories come from ViewModelComponentImpl built over the singleton
        // component, not over anything fragment-specific.
        return ViewModelComponentImpl.factoryFactory(component);
    }
}
