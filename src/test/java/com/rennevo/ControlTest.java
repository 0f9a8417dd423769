/*
 * Exercises single controls in window 3: push buttons, icon buttons, edit and text fields,
 * checkboxes, labels, and the lookup calls. Views are found by id, where control number n gives
 * 10000 + n for the control and 20000 + n for a label or icon caption. Edits, focus changes and
 * clicks are checked against the engine calls they send. Stubbed engine replies show how the
 * engine can veto or replace user input.
 */
package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;

public class ControlTest extends EngineTestBase {
    private ViewGroup content;

    @Before
    public void openWindow() {
        pressContinue();
        content = window(3);
    }

    /**
     * Creates edit field cn in tile 0 with fourth argument 1, text "abc" and hint "Name", and
     * returns its view, id cn + 10000.
     */
    private EditText editField(int cn, int keyboard, boolean passwd, boolean viewOnly) {
        a.CreateEditField(3, 0, cn, 1, "abc", "Name", 10, 10, 200, 40, keyboard, passwd, "", viewOnly);
        return content.findViewById(cn + 10000);
    }

    /**
     * Inserts at the caret through the field's Editable, as typing would, so the engine's
     * ShouldEdit check sees the text.
     */
    private static void type(EditText field, String text) {
        field.getText().insert(field.getSelectionEnd(), text);
    }

