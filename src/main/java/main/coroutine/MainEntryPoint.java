package main.coroutine;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

import md.familyapp.parent.ui.main.MainActivity;

/** Entry point in the activity component; the injection listener casts MainActivity's generated component to it. */
@OriginatingElement(topLevelClass = MainActivity.class)
@GeneratedEntryPoint
@InstallIn({ActivityComponent.class})
public interface MainEntryPoint {
}
