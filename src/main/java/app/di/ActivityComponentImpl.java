package app.di;

/** Shell of the app's activity component: the singleton component the injection listener reads. */
public class ActivityComponentImpl {
    public SingletonComponentImpl singletonComponent;
}
