/*
 * Checks how the activity builds engine-driven control lists in window 3: the older ListView form,
 * with one list per tile, and the newer LinearLayout form with tiles and horizontal tabs. Each
 * test creates controls through the activity's Create calls and finds the resulting views by
 * numeric id. It then either stubs engine replies before a reload, or taps a view and checks the
 * engine call that the tap produced.
 */
package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.rennevo.aos.stdacc.german.v72.R;
import org.junit.Before;
import org.junit.Test;

public class ControlListTest extends EngineTestBase {
    private ViewGroup content;

    @Before
    public void openWindow() {
        pressContinue();
        content = window(3);
    }

    @Test
    public void controlListShowsItsControlsAndReloadsTheirValues() {
        // With tiles off, the list is a single ListView with id 30000, and each Create call below
        // adds one adapter row, six in all, including the label and the matrix.
        assertTrue(a.CreateControlList(3, 0, false));
        a.CreateCheckBox(3, 0, 1, "Paid", 0, 0, 100, 30);
        a.CreateEditField(3, 0, 2, 0, "abc", "Name", 0, 0, 100, 30, 0, false, "", false);
        a.CreateListButtonFrame(3, 0, 3, "Colour", "Red", 2);
        a.CreateLabel(3, 0, 4, "Note", 10, 0, 0, 100, 20, 0xff000000, true);
        a.CreatePushButton(3, 0, 5, "Go", 0, 0, 100, 30, 0);
        a.CreateMatrix(3, 0, 6, 0, 0, 300, 200);
        ListView list = content.findViewById(30000);
        assertEquals(6, list.getAdapter().getCount());

        // The stubbed values differ from the creation values (checked instead of unchecked,
        // "Smith" instead of "abc", "Blue" instead of "Red"), so the asserts can tell a reload
        // from the initial state.
        answer("AppJniGetCheckBoxState 3 1", "true");
        answer("AppJniGetFieldString 3 2", "Smith");
        answer("AppJniGetSelectedRadioButtonValue 3 3", "Blue");
        a.ReloadLists(3);
        // The ListView builds row views only when laid out, so getChildAt needs this first.
        layout(list);
        assertEquals(6, list.getChildCount());
        // Rows keep creation order: checkbox, edit field (EditText id 10000 + 2), list button
        // frame (value in text2), label, push button, matrix.
        HansaActivity.HansaListCheckBox box = (HansaActivity.HansaListCheckBox) list.getChildAt(0);
        assertTrue(box.isChecked());
        assertEquals("Smith", ((EditText) list.getChildAt(1).findViewById(10002)).getText().toString());
        assertEquals("Blue", ((TextView) list.getChildAt(2).findViewById(android.R.id.text2)).getText().toString());
        assertEquals("Note", ((TextView) list.getChildAt(3)).getText().toString());
        assertSame(list.getChildAt(5), a.GetControl(3, 0, 6));

        // The reload checked the box, so a click reports the new state false for control 1 of
        // window 3, and the box follows it.
        box.findViewById(R.id.check1).performClick();
        assertTrue(sent("AppJniOnCheckBoxChanged 3 1 false"));
        assertFalse(box.isChecked());

        // A push button row reports its view id, 10000 + 5 = 10005, not its raw number 5.
        list.getChildAt(4).performClick();
        assertTrue(sent("AppJniPushButtonClicked 3 10005"));
    }

    @Test
    public void controlListTilesTakeTheirOwnControls() {
        // With tiles on, each tile gets its own ListView; here 30002 starts visible and 30003
        // invisible.
        a.CreateControlList(3, 0, true);
        ListView tile2 = content.findViewById(30003);
        assertEquals(View.INVISIBLE, tile2.getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(30002).getVisibility());
        a.CreateEditField(3, 2, 7, 0, "x", "Tile", 0, 0, 100, 30, 0, false, "", false);
        assertTrue(a.CreatePushButton(3, 2, 8, "Tile go", 0, 0, 100, 30, 0));
        a.CreateCheckBox(3, 2, 9, "Tile paid", 0, 0, 100, 30);
        a.CreateListButtonFrame(3, 2, 10, "Tile colour", "Red", 2);
        a.CreateLabel(3, 2, 11, "Tile note", 10, 0, 0, 100, 20, 0xff000000, true);
        // All five controls were created for tile 2 and land in list 30003, while the main list
        // 30000 keeps zero rows.
        assertEquals(5, tile2.getAdapter().getCount());
        assertEquals(0, ((ListView) content.findViewById(30000)).getAdapter().getCount());
        assertNotNull(a.GetControl(3, 2, 7));
        assertNotNull(a.GetControl(3, 2, 10));
    }

