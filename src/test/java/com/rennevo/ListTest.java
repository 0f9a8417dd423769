/*
 * Exercises the list kinds the activity builds in window 3: string lists, record lists with
 * search, header and per-row cells, context menus filled from the engine, matrices with row
 * editing, archive lists, the master list in the navigation drawer and conference icons. Each test
 * first sets the engine's answers, then builds the list, lays it out so rows exist as child views,
 * and checks both the rows and the engine calls that clicks, searches and taps log. The shared
 * setup presses continue and creates window 3.
 */
package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import com.rennevo.aos.stdacc.german.v72.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;

public class ListTest extends EngineTestBase {
    /**
     * Content area of window 3, filled in by openWindow before each test.
     */
    private ViewGroup content;

    @Before
    public void openWindow() {
        pressContinue();
        content = window(3);
    }

    /**
     * Text of the TextView with the given id inside one row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets the drawer slide to its end, frame by frame. */
    private void settle() {
        View decor = a.getWindow().getDecorView();
        // Drawing the decor view each frame lets the drawer compute its next slide step; idling
        // alone would not move it. Thirty frames of 50 ms give it 1.5 s to finish.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    private static void click(ListView list, int position) {
        // Position doubles as the item id here.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 20 ms after the down, and a second of idling lets any posted click
        // handling run.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A two-row matrix 6 in window 3. */
    private void matrix() {
        // The length and cell answers must be in place before CreateMatrix, since it asks for them
        // while it fills the rows.
        answer("AppJniMatrixLength 3 6", "2");
        answer("AppJniSetupMatrixCell 3 6 0", "Bolts");
        answer("AppJniSetupMatrixCell 3 6 1", "Nuts");
        a.CreateMatrix(3, 0, 6, 0, 0, 320, 300);
    }

    @Test
    public void stringListRowsSearchAndTap() {
        answer("AppJniStringListLength 3", "2");
        answer("AppJniStringListGetCell 3 0", "Alpha");
        answer("AppJniStringListGetCell 3 1", "Beta");
        // The list gets a search row ahead of its items.
        a.CreateListView(3, 0, 4, 0, 0, 320, 300, true);
        ListView list = content.findViewById(10004);
        layout(list);
        // Three children: the search row and the two string rows, with each row's view kept in its
        // tag.
        assertEquals(3, list.getChildCount());
        assertEquals("Alpha", ((TextView) list.getChildAt(1).getTag()).getText().toString());
        assertEquals("Beta", ((TextView) list.getChildAt(2).getTag()).getText().toString());

        ((SearchView) list.getChildAt(0).getTag()).setQuery("be", false);
        // Changing the query without submitting reports a text change, not a submit.
        assertTrue(sent("AppJniSearchTextChanged 3 be"));
        // Position 2 is the second string because of the search row, so the engine is told index
        // 1.
        click(list, 2);
        assertTrue(sent("AppJniStringListClicked 3 10004 1"));
    }

    @Test
    public void recordListSearchHeaderRowsAndTap() {
        answer("AppJniSetupRecordListHeader 3 4", "Name");
        answer("AppJniRecordListLength 3 4", "3");
        answer("AppJniSetupRecordListCell 3 4 0", "Smith");
        answer("AppJniSetupRecordListCell 3 4 1", "Jones");
        // The search view takes the id 9 passed here, which is how it is found below.
        a.CreateRecordList(3, 0, 4, 0, 0, 320, 400, 9, false);
        ((SearchView) content.findViewById(9)).setQuery("sm", true);
        // Submitting the query reports it as submitted rather than changed.
        assertTrue(sent("AppJniSearchTextSubmitted 3 sm"));
        Button header = content.findViewById(200);
        assertEquals("Name", header.getText().toString());
        // The header button for column 0 reports its column when clicked.
        header.performClick();
        assertTrue(sent("AppJniHeaderButtonClicked 3 0"));

        ListView list = content.findViewById(10004);
        layout(list);
        // The engine reported three rows, though only two have cell answers; the third is reused
        // below to take extra cells.
        assertEquals(3, list.getChildCount());
        assertEquals("Smith", text(list.getChildAt(0), 200));
        assertEquals("Jones", text(list.getChildAt(1), 200));
        click(list, 1);
        assertTrue(sent("AppJniRecordListClicked 3 10004 1"));


        RelativeLayout row = (RelativeLayout) list.getChildAt(2);
        // From these arguments the cell gets width 50 and a right margin of 10, so in a 320 px row
        // its left edge falls at 320 - 10 - 50 = 260.
        a.AddRecordListRowLabelCell(row, 1, "12.50", -50, 0, 10, 20, true, 8, Typeface.BOLD, 0xff0000ff);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) row.findViewById(201).getLayoutParams();
        assertEquals(50, lp.width);
        assertEquals(10, lp.rightMargin);
        layout(row);
        assertEquals(260, row.findViewById(201).getLeft());
        assertEquals(0xff0000ff, ((TextView) row.findViewById(201)).getCurrentTextColor());
        // These arguments give a cell that fills the row between a left margin of 10 and a right
        // margin of 20.
        a.AddRecordListRowLabelCell(row, 2, "wide", 10, 0, -20, 20, false, -2, 0, 0xff000000);
        lp = (RelativeLayout.LayoutParams) row.findViewById(202).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
        assertEquals(20, lp.rightMargin);
        assertEquals(10, lp.leftMargin);
        // A column is placed to the right of the cell added before it, here the one found as 202.
        a.AddRecordListRowLabelColumn(row, 3, "col", 0, 40, false, -2);
        assertEquals(202, ((RelativeLayout.LayoutParams) row.findViewById(203).getLayoutParams())
                .getRules()[RelativeLayout.RIGHT_OF]);
        a.AddRecordListRowImageCell(row, 4, 0, 0, 32, 32, 77);
        assertNotNull(((ImageView) row.findViewById(204)).getDrawable());
        a.SetRowColor(row, 0xffffee00);
        assertEquals(0xffffee00, ((ColorDrawable) row.getBackground()).getColor());

        // Growing the list to 40 rows and reloading lets RLAddNoSelected scroll so that row 20 is
        // the first one visible after layout.
        answer("AppJniRecordListLength 3 4", "40");
        a.ReloadLists(3);
        a.RLAddNoSelected(3, 20);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 300);
        assertEquals(20, list.getFirstVisiblePosition());
    }

    @Test
    public void contextMenuItemsComeFromTheEngineAndTheChoiceGoesBack() {
        answer("AppJniRecordListLength 3 4", "1");
        // No search view this time, so the first child of the list is the record row itself.
        a.CreateRecordList(3, 0, 4, 0, 0, 320, 400, -1, true);
        answer("AppJniGetMenuItem 3 0 22 4", "Copy");
        answer("AppJniGetMenuItem 3 1 22 4", "(-");
        answer("AppJniGetMenuItem 3 2 22 4", "Delete");
        ListView list = content.findViewById(10004);
        layout(list);
        assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
        AlertDialog menu = latestDialog();
        ListView items = menu.getListView();
        // The engine offered three entries, but the one answered as "(-" is not an item, leaving
        // Copy and Delete.
        assertEquals(2, items.getCount());
        layout(items);
        // Choosing the second item, Delete, reports it with the list's control number 4 and the
        // row 0.
        items.performItemClick(items.getChildAt(1), 1, 1);
        assertTrue(sent("AppJniMenuItemSelected 3 41103 4 0"));

        // a window with an archive list asks for menu 100
        answer("AppJniArchiveListLength 3", "1");
        answer("AppJniSetupArchiveListCell 3 7 0", "Invoices");
        a.CreateArchiveList(3, 0, 7, 0, 0, 320, 400);
        ListView archive = content.findViewById(10007);
        layout(archive);
        // The long press is made on the row's button, the second child of an archive row.
        View button = ((ViewGroup) archive.getChildAt(0)).getChildAt(1);
        button.showContextMenu();
        // An archive list asks for menu 100 rather than the list's own menu.
        assertTrue(sent("AppJniGetMenuItem 3 0 100 -10000"));
    }

    @Test
    public void matrixInAWindowAControlListAndANewControlList() {
        matrix();
        ListView rows = content.findViewById(10006);
        layout(rows);
        assertEquals(2, rows.getChildCount());
        assertEquals("Nuts", text(rows.getChildAt(1), 200));
        // Tapping a matrix row opens the row's field view and asks the engine for that row's
        // fields.
        click(rows, 1);
        assertNotNull(content.findViewById(30025));
        assertTrue(sent("AppJniCreateMatrixRowFields 3 0 6 1"));

        window(4);
        // With a control list present the matrix is placed inside it instead of straight into the
        // window.
        a.CreateControlList(4, 0, false);
        a.CreateMatrix(4, 0, 6, 0, 0, 320, 300);
        ListView controls = a.GetLayout(4, 0).findViewById(30000);
        layout(controls);
        // The matrix shows up as the first row of the control list.
        assertTrue(controls.getChildAt(0) instanceof ListView);
        window(5);
        a.CreateNewControlList(5, 0, false);
        a.CreateMatrix(5, 0, 6, 0, 0, 320, 300);
        // In a new control list the matrix control's parent is the container found as 70000.
        assertEquals(a.GetLayout(5, 0).findViewById(70000), a.GetControl(5, 0, 6).getParent());
    }

    @Test
    public void matrixRowHeaderFieldsAndEditing() {
        matrix();
        answer("AppJniCreateMatrixHeader 3", "Prev|Next");
        // The engine answers row fields and header buttons as strings split at each "|".
        answer("AppJniCreateMatrixRowFields 3 0 6 1", "Qty|Price");
        answer("AppJniGetMatrixRowFieldString 3 6 1 0", "5");
        answer("AppJniGetMatrixRowFieldString 3 6 1 1", "2.40");
        a.OpenMatrixRow(3, 0, 6, 1);
        ListView row = content.findViewById(30025);
        layout(row);
        // One header bar plus the two fields Qty and Price.
        assertEquals(3, row.getChildCount());
        assertEquals("Qty", text(row.getChildAt(1), android.R.id.text1));
        assertEquals("2.40", a.GetMatrixFieldText(3, 1, 1));

        // The selection set on field 0 is read back through the two one-element arrays.
        a.SetMatrixEditFieldSelection(3, 1, 0, 0, 1);
        int[] from = new int[1], to = new int[1];
        a.GetMatrixEditFieldSelection(3, 1, 0, from, to);
        assertEquals(0, from[0]);
        assertEquals(1, to[0]);
        // A key edit replaces the field's text with the given string.
        a.EditMatrixFieldInKey(3, 1, 0, "7");
        assertEquals("7", a.GetMatrixFieldText(3, 1, 0));

        // a tap on the header bar beside its buttons is no field: nothing happens
        long calls = engineCalls().stream().filter(l -> l.startsWith("AppJni")).count();
        // At x 300 on the header bar, beside its buttons, the tap hits no field, so no call
        // starting with AppJni may be logged and the row must stay open.
        tap(row, 300, 5);
        assertEquals(calls, engineCalls().stream().filter(l -> l.startsWith("AppJni")).count());
        assertNotNull(content.findViewById(30025));
        row.getChildAt(0).findViewById(2).performClick();
        assertTrue(sent("AppJniFlipButtonClicked 3 2"));
        // Adding a tab rebuilds the row, which asks the engine for the row's fields a second time.
        assertTrue(a.CreateVTab(row.getChildAt(0), 3, 3, "Last"));
        assertEquals(2, engineCalls().stream().filter("AppJniCreateMatrixRowFields 3 0 6 1"::equals).count());

        // Ending the edit removes the row view, after which its field texts read back empty.
        a.DoEndEditMatrixRow(3);
        assertNull(content.findViewById(30025));
        assertEquals("", a.GetMatrixFieldText(3, 1, 0));

        answer("AppJniCreateMatrixRowFields 3 0 6 2", "Qty");
        // A new row is row 2, the next after the two in the matrix.
        a.NewMatrixRow(3);
        assertTrue(sent("AppJniCreateMatrixRowFields 3 0 6 2"));
        a.DoEndEditMatrixRow(3);
        // Opening row 2 again after its edit ended asks for its fields a second time.
        a.CreateMatrixRow(3, 0, 6, 2);
        assertEquals("", a.GetMatrixFieldText(3, 2, 0));
        assertEquals(2, engineCalls().stream().filter("AppJniCreateMatrixRowFields 3 0 6 2"::equals).count());
    }

    @Test
    public void archiveListButtonsReachTheEngine() {
        answer("AppJniArchiveListLength 3", "2");
        answer("AppJniSetupArchiveListCell 3 7 0", "Invoices");
        answer("AppJniSetupArchiveListCell 3 7 1", "Orders");
        a.CreateArchiveList(3, 0, 7, 0, 0, 320, 400);
        ListView list = content.findViewById(10007);
        layout(list);
        ViewGroup second = (ViewGroup) list.getChildAt(1);
        assertEquals("Orders", ((TextView) second.getChildAt(0)).getText().toString());
        ((ImageButton) second.getChildAt(1)).performClick();
        assertTrue(sent("AppJniArchiveListClicked 3 10007 1"));
    }

    @Test
    public void masterListInTheDrawer() {
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        ListView master = a.findViewById(R.id.master_drawer);
        // The home item in the action bar toggles the drawer.
        shadowOf(a).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(drawer.isDrawerOpen(master));

        answer("AppJniMasterListLength 1", "2");
        answer("AppJniSetupMasterListCell 1 -119 0", "Sales");
        answer("AppJniSetupMasterListCell 1 -119 1", "Stock");
        // Reloading window 1 fills the master list from the engine's answers.
        a.ReloadLists(1);
        layout(master);
        assertEquals("Stock", text(master.getChildAt(1), 200));
        TextView plain = master.getChildAt(1).findViewById(200);
        assertFalse(plain.getTypeface() != null && plain.getTypeface().isBold());
        TextView bold = master.getChildAt(0).findViewById(200);
        // Without this call the row label is not bold; the call makes the label of row 0 bold.
        a.AddMasterListRowLabelCell(master.getChildAt(0), 0, "Sales", 10, 0, -10, 40, false, 10, -1);
        assertTrue(bold.getTypeface().isBold());

        // Row 0 has no answer, so its click does not close the drawer.
        click(master, 0);
        assertTrue(sent("AppJniMasterListClicked 1 " + R.id.master_drawer + " 0"));
        assertTrue(drawer.isDrawerOpen(master));
        // A true answer to the row click makes the activity close the drawer.
        answer("AppJniMasterListClicked 1 " + R.id.master_drawer + " 1", "true");
        click(master, 1);
        settle();
        assertFalse(drawer.isDrawerVisible(master));

        shadowOf(a).clickMenuItem(android.R.id.home);
        settle();
        assertTrue(drawer.isDrawerOpen(master));
        shadowOf(a).clickMenuItem(android.R.id.home);
        settle();
        assertFalse(drawer.isDrawerVisible(master));
        // After the third toggle the drawer is opening, and CloseDrawer shuts it from code.
        shadowOf(a).clickMenuItem(android.R.id.home);
        settle();
        a.CloseDrawer();
        settle();
        assertFalse(drawer.isDrawerVisible(master));
    }

    @Test
    public void conferenceIconsShareOneScrollViewAndClear() {
        // Both icons land in one scroll view, so the content area still has a single child.
        a.CreateConferenceIcon(3, 300, "Anna", 10, 10, 5);
        a.CreateConferenceIcon(3, 301, "Ben", 100, 10, 6);
        ViewGroup icons = content.findViewById(30024);
        // Four children for two icons; the fourth is the second icon's button.
        assertEquals(4, icons.getChildCount());
        assertEquals(1, content.getChildCount());
        ((ImageButton) icons.getChildAt(3)).performClick();
        // The click reports the last number given to the second icon, 6.
        assertTrue(sent("AppJniConferenceClicked 3 6"));
        // Clearing removes the whole scroll view along with the icons.
        a.ClearConferences(3);
        assertNull(content.findViewById(30023));
    }
}
