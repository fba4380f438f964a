package app.help.wiring;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

import md.familyapp.parent.ui.help.HelpActivity;

/**
 * Marker entry point in the activity component. The injection listener casts the help activity's
 * generated component to this type.
 */
@OriginatingElement(
    topLevelClass = HelpActivity.class
)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface HelpActivityEntryPoint {
}