    @Test
    public void newControlListTilesAndTabs() {
        // The tile count comes from the engine, stubbed to 2, giving the main LinearLayout 70000
        // and tile containers 70001 and 70002.
        answer("AppJniGetTileCount 3", "2");
        assertTrue(a.CreateNewControlList(3, 0, true));
        a.CreateCheckBox(3, 0, 1, "Main", 0, 0, 100, 30);
        a.CreateEditField(3, 2, 2, 0, "in tile", "Two", 0, 0, 100, 30, 0, false, "", false);
        assertTrue(a.CreatePushButton(3, 1, 3, "In one", 0, 0, 100, 30, 0));
        assertTrue(a.CreateTextField(3, 1, 4, 0, "memo", 0, 0, 100, 30));
        LinearLayout main = content.findViewById(70000);
        assertSame(main, a.GetControl(3, 0, 10001).getParent());
        // The tile 2 edit field is wrapped in a row view inside 70002, hence two getParent steps;
        // the tile 1 push button has no wrapper.
        assertSame(content.findViewById(70002), a.GetControl(3, 2, 2).getParent().getParent());
        assertSame(content.findViewById(70001), a.GetControl(3, 1, 3).getParent());

        // Tabs take ids equal to their numbers; clicking one shows page 71000 + number and hides
        // the other page.
        a.CreateHTab(3, 0, 1, "One");
        a.CreateHTab(3, 0, 2, "Two");
        content.findViewById(2).performClick();
        assertEquals(View.VISIBLE, content.findViewById(71002).getVisibility());
        assertEquals(View.INVISIBLE, content.findViewById(71001).getVisibility());
        content.findViewById(1).performClick();
        assertEquals(View.VISIBLE, content.findViewById(71001).getVisibility());
        assertEquals(View.INVISIBLE, content.findViewById(71002).getVisibility());
    }

    @Test
    public void radioGroupChoiceDialogSendsTheCheckedRowOnOkOnly() {
        // Only the selected value and the row count are given here; the dialog fetches each row's
        // text from the engine by index.
        a.CreateNewControlList(3, 0, false);
        a.CreateListButtonFrame(3, 0, 3, "Colour", "Green", 3);
        answer("AppJniGetRadioButtonValue 3 3 0", "Red");
        answer("AppJniGetRadioButtonValue 3 3 1", "Green");
        answer("AppJniGetRadioButtonValue 3 3 2", "Blue");
        View group = content.findViewById(10003);

        group.performClick();
        AlertDialog dialog = latestDialog();
        ListView rows = dialog.getListView();
        assertEquals(3, rows.getCount());
        assertEquals("Blue", rows.getAdapter().getItem(2));
        // Row 1 is checked because its text matches the selected value "Green".
        assertEquals(1, rows.getCheckedItemPosition());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(engineCalls().stream().anyMatch(l -> l.startsWith("AppJniSetSelectedRadioButton")));

        group.performClick();
        dialog = latestDialog();
        // Picking row 2 sends nothing by itself; the index goes to the engine only on OK, and
        // Cancel sent no selection at all.
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(sent("AppJniSetSelectedRadioButton 3 3 2"));

        answer("AppJniGetSelectedRadioButtonValue 3 3", "Blue");
        // UpdateButtonFrame rereads the selected value from the engine into the frame's second
        // line.
        a.UpdateButtonFrame(3, 0, 3);
        assertEquals("Blue", ((TextView) group.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void pasteButtonOpensThePasteWindowOrTheDateDialog() {
        a.CreateNewControlList(3, 0, false);
        // A non-empty paste name gives the field a paste button, whose click sends window, number,
        // fourth create argument, paste name and current text: "3 2 4 CUSTOMERS Acme".
        a.CreateEditField(3, 0, 2, 4, "Acme", "Customer", 0, 0, 100, 30, 0, false, "CUSTOMERS", false);
        a.CreateEditField(3, 0, 3, 5, "", "Date", 0, 0, 100, 30, 0, false, "PasteCurDate", false);
        a.CreateEditField(3, 0, 4, 6, "", "Plain", 0, 0, 100, 30, 0, false, "", false);
        ImageButton paste = ((View) a.GetControl(3, 0, 10002).getParent()).findViewById(R.id.imgbutton);
        assertEquals(View.VISIBLE, paste.getVisibility());
        paste.performClick();
        assertTrue(sent("AppJniShowPasteWindow 3 2 4 CUSTOMERS Acme"));

        // "PasteCurDate" opens a date dialog instead of the paste window; the click runs inside
        // deferPosts, and the dialog holds a view with id 25003.
        deferPosts(() -> ((View) a.GetControl(3, 0, 10003).getParent()).findViewById(R.id.imgbutton).performClick());
        assertNotNull(latestDialog().findViewById(25003));
        // An empty paste name leaves the button invisible.
        assertEquals(View.INVISIBLE,
                ((View) a.GetControl(3, 0, 10004).getParent()).findViewById(R.id.imgbutton).getVisibility());
    }
}
