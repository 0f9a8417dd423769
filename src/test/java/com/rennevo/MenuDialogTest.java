/*
 * Checks the options menu, dialogs and alerts the activity builds in window 3 and what they report
 * back to the engine: pull-down menus with submenus and push buttons, the date dialog opened from
 * an edit field's paste button, the matrix row dialog with its field editing dialogs, a three-way
 * choice, the server-running dialog and a plain error alert. The setup presses continue and
 * creates window 3. Work posted by date pickers is held with deferPosts so it runs only after each
 * step returns.
 */
package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import com.android.internal.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import com.rennevo.aos.stdacc.german.v72.R;
import java.util.GregorianCalendar;
import org.junit.Before;
import org.junit.Test;

public class MenuDialogTest extends EngineTestBase {

    @Before
    public void openWindow() {
        pressContinue();
        window(3);
    }

    /**
     * Back is sent as a down and an up event, since a dialog acts on back only once the key is
     * released.
     */
    private void back(Dialog d) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void optionsMenuItemsSubmenusAndChoices() {
        a.CreatePullDownMenu(3, -1, 1, "Print", 0, -1);
        // The last argument 5 names the submenu whose entries are asked for with AppJniGetMenuItem
        // 3 n 5 -1.
        a.CreatePullDownMenu(3, -1, 2, "Reports", 0, 5);
        // A pull-down entry answered as "(-" gives no item, so the menu ends with Print, Reports
        // and Save.
        a.CreatePullDownMenu(3, -1, 3, "(-", 0, 0);
        assertTrue(a.CreatePushButton(3, -1, 4, "Save", 0, 0, 0, 0, 0));
        answer("AppJniGetMenuItem 3 0 5 -1", "Daily");
        answer("AppJniGetMenuItem 3 1 5 -1", "(-");
        answer("AppJniGetMenuItem 3 2 5 -1", "Monthly");
        // the options menu as Android builds it when it is opened
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        assertEquals(3, menu.size());
        assertEquals("Print", menu.findItem(40701).getTitle().toString());
        assertEquals("Save", menu.findItem(10004).getTitle().toString());
        Menu reports = menu.findItem(2).getSubMenu();
        // Daily and Monthly; the "(-" entry between them is not counted.
        assertEquals(2, reports.size());
        assertEquals("Monthly", reports.findItem(40253).getTitle().toString());

        shadowOf(a).clickMenuItem(40701);
        assertTrue(sent("AppJniMenuItemSelected 3 40701 -1 -1"));
        shadowOf(a).clickMenuItem(40253);
        assertTrue(sent("AppJniMenuItemSelected 3 40253 -1 -1"));
        // A push button in the menu reports as a button click, not as a menu choice.
        shadowOf(a).clickMenuItem(10004);
        assertTrue(sent("AppJniPushButtonClicked 3 10004"));
    }

