package app.di;

import javax.inject.Provider;

import app.session.store.ChildStyleStore;
import app.session.store.SessionStore;
import md.familyapp.parent.data.api.ApiService;

/** Shell of the app's singleton component: the providers the injection code reads. */
public class SingletonComponentImpl {
    public Provider<ApiService> apiServiceProvider;
    public Provider<SessionStore> sessionStoreProvider;
    public Provider<ChildStyleStore> childStyleStoreProvider;
}
