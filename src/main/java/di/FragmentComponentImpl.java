package di;

import app.di.SingletonComponentImpl;

/** Shell of the app's fragment component: the singleton component HiltFragmentBase reads. */
public class FragmentComponentImpl {
    public SingletonComponentImpl component;
}