    @Test
    public void dateDialogFillsTodayFollowsThePickerAndEndsTheEdit() {
        a.CreateNewControlList(3, 0, false);
        // A paste window of PASTECURDATE gives the edit field an image button that opens the date
        // dialog.
        a.CreateEditField(3, 0, 3, 5, "", "Due", 0, 0, 100, 30, 0, false, "PASTECURDATE", false);
        View paste = ((View) a.GetControl(3, 0, 3).getParent()).findViewById(R.id.imgbutton);
        deferPosts(paste::performClick);
        AlertDialog dialog = latestDialog();
        EditText field = dialog.findViewById(1);
        GregorianCalendar today = new GregorianCalendar();
        // The dialog field uses day.month.year with two, two and four digits; Calendar months
        // count from 0, hence the +1.
        String todays = String.format("%02d.%02d.%04d", today.get(GregorianCalendar.DAY_OF_MONTH),
                today.get(GregorianCalendar.MONTH) + 1, today.get(GregorianCalendar.YEAR));
        assertEquals(todays, field.getText().toString());
        int begin = engineCalls().indexOf("AppJniEditFieldBeginEdit 3 0 3 5");
        assertTrue(begin >= 0);
        // Opening the dialog begins an edit on the field and ends it again once today's date is
        // pasted in.
        assertTrue(engineCalls().indexOf("AppJniEditFieldEndEdit 3 0 3 5") > begin);
        assertEquals(todays, a.GetEditFieldText(3, 0, 3));

        DatePicker picker = dialog.findViewById(3);
        // A picker change rewrites the dialog field, here to 5 January 2027.
        deferPosts(() -> picker.updateDate(2027, 0, 5));
        assertEquals("05.01.2027", field.getText().toString());
        long ends = count("AppJniEditFieldEndEdit 3 0 3 5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(count("AppJniEditFieldEndEdit 3 0 3 5") > ends);

        ((HansaActivity.HansaEditField) a.GetControl(3, 0, 3)).setText("24.12.2026");
        deferPosts(paste::performClick);
        AlertDialog second = latestDialog();
        DatePicker dated = second.findViewById(3);
        assertEquals(2026, dated.getYear());
        assertEquals(11, dated.getMonth());
        assertEquals(24, dated.getDayOfMonth());
        deferPosts(() -> dated.updateDate(2026, 11, 25));
        ends = count("AppJniEditFieldEndEdit 3 0 3 5");
        // Cancel puts the dialog field back to the date it started with and still ends the edit.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("24.12.2026", ((EditText) second.findViewById(1)).getText().toString());
        assertTrue(count("AppJniEditFieldEndEdit 3 0 3 5") > ends);

        deferPosts(paste::performClick);
        AlertDialog third = latestDialog();
        deferPosts(() -> ((DatePicker) third.findViewById(3)).updateDate(2026, 11, 26));
        ends = count("AppJniEditFieldEndEdit 3 0 3 5");
        // Back dismisses the dialog the same way as cancel: the start date is restored and the
        // edit ends.
        back(third);
        assertFalse(third.isShowing());
        assertEquals("24.12.2026", ((EditText) third.findViewById(1)).getText().toString());
        assertTrue(count("AppJniEditFieldEndEdit 3 0 3 5") > ends);

        // January is month 0, not an empty field
        ((HansaActivity.HansaEditField) a.GetControl(3, 0, 3)).setText("15.01.2026");
        deferPosts(paste::performClick);
        // A field holding January must give month 0 to the picker and keep its own text unchanged.
        DatePicker january = latestDialog().findViewById(3);
        assertEquals(0, january.getMonth());
        assertEquals(15, january.getDayOfMonth());
        assertEquals("15.01.2026", a.GetEditFieldText(3, 0, 3));
    }

    @Test
    public void matrixRowDialogOpensTheEditFieldDialog() {
        a.CreateMatrix(3, 0, 6, 0, 0, 320, 300);
        answer("AppJniCreateMatrixRowFields 3 0 6 1", "Qty|Price");
        answer("AppJniGetMatrixRowFieldString 3 6 1 1", "2.40");
        Bundle args = new Bundle();
        args.putInt("wn", 3);
        args.putInt("tn", 0);
        args.putInt("cn", 6);
        args.putInt("rwn", 1);
        // The Bundle keys name the window, tab, control and row whose fields the dialog lists.
        a.showDialog(5, args);
        AlertDialog row = latestDialog();
        ListView fields = row.getListView();
        layout(fields);
        assertEquals(2, fields.getCount());
        // Choosing a field closes the row dialog and opens an edit dialog holding that field's
        // text.
        fields.performItemClick(fields.getChildAt(1), 1, 1);
        assertFalse(row.isShowing());

        AlertDialog edit = latestDialog();
        EditText field = edit.findViewById(1);
        assertEquals("2.40", field.getText().toString());
        field.setText("3.10");
        // Cancel restores the field's starting text and ends the edit on field 1.
        edit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("2.40", field.getText().toString());
        assertTrue(sent("AppJniEditFieldEndEdit 3 0 6 1"));

        a.showDialog(5, args);
        fields = latestDialog().getListView();
        layout(fields);
        fields.performItemClick(fields.getChildAt(0), 0, 0);
        edit = latestDialog();
        ((EditText) edit.findViewById(1)).setText("9");
        // OK keeps the new text and ends the edit on field 0.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("9", ((EditText) edit.findViewById(1)).getText().toString());
        assertTrue(sent("AppJniEditFieldEndEdit 3 0 6 0"));

        fields = openRowWithField(args, "PASTECURDATE");
        ListView dateRow = fields;
        // A date field in the row dialog opens the date picker dialog in place of the text edit
        // dialog.
        deferPosts(() -> dateRow.performItemClick(dateRow.getChildAt(2), 2, 2));
        assertTrue(latestDialog().findViewById(3) instanceof DatePicker);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        fields = openRowWithField(args, "CUSTOMERS");
        // A field with any other paste window asks the engine to show that window, with an empty
        // string after its name.
        fields.performItemClick(fields.getChildAt(2), 2, 2);
        assertTrue(sent("AppJniShowPasteWindow 3 6 2 CUSTOMERS "));
    }

    /** The row dialog, with a third field that the engine adds with a paste window. */
    private ListView openRowWithField(Bundle args, String pasteWindow) {
        a.showDialog(5, args);
        // The edit field is added after the dialog is open, and ReloadLists brings it into the
        // dialog's list.
        a.CreateEditField(3, 0, 6, 2, "", "Extra", 0, 0, 100, 30, 0, false, pasteWindow, false);
        a.ReloadLists(3);
        a.ReloadLists(3);
        ListView fields = latestDialog().getListView();
        layout(fields);
        assertEquals(3, fields.getCount());
        return fields;
    }

    @Test
    public void trippleChoiceShowsLabelledButtonsOnlyAndReportsTheChoice() {
        // An empty fourth label leaves the neutral button hidden, and back does not close the
        // dialog.
        a.TrippleChoice(3, "Save changes?", "Close", "Yes", "No", "");
        AlertDialog d = latestDialog();
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        back(d);
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Negative reports 2, neutral 4 and positive 1.
        assertTrue(sent("AppJniTrippleChoiceSelected 2"));

        a.TrippleChoice(3, "Save changes?", "Close", "Yes", "No", "Later");
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(sent("AppJniTrippleChoiceSelected 4"));
        a.TrippleChoice(3, "Save changes?", "Close", "Yes", "No", "Later");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(sent("AppJniTrippleChoiceSelected 1"));
    }

    @Test
    public void serverRunningDialogShowsOnceAndStopsTheApp() {
        a.CreateServerRunningDialog();
        AlertDialog d = latestDialog();
        // A second call while the dialog is up returns the same dialog rather than a new one.
        a.CreateServerRunningDialog();
        assertSame(d, latestDialog());
        assertEquals("Server running", shadowOf(d).getMessage().toString());
        // The negative button asks the app to quit.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, count("OnAppQuit"));

        a.CreateServerRunningDialog();
        // Back on a new server-running dialog also asks the app to quit.
        back(latestDialog());
        assertEquals(2, count("OnAppQuit"));
    }

    @Test
    public void sysErrStrShowsAnAlert() {
        // The message is shown in an alert with a positive button.
        a.SysErrStr("Disk full");
        AlertDialog d = latestDialog();
        assertTrue(d.isShowing());
        assertEquals("Disk full", shadowOf(d).getMessage().toString());
        assertNotNull(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
