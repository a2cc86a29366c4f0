/*
 * Drives the item shop from a signed-in home screen under Robolectric. openShop starts the app,
 * opens the drawer without animation and taps the billing entry. follow then takes the intent that
 * tap started and builds the next screen from it. Each controller follow builds is appended to the
 * caller's list, which the test later destroys. clickText and waitForId lay the window out at a
 * fixed size and poll until a visible text appears before acting on or accepting it.
 */
package jp.quameto.anitrip.activity.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;
import jp.quameto.anitrip.activity.TopActivity;

/**
 * What the item shop and coin tests share: the shop from home's drawer, the screens it starts
 * (kept in the test's list, which the test destroys), taps on shown texts.
 */
public final class ShopScreens {
    private ShopScreens() {
    }

    public static ItemShopActivity openShop(List<ActivityController<?>> screens) {
        TopActivity top = (TopActivity) AppDriver.start();
        DrawerLayout drawer = top.getDrawerLayout();
        // Passing false opens the drawer at once instead of animating, so a single idle leaves its
        // buttons in place for the tap.
        drawer.openDrawer(GravityCompat.START, false);
        AppDriver.idle();
        AppDriver.click(top, R.id.drawerBillingButton);
        return follow(screens, top, ItemShopActivity.class);
    }

    public static <T extends Activity> T follow(List<ActivityController<?>> screens, Activity from, Class<T> type) {
        // The activity's record is read first and the application's only if it is empty, since a
        // start made through the application context is recorded there; either read removes the
        // intent it returns.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(AppDriver.app()).getNextStartedActivity();
        }
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the screen handed back is
        // already resumed and drawn.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        screens.add(controller);
        AppDriver.idle();
        return controller.get();
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A fixed 1080 by 1920 exact measure and layout makes adapter-backed views create their
        // rows, so findText has child views to walk.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        AppDriver.idle();
    }

    /** Taps the row or button that shows the text. */
    public static void clickText(Activity activity, String text) {
        layout(activity);
        // Polls because the text may arrive from the server after the screen opens; the search is
        // repeated afterwards to get the view itself.
        AppDriver.waitFor("\"" + text + "\" to tap", () -> findText(activity.getWindow().getDecorView(), text) != null);
        View view = findText(activity.getWindow().getDecorView(), text);
        // Climbs from the matched label to the first ancestor with a click listener, so a label
        // inside a row or button taps the row; if no ancestor has one, the climb stops at the
        // decor view and that view is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.idle();
    }

    /**
     * Depth-first in child order; a hidden view cuts off its whole subtree, and the first TextView
     * whose text contains the string wins, so a short text can match a longer label.
     */
    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void waitForId(Activity activity, int id, String text) {
        // The resource entry name only labels the wait message; the view is looked up again on
        // each poll, so a view that appears late still counts.
        AppDriver.waitFor("\"" + text + "\" in " + activity.getResources().getResourceEntryName(id), () -> {
            View view = AppDriver.find(activity, id);
            return view instanceof TextView && ((TextView) view).getText().toString().contains(text);
        });
    }
}