    @Test
    public void pushButtonsInContentAndBottomBarReachTheEngine() {
        a.CreatePushButton(3, 0, 4, "OK", 10, 10, 100, 40, 0);
        Button ok = content.findViewById(10004);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        assertTrue(sent("AppJniPushButtonClicked 3 10004"));

        // Layout -3 sits in the bottom bar, which has height 0 while empty and becomes
        // WRAP_CONTENT once a button is added.
        ViewGroup bottomBar = (ViewGroup) a.GetLayout(3, -3).getParent();
        assertEquals(0, bottomBar.getLayoutParams().height);
        a.CreatePushButton(3, -3, 5, "Next", 0, 0, 100, 40, 0);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bottomBar.getLayoutParams().height);
        bottomBar.findViewById(10005).performClick();
        assertTrue(sent("AppJniPushButtonClicked 3 10005"));
    }

    @Test
    public void iconPushButtonShowsLabelAndIconAndHidesWithoutLabel() {
        // The last argument, 500, picks the icon bitmap; the caption goes into a separate TextView
        // with id 20006.
        a.CreateIconPushButton(3, 0, 6, "Print", 10, 10, 64, 64, 500);
        ImageButton btn = content.findViewById(10006);
        TextView label = content.findViewById(20006);
        assertEquals("Print", label.getText().toString());
        Bitmap icon = ((BitmapDrawable) btn.getDrawable()).getBitmap();
        btn.performClick();
        assertTrue(sent("AppJniPushButtonClicked 3 10006"));

        // Switching the icon from 500 to 501 changes the first pixel, which shows that the
        // drawable was replaced.
        a.UpdateIconPushButton(3, 0, 6, "Copy", 501);
        assertEquals("Copy", label.getText().toString());
        Bitmap other = ((BitmapDrawable) btn.getDrawable()).getBitmap();
        assertNotEquals(icon.getPixel(0, 0), other.getPixel(0, 0));
        assertEquals(View.VISIBLE, btn.getVisibility());
        // An empty caption hides the button itself.
        a.UpdateIconPushButton(3, 0, 6, "", 501);
        assertEquals(View.INVISIBLE, btn.getVisibility());
    }

    @Test
    public void editFieldAsksTheEngineForInputAndFocus() {
        EditText field = editField(5, 0, false, false);
        assertEquals("Name", field.getHint().toString());
        field.setSelection(3);
        type(field, "x");
        // The check carries window, tile, number, the fourth create argument and the inserted
        // text; with no stubbed reply the insert stands.
        assertTrue(sent("AppJniEditFieldShouldEdit 3 0 5 1 x"));
        assertEquals("abcx", field.getText().toString());
        // A reply of "false" drops the insert; another reply text replaces it, so "z" becomes "Z".
        answer("AppJniEditFieldShouldEdit 3 0 5 1 y", "false");
        type(field, "y");
        assertEquals("abcx", field.getText().toString());
        answer("AppJniEditFieldShouldEdit 3 0 5 1 z", "Z");
        type(field, "z");
        assertEquals("abcxZ", field.getText().toString());

        EditText other = editField(6, 0, false, false);
        // Moving focus sends end-edit for the field losing it and begin-edit for the one gaining
        // it.
        field.requestFocus();
        assertTrue(sent("AppJniEditFieldBeginEdit 3 0 5 1"));
        other.requestFocus();
        assertTrue(sent("AppJniEditFieldEndEdit 3 0 5 1"));
        assertTrue(sent("AppJniEditFieldBeginEdit 3 0 6 1"));
    }

    @Test
    public void editFieldKeyboardsPasswordAndViewOnly() {
        // Keyboard code 1 gives plain number input, 2 adds sign and decimal, 4 gives URI text and
        // 5 date-time.
        assertEquals(InputType.TYPE_CLASS_NUMBER, editField(11, 1, false, false).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                editField(12, 2, false, false).getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
                editField(14, 4, false, false).getInputType());
        assertEquals(InputType.TYPE_CLASS_DATETIME, editField(15, 5, false, false).getInputType());
        assertTrue(editField(16, 0, true, false).getTransformationMethod() instanceof PasswordTransformationMethod);

        EditText viewOnly = editField(17, 0, false, true);
        // A view-only field has no key listener, and text inserted straight into its Editable is
        // not reported to the engine.
        assertNull(viewOnly.getKeyListener());
        type(viewOnly, "q");
        assertFalse(sent("AppJniEditFieldShouldEdit 3 0 17 1 q"));
    }

    @Test
    public void editFieldTextAndSelectionCalls() {
        EditText field = editField(5, 0, false, false);
        a.SetEditFieldText(3, 0, 5, 1, "abcd");
        assertEquals("abcd", a.GetEditFieldText(3, 0, 5));
        assertEquals(4, a.GetEditFieldLength(3, 0, 5));

        int[] from = new int[1], to = new int[1];
        // setSelection(3, 1) makes a reversed range; GetEditFieldSelection returns it ordered,
        // from 1 to 3.
        field.setSelection(3, 1);
        a.GetEditFieldSelection(3, 0, 5, from, to);
        assertEquals(1, from[0]);
        assertEquals(3, to[0]);
        // Out-of-range ends are clamped to the text: -2 becomes 0 and 99 becomes the length 4.
        a.SetEditFieldSelection(3, 0, 5, -2, 99);
        assertEquals(0, field.getSelectionStart());
        assertEquals(4, field.getSelectionEnd());

        a.SetEditFieldSelection(3, 0, 5, 1, 3);
        // The selection 1..3 of "abcd" ("bc") is replaced by "X", giving "aXd", with the caret
        // collapsed at 2 after the insert.
        a.EditFieldInKey(3, 0, 5, "X");
        assertEquals("aXd", field.getText().toString());
        assertEquals(2, field.getSelectionStart());
        assertEquals(2, field.getSelectionEnd());

        a.UpdateEditField(3, 0, 5, "new");
        assertEquals("new", field.getText().toString());
        a.SelectEditField(3, 0, 5, 1);
        assertTrue(field.isFocused());
    }

    @Test
    public void textFieldKeepsTheEditProtocol() {
        // A text field follows the same ShouldEdit, BeginEdit and EndEdit protocol, with its
        // fourth create argument, 2, in each message.
        a.CreateTextField(3, 0, 6, 2, "memo", 10, 60, 200, 80);
        EditText memo = content.findViewById(10006);
        assertEquals("memo", memo.getText().toString());
        memo.setSelection(4);
        answer("AppJniEditFieldShouldEdit 3 0 6 2 !", "false");
        type(memo, "!");
        assertEquals("memo", memo.getText().toString());
        type(memo, "s");
        assertEquals("memos", memo.getText().toString());
        memo.requestFocus();
        assertTrue(sent("AppJniEditFieldBeginEdit 3 0 6 2"));
        editField(5, 0, false, false).requestFocus();
        assertTrue(sent("AppJniEditFieldEndEdit 3 0 6 2"));
        a.UpdateTextField(3, 0, 6, "note");
        assertEquals("note", memo.getText().toString());
    }

    @Test
    public void checkBoxStateIsTheEnginesAnswer() {
        a.CreateCheckBox(3, 0, 7, "Paid", 10, 10, 100, 30);
        CheckBox box = content.findViewById(10007);
        assertEquals("Paid", box.getText().toString());
        // The click reports the new state true, and the box keeps it because the engine does not
        // refuse.
        box.performClick();
        assertTrue(sent("AppJniOnCheckBoxChanged 3 7 true"));
        assertTrue(box.isChecked());
        // UpdateCheckBox sets the state directly from the engine side.
        a.UpdateCheckBox(3, 0, 7, false);
        assertFalse(box.isChecked());

        // With the engine answering "false", a click leaves the box unchecked.
        answer("AppJniOnCheckBoxChanged 3 7 true", "false");
        box.performClick();
        assertFalse(box.isChecked());
    }

    @Test
    public void labelTextSizeColourAndEdgeAnchors() {
        // The size 12 is in points, converted through the display metrics, and the colour is ARGB.
        a.CreateLabel(3, 0, 8, "Total", 12, 10, 20, 100, 20, 0xffff0000, false);
        TextView label = content.findViewById(20008);
        assertEquals("Total", label.getText().toString());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 12,
                a.getResources().getDisplayMetrics()), label.getTextSize(), 0.01f);
        assertEquals(0xffff0000, label.getCurrentTextColor());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) label.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(0, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        // Negative x and y anchor to the right and bottom edges: -10 becomes rightMargin 10 and -5
        // becomes bottomMargin 5.
        a.CreateLabel(3, 0, 9, "Sum", 10, -10, -5, 100, 20, 0xff000000, false);
        lp = (RelativeLayout.LayoutParams) content.findViewById(20009).getLayoutParams();
        assertEquals(10, lp.rightMargin);
        assertEquals(5, lp.bottomMargin);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void hasAndGetControlTakeRawNumbersAndViewIds() {
        EditText field = editField(5, 0, false, false);
        // Both the raw number 5 and the view id 10005 find the field; an unknown number gives
        // false and null.
        assertTrue(a.HasControl(3, 0, 5));
        assertTrue(a.HasControl(3, 0, 10005));
        assertFalse(a.HasControl(3, 0, 99));
        assertSame(field, a.GetControl(3, 0, 5));
        assertSame(field, a.GetControl(3, 0, 10005));
        assertNull(a.GetControl(3, 0, 99));
    }
}
