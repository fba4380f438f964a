/*
 * An empty entry point in the fragment component. HiltFragmentBase casts the generated component
 * to it before it injects the markerSettings of MapFragment.
 */
package app.map;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

import md.familyapp.parent.ui.map.MapFragment;

@InstallIn(FragmentComponent.class)
@OriginatingElement(topLevelClass = MapFragment.class)
@GeneratedEntryPoint
public interface MapFragmentEntryPoint {
}
