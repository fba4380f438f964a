package app.help.wiring;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import kotlin.Unit;

import md.familyapp.parent.ui.help.HelpActivity;

import kotlin.jvm.functions.Function0;

/**
 * caseIndex 2 opens the Telegram bot and 3 shows support options. Indexes 0, 1, 4, 5 and any other
 * value return to the main menu.
 */
public final class HelpButtonAction implements Function0 {
    public final int caseIndex;
    public final HelpActivity activity;

    public HelpButtonAction(HelpActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (caseIndex) {
            case 0:
                this.activity.showMainMenu();
                return unit;
            case 1:
                this.activity.showMainMenu();
                return unit;
            case 2:
                HelpActivity helpActivity = this.activity;
                // Any exception from starting the view intent, such as no app handling the link,
                // becomes a short toast instead of a crash.
                try {
                    helpActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/" + helpActivity.botName + "?start=link")));
                } catch (Exception e) {
                    Toast.makeText(helpActivity, "Не удалось открыть Telegram", Toast.LENGTH_SHORT).show();
                }
                return unit;
            case 3:
                // null means support is opened without a specific article.
                this.activity.showSupportOptions(null);
                return unit;
            case 4:
                this.activity.showMainMenu();
                return unit;
            case 5:
                this.activity.showMainMenu();
                return unit;
            default:
                this.activity.showMainMenu();
                return unit;
        }
    }
}
