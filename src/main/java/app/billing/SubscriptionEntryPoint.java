package app.billing;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

import md.familyapp.parent.ui.subscription.SubscriptionActivity;

/** Marker entry point in the activity component for the payments screen. */
@OriginatingElement(
    topLevelClass = SubscriptionActivity.class
)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface SubscriptionEntryPoint {
}
