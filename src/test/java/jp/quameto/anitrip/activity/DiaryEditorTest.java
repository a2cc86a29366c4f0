/*
 * Runs the diary journey through the drawer, DiaryEditorActivity and DiaryViewerActivity against a
 * BackendServer, with a sign-in before every test. The main test selects actions 601 and 604 and
 * posts a titled diary. It reads the new id from the editor's result, opens the viewer by that id,
 * and makes the diary private through the viewer's menu. It then checks that the server's shared
 * diary list no longer holds it. The other test checks that going on with nothing selected is
 * refused. The dialog helpers choose and button, and apiGet, come from PostsTest.
 */
package jp.quameto.anitrip.activity;

import static jp.quameto.anitrip.activity.PostsTest.apiGet;
import static jp.quameto.anitrip.activity.PostsTest.button;
import static jp.quameto.anitrip.activity.PostsTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.R;
import marker.SelectableItem;

/** J16: a diary is put together from photos and check-ins, posted, and edited in its viewer. */
@RunWith(RobolectricTestRunner.class)
public class DiaryEditorTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
        AppDriver.signIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void diaryFromPhotosIsPostedAndMadePrivate() {
        TopActivity top = (TopActivity) AppDriver.start();
        // The drawer opens without animation, so its diary button can be clicked at once.
        top.getDrawerLayout().openDrawer(Gravity.START, false);
        AppDriver.click(top, R.id.drawerDiaryButton);
        DiaryEditorActivity editor = AppDriver.follow(top, DiaryEditorActivity.class);
        select(editor, 601, 604);
        AppDriver.click(editor, R.id.diaryEditorNextButton);

        AppDriver.type(editor, R.id.postTitleEditText, "海辺の散歩");
        AppDriver.type(editor, R.id.postCommentEditText, "二か所めぐった。");
        AppDriver.click(editor, R.id.postSubmitButtonLayout);
        AppDriver.waitFor("diary posted", editor::isFinishing);
        // The editor returns the new diary's id under key_action_id; 0 is the default, meaning no
        // id came back.
        int diaryId = shadowOf(editor).getResultIntent().getIntExtra("key_action_id", 0);
        assertTrue(diaryId > 0);

        // The viewer, opened as the diary lists open it, shows the diary with its two leaves.
        Intent intent = new Intent();
        intent.setClassName(AppDriver.app().getPackageName(), DiaryViewerActivity.class.getName());
        intent.putExtra("ACTION_ID", diaryId);
        DiaryViewerActivity viewer = AppDriver.launch(DiaryViewerActivity.class, intent);
        AppDriver.waitForText(viewer, "海辺の散歩");
        // One row per selected action, so 601 and 604 give two rows.
        assertEquals(2, ((ListView) viewer.findViewById(R.id.listView)).getAdapter().getCount());

        // Edit: made private (PUT diary/<id>); the viewer reloads it from the stand-in.
        AppDriver.click(viewer, R.id.moreImageView);
        // The first menu entry and then the dialog's positive button confirm the switch to
        // private.
        choose(0);
        button(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("private", () -> viewer.findViewById(R.id.privateImageView).getVisibility() == View.VISIBLE);
        // This is the same type=4 shared-action query the diary list uses, so the missing title
        // shows the server no longer shares the diary.
        assertFalse(apiGet("sharedaction?type=4&offset=0&limit=60").contains("海辺の散歩"));
    }

    @Test
    public void emptySelectionIsRefused() {
        DiaryEditorActivity editor = AppDriver.launch(DiaryEditorActivity.class);
        ListView list = editor.findViewById(R.id.diaryEditorListView);
        // The rows load asynchronously; without this wait the click could hit a list that is still
        // empty.
        AppDriver.waitFor("actions", () -> list.getAdapter().getCount() > 0);
        AppDriver.click(editor, R.id.diaryEditorNextButton);
        assertEquals(editor.getString(R.string.toast_diary_editor_no_selection), ShadowToast.getTextOfLatestToast());
        // The list stays shown and the editor stays open, so the user is still on the selection
        // step.
        assertTrue(list.isShown());
        assertFalse(editor.isFinishing());
    }

    /** Taps the rows of the given actions. */
    private static void select(DiaryEditorActivity editor, Integer... ids) {
        ListView list = editor.findViewById(R.id.diaryEditorListView);
        List<Integer> wanted = Arrays.asList(ids);
        AppDriver.waitFor("actions", () -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by the wrapped item's id, not by position, so row order does not
            // matter; rows whose ids are not wanted are left alone.
            if (wanted.contains(((SelectableItem) list.getAdapter().getItem(i)).getItem().getId())) {
                // A new row view from the adapter is passed, with the row index used as both
                // position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        AppDriver.idle();
    }
}
