package app.help.wiring;

import android.view.View;

import t2.a_2;

/**
 * Adapts an action to a view click listener. Both branches invoke it, and the action's result is
 * ignored.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final a_2 action;

    public ActionClickListener(a_2 action, int caseIndex) {
        this.caseIndex = caseIndex;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
