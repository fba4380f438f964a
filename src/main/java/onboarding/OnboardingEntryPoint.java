package onboarding;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

import md.familyapp.parent.ui.onboarding.OnboardingActivity;

/** Entry point in the activity component; the injection listener casts OnboardingActivity's generated component to it. */
@OriginatingElement(topLevelClass = OnboardingActivity.class)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface OnboardingEntryPoint {
}
