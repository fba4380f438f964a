package app.help.wiring;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Adapts an action to a view click listener. Both branches invoke it, and the action's result is
 * ignored.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final Function0 action;

    public ActionClickListener(Function0 action, int caseIndex) {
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
