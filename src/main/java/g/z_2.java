package g;

import android.view.KeyEvent;

public final class z_2 implements N.i {
    public final h_2 d;

    public z_2(h_2 host) {
        this.d = host;
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent keyEvent) {
        // The key event is handled if the host's g returns true.
        return this.d.g(keyEvent);
    }
}
