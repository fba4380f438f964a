package g;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

/**
 * Content frame that lets the delegate see key events before the view does.
 */
public final class w_2 extends ContentFrameLayout {
    public final y_2 l;

    public w_2(y_2 appCompatDelegateImpl, k.d_2 context) {
        super(context, null);
        this.l = appCompatDelegateImpl;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return this.l.t(keyEvent) || super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // A down press more than 5 px outside the view's bounds calls r with y(0) and consumes the
        // touch.
        if (motionEvent.getAction() == 0) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            if (x < -5 || y < -5 || x > getWidth() + 5 || y > getHeight() + 5) {
                y_2 appCompatDelegateImpl = this.l;
                appCompatDelegateImpl.r(appCompatDelegateImpl.y(0), true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final void setBackgroundResource(int i) {
        // Resolves the resource with this view's own context.
        setBackgroundDrawable(h.a_2.k(getContext(), i));
    }
}
