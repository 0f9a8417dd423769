/*
 * Android activity that hosts a native application engine. Native methods are loaded in a static
 * block and the engine is started by a task posted from onCreate. Public Create*, Update*, Set*
 * and Get* methods build and query numbered windows (wn); each window is a three-part layout kept
 * in the layouts array and shown one at a time through a ViewSwitcher inside a drawer layout whose
 * drawer holds the master list. User actions flow back to the engine through the AppJni* natives,
 * mostly posted to a Handler so they run after the current UI event has finished. Controls are
 * found again by view ids built from fixed offsets and by walking parent views up to the window
 * root, whose id is wn. A shared canvas state, set per draw by HansaPaintView and FormEditor, lets
 * the engine paint through the OSM4 and *M4* drawing calls.
 */
package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.PowerManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TwoLineListItem;
import android.widget.ViewSwitcher;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import com.rennevo.aos.stdacc.german.v72.R;

public class HansaActivity extends Activity {

	private static final String logLabel = "HansaActivity";

	/**
	 * Number of tile list adapters per window; CreateControlList, ReloadLists and RemoveLayout
	 * loop over the same count of 20, written there as a literal.
	 */
	private static final int MaxWTiles = 20;

	/**
	 * Menu number asked of the engine for context menus in windows that have an archive list,
	 * instead of kContextMenu; item ids then become 40000+50*100+i+1, so the first is 45001.
	 */
	private static final int SpecMenu = 100;

	/**
	 * Font codes the engine passes to GetStringSize; codes 2, 3, 4, 6, 8, 9 and 12 are measured at
	 * 9 points, and every other code keeps the size it was given.
	 */
	private static final int kGuiFontNone = 1;

	private static final int kGuiFontNormal = 2;

	private static final int kGuiFontEdit = 3;

	private static final int kGuiFontFixed = 4;

	private static final int kGuiFontFrameLabel = 5;

	private static final int kGuiFontLabel = 6;

	private static final int kGuiFontLargeEdit = 7;

	private static final int kGuiFontMatLabel = 8;

	private static final int kGuiFontReport = 9;

	private static final int kGuiFontSmall = 10;

	private static final int kGuiFontCustom = 11;

	private static final int kGuiFontNewLabel = 12;

	private static final int kGuiFontNewLabelBold = 13;

	/**
	 * Negative textsz values in AddRecordListRowLabelCell pick a theme text appearance (small,
	 * medium, large); any other value is taken as a size in points.
	 */
	private static final int kFontSizeSmall = -1;

	private static final int kFontSizeMedium = -2;

	private static final int kFontSizeLarge = -3;

	/**
	 * Background colours in ARGB form: windows of class MasterWClass get the dark one,
	 * ArchiveWClass the light one, and kTransparentColor has alpha 0, so whatever lies behind the
	 * view shows through.
	 */
	private static final int kLightBackground = 0xffe7eff7;

	private static final int kDarkBackground = 0xff04537f;

	private static final int kTransparentColor = 0x00ffffff;

	/**
	 * Control number given to the master list adapter; it is passed as the list's cn when the
	 * engine is asked to set up each master list cell.
	 */
	private static final int kMasterControlList = -119;

	/**
	 * Control type codes returned by HansaControl.getControlType; IsControlListControl and
	 * GetEditFieldText compare with the literals 5, 2 and 4, which equal kMatrix, kEditField and
	 * kTextField.
	 */
	private static final int kCheckBox = 1;

	private static final int kEditField = 2;

	private static final int kRadioButtonGroup = 3;

	private static final int kMatrix = 5;

	private static final int kPushButton = 6;

	private static final int kLabel = 7;

	/**
	 * Keyboard type codes for DoCreateEditField; 5 is also written as a literal wherever a
	 * PASTECURDATE field opens the date picker, and any unknown code falls back to the alphabetic
	 * input type.
	 */
	private static final int kKeyboardTypeNumeric = 1;

	private static final int kKeyboardTypeDecimal = 2;

	private static final int kKeyboardTypeAlphabetic = 3;

	private static final int kKeyboardTypeURL = 4;

	private static final int kKeyboardTypeDateTime = 5;

	/**
	 * Id offset for cells and header buttons in list rows: column colno gets id colno+200, which
	 * lets a row find an existing cell again and lets AddRecordListRowLabelColumn place a column
	 * right of the one before it.
	 */
	private static final int kColOffset = 200;

	/**
	 * Plain controls get view id cn+10000 and their separate text labels cn+20000, so a control
	 * and its label never share an id; HasControl and GetControl add 10000 themselves when given a
	 * bare cn below it.
	 */
	private static final int kControlTagOffset = 10000;

	private static final int kLabelTagOffset = 20000;

	/**
	 * Fixed view ids: the old-style control list is 30000 and tile list i is 30001+i, so tile 1 is
	 * 30002; kMatrixRowListTag marks the row list that OpenMatrixRow adds and DoEndEditMatrixRow
	 * removes.
	 */
	private static final int kControlListTag = 30000;

	private static final int kTileControlListTag = 30001;

	private static final int kHTabToolbarTag = 30022;

	private static final int kScrollViewTag = 30023;

	private static final int kScrollViewLayoutTag = 30024;

	private static final int kMatrixRowListTag = 30025;

	/**
	 * Menu item ids start here: ids at or above 40000 go to AppJniMenuItemSelected, lower ids to
	 * AppJniPushButtonClicked, and each menu number owns a block of 50 ids above the offset.
	 */
	private static final int kMenuOffset = 40000;

	/**
	 * Id of the HansaPaintView that StartPainting adds and InvalidateLayout looks up, so a window
	 * holds at most one paint view.
	 */
	private static final int kPaintViewTag = 60000;

	private static final int kMenuNrMultplier = 50;

	/**
	 * Menu numbers; kToolsMenu's block gives overflow items the ids 40000+14*50+1+row, so the
	 * first overflow item is 40701 and the next 40702.
	 */
	private static final int kRecordListRowMenu = 11;

	private static final int kMatrixRowMenu = 12;

	private static final int kStringListRowMenu = 13;

	private static final int kToolsMenu = 14;

	/**
	 * New-style control lists: tile tn's inner LinearLayout has id 70000+tn (kNewControlListTag
	 * plus tn) and sits in a ScrollView with id 71000+tn; tile 0's inner layout, id 70000, is what
	 * marks a window as new-style.
	 */
	private static final int kNewControlListTileOffset = 1000;

	private static final int kNewControlListTag = kNewControlListTileOffset*70;

	
	/**
	 * Tile numbers (tn): values 0 and up are content tiles that all share the window's middle
	 * area, while negative values name bars that GetLayout maps to the top row or the bottom bar
	 * of the window layout.
	 */
	private static final int k4DrawerTile = -2;

	private static final int k4ToolBarTile = -1;

	private static final int k4MainTile = 0;

	private static final int k4ToDoActivitiesTile = 1;

	private static final int k4ToDoFilterTile = 2;

	private static final int k4BottomBarTile = -3;

	private static final int k4NoTile = -100;

	private static final int k4TitleBarTile = -4;

	private static final int kMasterListWidth = 320;

	private static final int k4MatrixRowTile = 0;

    //*****************************************************************************
    // OS Canvas interface
    //*****************************************************************************
    private Canvas curCanvas;  		// Current Canvas
    private Bitmap curDrawBm;		// Current Draw Bitmap
    private Paint curPaint;			// Current Draw Paint
    private Paint curTextPaint;		// Current Text Paint
    /**
     * Pen position in pixels, set by MoveM4To and advanced by LineM4To; it only changes while a
     * canvas is current.
     */
    private int curPointH = 0;		// Current PenH
    private int curPointV = 0;		// Current PenV

	/**
	 * Progress bar of the overlay that CreateProgressDialog builds when no splash is showing; null
	 * when no overlay is active, which makes the next progress call build a fresh overlay.
	 */
	private ProgressBar gpb = null;

    private HansaMasterListAdapter masterListAdapter = null;	// Master Window List Adapter

	/**
	 * Last menu passed to onCreateOptionsMenu or onPrepareOptionsMenu; ShowLayout refills it for
	 * the window it has just shown.
	 */
	private Menu optionsMenu;

	/**
	 * WebView from the most recent CreateReportView; SetReportViewData loads into this one view
	 * whatever wn it is given.
	 */
	private WebView reportWebView;

	private DrawerLayout drawerLayout = null;	// Master Window Layout when it's a drawer window

	private ActionBarDrawerToggle actionBarDrawerToggle = null;

	/**
	 * Holds the window layouts (or the splash) being switched between and animates the change;
	 * ShowLayout keeps at most two children by dropping the older one first.
	 */
	private ViewSwitcher viewSwitcher = null;

	/**
	 * Layout of the window last created or shown, or the splash screen at start;
	 * GetCurrentLayoutWidth and GetCurrentLayoutHeight measure its first child.
	 */
	private LinearLayout rootLayout = null;

	/**
	 * Non-null while the welcome screen is up; ShowLayout refuses to switch windows until the
	 * continue button or a finished splash progress clears it.
	 */
	private LinearLayout splashLayout = null;

	/**
	 * Dialogs held so their button callbacks can reach their views and so
	 * CreateServerRunningDialog and GetEditFieldText can tell whether one is open; each is set
	 * back to null in its own dismissal callbacks.
	 */
	private AlertDialog serverRunningDialog;

	private AlertDialog datePickerDialog;

	private AlertDialog editFieldDialog;

	/**
	 * List control whose choices the radio-button dialog shows; on OK its wn and cn are sent to
	 * the engine with the chosen index, and it is cleared on every exit from that dialog.
	 */
	private HansaListRadioButtonGroup radioButtonDialogOwner;

	private int curWn = -1;				// Window Number on which Activity currently resides

	/**
	 * Control number (view id minus 10000) of the view whose context menu was built last; it is
	 * sent with the chosen context item and used to rebuild the view id when no list position
	 * exists.
	 */
	private int curContextMenuId = -1;

	/**
	 * Ids for showDialog; onCreateDialog switches on them, and most dialogs remove themselves with
	 * removeDialog so the next showDialog builds them again from fresh arguments.
	 */
	private static final int kTrippleChoiceDialog = 6;

	private static final int kDatePickerDialog = 1;

	/**
	 * Offset for the date picker container's id, 25000+cn, by which GetEditFieldText tells whether
	 * the open date picker belongs to a given control.
	 */
	private static final int kDatePickerTagOffset = kNewControlListTileOffset*25;

	private static final int kServerRunningDialog = 2;

	private static final int kEditFieldDialog = 3;

	private static final int kRadioButtonDialog = 4;

	private static final int kMatrixRowDialog = 5;

	/**
	 * When true, the next animated ShowLayout slides the new window in from the left; back presses
	 * and paste-window openings set it, and ShowLayout clears it after that switch.
	 */
	private boolean reverse_next_animation = false;

	/**
	 * Last value given to ShowIndeterminateProgress, so activity indicators created later by
	 * CreateTitleBar start in the same visibility.
	 */
	private boolean show_activity_indicator = false;

	/**
	 * Timer state: timerTask reposts itself every timerInterval milliseconds and hands
	 * appTimerFunc back to the engine on each tick.
	 */
	private Handler timerHandler = new Handler();

	private int timerInterval;

	private long appTimerFunc = 0;

	/**
	 * Handler bound in IdleHandler.queueIdle to post uiEventsTask onto the looper being drained;
	 * null when no nested loop is ending.
	 */
	private Handler uiEventsHandler = null;

	/**
	 * True while ProcessEvents runs its nested Looper.loop; timer ticks are skipped during that
	 * time and further non-forced ProcessEvents calls return at once.
	 */
	private boolean processingEventsf = false;

	/**
	 * Set while a HansaListView lays out its children; DoFocusChange drops a focus change that it
	 * handles while this is set.
	 */
	private boolean lockControlListFocusChangesf = false;

	/**
	 * Non-null from StartEngine until startEngineTask has run, so a second StartEngine call in
	 * that time does not post the task again.
	 */
	private Handler startEngineHandler = null;

	/**
	 * Toolbar entries per window, indexed by wn in 0..99; CreatePullDownMenu and CreatePushButton
	 * fill a slot for the toolbar tile, setupMenu turns it into action bar items, and RemoveLayout
	 * clears it.
	 */
	private ArrayList<HansaMenuItem>[] actionmenus= new ArrayList[100];

    //*****************************************************************************
    // OS wakelock locking
    //*****************************************************************************
    PowerManager.WakeLock wl = null;	// WakeLock for allowing system to be turned off or not

	/**
	 * Reposts itself on every run, so once StartTimer has posted it the ticks continue at
	 * timerInterval; removing pending copies before posting keeps a single one queued.
	 */
	private Runnable timerTask = new Runnable() {
	    public void run() {
	    	// A tick that falls inside a ProcessEvents nested loop is dropped, not delayed, and
	    	// the timer still reschedules itself.
	    	if (!processingEventsf)
	    		OnAppTimer(appTimerFunc);
	    	timerHandler.removeCallbacks(timerTask);
	    	timerHandler.postDelayed(timerTask, timerInterval); 
	    }
	};

	/**
	 * Runs on the looper captured by IdleHandler once the nested loop's queue has gone idle;
	 * quitting that looper is what ends the loop started in ProcessEvents.
	 */
	private Runnable uiEventsTask = new Runnable() {
		public void run() {
			Looper myLooper = Looper.myLooper();
			myLooper.quit();
			uiEventsHandler.removeCallbacks(uiEventsTask);
			uiEventsHandler = null;
		}
	};

	/**
	 * Builds the splash and drawer views before starting the engine, so later Create* and
	 * ShowLayout calls find viewSwitcher and drawerLayout in place; then the native side receives
	 * the asset manager.
	 */
	private Runnable startEngineTask = new Runnable() {
		public void run() {
			CreateRootLayout();
			AppJniStartEngine(HansaActivity.this.getAssets());
			startEngineHandler = null;
		}
	};


	static {
		// Loads the native library when the class is loaded; every native method declared below is
		// resolved against it.
		System.loadLibrary("enterprise");
	}

	/**
	 * Window table indexed by wn with 100 slots; a null slot means no layout exists, CreateLayout
	 * fills a slot once and RemoveLayout nulls it again.
	 */
	private HansaLayout[] layouts = new HansaLayout[100];	// Windows in Activity

	/**
	 * Height in dp of the main tile list when tiles are used, 400 on large and extra-large screens
	 * and 200 otherwise; CreateControlList and CreateHTab multiply it by the display density.
	 */
	private int mainTileHeight() {
		int res = 200;
		if (IsAndroidTablet()) {
			res = 400;
		}
		return res;
	}

	/**
	 * Height in dp of the tab button row under the main tile, 80 on large and extra-large screens
	 * and 70 otherwise.
	 */
	private int tileBarHeight() {
		int res = 70;
		if (IsAndroidTablet()) {
			res = 80;
		}
		return res;
	}

	/**
	 * Called by HansaListView around each layout pass so that focus changes handled during it do
	 * not begin or end engine edits.
	 */
	public void lockControlListFocusChanges() {
		Log.d(logLabel, "lockControlListFocusChanges");
		lockControlListFocusChangesf = true;
	}

	public void unlockControlListFocusChanges() {
		lockControlListFocusChangesf = false;
		Log.d(logLabel, "unlockControlListFocusChanges");
	}

	// Menu item ids are built above kMenuOffset from the submenu number and the item position
	private void setupMenu(int wn, Menu menu) {
		// The menu is cleared first so each call fully replaces the previous window's items; only
		// windows numbered 1 and up read a toolbar list from actionmenus.
		ArrayList<HansaMenuItem> actionmenu = null;
		menu.clear();
		if (wn > 0) {
			actionmenu = actionmenus[wn];
		}
		int i;
		if (actionmenu != null) {
			Bitmap bm = null;
			BitmapDrawable bmd = null;
			int row = 0;
			// Item kinds by submenu value: -1 (push buttons) become always-shown action items with
			// id 10000+cn, 0 (pull-down items) go to the overflow with ids 40701+row, and positive
			// values open a submenu whose items come from the engine.
			for (i=0; i<actionmenu.size(); i++) {
				bm = null;
				// Icon number 0 means the item has no icon; otherwise the engine renders the
				// bitmap, which is wrapped as a drawable.
				if (actionmenu.get(i).iconn != 0) {
					bm = AppJniGetBitmap(actionmenu.get(i).iconn, Bitmap.Config.ARGB_8888);
				}
				bmd = null;
				if (bm != null) {
					bmd = new BitmapDrawable(getResources(), bm);					
				} 
				if (actionmenu.get(i).submenu > -1) {
					if (actionmenu.get(i).submenu == 0) {
						// A label of "(-" marks a separator: no item is added, but row still
						// advances, so the ids of later overflow items do not shift.
						if (!(actionmenu.get(i).label.equals("(-"))) {
							if (bmd == null) {
								menu.add(Menu.NONE, kMenuOffset+kToolsMenu*kMenuNrMultplier+1+row, i, actionmenu.get(i).label).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);								
							} else {
								menu.add(Menu.NONE, kMenuOffset+kToolsMenu*kMenuNrMultplier+1+row, i, actionmenu.get(i).label).setIcon(bmd).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);																
							}
						}
					} else {
						// The submenu itself takes the control number as its id; its items are
						// asked of the engine by index menu_no-1 until AppJniGetMenuItem returns
						// false.
						SubMenu submenu = menu.addSubMenu(Menu.NONE, actionmenu.get(i).cn, i, actionmenu.get(i).label);
						if (bmd != null) {
							submenu.setIcon(bmd);
						}
						String out_str[] = new String[1];
						int menu_no = 1;
						while (AppJniGetMenuItem(wn, menu_no-1, actionmenu.get(i).submenu, out_str, -1)) {
							if (!(out_str[0].equals("(-"))) {
								// Submenu item id is 40000+50*submenu+menu_no, for example 40152
								// for the second item of submenu 3; a separator still consumes its
								// number.
								submenu.add(Menu.NONE, kMenuOffset+kMenuNrMultplier*actionmenu.get(i).submenu+menu_no, menu_no-1, out_str[0]).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
							}
							menu_no++;
						}
					}
					row++;
				} else {
					// Action item id is cn+10000, below 40000, so onOptionsItemSelected sends it
					// to AppJniPushButtonClicked.
					if (!(actionmenu.get(i).label.equals("(-"))) {
						if (bmd != null) {
							menu.add(Menu.NONE, kControlTagOffset+actionmenu.get(i).cn, i, actionmenu.get(i).label).setIcon(bmd).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
						} else {
							menu.add(Menu.NONE, kControlTagOffset+actionmenu.get(i).cn, i, actionmenu.get(i).label).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);							
						}
					}
				}
				bm = null;
				bmd = null;
			}
		} else {
			// Windows numbered below 1 get a single placeholder item with an empty title and id -1
			// (k4ToolBarTile).
			if (wn < 1) {
				menu.add(Menu.NONE, k4ToolBarTile, 0, "").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}				
	}

	private static final int kTextField = 4;

	/**
	 * One toolbar entry as recorded by CreatePullDownMenu (submenu 0 or positive) or
	 * CreatePushButton (submenu -1, shown as an action item).
	 */
	private class HansaMenuItem {
		// control number
    	public int cn;
		// menu item string
    	public String label;
		// menu icon number
    	public int iconn;
    	// if not zero, then this number points to a submenu definition.
    	public int submenu;
		public HansaMenuItem(int acn, String alabel, int aiconn, int asubmenu) {
			cn = acn;
			label = alabel;
			iconn = aiconn;
			submenu = asubmenu;
		}
	}

	/**
	 * Asks the engine for each of the item_count choice strings of group cn in order, index 0
	 * first; used to fill the radio-button dialog.
	 */
	public CharSequence[] GetRadioButtonListItems(int wn, int cn, int item_count) {
		CharSequence[] res = new CharSequence[item_count];
		int i = 0;
		while (i < item_count) {
			res[i] = AppJniGetRadioButtonValue(wn, cn, i);
			i++;
		}
		return res;
	}

	/**
	 * Linear search with equals that returns the first matching index, or -1 when value is absent,
	 * which the single-choice dialog treats as no preselected item.
	 */
	public int GetIndexInArrayOf(CharSequence[] array, CharSequence value) {
		int res = -1;
		int i = 0;
		
		while (i < array.length) {
			if (array[i].equals(value)) {
				res = i;
				break;
			}
			i++;
		}
		return res;
	}

	private static final int kArchiveRowMenu = 10;

	private static final int kContextMenu = 22;

	/**
	 * Identity shared by every control kept in list adapters: window, tile, control and field
	 * numbers plus a type code, so adapters and click handlers can treat controls uniformly;
	 * controls without a field return -1 from getFn.
	 */
	private static interface HansaControl {
		public int getControlType();
		public int getWn();
		public int getTn();
		public int getCn();
		public int getFn();
	}

	/**
	 * Builds the dialog for an id passed to showDialog, reading its data from args, and shows it
	 * inside the branch; for most ids every dismissal path calls removeDialog so a later
	 * showDialog builds the dialog again with new args.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog res = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DisplayMetrics metrics = new DisplayMetrics();
		HansaEditField hef;
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 5 dp of padding converted to pixels for the current display, e.g. 10 px at density 2.
		final int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
		// One-element arrays serve as out-parameters for the native date conversion calls.
		int year_arr[] = new int[1], month_arr[] = new int[1], day_arr[] = new int[1];
		String outstr[] = new String[1];
		
		switch (id) {
			// Server-running notice: cancelling it or pressing Stop quits the app through
			// OnAppQuit, and the field is cleared so CreateServerRunningDialog can show it again.
			case kServerRunningDialog:
				builder.setCancelable(true);
				builder.setMessage("Server running");
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						OnAppQuit();
						serverRunningDialog = null;
					}
				});
				builder.setNegativeButton("Stop", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						OnAppQuit();
						serverRunningDialog.dismiss();
						serverRunningDialog = null;
					}
				});
				serverRunningDialog = builder.show();
				res = serverRunningDialog;
				break;

			// Date picker: an edit field (view id 1) above a DatePicker (id 3) in a container with
			// id cn+25000; while this dialog is open, GetEditFieldText and GetMatrixFieldText read
			// the text from its edit field.
			case kDatePickerDialog:
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.setPadding(pad, pad, pad, pad);

				// The edit field is created with the identity of the control that opened the
				// dialog, so edits made in it are reported for the same wn, tn, cn and fn.
				hef = DoCreateEditField(args.getInt("wn"), args.getInt("tn"), args.getInt("cn"), args.getInt("fn"), args.getCharSequence("text"), args.getInt("keyboard_type"), args.getBoolean("passwdf"), null, false);
				hef.setId(1);
				hef.setTextColor(Color.WHITE);
				ll.setId(args.getInt("cn") + kDatePickerTagOffset);
				ll.addView(hef);

				DatePicker dp = new DatePicker(this);
				dp.setId(3);
				ll.addView(dp);

				builder.setView(ll);
				builder.setTitle(args.getCharSequence("label"));
				builder.setInverseBackgroundForced(true);
				// OK keeps the text now in the field and ends the edit; Cancel and back first
				// restore the text the dialog opened with, so the engine is left with the original
				// value. All three reload the window's lists.
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						HansaEditField hef = (HansaEditField)datePickerDialog.findViewById(1);
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						// removeDialog discards the dialog so a later showDialog builds it with
						// new arguments; the field is cleared so GetEditFieldText stops reading
						// from it.
						HansaActivity.this.removeDialog(kDatePickerDialog);
						datePickerDialog = null;
						ReloadLists(hef.getWn());
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						HansaEditField hef = (HansaEditField)datePickerDialog.findViewById(1);
						hef.restoreOriginalText();
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						HansaActivity.this.removeDialog(kDatePickerDialog);
						datePickerDialog = null;
						ReloadLists(hef.getWn());
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						HansaEditField hef = (HansaEditField)datePickerDialog.findViewById(1);
						hef.restoreOriginalText();
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						HansaActivity.this.removeDialog(kDatePickerDialog);
						datePickerDialog = null;
						ReloadLists(hef.getWn());
					}
				});
				CharSequence txt = args.getCharSequence("text");
				day_arr[0] = 0;
				month_arr[0] = 0;
				year_arr[0] = 0;
				// The engine parses the field's current text; zeros left in the year or day slot
				// mean it produced no date.
				AppJniDateStringToDate(txt.toString(), year_arr, month_arr, day_arr);
				
				// GregorianCalendar.MONTH is zero-based, as is the monthOfYear that DatePicker
				// reports, so AppJniDateToM4DateString gets the same month convention on this path
				// and in onDateChanged. A month of 0 is January: only a zero year or day is an empty field.
				if (year_arr[0] == 0 || day_arr[0] == 0) { // The field is empty. Calculate the current date and use that value
					GregorianCalendar	gc = new GregorianCalendar();
					
					year_arr[0] = gc.get(GregorianCalendar.YEAR);
					month_arr[0] = gc.get(GregorianCalendar.MONTH);
					day_arr[0] = gc.get(GregorianCalendar.DAY_OF_MONTH);

					// Writing today's date goes through the same begin, approve, set, end sequence
					// as a picked date, so the engine treats it as an ordinary edit.
					AppJniEditFieldBeginEdit(hef.wn, hef.tn, hef.cn, hef.fn);
					
					AppJniDateToM4DateString(year_arr[0], month_arr[0], day_arr[0], outstr);
					String datestr = outstr[0];
					String[] outstr1 = new String[1];
					// The engine may refuse the text; only on approval is the formatted date put
					// into the field.
					boolean allow_editf = AppJniEditFieldShouldEdit(hef.wn, hef.tn, hef.cn, hef.fn, datestr, outstr1);
					if (allow_editf)
						hef.setText(datestr);

					AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
					
					ReloadLists(hef.getWn());
				}
				
				// Every date the user picks is formatted by the engine and pushed through the
				// begin, approve, set, end sequence, then the window's lists are reloaded so
				// dependent rows show the new value.
				dp.init(year_arr[0], month_arr[0], day_arr[0], new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String outstr[] = new String[1];
						HansaEditField hef = (HansaEditField)datePickerDialog.findViewById(1);

						AppJniEditFieldBeginEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						AppJniDateToM4DateString(year, monthOfYear, dayOfMonth, outstr);
						String datestr = outstr[0];
						outstr = new String[1];
						boolean allow_editf = AppJniEditFieldShouldEdit(hef.wn, hef.tn, hef.cn, hef.fn, datestr, outstr);
						if (allow_editf)
							hef.setText(datestr);
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);

						ReloadLists(hef.getWn());
					}
				});
				// Stored before any callback can fire, since all of the callbacks find the edit
				// field through this field.
				datePickerDialog = builder.create();
				datePickerDialog.show();
				res = datePickerDialog;
				break;
				
			// Free-text dialog for list fields: the same edit field setup as the date picker
			// without the picker, in a container with id 2; only OK reloads the window's lists.
			case kEditFieldDialog:
				LinearLayout ll1 = new LinearLayout(this);
				ll1.setOrientation(LinearLayout.VERTICAL);
				ll1.setGravity(Gravity.CENTER_HORIZONTAL);
				ll1.setPadding(pad, pad, pad, pad);
				hef = DoCreateEditField(args.getInt("wn"), args.getInt("tn"), args.getInt("cn"), args.getInt("fn"), args.getCharSequence("text"), args.getInt("keyboard_type"), args.getBoolean("passwdf"), null, false);
				hef.setId(1);
				ll1.setId(2);
				ll1.addView(hef);
				builder.setView(ll1);

				builder.setTitle(args.getCharSequence("label"));
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						HansaEditField hef = (HansaEditField)editFieldDialog.findViewById(1);
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						HansaActivity.this.removeDialog(kEditFieldDialog);
						editFieldDialog = null;
						ReloadLists(hef.getWn());
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						HansaEditField hef = (HansaEditField)editFieldDialog.findViewById(1);
						hef.restoreOriginalText();
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						HansaActivity.this.removeDialog(kEditFieldDialog);
						editFieldDialog = null;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						HansaEditField hef = (HansaEditField)editFieldDialog.findViewById(1);
						hef.restoreOriginalText();
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						HansaActivity.this.removeDialog(kEditFieldDialog);
						editFieldDialog = null;
					}
				});
				editFieldDialog = builder.create();
				editFieldDialog.show();
				res = editFieldDialog;
				break;
				
			// Radio choice dialog: the choices come from the engine and the current value is
			// preselected by matching its text; the owning list control is found by its view id
			// cn+10000 so OK can report its wn and cn.
			case kRadioButtonDialog:
				builder.setTitle(args.getCharSequence("label"));
				builder.setInverseBackgroundForced(true);
				CharSequence[] list_items = GetRadioButtonListItems(args.getInt("wn"), args.getInt("cn"), args.getInt("item_count"));
				int selected_item = GetIndexInArrayOf(list_items, args.getCharSequence("value"));
				radioButtonDialogOwner = (HansaListRadioButtonGroup)GetLayout(args.getInt("wn"), args.getInt("tn")).findViewById(args.getInt("cn") + kControlTagOffset);
				// Picking a choice only moves the check mark; nothing reaches the engine until OK.
				builder.setSingleChoiceItems(list_items, selected_item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						AlertDialog ad= (AlertDialog)dialog;
						// Sends the checked row index, or -1 when no row is checked.
						AppJniSetSelectedRadioButton(radioButtonDialogOwner.getWn(), radioButtonDialogOwner.getCn(), ad.getListView().getCheckedItemPosition());
						HansaActivity.this.removeDialog(kRadioButtonDialog);
						radioButtonDialogOwner = null;
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						HansaActivity.this.removeDialog(kRadioButtonDialog);
						radioButtonDialogOwner = null;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						HansaActivity.this.removeDialog(kRadioButtonDialog);
						radioButtonDialogOwner = null;
					}
				});
				res = builder.create();
				res.show();
				break;
				
			// Matrix row dialog: the row's fields are created into the window's matrixRowAdapter
			// and listed; tapping an edit field closes this dialog and opens a date picker, a
			// paste window or a text dialog for that field.
			case kMatrixRowDialog:
				builder.setInverseBackgroundForced(true);
				
				CreateMatrixRow(args.getInt("wn"), args.getInt("tn"), args.getInt("cn"), args.getInt("rwn"));
				builder.setAdapter(layouts[args.getInt("wn")].matrixRowAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						// The callbacks look the adapter up through curWn; the wn the dialog was
						// built with is not kept.
						HansaControl hc = (HansaControl)layouts[curWn].matrixRowAdapter.controls.get(position);
						
						switch (hc.getControlType()) {
						case kEditField:
							HansaListEditField hlef = (HansaListEditField)hc;
							// The row dialog and its adapter go away before the next dialog or
							// paste window opens.
							removeDialog(kMatrixRowDialog);
							layouts[curWn].matrixRowAdapter = null;
							if (hlef.getPasteWindowName() != null) {
								// A paste window name equal to PASTECURDATE, compared without
								// case, selects the date picker instead of a paste window.
								if (hlef.getPasteWindowName().toString().compareToIgnoreCase("PASTECURDATE") == 0) {
									Bundle dialog_args = new Bundle();
									dialog_args.putInt("wn", hc.getWn());
									dialog_args.putInt("tn", hc.getTn());
									dialog_args.putInt("cn", hc.getCn());
									dialog_args.putInt("fn", hc.getFn());
									dialog_args.putInt("keyboard_type", 5);
									dialog_args.putBoolean("passwdf", false);
									dialog_args.putCharSequence("label", hlef.getLabel());
									dialog_args.putCharSequence("text", hlef.getValue());
									showDialog(kDatePickerDialog, dialog_args);
								}
								else {
									// The text is selected so a pasted value replaces it, and the
									// next window switch slides in from the left.
									hlef.editField.selectAll();
									AppJniShowPasteWindow(hc.getWn(), hc.getCn(), hc.getFn(), hlef.getPasteWindowName().toString(), hlef.getValue().toString());
									reverse_next_animation = true;
								}
							}
							else {
								Bundle dialog_args = new Bundle();
								dialog_args.putInt("wn", hc.getWn());
								dialog_args.putInt("tn", hc.getTn());
								dialog_args.putInt("cn", hc.getCn());
								dialog_args.putInt("fn", hc.getFn());
								dialog_args.putInt("keyboard_type", hlef.getKeyboardType());
								dialog_args.putBoolean("passwdf", hlef.IsPasswordField());
								dialog_args.putCharSequence("label", hlef.getLabel());
								dialog_args.putCharSequence("text", hlef.getValue());
								showDialog(kEditFieldDialog, dialog_args);
							}
							break;
						}
					}
				});
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						AlertDialog dialog1 = (AlertDialog)dialog;
						removeDialog(kMatrixRowDialog);
						layouts[curWn].matrixRowAdapter = null;
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(kMatrixRowDialog);
						layouts[curWn].matrixRowAdapter = null;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						removeDialog(kMatrixRowDialog);
						layouts[curWn].matrixRowAdapter = null;
					}
				});
				res = builder.create();
				res.show();
				break;
				
			// Three-button question: str1, str2 and str4 label the positive, negative and neutral
			// buttons, which report choices 1, 2 and 4; an empty label leaves that button out, and
			// the dialog cannot be cancelled or closed by a touch outside.
			case kTrippleChoiceDialog:
				builder.setTitle(args.getCharSequence("title"));
				builder.setMessage(args.getCharSequence("str"));
				
				if (args.getCharSequence("str1").length() > 0)
					builder.setPositiveButton(args.getCharSequence("str1"), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	AppJniTrippleChoiceSelected(1);
		                	removeDialog(kTrippleChoiceDialog);
		                }
		            });
				if (args.getCharSequence("str2").length() > 0)
					builder.setNegativeButton(args.getCharSequence("str2"), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	AppJniTrippleChoiceSelected(2);
		                	removeDialog(kTrippleChoiceDialog);
		                }
		            });
				if (args.getCharSequence("str4").length() > 0)
					builder.setNeutralButton(args.getCharSequence("str4"), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	AppJniTrippleChoiceSelected(4);
		                	removeDialog(kTrippleChoiceDialog);
		                }
		            });
				res = builder.create();
				res.setCancelable(false);
				res.setCanceledOnTouchOutside(false);
				res.show();
				break;
				
			default:
				break;
		}

		return res;
	}

	/**
	 * Sets the tick interval and restarts the timer from now; appFunc is handed back unchanged to
	 * OnAppTimer on each tick.
	 */
	public void StartTimer(int interval, long appFunc) {
		timerInterval = interval;
		if (timerHandler != null) {
			timerHandler.removeCallbacks(timerTask);
			timerHandler.postDelayed(timerTask, timerInterval);
			appTimerFunc = appFunc;
		}
	}

	/**
	 * Posts the engine start instead of running it here, so it happens after onCreate has
	 * returned; the null check keeps repeated calls from posting it twice.
	 */
	private void StartEngine() {
		if (startEngineHandler == null) {
			startEngineHandler = new Handler();
			startEngineHandler.post(startEngineTask);
		}
	}

	private void StopEngine() {
		AppJniStopEngine();
	}

  /**
   * Ends a nested event loop: when the looper's queue runs dry it posts uiEventsTask, which quits
   * the loop; returning false removes this idle handler after that one use.
   */
  private class IdleHandler implements MessageQueue.IdleHandler {
    private Looper looper;

    protected IdleHandler(Looper alooper) {
      looper = alooper;
    }

    @Override
    public boolean queueIdle() {
      uiEventsHandler = new Handler(looper);
      uiEventsHandler.post(uiEventsTask);
      return false;
    }
  }

  /**
   * Button placed in a control list or new control list; it keeps its window, tile and control
   * numbers so list code can identify it without walking parents. The layout-inflation constructor
   * leaves all three at -1.
   */
  private static class HansaListPushButton extends Button implements HansaControl {
    private int wn;
    private int tn;
    private int cn;

    @Override
    public int getControlType() {
      return kPushButton;
    }

    @Override
    public int getWn() {
      return wn;
    }

    @Override
    public int getTn() {
      return tn;
    }

    @Override
    public int getCn() {
      return cn;
    }

    @Override
    public int getFn() {
      return -1;
    }

    public HansaListPushButton(Context context, AttributeSet attrs) {
      super(context, attrs);
      wn = -1;
      tn = -1;
      cn = -1;
    }

    public HansaListPushButton(HansaActivity ha, int awn, int atn, int acn) {
      super(ha);
      wn = awn;
      tn = atn;
      cn = acn;
    }
  }

    /**
     * Density helpers: GetDensity reads the display's scale factor and Get multiplies a dp value
     * by it and truncates, e.g. 15 dp at density 1.5 gives 22 px.
     */
    private static class Pixel {
        private static float GetDensity(Activity act) {
            DisplayMetrics metrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.density;
        }
        private static int Get(Activity act,float pixel) {
            float density = GetDensity(act);
            return (int)(density*pixel);
        }
    }

  /**
   * Shows progress either on the splash screen's bar or, once the splash is gone, in an overlay at
   * the bottom of the current window; a val at or above max finishes it in both cases.
   */
  public void CreateProgressDialog(final int val, final int max, final String msg) {
    if(splashLayout != null) {
      Button btn = (Button) splashLayout.findViewById(R.id.splash_rel_layout).findViewById(R.id.continue_button);
      btn.setVisibility(View.INVISIBLE);
      ProgressBar pb = (ProgressBar) splashLayout.findViewById(R.id.splash_rel_layout).findViewById(R.id.progress_bar);
      pb.setMax(max);
      // Advances the splash bar one unit at a time and pumps events after each step, so every
      // increment is drawn before this method returns.
      for(int i=pb.getProgress(); i<=val; i++) {
        pb.setProgress(i);
        ProcessEvents(false);
      }
      if(val >= max) {
        pb.setVisibility(View.INVISIBLE);
        btn.setVisibility(View.VISIBLE);
        // Cleared before calling ShowLayout, which does nothing while splashLayout is set; window
        // 2 is shown first when it exists, then window 1, so window 1 ends up on screen.
        splashLayout = null;
        if(layouts[2] != null) {
          ShowLayout(2, true);
        }
        ShowLayout(1, true);
      }
    } else {
      Log.d("HansaActivity","CreateProgressDialog val:" + val  + " max:" + max);
      // The overlay is built once per run of progress calls and only when a window is current; it
      // is a translucent band across the bottom of that window's content area with the message
      // above the bar.
      if (gpb == null && curWn > 0) {
        Log.d("HansaActivity","CreateProgressDialog gpb==null");
        ViewGroup vg = GetLayout(curWn, 0);
        if (vg != null) {
          gpb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
          RelativeLayout rl = new RelativeLayout(this);
          rl.setBackgroundColor(0x8f000000);
          RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT
                  , (int) (180.0f * Pixel.GetDensity(this)));
          rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
          rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          rllp.leftMargin = (int) (10.0f * Pixel.GetDensity(this));
          rllp.rightMargin = (int) (10.0f * Pixel.GetDensity(this));
          vg.addView(rl, rllp);
          TextView tv = new TextView(this);
          tv.setFocusable(false);
          tv.setSingleLine(true);
          tv.setText(msg);
          RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT
                  , (int) (50.0f * Pixel.GetDensity(this)));
          rllp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          tv.setLayoutParams(rllp1);
          rl.addView(tv, rllp1);
          tv.setTextAppearance(this, android.R.style.TextAppearance_Large);
          tv.setGravity(Gravity.CENTER);
          Log.d("HansaActivity","CreateProgressDialog vg!=null");
          RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT
                  , (int) (150.0f * Pixel.GetDensity(this)));
          rllp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          gpb.setMinimumHeight(10);
          gpb.setMinimumWidth(180);
          gpb.setLayoutParams(rllp2);
          rl.addView(gpb, rllp2);
        }
      }
      if (max > 0 && gpb != null) {
        // Integer percent, e.g. val 3 of max 12 gives 25; a max of 0 skips the update.
        gpb.setProgress(val*100/max);
        ((RelativeLayout)gpb.getParent()).setVisibility(View.VISIBLE);
        gpb.setVisibility(View.VISIBLE);
      }
      // Hiding the overlay and dropping gpb means the next call builds a new one; the hidden views
      // remain in the layout.
      if (val >= max && gpb != null) {
        ((RelativeLayout)gpb.getParent()).setVisibility(View.INVISIBLE);
        gpb.setVisibility(View.INVISIBLE);
        gpb = null;
      }
    }
  }

  /**
   * Shows the server dialog only when none is open already.
   */
  public void CreateServerRunningDialog() {
    if(serverRunningDialog==null) {
      showDialog(kServerRunningDialog);
    }
  }

  /**
   * Runs a nested Looper.loop on the calling thread until the queue goes idle, so pending drawing
   * and input are handled before returning. A call made while a nested loop runs is ignored unless
   * forcef is set, and the previous flag is restored afterwards so an outer loop still counts as
   * running.
   */
  public void ProcessEvents(boolean forcef) {
    boolean oldProcessingEventsf = processingEventsf;

    if(!processingEventsf || forcef) {
      Looper looper = Looper.myLooper();
      // The idle handler fires once the queue empties and arranges for this loop to end.
      Looper.myQueue().addIdleHandler(new IdleHandler(looper));
      processingEventsf = true;
      try {
        Looper.loop();
      } catch (RuntimeException e) {
        // ends the nested event loop
      }
      processingEventsf = oldProcessingEventsf;
    }
  }

  /**
   * Builds window wn's root: a vertical LinearLayout with id wn holding a top bar, a content area
   * that takes the remaining height, and a bottom bar that starts at height 0. Returns false and
   * changes nothing when the slot is already taken.
   */
  public boolean CreateLayout(int wn) {
    boolean res = false;
    DisplayMetrics metrics = new DisplayMetrics();

    if(layouts[wn] == null) {
      // Creating a window makes it current even before ShowLayout displays it.
      curWn = wn;

      rootLayout = new LinearLayout(this);
      rootLayout.setOrientation(LinearLayout.VERTICAL);

      RelativeLayout rl = new RelativeLayout(this);
      rootLayout.addView(rl, 0, Helpers.LinearLayoutParamsMW());

      RelativeLayout rl1 = new RelativeLayout(this);
      LayoutParams lllp = Helpers.LinearLayoutParamsMW();
      lllp.weight = 1;
      // Content background by window class: dark for MasterWClass, light for ArchiveWClass,
      // transparent for all others.
      if(AppJniWindowIsNamedClass(wn, "MasterWClass")) {
        rl1.setBackgroundColor(kDarkBackground);
      } else if(AppJniWindowIsNamedClass(wn, "ArchiveWClass")) {
        rl1.setBackgroundColor(kLightBackground);
      } else {
        rl1.setBackgroundColor(kTransparentColor);
      }
      rootLayout.addView(rl1, 1, lllp);

      RelativeLayout rl2 = (RelativeLayout) getLayoutInflater().inflate(R.layout.bottombar, null);
      // Zero height hides the bottom bar until a bottom-bar button gives it wrap-content height.
      lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
      rootLayout.addView(rl2, 2, lllp);

      LinearLayout ll = new LinearLayout(this);
      ll.setOrientation(LinearLayout.HORIZONTAL);
      RelativeLayout.LayoutParams rllp = Helpers.RelativeLayoutParamsWW();
      rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      // Bottom-bar buttons go into this centred horizontal row, which GetLayout returns as the
      // bar's first child.
      rl2.addView(ll, rllp);

      // The root's id is the window number; click listeners recover wn by walking up their parents
      // to this view.
      rootLayout.setId(wn);
      layouts[wn] = new HansaLayout(wn, rootLayout);
      res = true;
    } else {
      Log.w("HansaActivity", "CreateLayout(" + wn + ") - Reused");
    }

    return res;
  }

  /**
   * Maps a tile number to the ViewGroup that holds its controls: any tn of 0 or more gives the
   * content area (child 1), the title and toolbar tiles give the top bar (child 0), and the
   * bottom-bar tile gives the button row inside child 2. Returns null with an error log for an
   * unknown window or tile, and null without a log when wn is the window the master drawer list
   * currently shows.
   */
  public ViewGroup GetLayout(int wn, int tn) {
    ViewGroup res = null;

    if(masterListAdapter==null || masterListAdapter.wn != wn) {
      if(layouts[wn] != null) {
        if(tn >= 0) {
          res = (ViewGroup) layouts[wn].layout.getChildAt(1);
        } else if(tn == k4TitleBarTile || tn == k4ToolBarTile) {
          res = (ViewGroup) layouts[wn].layout.getChildAt(0);
        } else if(tn == k4BottomBarTile) {
          ViewGroup bottomBar = (ViewGroup) layouts[wn].layout.getChildAt(2);
          res = (ViewGroup) bottomBar.getChildAt(0);
        }
      }
      if(res == null) {
        Log.e("HansaActivity", "GetLayout(" + wn + "," + tn + ") failed");
      }
    }

    return res;
  }

  /**
   * True for any content tile while a matrix row is open in the window; cn is not checked.
   * Creation methods use it to put row fields into matrixRowAdapter instead of the layout.
   */
  private boolean IsMatrixRowControl(int wn, int tn, int cn) {
    boolean res = false;

    if(layouts[wn].matrixRowAdapter != null && tn >= 0) {
      res = true;
    }

    return res;
  }

  /**
   * True when the window's content area already holds the new-style list (view 70000) and tn is a
   * content tile; cn is not checked, so every content-tile control of such a window counts.
   */
  private boolean IsNewControlListControl(int wn, int tn, int cn) {
    boolean res = false;

    if(wn > 0 && layouts[wn] != null && tn >= 0 &&
        HasControl(wn, 0, kNewControlListTag)) {
      res = true;
    }

    return res;
  }

  /**
   * True when the window uses an old-style control list and tn is a content tile, except for a
   * control found in the list as a matrix (type 5). A cn not yet in the list also gives true,
   * which is how creation methods decide to add a new control to the list; windows with a
   * new-style list always give false.
   */
  private boolean IsControlListControl(int wn, int tn, int cn) {
    boolean res = false;

    if(wn > 0 && layouts[wn] != null && tn >= 0 &&
        HasControl(wn, 0, kNewControlListTag)) {
      res = false;
    } else if(wn > 0 && layouts[wn] != null && layouts[wn].controlListAdapter != null && tn >= 0) {
      res = true;
      if(tn == 0) {
        // Tile 0 controls live in controlListAdapter and controls of other tiles in their
        // tileListAdapter entry.
        for(int i = 0; i < layouts[wn].controlListAdapter.controls.size(); i++) {
          HansaControl hc = (HansaControl) layouts[wn].controlListAdapter.controls.get(i);
          if(hc.getCn() == cn) {
            if(hc.getControlType() == 5) {
              res = false;
            }
            break;
          }
        }
      } else {
        for(int i = 0; i < ((HansaControlListAdapter) layouts[wn].tileListAdapter.get(tn)).controls.size(); i++) {
          HansaControl hc = (HansaControl) ((HansaControlListAdapter) layouts[wn].tileListAdapter.get(tn)).controls.get(i);
          if(hc.getCn() == cn) {
            if(hc.getControlType() == 5) {
              res = false;
            }
            break;
          }
        }
      }
    }

    return res;
  }

  /**
   * Only toolbar-tile items are recorded, either as overflow entries (a submenu of -1 is stored as
   * 0) or as submenu heads, and separators are dropped. Other tiles create nothing; the result is
   * true whenever the tile's layout exists.
   */
  public boolean CreatePullDownMenu(int wn, int tn, int cn, String label, int iconn, int submenu) {
    ViewGroup vg = GetLayout(wn, tn);
    boolean res = false;
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    if(vg != null) {
      if(tn == k4ToolBarTile) {
        if(actionmenus[wn] == null) {
          actionmenus[wn] = new ArrayList<HansaMenuItem>();
        }
        if(actionmenus[wn] != null && !label.equals("(-")) {
          if(submenu == -1) {
            actionmenus[wn].add(new HansaMenuItem(cn, label, iconn, 0));
          } else {
            actionmenus[wn].add(new HansaMenuItem(cn, label, iconn, submenu));
          }
        }
      }
      res = true;
    }
    return res;
  }

  /**
   * Places a push button according to where tn points: toolbar tile as an action bar entry,
   * new-style list as a row in the tile's LinearLayout, old-style list as an adapter entry, bottom
   * bar as a button in its row, and otherwise at an absolute position in dp. Each placed button
   * reports clicks through a posted AppJniPushButtonClicked with id cn+10000.
   */
  public boolean CreatePushButton(int wn, int tn, int cn, String label, int x, int y
      , int w, int h, int iconn) {
    ViewGroup vg = GetLayout(wn, tn);
    boolean res = false;
    int pad = (int) (5.0f * Pixel.GetDensity(this));

    if(vg != null) {
      if(tn == k4ToolBarTile) {
        if(actionmenus[wn] == null) {
          actionmenus[wn] = new ArrayList<HansaMenuItem>();
        }
        actionmenus[wn].add(new HansaMenuItem(cn, label, iconn, -1));
      } else {
        if(IsNewControlListControl(wn, tn, cn)) {
          final HansaListPushButton hlpb = new HansaListPushButton(this, wn, tn, cn);
          hlpb.setText(label);
          hlpb.setId(cn + kControlTagOffset);

          hlpb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              HansaListPushButton hlpb = (HansaListPushButton) view;
              final int awn = hlpb.getWn();
              // The id sent is the view id cn+10000, not the bare cn.
              final int itemId = hlpb.getId();
              Handler h = new Handler();
              Runnable r = new Runnable() {
                @Override
                public void run() {
                  AppJniPushButtonClicked(awn, itemId);
                }
              };
              // Posted so the engine call runs after the click event has completed.
              h.post(r);
            }
          });

          // The tile's LinearLayout has id 70000+tn; GetControl finds it in the window's content
          // area.
          ViewGroup nvg = (ViewGroup) GetControl(wn, 0, kNewControlListTag + tn);
          nvg.addView(hlpb, Helpers.LinearLayoutParamsMW());
        } else if(IsControlListControl(wn, tn, cn)) {
          final HansaListPushButton hlpb = new HansaListPushButton(this, wn, tn, cn);
          hlpb.setText(label);
          hlpb.setId(cn + kControlTagOffset);
          if(tn == 0) {
            layouts[wn].controlListAdapter.controls.add(hlpb);
          } else {
            ((HansaControlListAdapter) layouts[wn].tileListAdapter.get(tn)).controls.add(hlpb);
          }

          hlpb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              HansaListPushButton hlpb = (HansaListPushButton) view;
              final int awn = hlpb.getWn();
              final int itemId = hlpb.getId();
              Handler h = new Handler();
              Runnable r = new Runnable() {
                @Override
                public void run() {
                  AppJniPushButtonClicked(awn, itemId);
                }
              };
              h.post(r);
            }
          });
        } else {
          final Button btn = new Button(this);
          btn.setText(label);
          btn.setId(cn + kControlTagOffset);

          if(tn == k4BottomBarTile) {
            // 1/0.00625 is 160, so this equals w times density: w 50 at density 2 gives 100 px.
            int widthPx = (int) ((w / 0.00625f) * (Pixel.GetDensity(this) / 160.0f));
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(widthPx, LayoutParams.WRAP_CONTENT);
            btn.setLayoutParams(lllp);
            vg.addView(btn, lllp);
            // Giving the bottom bar wrap-content height makes it visible now that it holds a
            // button.
            layouts[wn].layout.getChildAt(2).setLayoutParams(Helpers.LinearLayoutParamsMW());
            btn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Three parents up (button row, bottom bar, window root) is the root, whose id is
                // wn.
                final int awn = ((LinearLayout)view.getParent().getParent().getParent()).getId();
                final int itemId = view.getId();
                Handler h = new Handler();
                Runnable r = new Runnable() {
                  @Override
                  public void run() {
                    AppJniPushButtonClicked(awn, itemId);
                  }
                };
                h.post(r);
              }
            });
            // A button in the bottom bar that gains focus hides the soft keyboard.
            btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
              @Override
              public void onFocusChange(View v, boolean hasFocus) {
                Button btn = (Button) v;
                Log.w("HansaActivity", "onFocusChange() hasFocus=" + hasFocus);
                if(hasFocus) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(btn.getWindowToken(), 0);
                }
              }
            });
          } else {
            int widthPx = (int) (w * Pixel.GetDensity(this));
            int heightPx = (int) (h * Pixel.GetDensity(this));
            int xPx = (int) (x * Pixel.GetDensity(this));
            int yPx = (int) (y * Pixel.GetDensity(this));
            btn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Two parents up (content area, window root) is the root, whose id is wn.
                final int awn = ((LinearLayout)view.getParent().getParent()).getId();
                final int itemId = view.getId();
                Handler h = new Handler();
                Runnable r = new Runnable() {
                  @Override
                  public void run() {
                    AppJniPushButtonClicked(awn, itemId);
                  }
                };
                h.post(r);
              }
            });

            if(IsControlListControl(wn, tn, cn)) {
              layouts[wn].controlListAdapter.controls.add(btn);
            } else if(IsMatrixRowControl(wn, tn, cn)) {
            } else {
              RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(widthPx, heightPx);
              rllp.leftMargin = xPx;
              rllp.topMargin = yPx;
              btn.setPadding(pad, pad, pad, pad);
              btn.setLayoutParams(rllp);

              vg.addView(btn, rllp);
            }
          }
        }
      }
      res = true;
    }

    return res;
  }

  /**
   * Icon button with a text label (id cn+20000) placed under it, white text on the dark
   * background. On large-only screens density is divided by 1.5, which shrinks every size computed
   * here, and phones show the icon at half size; bottom-bar and absolute placement work as in
   * CreatePushButton.
   */
  public boolean CreateIconPushButton(int wn, int tn, int cn, String label, int x, int y
                                      , int w, int h, int iconn) {
      ViewGroup vg = GetLayout(wn, tn);
      boolean res = false;
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      float density = metrics.density;

      if(IsAndroidTabletSmall()) {
        density /= 1.5f;
      }

      if(vg != null) {
        final ImageButton btn = new ImageButton(this);
        btn.setId(cn + kControlTagOffset);

        // The label box is 30 dp wider than the button and starts 15 dp to its left, which centres
        // it: w 64 and x 100 give a 94 dp wide label starting at 85 dp.
        int lw = (int) ((w + 30) * density);
        int lh;
        if(IsAndroidTabletSmall()) {
          lh = (int) (60 * density);
        } else {
          lh = (int) (40 * density);
        }
        int lx = (int) ((x - 15) * density);
        int ly;
        // The label's top sits 85 dp below y on large and extra-large screens and 35 dp below it
        // on others.
        if(IsAndroidTablet()) {
          ly = (int) ((y + 85) * density);
        } else {
          ly = (int) ((y + 35) * density);
        }

        TextView tv = new TextView(this);
        tv.setFocusable(false);
        tv.setSingleLine(false);
        tv.setText(label);
        tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
        tv.setId(cn + kLabelTagOffset);

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(lw, lh);
        rllp.leftMargin = lx;
        rllp.topMargin = ly;
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextColor(Color.WHITE);
        btn.setBackgroundColor(kDarkBackground);
        tv.setLayoutParams(rllp);
        vg.addView(tv, rllp);

        Bitmap bm = AppJniGetBitmap(iconn, Bitmap.Config.ARGB_8888);
        if (bm != null) {
          // Density 0 is Bitmap.DENSITY_NONE, so the bitmap is shown at its own pixel size.
          bm.setDensity(0);
          if(IsAndroidTablet()) {
            btn.setImageBitmap(bm);
          } else {
            Bitmap sbm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, false);
            sbm.setDensity(0);
            btn.setImageBitmap(sbm);
          }
        }


        if(tn == k4BottomBarTile) {

            int widthPx = (int) ((w / 0.00625f) * (density / 160.0f));
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(widthPx, LayoutParams.WRAP_CONTENT);
            btn.setLayoutParams(lllp);
            vg.addView(btn, lllp);
            layouts[wn].layout.getChildAt(2).setLayoutParams(Helpers.LinearLayoutParamsMW());
            btn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                final int awn = ((LinearLayout)view.getParent().getParent().getParent()).getId();
                final int itemId = view.getId();
                Handler h = new Handler();
                Runnable r = new Runnable() {
                  @Override
                  public void run() {
                    AppJniPushButtonClicked(awn, itemId);
                  }
                };
                h.post(r);
              }
            });
            btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
              @Override
              public void onFocusChange(View v, boolean hasFocus) {
                ImageButton btn = (ImageButton) v;
                Log.w("HansaActivity", "onFocusChange() hasFocus=" + hasFocus);
                if(hasFocus) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(btn.getWindowToken(), 0);
                }
              }
          });
        } else {
          int widthPx = (int) (w * density);
          int heightPx = (int) (h * density);
          int xPx = (int) (x * density);
          int yPx = (int) (y * density);

          btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              final int awn = ((LinearLayout)view.getParent().getParent()).getId();
              final int itemId = view.getId();
              Handler h = new Handler();
              Runnable r = new Runnable() {
                @Override
                public void run() {
                  AppJniPushButtonClicked(awn, itemId);
                }
              };
              h.post(r);
            }
          });

          if(IsControlListControl(wn, tn, cn)) {
            layouts[wn].controlListAdapter.controls.add(btn);
          } else if(IsMatrixRowControl(wn, tn, cn)) {
          } else {
            RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(widthPx, heightPx);
            rllp1.leftMargin = xPx;
            rllp1.topMargin = yPx;
            btn.setLayoutParams(rllp1);
            vg.addView(btn, rllp1);
          }
        }
        res = true;
      }

      return res;
    }

	/**
	 * Base for the edit filters: it carries the field it guards so the anonymous filter subclass
	 * can read that field's identity and flags; only one of hef or htf is set.
	 */
	private abstract class HansaInputFilter implements InputFilter {
		public HansaEditField hef = null;
		public HansaTextField htf = null;

		public HansaInputFilter(HansaEditField ahef) {
			hef = ahef;
		}

		public HansaInputFilter(HansaTextField ahtf) {
			htf = ahtf;
		}
	}

    /**
     * Platform check box for absolute placement; it carries its identity so its change listener
     * can report wn and cn.
     */
    private static class HansaCheckBox extends CheckBox implements HansaControl {
        private int wn = -1;
        private int tn = -1;
        private int cn = -1;
        
        public HansaCheckBox(HansaActivity ha, int awn, int atn, int acn) {
            super(ha);
            
            this.wn = awn;
            this.tn = atn;
            this.cn = acn;
        }
        
        @Override
        public int getControlType() {
            return kCheckBox;
        }
        
        @Override
        public int getWn() {
            return this.wn;
        }
        
        @Override
        public int getTn() {
            return this.tn;
        }
        
        @Override
        public int getCn() {
            return this.cn;
        }
        
        @Override
        public int getFn() {
            return -1;
        }
    }

	/**
	 * Logs the stacks of all live threads, skipping the first four frames of each thread.
	 */
	private static void LogStackTrace() {
		Map liveThreads = Thread.getAllStackTraces();
		for (Iterator i = liveThreads.keySet().iterator(); i.hasNext();) {
			Thread key = (Thread) i.next();
			Log.d("HansaActivity", "Thread " + key.getName());

			StackTraceElement[] trace = (StackTraceElement[]) (StackTraceElement[]) liveThreads.get(key);
			for (int j = 0; j < trace.length; j++) {
				if (j <= 3)
					continue;
				Log.d("HansaActivity", trace[j].toString());
			}

		}
	}

	/**
	 * Configures an edit field for the engine: reuses created when given (as for inflated list
	 * fields) or makes a new one, then sets id cn+10000, the input type from keyboard_type,
	 * read-only mode, focus handling through DoFocusChange, password masking and a filter through
	 * which the engine approves or rewrites every edit.
	 */
	private HansaEditField DoCreateEditField(int wn, int tn, int cn, int fn, CharSequence text, int keyboard_type,
			boolean passwdf, HansaEditField created,boolean viewonlyf) {
		HansaEditField res;
		if (created == null) {	
			res = new HansaEditField(HansaActivity.this, wn, tn, cn, fn, text);
		}
		else {
			res=created;
		}

		res.setFocusable(true);
		res.setSingleLine(true);
		// The text is set before the filter is attached, so the initial value is not sent for
		// approval.
		res.setText(text);
		res.setTextAppearance(HansaActivity.this, android.R.style.TextAppearance_Small);
		res.setTextColor(Color.BLACK);
		res.setHintTextColor(Color.BLACK);
		res.setId(cn + kControlTagOffset);
		res.viewonlyf=viewonlyf;

		switch (keyboard_type) {
		case kKeyboardTypeNumeric: {
			res.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}
		case kKeyboardTypeDecimal: {
			res.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		}

		case kKeyboardTypeAlphabetic: {
			// The alphabetic type and unknown types both use the visible-password text variation.
			res.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;

		}
		case kKeyboardTypeURL: {
			res.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			break;
		}
		case kKeyboardTypeDateTime: {
			res.setInputType(InputType.TYPE_CLASS_DATETIME);
			break;
		}

		default: {
			res.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		}

		}

		if (res.viewonlyf == true)
		{
			// With no key listener the text cannot be typed into, but it still shows and can take
			// focus.
			res.setKeyListener(null);
		}
		res.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v,boolean hasFocus) {

				DoFocusChange(v,hasFocus);
					
				HansaEditField hef = (HansaEditField)v;
			}
				

		});

		if (passwdf) {
			res.setTransformationMethod(new PasswordTransformationMethod());
		}

		// An InputFilter returning null keeps the input as typed; here the engine's approved text
		// replaces it and "" drops the insertion when refused. Programmatic sets
		// (selfsettingvaluef), read-only fields and calls where nothing is inserted or removed
		// skip the engine and return null.
		res.setFilters(new InputFilter[] { new HansaInputFilter(res) {
			@Override
			public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
				String[] out_str = new String[1];
				String input = src.subSequence(start, end).toString();
				boolean allow_editf = true;

				if (hef.selfsettingvaluef == false && hef.viewonlyf == false) {
					// Run the filter only when text is actually inserted or removed.

					if (start != end || dstart != dend) {
						// ask the Hansa code to approve the edit. (Return a (possibly) modified one).
						allow_editf = AppJniEditFieldShouldEdit(hef.wn, hef.tn, hef.cn, hef.fn, input, out_str);
					}
				}

				return allow_editf ? out_str[0] : "";

			}
		} });

		return res;
	}

	/**
	 * Creates an edit field where tn points: a labelled list field in the new-style tile (unless
	 * the engine marks cn as a matrix control), a list field in the old-style list adapter, a list
	 * field in the open matrix row, or an absolutely placed field whose label becomes its hint.
	 * List fields get a paste button handler; toolbar-tile fields are not created.
	 */
	public boolean CreateEditField(int wn, int tn, int cn, int fn, String text, String label, int x, int y, int w,
			int h, int keyboard_type, boolean passwdf, String psname, boolean viewonlyf) {
		boolean res = false;
		HansaListEditField hlef = null;

		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			int widthPx = (int) (w * Pixel.GetDensity(HansaActivity.this));
			int heightPx = (int) (h * Pixel.GetDensity(HansaActivity.this));
			int xPx = (int) (x * Pixel.GetDensity(HansaActivity.this));
			int yPx = (int) (y * Pixel.GetDensity(HansaActivity.this));

			// The tablet layout flag is set only for extra-large screens, since large screens
			// count as small tablets.
			if (IsNewControlListControl(wn, tn, cn) && AppJniIsMatrixControl(wn, cn) == false) {
				hlef = HansaListEditField.createFromResource(this, wn, tn, cn, fn, text, label, keyboard_type, passwdf, psname, false,
					IsAndroidTablet()==true && IsAndroidTabletSmall()==false,viewonlyf);

				hlef.setLayoutParams(Helpers.LinearLayoutParamsMW());
				
				ViewGroup nvg = (ViewGroup)GetControl(wn, 0, kNewControlListTag + tn);
				nvg.addView(hlef, Helpers.LinearLayoutParamsMW());
			}
			else if (IsControlListControl(wn, tn, cn)) {
				hlef = HansaListEditField.createFromResource(this, wn, tn, cn, fn, text, label, keyboard_type, passwdf, psname, false,
					IsAndroidTablet()==true && IsAndroidTabletSmall()==false,viewonlyf);
				if (tn == 0) {
					layouts[wn].controlListAdapter.controls.add(hlef);
				}
				else {
					layouts[wn].tileListAdapter.get(tn).controls.add(hlef);
				}
				
			} else if (tn != k4ToolBarTile) {
				if (IsMatrixRowControl(wn, tn, cn)) {
					hlef = HansaListEditField.createFromResource(this, wn, tn, cn, fn, text, label, keyboard_type, passwdf, psname, true,
						IsAndroidTablet(),viewonlyf);
					layouts[wn].matrixRowAdapter.controls.add(hlef);
				}

				else {
					HansaEditField hef = DoCreateEditField(wn, tn, cn, fn, text, keyboard_type, passwdf, null,viewonlyf);
					hef.setHint(label);

					RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(widthPx, heightPx);
					rllp.leftMargin = xPx;
					rllp.topMargin = yPx;
					hef.setLayoutParams(rllp);

					vg.addView(hef, rllp);
				}
			}
				
			
			// The paste button opens the date picker for PASTECURDATE or asks the engine for the
			// named paste window with the current text; with no paste name it does nothing.
			if (hlef != null) {
				hlef.getPasteButton().setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View view) {
							
						// The button sits two levels inside the list field, so its grandparent is
						// the HansaListEditField.
						HansaListEditField hlef = (HansaListEditField)view.getParent().getParent();
						final int awn = hlef.getWn();
						final int acn = hlef.getCn();
						final int afn = hlef.getFn();
						final String psname = hlef.getPasteWindowName() != null ? hlef.getPasteWindowName().toString() : null;
						final String text = hlef.getValue().toString();
						if (hlef.getPasteWindowName() != null
							&& hlef.getPasteWindowName().toString().compareToIgnoreCase("PASTECURDATE") == 0) {
							
							Bundle dialog_args = new Bundle();
							dialog_args.putInt("wn", awn);
							dialog_args.putInt("tn", hlef.getTn());
							dialog_args.putInt("cn", acn);
							dialog_args.putInt("fn", afn);
							dialog_args.putInt("keyboard_type", 5);
							dialog_args.putBoolean("passwdf", false);
							dialog_args.putCharSequence("label", hlef.getLabel());
							dialog_args.putCharSequence("text", hlef.getValue());

							showDialog(kDatePickerDialog, dialog_args);
						} else if (psname != null) {
							Handler h = new Handler();
							Runnable r = new Runnable() {
								@Override
								public void run() {
									AppJniShowPasteWindow(awn, acn, afn, psname, text);
								}
							};

							h.post(r);
						}
					}
				});
			}
			res = true;
		}

		return res;
	}

	/**
	 * Turns a text field into an engine-backed multi-line field: gaining focus begins an edit and
	 * losing it ends one, both synchronously, and every change passes the same approval filter as
	 * edit fields.
	 */
	public void SetupTextField(HansaTextField htf) {
		htf.setFocusable(true);
		htf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		htf.setBackgroundColor(Color.WHITE);
		htf.setTextColor(Color.BLACK);
		htf.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				HansaTextField htf = (HansaTextField) v;

				if (hasFocus) {
					Log.i("HansaActivity","onFocusChange(HansaTextField) BeginEdit: wn="+htf.wn+" tn="+htf.tn+" cn="+htf.cn+" fn="+htf.fn);
					AppJniEditFieldBeginEdit(htf.wn, htf.tn, htf.cn, htf.fn);
				} else {
					Log.i("HansaActivity","onFocusChange(HansaTextField) EndEdit: wn="+htf.wn+" tn="+htf.tn+" cn="+htf.cn+" fn="+htf.fn);
					AppJniEditFieldEndEdit(htf.wn, htf.tn, htf.cn, htf.fn);
				}
			}
		});
		htf.setFilters(new InputFilter[] { new HansaInputFilter(htf) {
			@Override
			public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
				String[] out_str = new String[1];
				String input = src.subSequence(start, end).toString();
				boolean allow_editf = true;

				if (htf.selfsettingvaluef == false && htf.viewonlyf == false) {
					// If no editing occurs, dont do anything.
					if (start != end || dstart != dend) {
						// ask the Hansa code to approve the edit. (Return a (possibly) modified one).
						allow_editf = AppJniEditFieldShouldEdit(htf.wn, htf.tn, htf.cn, htf.fn, input, out_str);
						
					}
				}
				
				return allow_editf ? out_str[0] : "";
			}
		} });

	}

	/**
	 * New-style windows get a list text field appended to the tile; every other window gets an
	 * absolutely placed field with text aligned top-left.
	 */
	public boolean CreateTextField(int wn, int tn, int cn, int fn, String text, int x, int y, int w, int h) {
		boolean res = false;

		ViewGroup vg = GetLayout(wn, tn);

		if (vg != null) {
			int widthPx = (int) (w * Pixel.GetDensity(HansaActivity.this));
			int heightPx = (int) (h * Pixel.GetDensity(HansaActivity.this));
			int xPx = (int) (x * Pixel.GetDensity(HansaActivity.this));
			int yPx = (int) (y * Pixel.GetDensity(HansaActivity.this));

			if (IsNewControlListControl(wn, tn, cn)) {
				HansaListTextField hltf = HansaListTextField.createFromResource(this, wn, tn, cn, fn, text,
					IsAndroidTablet()==true && IsAndroidTabletSmall()==false,false);

				hltf.setLayoutParams(Helpers.LinearLayoutParamsMW());
				
				ViewGroup nvg = (ViewGroup)GetControl(wn, 0, kNewControlListTag + tn);
				nvg.addView(hltf, Helpers.LinearLayoutParamsMW());
			}
			else {
				HansaTextField htf = new HansaTextField(HansaActivity.this, wn, tn, cn, fn, text);
				htf.setText(text);
				htf.setId(cn + kControlTagOffset);
				htf.setGravity(Gravity.TOP | Gravity.LEFT);
				htf.setTextAppearance(HansaActivity.this, android.R.style.TextAppearance_Small);
	
				SetupTextField(htf);
				
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(widthPx, heightPx);
				rllp.leftMargin = xPx;
				rllp.topMargin = yPx;
				htf.setLayoutParams(rllp);
	
				vg.addView(htf, rllp);
			}
			res = true;
		}

		return res;
	}

	/**
	 * Three placements as for edit fields: a row in a new-style list, an entry in the old-style
	 * list adapter, or an absolute position; matrix rows get none. New-style boxes ask the engine
	 * on click, old-style ones are toggled by setupListView's row click, and absolute ones report
	 * each checked change.
	 */
	public boolean CreateCheckBox(int wn, int tn, int cn, String label, int x, int y, int w, int h) {
		boolean res = false;

		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			int widthPx = (int) (w * Pixel.GetDensity(HansaActivity.this));
			int heightPx = (int) (h * Pixel.GetDensity(HansaActivity.this));
			int xPx = (int) (x * Pixel.GetDensity(HansaActivity.this));
			int yPx = (int) (y * Pixel.GetDensity(HansaActivity.this));

			if (IsNewControlListControl(wn, tn, cn)) {
				HansaListCheckBox hlcb = HansaListCheckBox.createFromResource(this, wn, tn, cn);
				hlcb.setText(label);
				hlcb.setTextColor(Color.BLACK);
				hlcb.setId(cn + kControlTagOffset);
				hlcb.setLayoutParams(Helpers.LinearLayoutParamsMW());

				hlcb.setPadding(10, 20, 0, 20);
				
				ViewGroup nvg = (ViewGroup)GetControl(wn, 0, kNewControlListTag + tn);
				nvg.addView(hlcb, Helpers.LinearLayoutParamsMW());
				
				hlcb.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						final HansaListCheckBox fhlcb = (HansaListCheckBox) view;
						Handler h = new Handler();
						Runnable r = new Runnable() {
							@Override
							public void run() {

								// The engine receives the requested new state and returns the
								// state to show, which may differ from it.
								boolean checkedf = AppJniOnCheckBoxChanged(fhlcb.getWn(), fhlcb.getCn(),
										!fhlcb.isChecked());

								fhlcb.setChecked(checkedf);
							}
						};

						h.post(r);
					}

				});
			} else if (IsControlListControl(wn, tn, cn)) {
				HansaListCheckBox hlcb = HansaListCheckBox.createFromResource(this, wn, tn, cn);
				hlcb.setText(label);
				hlcb.setTextColor(Color.BLACK);
				hlcb.setId(cn + kControlTagOffset);
				if (tn == 0) layouts[wn].controlListAdapter.controls.add(hlcb);
				else layouts[wn].tileListAdapter.get(tn).controls.add(hlcb);
				
			}
			else if (IsMatrixRowControl(wn, tn, cn) == false) {
				HansaCheckBox hcb = new HansaCheckBox(HansaActivity.this, wn, tn, cn);
	
				hcb.setText(label);
				hcb.setId(cn + kControlTagOffset);
	
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rllp.leftMargin = xPx;
				rllp.topMargin = yPx;
				hcb.setLayoutParams(rllp);
				hcb.setTextColor(Color.BLACK);
	
				vg.addView(hcb, rllp);
	
				hcb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						CompoundButton bv = buttonView;
						Handler h = new Handler();
						HansaControl hc = (HansaControl) bv;
	
						// If the engine keeps the old state the box is set back; that set fires
						// this listener once more with the states in agreement.
						boolean checkedf = AppJniOnCheckBoxChanged(hc.getWn(), hc.getCn(), bv.isChecked());
	
						if (bv.isChecked() != checkedf) {
							bv.setChecked(checkedf);
							
						}
					}
	
				});
	
			}

			res = true;
		}
		

		return res;
	}

	/**
	 * Full-width archive list, with height and position in dp, whose rows are built by the engine
	 * through HansaArchiveListAdapter; a focused list hides the soft keyboard.
	 */
	public boolean CreateArchiveList(int wn, int tn, int cn, int x, int y, int w, int h) {
		boolean res = false;

		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			int widthPx = (int) (w * Pixel.GetDensity(HansaActivity.this));
			int heightPx = (int) (h * Pixel.GetDensity(HansaActivity.this));
			int xPx = (int) (x * Pixel.GetDensity(HansaActivity.this));
			int yPx = (int) (y * Pixel.GetDensity(HansaActivity.this));

			ListView lv = new ListView(HansaActivity.this);
			lv.setDividerHeight(1);
			lv.setId(cn + kControlTagOffset);

			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					heightPx);
			rllp.leftMargin = xPx;
			rllp.topMargin = yPx;
			lv.setLayoutParams(rllp);

			layouts[wn].archiveListAdapter = new HansaArchiveListAdapter(HansaActivity.this, wn, cn);
			lv.setAdapter(layouts[wn].archiveListAdapter);
			lv.setBackgroundColor(kTransparentColor);

			vg.addView(lv, rllp);

			lv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					ListView lv = (ListView) v;
					Log.w("HansaActivity", "onFocusChange() hasFocus=" + hasFocus);

					if (hasFocus) {
						// the list takes no text input, so the soft keyboard is hidden
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
					}
				}
			});

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					((LinearLayout) parent.getParent().getParent()).getId();
					parent.getId();

					Handler h = new Handler();
					Runnable r = new Runnable() {
						@Override
						public void run() {
						}
					};

					h.post(r);
				}
			});

			res = true;
		}

		return res;
	}

	/**
	 * Adds one archive entry to a row: an icon button and a label under it, both with id itemnr.
	 * With barr the icon is decoded from those bytes and forced to 74 by 74 px, otherwise it comes
	 * from the engine; clicks report the window, the list's id and itemnr.
	 */
	public void AddArchiveButton(Object o, int wn, int itemnr, int x, int iconno, String label, byte[] barr) {
		RelativeLayout rl = (RelativeLayout) o;
		DisplayMetrics metrics = new DisplayMetrics();

		int btnWidth = 74;
		int btnHeight = 74;
		int btnY = 5;
		
		if (IsAndroidTabletSmall() == true) {
			// On large-only screens the entry shifts 260 dp to the left, e.g. x 400 becomes 140.
			x = (x - 160) - 100;
		}
		ImageButton btn = new ImageButton(HansaActivity.this);
		btn.setId(itemnr);
		// Registering the button gives it a long-press context menu built by onCreateContextMenu.
		this.registerForContextMenu(btn);
		

		
		// The label is 104 dp wide, starts 15 dp left of the button and sits 75 dp (large and
		// extra-large screens) or 65 dp below the row top.
		int labelWidth=(int) (104 * Pixel.GetDensity(HansaActivity.this));
		int labelGapPx = (int) (40*Pixel.GetDensity(HansaActivity.this));
		int labelX = (int) ((x - 15) * Pixel.GetDensity(HansaActivity.this));
		int labelY;
		
		if (IsAndroidTablet()==true) {
			labelY=(int) (75 * Pixel.GetDensity(HansaActivity.this));
		}
		else {
			labelY=(int) (65 * Pixel.GetDensity(HansaActivity.this));
		}
		
				
		TextView tv = new TextView(HansaActivity.this);
		tv.setFocusable(false);
		tv.setSingleLine(false);
		tv.setText(label);
		tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
		tv.setId(itemnr);

		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				labelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.leftMargin = labelX;
		rllp.topMargin = labelY;
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		
		tv.setLayoutParams(rllp);
		rl.addView(tv, rllp);
		Bitmap bm;
		if (barr != null) {
			bm = BitmapFactory.decodeByteArray(barr, 0, barr.length);
			bm = Bitmap.createScaledBitmap(bm, 74, 74, false);
			// DENSITY_NONE keeps the scaled bitmap at 74 px on every display.
			bm.setDensity(Bitmap.DENSITY_NONE);
		} else {
			bm = AppJniGetBitmap(iconno, Bitmap.Config.ARGB_8888);
		}

		if (bm != null)
			btn.setImageBitmap(bm);
		
		btn.setBackgroundColor(kTransparentColor);

		
		
		
		
		// Button size, x and y are in dp up to here and in pixels from here on.
		btnWidth = (int) (btnWidth * Pixel.GetDensity(HansaActivity.this));
		btnHeight = (int) (btnHeight * Pixel.GetDensity(HansaActivity.this));
		x = (int) (x * Pixel.GetDensity(HansaActivity.this));
		btnY = (int) (btnY * Pixel.GetDensity(HansaActivity.this));

		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				ViewParent layout;
				
				// Four parents up (row, list, content area, window root) is the root, whose id is
				// wn; the list's id is cn+10000, and that value is what is sent as the control
				// number.
				layout = view.getParent().getParent().getParent().getParent();
				int awn = ((LinearLayout) layout).getId();
				int aitemnr = view.getId();
				int acn = ((ListView) view.getParent().getParent()).getId();

				Handler h = new Handler();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						AppJniArchiveListClicked(awn, acn, aitemnr);
					}
				};

				h.post(r);
			}

		});
		RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(btnWidth,
				btnHeight);
		rllp1.leftMargin = x;
		rllp1.topMargin = btnY;
		btn.setLayoutParams(rllp1);
		rl.addView(btn, rllp1);
	}

    /**
     * Label shown as a row of a control list, inflated from a layout resource; it has no field
     * number.
     */
    public static class HansaListLabel extends TextView implements HansaControl
    {
        private int wn = -1;
        private int tn = -1;
        private int cn = -1;

        public HansaListLabel(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        private static HansaListLabel createFromResource(HansaActivity ha, int awn, int atn, int acn)
        {
            HansaListLabel res = null;
            res = (HansaListLabel)(ha.getLayoutInflater().inflate(R.layout.list_label, null));
            res.wn = awn;
            res.tn = atn;
            res.cn = acn;
            return res;
        }
        public int getControlType() { return kLabel; }
        public int getWn() { return wn; }
        public int getTn() { return tn; }
        public int getCn() { return cn; }
        public int getFn() { return -1; }
    }

	/**
	 * Full-width string list whose rows come from HansaStringListAdapter; with filterf the first
	 * row is a search field. A row click reports the row view's id, which the adapter sets to the
	 * string index.
	 */
	public boolean CreateListView(int wn, int tn, int cn, int x, int y, int w, int h, boolean filterf) {
		boolean res = false;
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			final int heightPx = (int)(h * HansaActivity.Pixel.GetDensity(this));
			final int xPx = (int)(x * HansaActivity.Pixel.GetDensity(this));
			final int yPx = (int)(y * HansaActivity.Pixel.GetDensity(this));

			final ListView lv= new ListView(this);
			lv.setDividerHeight(1);
			lv.setId(cn + kControlTagOffset);
			RelativeLayout.LayoutParams rllp= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, heightPx);
			rllp.leftMargin= xPx;
			rllp.topMargin= yPx;
			lv.setLayoutParams(rllp);

			// StringList
			layouts[wn].stringListAdapter= new HansaStringListAdapter(this, wn, filterf);
			lv.setAdapter(layouts[wn].stringListAdapter);
			// Colour 0xffffff has zero alpha, so the list background is transparent.
			lv.setBackgroundColor(0xffffff);
			lv.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0xffaaaaaa, 0xffbbbbbb, 0xffcccccc}));
			lv.setDividerHeight(1);
			vg.addView(lv, rllp);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Two parents up is the window root, whose id is wn; the list's own id is
					// cn+10000.
					final int awn= ((LinearLayout)(parent.getParent().getParent())).getId();
					final int acn= parent.getId();
					final int aid= (int)view.getId();

					Handler h= new Handler();
					Runnable r= new Runnable() {
						public void run() {
							AppJniStringListClicked(awn, acn, aid);
						}
					};
					h.post(r);
				}
			});

			res= true;
		}

		return res;
	}

	/**
	 * With ascontrolf the label becomes a row of the new- or old-style control list; otherwise it
	 * is a single-line text in the layout at asz points in colour clr, where a negative x or y
	 * measures from the right or bottom edge.
	 */
	public boolean CreateLabel(int wn, int tn, int cn, String text, int asz, int x, int y, int w, int h, int clr, boolean ascontrolf) {
		boolean res = false;
		ViewGroup vg = GetLayout(wn, tn);
		int sz= asz;
		if (vg != null) {
			final int xPx = (int)(x * HansaActivity.Pixel.GetDensity(this));
			final int yPx = (int)(y * HansaActivity.Pixel.GetDensity(this));

			if (ascontrolf && IsNewControlListControl(wn, tn, cn)) {
				HansaListLabel hll= HansaListLabel.createFromResource(this, wn, tn, cn);
				hll.setText(text);
				hll.setTextColor(Color.BLACK);
				hll.setId(cn + kControlTagOffset);
				hll.setLayoutParams(HansaActivity.Helpers.LinearLayoutParamsMW());
				hll.setPadding(10, 20, 0, 20);

				ViewGroup nvg= (ViewGroup)GetControl(wn, 0, kNewControlListTag + tn);
				nvg.addView(hll, HansaActivity.Helpers.LinearLayoutParamsMW());
			}
			else if (ascontrolf && IsControlListControl(wn, tn, cn)) {
				HansaListLabel hll= HansaListLabel.createFromResource(this, wn, tn, cn);
				hll.setText(text);
				hll.setTextColor(Color.BLACK);
				hll.setId(cn + kControlTagOffset);

				if (tn == 0) layouts[wn].controlListAdapter.controls.add(hll);
				else layouts[wn].tileListAdapter.get(tn).controls.add(hll);
			}
			else {
				TextView tv= new TextView(this);
				tv.setFocusable(false);
				tv.setSingleLine(true);
				tv.setText(text);
				tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, sz);
				tv.setId(cn + kLabelTagOffset);
				tv.setTextColor(clr);
				RelativeLayout.LayoutParams rllp= HansaActivity.Helpers.RelativeLayoutParamsWW();
				// Example: x -20 at density 2 gives a 40 px right margin with the label pinned to
				// the right edge.
				if (xPx >= 0) {
					rllp.leftMargin= xPx;
				}
				else {
					rllp.rightMargin= -xPx;
					rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				if (yPx >= 0) {
					rllp.topMargin= yPx;
				}
				else {
					rllp.bottomMargin= -yPx;
					rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				tv.setLayoutParams(rllp);
				vg.addView(tv, rllp);
			}

			res= true;
		}

		return res;
	}

	/**
	 * Builds the title band from engine bitmaps: a stretched background, a centred logo and, when
	 * nprompt_bg is not -1, a prompt strip under it with prompt text and an activity indicator.
	 * Without a strip the indicator goes to the top right of the content area; the result is true
	 * only when the logo bitmap exists.
	 */
	public boolean CreateTitleBar(final int wn, int tn, int cn, int nbg, int nlogo, int nprompt_bg, String prompt) {
		boolean res = false;
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			Bitmap bm= AppJniGetBitmap(nbg, Bitmap.Config.ARGB_8888);

			bm.setDensity(0);
			int bgh= bm.getHeight();

			ImageView iv= new ImageView(this);
			iv.setImageBitmap(bm);
			RelativeLayout.LayoutParams rllp= HansaActivity.Helpers.RelativeLayoutParamsMW();
			rllp.leftMargin= 0;
			rllp.topMargin= 0;
			iv.setLayoutParams(rllp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			vg.addView(iv, rllp);

			bm= AppJniGetBitmap(nlogo, Bitmap.Config.ARGB_8888);
			if (bm != null) {
				bm.setDensity(0);

				ImageView iv1= new ImageView(this);
				iv1.setImageBitmap(bm);
				rllp= HansaActivity.Helpers.RelativeLayoutParamsWW();
				// The logo is centred vertically on the background: bgh 120 and a logo 80 px high
				// give a 20 px top margin.
				rllp.topMargin= (bgh - bm.getHeight()) / 2;
				rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				iv1.setLayoutParams(rllp);
				vg.addView(iv1, rllp);

				if (nprompt_bg != -1) {
					bm= AppJniGetBitmap(nprompt_bg, Bitmap.Config.ARGB_8888);
					bm.setDensity(0);

					ImageView iv2= new ImageView(this);
					iv2.setImageBitmap(bm);
					rllp= HansaActivity.Helpers.RelativeLayoutParamsMW();
					rllp.leftMargin= 0;
					rllp.topMargin= bgh;
					iv2.setLayoutParams(rllp);
					iv2.setScaleType(ImageView.ScaleType.FIT_XY);
					vg.addView(iv2, rllp);

					TextView tv= new TextView(this);
					tv.setFocusable(false);
					tv.setSingleLine(true);
					tv.setText(prompt);
					tv.setTextAppearance(this, android.R.style.TextAppearance_WindowTitle);
					rllp= HansaActivity.Helpers.RelativeLayoutParamsWW();
					// The prompt's top starts 3 px above the strip's top edge.
					rllp.topMargin= bgh - 3;
					rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					tv.setLayoutParams(rllp);
					vg.addView(tv, rllp);
					// Kept so UpdateTitleBar can change the prompt text later.
					layouts[wn].prompt= tv;

					// Add an activity indicator to screen.
					ProgressBar pb= (ProgressBar)getLayoutInflater().inflate(R.layout.activity_indicator, null);
					if (!show_activity_indicator)
						pb.setVisibility(View.INVISIBLE);
					// The layout resource id doubles as the view id, which
					// ShowIndeterminateProgress searches for in both switcher children.
					pb.setId(R.layout.activity_indicator);
					rllp= HansaActivity.Helpers.RelativeLayoutParamsWW();
					rllp.topMargin= bgh + 2;
					rllp.rightMargin= 4;
					rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					vg.addView(pb, rllp);
					layouts[wn].activity_indicator= pb;
				}
				else {
					vg= GetLayout(wn, 0);

					// Add an activity indicator to screen.
					ProgressBar pb= (ProgressBar)getLayoutInflater().inflate(R.layout.activity_indicator, null);
					pb.setId(R.layout.activity_indicator);
					if (!show_activity_indicator)
						pb.setVisibility(View.INVISIBLE);
					RelativeLayout.LayoutParams rllp1= HansaActivity.Helpers.RelativeLayoutParamsWW();
					rllp1.topMargin= 4;
					rllp1.rightMargin= 4;
					rllp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					vg.addView(pb, rllp1);
					layouts[wn].activity_indicator= pb;
				}

				res= true;
			}
		}

		return res;
	}

	/**
	 * The theme is set before super.onCreate so the window uses it; cookies are accepted for all
	 * web views, and the engine start is posted rather than run here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setTheme(R.style.RenneVoTheme);
		super.onCreate(savedInstanceState);

		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().setAcceptCookie(true);

		StartEngine();
	}

	/**
	 * The engine is paused and cookie syncing stops while the activity is in the background;
	 * onResume reverses both.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		AppJniPauseEngine();

		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppJniResumeEngine();

		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back first closes an open matrix row; otherwise the engine decides, and when it does not
	 * handle the press the task moves to the background instead of finishing. The reverse flag is
	 * set first so a window the engine shows in response slides in from the left.
	 */
	@Override
	public void onBackPressed() {
		if (curWn > 0 && layouts[curWn].matrixRowAdapter != null)
			DoEndEditMatrixRow(curWn);
		else {
			reverse_next_animation= true;

			if (!AppJniBackPressed(curWn)) {
				moveTaskToBack(true);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets up the fixed frame: a drawer layout whose content frame holds the ViewSwitcher, with
	 * the welcome screen as its first child and as rootLayout. Closing the drawer points the
	 * master list at the first MasterWClass window, and an open drawer hides the up indicator;
	 * events are pumped at the end so the splash is drawn before the engine starts.
	 */
	private boolean CreateRootLayout() {
		splashLayout= (LinearLayout)getLayoutInflater().inflate(R.layout.welcome_screen, null);
		drawerLayout= (DrawerLayout)getLayoutInflater().inflate(R.layout.drawerlayout, null);

		actionBarDrawerToggle= new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer, R.string.label_opendrawer, R.string.label_closedrawer) {

			public void onDrawerClosed(View drawerView) {
				// Point the master list at the first window of class MasterWClass
				for (int i= 1; i < 100; i++) {
					if (AppJniWindowIsNamedClass(i, "MasterWClass")) {
						masterListAdapter.wn= i;
						masterListAdapter.notifyDataSetChanged();
						masterListAdapter.last_length= null;
						break;
					}
				}
				setDrawerIndicatorEnabled(true);
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}

			public void onDrawerOpened(View drawerView) {
				setDrawerIndicatorEnabled(false);
				getActionBar().setDisplayHomeAsUpEnabled(false);
			}

			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			public void onDrawerStateChanged(int newState) {
			}
		};

		drawerLayout.setDrawerListener(actionBarDrawerToggle);
		actionBarDrawerToggle.syncState();
		actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		FrameLayout fl= (FrameLayout)drawerLayout.findViewById(R.id.content_frame);
		Drawable mbd = getResources().getDrawable(R.drawable.masterbackground);
		// Alpha 128 of 255 draws the background image at about half opacity.
		mbd.setAlpha(128);
		fl.setBackgroundDrawable(mbd);
		viewSwitcher= new ViewSwitcher(this);
		fl.addView(viewSwitcher);
		setContentView(drawerLayout);

		viewSwitcher.addView(splashLayout, HansaActivity.Helpers.RelativeLayoutParamsMM());
		rootLayout= splashLayout;

		Button btn= (Button)splashLayout.findViewById(R.id.splash_rel_layout).findViewById(R.id.continue_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cleared first, since ShowLayout does nothing while the splash is set.
				splashLayout= null;
				ShowLayout(1, true);
			}
		});

		ProcessEvents(false);

		return true;
	}

	/**
	 * Height of the current layout's first child in dp, rounded: dividing by density/160 and
	 * multiplying by 0.00625 is dividing by density, so 301 px at density 2 gives 151.
	 */
	public int GetCurrentLayoutHeight() {
		int h= rootLayout.getChildAt(0).getHeight();

		return (int)(h / (Pixel.GetDensity(this) / 160.0F) * 0.00625F + 0.5F);
	}

	/**
	 * Same conversion for the width: 720 px at density 2 gives 360.
	 */
	public int GetCurrentLayoutWidth() {
		int w= rootLayout.getChildAt(0).getWidth();

		return (int)(w / (Pixel.GetDensity(this) / 160.0F) * 0.00625F + 0.5F);
	}

	/**
	 * Writes the content width and, for content tiles, the content height, or for a negative tile
	 * the bar's own height (0 when absent), both in dp rounded to the nearest unit: 1080 px at
	 * density 3 gives 360.
	 */
	public void GetLayoutSize(int wn, int tn, int[] w, int[] h) {
		Rect wrt= new Rect();
		Window wnd= getWindow();
		ViewGroup vg= GetLayout(wn, tn);

		wnd.getDecorView().getWindowVisibleDisplayFrame(wrt);
		w[0]= wnd.findViewById(android.R.id.content).getWidth();

		if (tn >= 0)
			h[0]= wnd.findViewById(android.R.id.content).getHeight();
		else if (vg == null)
			h[0]= 0;
		else
			h[0]= vg.getHeight();

		h[0]= (int)(h[0] / HansaActivity.Pixel.GetDensity(this) + 0.5F);
		w[0]= (int)(w[0] / HansaActivity.Pixel.GetDensity(this) + 0.5F);
	}

	/**
	 * Redraws the window's paint view, if StartPainting made one, and then the whole window
	 * layout.
	 */
	public void InvalidateLayout(int wn) {
		ViewGroup vg= GetLayout(wn, 0);
		if (vg != null && layouts[wn] != null) {
			HansaPaintView hpv= (HansaPaintView)vg.findViewById(kPaintViewTag);
			if (hpv != null) {
				hpv.invalidate();
				Log.i("HansaActivity", "InvalidateLayout hpv=" + hpv);
			}
			layouts[wn].layout.invalidate();
			Log.i("HansaActivity", "InvalidateLayout wn=" + wn);
		}
	}

	public void Log(String logstr) {
		Log.i("HansaActivity", logstr);
	}

	public void LogError(String logstr) {
		Log.e("HansaActivity", logstr);
	}

	/**
	 * Locale in the form Locale.toString gives, language and country joined by an underscore.
	 */
	public String GetDeviceLanguage() {
		String res= Locale.getDefault().toString();

		Log.i("HansaActivity", "Got device language " + res);

		return res;
	}

	/**
	 * Shows or hides the activity indicators in both ViewSwitcher children, found by their shared
	 * id; showing pumps events twice so the indicator is drawn before the caller continues.
	 */
	public void ShowIndeterminateProgress(boolean visible) {
		View activity_indicator_1=null, activity_indicator_2=null;

		activity_indicator_1= viewSwitcher.getChildAt(0).findViewById(R.layout.activity_indicator);
		if (viewSwitcher.getChildCount() > 1)
			activity_indicator_2= viewSwitcher.getChildAt(1).findViewById(R.layout.activity_indicator);

		if (visible) {
			if (activity_indicator_1 != null)
				activity_indicator_1.setVisibility(View.VISIBLE);

			if (activity_indicator_2 != null)
				activity_indicator_2.setVisibility(View.VISIBLE);

			// Let change be visible before doing any heavy processing...
			ProcessEvents(false);
			ProcessEvents(false);
		} else {
			if (activity_indicator_1 != null)
				activity_indicator_1.setVisibility(View.INVISIBLE);

			if (activity_indicator_2 != null)
				activity_indicator_2.setVisibility(View.INVISIBLE);
		}

		// Remembered so indicators of windows built later start in this state.
		show_activity_indicator= visible;

		Log.i("HansaActivity", "ShowIndeterminateProgress(" + visible + "): activity_indicator_1=" + activity_indicator_1 + ", activity_indicator_2=" + activity_indicator_2);
	}

	/**
	 * Measures the tight pixel bounds of str as drawn by a TextView's paint at sz points; the
	 * common font codes force 9 points, and codes without a size rule log an error and keep sz.
	 */
	public void GetStringSize(String str, int font, int sz, int[] w, int[] h) {
		TextView tv= new TextView(this);

		Rect rt= new Rect();
		switch (font) {
		case kGuiFontNormal:
		case kGuiFontEdit:
		case kGuiFontFixed:
		case kGuiFontLabel:
		case kGuiFontMatLabel:
		case kGuiFontReport:
		case kGuiFontNewLabel:
			sz= 9;
			break;
		case kGuiFontFrameLabel:
			Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontFrameLabel");
			break;
		case kGuiFontLargeEdit:
			Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontLargeEdit");
			break;
		case kGuiFontSmall:
			Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontSmall");
			break;
		case kGuiFontCustom:
			Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontCustom");
			break;
		case kGuiFontNewLabelBold:
			Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontNewLabelBold");
			break;
		default:
			break;
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, sz);

	    Paint pnt= tv.getPaint();
		// getTextBounds gives the box of the drawn glyphs, which can be narrower than the text's
		// advance width.
		pnt.getTextBounds(str, 0, str.length(), rt);

		w[0]= rt.width();
		h[0]= rt.height();
	}

	/**
	 * Sets the activity title; wn is not used.
	 */
	public void SetWindowTitle(int wn, String str) {
		setTitle(str);
	}

	/**
	 * Tells every adapter of window wn that its data changed, resetting cached lengths so they are
	 * asked of the engine again; a missing or closing window is skipped. The master list is
	 * refreshed whenever it exists.
	 */
	public void ReloadLists(int wn) {
		if (layouts[wn] != null && !layouts[wn].isClosing) { // Check if we have a reference to wn in layouts...
			if (layouts[wn].stringListAdapter != null)
				layouts[wn].stringListAdapter.notifyDataSetChanged();
			if (layouts[wn].controlListAdapter != null)
				layouts[wn].controlListAdapter.notifyDataSetChanged();
			if (layouts[wn].recordListAdapter != null)
				layouts[wn].recordListAdapter.notifyDataSetChanged();
			if (layouts[wn].matrixAdapter != null) {
				layouts[wn].matrixAdapter.notifyDataSetChanged();
				layouts[wn].matrixAdapter.last_length= null;
			}
			if (layouts[wn].matrixRowAdapter != null) {
				layouts[wn].matrixRowAdapter.notifyDataSetChanged();
				layouts[wn].matrixRowAdapter.last_length= null;
			}
			if (layouts[wn].archiveListAdapter != null)
				layouts[wn].archiveListAdapter.notifyDataSetChanged();
			// The 20 tile adapters are created together in CreateControlList, so every index
			// exists once tileListAdapter does.
			if (layouts[wn].tileListAdapter != null)
				for (int i= 0; i < 20; i++)
					((HansaControlListAdapter)layouts[wn].tileListAdapter.get(i)).notifyDataSetChanged();
		}

		if (masterListAdapter != null) {
			masterListAdapter.notifyDataSetChanged();
			masterListAdapter.last_length= null;
		}
	}

	/**
	 * Forgets window wn: when closef is set its adapters are flagged as closing so they stop
	 * calling the engine, then its layout and toolbar items are dropped. Returns true only when
	 * the window was already closing; the master list is detached when it showed this window.
	 */
	public boolean RemoveLayout(int wn, boolean closef) {
		boolean res= false;

		if (layouts[wn] != null) {
			if (!layouts[wn].isClosing) { // Don't do anything if we are already closing...
				layouts[wn].isClosing= closef;

				if (layouts[wn].stringListAdapter != null)
					layouts[wn].stringListAdapter.isClosing= closef;
				if (layouts[wn].controlListAdapter != null)
					layouts[wn].controlListAdapter.isClosing= closef;
				if (layouts[wn].recordListAdapter != null)
					layouts[wn].recordListAdapter.isClosing= closef;
				if (layouts[wn].matrixAdapter != null)
					layouts[wn].matrixAdapter.isClosing= closef;
				if (layouts[wn].matrixRowAdapter != null)
					layouts[wn].matrixRowAdapter.isClosing= closef;
				if (layouts[wn].archiveListAdapter != null)
					layouts[wn].archiveListAdapter.isClosing= closef;
				if (layouts[wn].tileListAdapter != null)
					for (int i= 0; i < 20; i++)
						if (layouts[wn].tileListAdapter.get(i) != null)
							((HansaControlListAdapter)layouts[wn].tileListAdapter.get(i)).isClosing= closef;

				// The views stay where they are; only the window's record and toolbar items are
				// dropped.
				layouts[wn]= null;
				actionmenus[wn]= null;
				if (closef) {
					// Closing leaves no current window until the next CreateLayout or animated
					// ShowLayout.
					curWn= -1;
				}

				if (masterListAdapter != null && masterListAdapter.wn == wn && AppJniWindowIsNamedClass(wn, "MasterWClass")) {
					masterListAdapter.isClosing= closef;
					masterListAdapter.wn= -1;
				}
			}
			else {
				res= true;
			}
		}

		return res;
	}

/**
 * ListView that brackets each layout pass with lockControlListFocusChanges and
 * unlockControlListFocusChanges.
 */
private static class HansaListView extends ListView {
	private HansaActivity ha;
	public HansaListView(HansaActivity aha) {
		super(aha);
		ha = aha;
	}

	@Override
	protected void layoutChildren  () {
		ha.lockControlListFocusChanges();
		super.layoutChildren();
		ha.unlockControlListFocusChanges();
	}
}

/**
 * Moves focus to the view with id cn+10000 in the tile's layout; fn is not used.
 */
public void SelectEditField(int wn, int tn, int cn, int fn) {
	int id = cn+kControlTagOffset;
	ViewGroup vg = GetLayout(wn, tn);
	Log.d("HansaActivity", "SelectEditField: wn="+wn+" tn="+tn+" cn="+cn);
	if (vg != null) {
		View v  = vg.findViewById(id);
		if (v != null) {
			TextView tv = (TextView)v;
			tv.requestFocus();
		}
	}
}

/**
 * Replaces the text of the view with id cn+10000; the tile's layout must exist, as vg is used
 * without a null check.
 */
public void SetEditFieldText(int wn, int tn, int cn, int fn, String str) {
	int id = cn+kControlTagOffset;
	ViewGroup vg = GetLayout(wn, tn);
	View v  = vg.findViewById(id);
	if (v != null) {
		Log.d("HansaActivity", "SetEditFieldText: cn="+cn+" str="+str+" v_string="+v.toString()+" str="+str);
		TextView tv = (TextView)v;
		tv.setText(str);
	}
}

/**
 * Reads a control's text from the view that holds it: for list fields the open date picker's field
 * when that picker belongs to cn, otherwise the list field itself; for plain fields the view with
 * id cn+10000. Returns "" when nothing matches.
 */
public String GetEditFieldText(int wn, int tn, int cn) {
	String res = "";
	int id = cn+kControlTagOffset;
	ViewGroup vg = GetLayout(wn, tn);
	if (IsControlListControl(wn, tn, cn)) {
		HansaListEditField hlef = (HansaListEditField)GetControl(wn, tn, cn);
		if (datePickerDialog != null && datePickerDialog.findViewById(cn+kDatePickerTagOffset) != null) {
			HansaEditField hef = (HansaEditField)datePickerDialog.findViewById(1);
			res = hef.getText().toString();
		} else {
			res = hlef.editField.getText().toString();
		}
	} else if (IsNewControlListControl(wn, tn, cn)) {
		HansaControl hc = (HansaControl)GetControl(wn, tn, cn);
		// 2 and 4 are the kEditField and kTextField type codes.
		if (hc.getControlType() == 2) {
			Log.d("HansaActivity", "HansaListEditField GetEditFieldText: cn="+cn+" k4EditField");
			HansaEditField hef;
			if (datePickerDialog != null && datePickerDialog.findViewById(cn+kDatePickerTagOffset) != null) {
				Log.d("HansaActivity", "HansaListEditField GetEditFieldText: cn="+cn+" datePickerDialog");
				hef = (HansaEditField)datePickerDialog.findViewById(1);
			} else {
				hef = (HansaEditField)hc;
			}
			res = hef.getText().toString();
			Log.d("HansaActivity", "HansaListEditField GetEditFieldText: cn="+cn+" res="+res);
		} else if (hc.getControlType() == 4) {
			HansaTextField htf = (HansaTextField)hc;
			res = htf.getText().toString();
			Log.d("HansaActivity", "HansaListTextField GetEditFieldText: cn="+cn+" res="+res);
		}
	} else {
		View v  = vg.findViewById(id);
		if (v != null) {
			TextView tv = (TextView)v;
			res = tv.getText().toString();
		}
	}
	return res;
}

/**
 * Text of field fn in matrix row rwn: an open date picker takes precedence, otherwise the row's
 * list field is read; "" when no row is open or the field is absent.
 */
public String GetMatrixFieldText(int wn, int rwn, int fn) {
	String res = "";
	if (layouts[wn].matrixRowAdapter != null) {
		if (datePickerDialog != null) {
			HansaEditField hef = (HansaEditField)datePickerDialog.findViewById(1);
			res = hef.getText().toString();
			Log.d("HansaActivity", "GetMatrixFieldText: rwn="+rwn+" fn="+fn+" res="+res+" from date picker");
		} else {
			HansaListEditField hlef = layouts[wn].matrixRowAdapter.GetEditFieldOrNull(rwn, fn);
			if (hlef != null) {
				res = hlef.editField.getText().toString();
				Log.d("HansaActivity", "GetMatrixFieldText: rwn="+rwn+" fn="+fn+" res="+res);
			}
			else {
				Log.d("HansaActivity", "GetMatrixFieldText: rwn="+rwn+" fn="+fn+" hlef==null");
			}
		}
	}
	else {
		Log.d("HansaActivity", "GetMatrixFieldText: rwn="+rwn+" fn="+fn+" layouts[wn].matrixRowAdapter==null");
	}
	return res;
}

/**
 * True when the tile's layout has a view with id cn, where a cn below 10000 is first raised by
 * 10000, so 7 and 10007 find the same control.
 */
public boolean HasControl(int wn, int tn, int cn) {
	boolean res = false;
	if (cn < kControlTagOffset) cn += kControlTagOffset;
	ViewGroup vg = GetLayout(wn, tn);
	if (vg != null) {
		View v  = vg.findViewById(cn);
		if (v != null) {
			res = true;
		}
	}
	return res;
}

/**
 * Finds a control: in old-style list windows by scanning the tile's list adapter for cn, elsewhere
 * by view id the way HasControl does. Returns null when absent.
 */
public View GetControl(int wn, int tn, int cn) {
	View res = null;
	if (IsControlListControl(wn, tn, cn)) {
		if (layouts[wn] != null) {
			if (layouts[wn].controlListAdapter != null) {
				if (tn == 0) {
					for (int i = 0; i < layouts[wn].controlListAdapter.controls.size(); i++) {
						HansaControl hc = (HansaControl)layouts[wn].controlListAdapter.controls.get(i);
						if (hc.getCn() == cn) {
							res = (View)hc;
							break;
						}
					}
				}
				else {
					for (int i = 0; i < layouts[wn].tileListAdapter.get(tn).controls.size(); i++) {
						HansaControl hc = (HansaControl)layouts[wn].tileListAdapter.get(tn).controls.get(i);
						if (hc.getCn() == cn) {
							res = (View)hc;
							break;
						}
					}
				}
			}
		}
	} else {
		if (cn < kControlTagOffset) cn += kControlTagOffset;
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			res  = vg.findViewById(cn);
		}
	}
	return res;
}

/**
 * Starts a fresh adapter for row rwn before AppJniCreateMatrixRowFields runs, since Create* calls
 * made while it is set put their fields into it; the adapter is then refreshed.
 */
public void CreateMatrixRow(int wn, int tn, int cn, int rwn) {
	layouts[wn].matrixRowAdapter = new HansaMatrixRowAdapter(this, wn, cn, rwn, tn);
	AppJniCreateMatrixRowFields(wn, tn, cn, rwn);
	layouts[wn].matrixRowAdapter.notifyDataSetChanged();
	layouts[wn].matrixRowAdapter.last_length = null;
}

/**
 * Makes list rows focusable so embedded edit fields work, and dispatches row taps by control type:
 * check boxes toggle through the engine, paste-enabled edit fields open the date picker or the
 * paste window, radio groups open the choice dialog.
 */
private void setupListView(ListView lv) {
	lv.setBackgroundColor(kTransparentColor);
	lv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	lv.setItemsCanFocus(true);

	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final HansaControl hc = (HansaControl)view;
			switch(hc.getControlType()) {
				case kCheckBox: {
					final HansaControl hc2 = hc;
					Handler h = new Handler();
					Runnable r = new Runnable () {
						public void run() {
							HansaListCheckBox hlcb = (HansaListCheckBox)hc2;
							boolean checkedf = HansaActivity.AppJniOnCheckBoxChanged(hc2.getWn(), hc2.getCn(), !hlcb.isChecked());
							hlcb.setChecked(checkedf);
						}
					};
					h.post(r);
					break;
				}
				case kEditField: {
					final HansaListEditField hlef = (HansaListEditField)hc;
					if (hlef.getPasteWindowName() != null && hlef.getPasteWindowName().toString().compareToIgnoreCase("PASTECURDATE") == 0) {
						Bundle dialog_args = new Bundle();
						dialog_args.putInt("wn", hc.getWn());
						dialog_args.putInt("tn", hc.getTn());
						dialog_args.putInt("cn", hc.getCn());
						dialog_args.putInt("fn", hc.getFn());
						dialog_args.putInt("keyboard_type", 5);
						dialog_args.putBoolean("passwdf", false);
						dialog_args.putCharSequence("label", hlef.getLabel());
						dialog_args.putCharSequence("text", hlef.getValue());
						showDialog(kDatePickerDialog, dialog_args);
					}
					else if (hlef.getPasteWindowName() != null) {
						hlef.editField.selectAll();
						AppJniShowPasteWindow(hc.getWn(), hc.getCn(), hc.getFn(), hlef.getPasteWindowName().toString(), hlef.getValue().toString());
						reverse_next_animation = true;
					}
					break;
				}
				case kRadioButtonGroup: {
					final HansaListRadioButtonGroup hlrbg = (HansaListRadioButtonGroup)hc;
					Bundle dialog_args = new Bundle();
					dialog_args.putInt("wn", hc.getWn());
					dialog_args.putInt("tn", hc.getTn());
					dialog_args.putInt("cn", hc.getCn());
					dialog_args.putInt("item_count", hlrbg.getItemCount());
					dialog_args.putCharSequence("label", hlrbg.getLabel());
					dialog_args.putCharSequence("value", hlrbg.getValue());
					showDialog(kRadioButtonDialog, dialog_args);
					break;
				}
				case kPushButton: {
					Log.d("HansaActivity", "HansaListPushButton wn="+hc.getWn()+" tag="+hc.getCn());
					break;
				}
				default: {
				}
			}
		}
	});
}

/**
 * Builds one tile of the new-style list: a ScrollView with id 71000+tn around a vertical
 * LinearLayout with id 70000+tn, which receives the tile's controls; returns the ScrollView.
 */
private ViewGroup CreateOneNewControlList(RelativeLayout.LayoutParams rllp, int tn) {
	ViewGroup res;
	// Vertical scroll view
	ScrollView sv = new ScrollView(this);
	sv.setFillViewport(true);
	sv.setLayoutParams(rllp);
	sv.setId(kNewControlListTag+tn+kNewControlListTileOffset);
	res = sv;

	// Linear layout
	LinearLayout ll = new LinearLayout(this);
	ll.setOrientation(LinearLayout.VERTICAL);
	ll.setScrollContainer(false);
	ll.setId(kNewControlListTag+tn);

	ll.setLayoutParams(rllp);
	sv.addView(ll, rllp);

	return res;
}

/**
 * Creates the new-style list in the content area: an outer ScrollView holding tile 0 and, with
 * tilesf, one more tile for each tile the engine counts, stacked vertically; the extra tiles are
 * recorded in layouts[wn].tiles.
 */
public boolean CreateNewControlList(int wn, int tn, boolean tilesf) {
	ViewGroup vg = GetLayout(wn, tn);
	RelativeLayout.LayoutParams rllp = Helpers.RelativeLayoutParamsMM();

	// Vertical scroll view
	ScrollView sv = new ScrollView(this);
	sv.setFillViewport(true);
	sv.setLayoutParams(rllp);
	sv.setId(70999);

	// Linear layout
	LinearLayout svll = new LinearLayout(this);
	svll.setOrientation(LinearLayout.VERTICAL);
	svll.setScrollContainer(false);
	svll.setId(69999);
	svll.setLayoutParams(rllp);

	sv.addView(svll, rllp);
	vg.addView(sv, rllp);

	rllp = Helpers.RelativeLayoutParamsMM();
	ViewGroup ll = CreateOneNewControlList(rllp, 0);
	svll.addView(ll, rllp);

	layouts[wn].tiles = new ArrayList<ViewGroup>();
	if (tilesf) {
		for (int i = 1; i <= AppJniGetTileCount(wn); i++) {
			rllp = Helpers.RelativeLayoutParamsMM();
			ll = CreateOneNewControlList(rllp, i);
			layouts[wn].tiles.add(ll);
			svll.addView(ll, rllp);
		}
	}

	return true;
}

/**
 * Creates the old-style list: a main HansaListView (id 30000) backed by controlListAdapter, plus
 * 20 tile adapters. With tilesf the main list is limited to the main tile height and each tile
 * gets its own list (id 30001+i) under the tab row, tile 1 visible first.
 */
public boolean CreateControlList(int wn, int tn, boolean tilesf) {
	boolean res = false;
	ViewGroup vg = GetLayout(wn, tn);
	if (vg != null) {
		// New list view
		HansaListView lv = new HansaListView(this);
		lv.setDividerHeight(1);
		lv.setId(kControlListTag);

		RelativeLayout.LayoutParams rllp;
		if (tilesf) {
			int h = (int) (mainTileHeight() * Pixel.GetDensity(this));
			rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
		} else {
			rllp = Helpers.RelativeLayoutParamsMM();
		} 
		lv.setLayoutParams(rllp);

		layouts[wn].controlListAdapter = new HansaControlListAdapter(this, wn);

		lv.setAdapter(layouts[wn].controlListAdapter);

		vg.addView(lv, rllp);

		setupListView(lv);

		layouts[wn].tileListAdapter = new ArrayList<HansaControlListAdapter>();
		for (int i = 0; i < 20; i++) {
			layouts[wn].tileListAdapter.add(new HansaControlListAdapter(this, wn));
			if (tilesf) {
				// New list view
				HansaListView lv1 = new HansaListView(this);
				lv1.setDividerHeight(1);
				lv1.setId(kTileControlListTag+i);
				// Tile lists start below the main tile and the tab row: (200+70) dp on phones,
				// which is 540 px at density 2.
				int h = (int) ((mainTileHeight()+tileBarHeight()) * Pixel.GetDensity(this));
				rllp = Helpers.RelativeLayoutParamsMM();
				rllp.topMargin = h;
				lv1.setLayoutParams(rllp);
				lv1.setAdapter(layouts[wn].tileListAdapter.get(i));

				vg.addView(lv1, rllp);
				if (i == 1) 
					lv1.setVisibility(View.VISIBLE);
				else
					lv1.setVisibility(View.INVISIBLE);

				setupListView(lv1);
			}
		}

		Log.e("HansaActivity", "CreateControlList wn="+wn+" vg="+vg);
		res = true;
	}
	return res;
}

/**
 * Adds a square button, one theme list-row height on a side, to the matrix header hv; its id is
 * the tile number, and a click tells the engine to flip to that tile and rebuilds the open row's
 * fields.
 */
public boolean CreateVTab(Object hv, int wn, int cn, String label) {
	boolean res = false;
	LinearLayout ll = (LinearLayout)hv;
	TypedArray a = obtainStyledAttributes(android.R.style.Theme, new int[] {
											  android.R.attr.listPreferredItemHeight });
	int hh = a.getDimensionPixelSize(0, 0);
	a.recycle();

	LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(hh, hh);
	Button btn = new Button(this);
	btn.setText(label);
	btn.setId(cn);

	ll.addView(btn, lllp);
	res = true;

	btn.setOnClickListener(new View.OnClickListener () {
							   public void onClick (View view) {
								   int atn = view.getId();
								   // The window number is the id of the fourth ancestor
								   int awn = ((LinearLayout)(view.getParent().getParent().getParent().getParent())).getId();

								   Handler h = new Handler();
								   Runnable r = new Runnable () { public void run() {
																  AppJniFlipButtonClicked(awn, atn);
																  layouts[awn].matrixRowAdapter.ReloadControls();
								   } 
								   };
								   h.post(r);
							   }
						   });

	return res;
}

/**
 * Adds tab button vl under the main tile: 95 dp wide, the tab row's height, and placed at
 * (vl-1)*95 dp, so tab 3 starts at 190 dp. Its id vl is the tile that ReTileTo shows.
 */
public boolean CreateHTab(int wn, int cn, int vl, String label) {
	boolean res = false;
	ViewGroup vg = GetLayout(wn, 0);
	if (vg != null) {
		int h = (int) (tileBarHeight() * Pixel.GetDensity(this));
		int w = (int) (95 * Pixel.GetDensity(this));
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(w, h);
		int y = (int) (mainTileHeight() * Pixel.GetDensity(this));
		int x = (int) ((vl-1)*95 * Pixel.GetDensity(this));
		rllp.topMargin = y;
		rllp.leftMargin = x;
		Button btn = new Button(this);
		btn.setText(label);
		btn.setId(vl);
		btn.setOnClickListener(new View.OnClickListener () {
								   public void onClick (View view) {
									   int tn1 = view.getId();
									   int wn1 = ((LinearLayout)(view.getParent().getParent())).getId();
									   ReTileTo(wn1, tn1);
								   }
							   });

		btn.setLayoutParams(rllp);
		vg.addView(btn, rllp);
		res = true;
	}
	return res;
}

/**
 * Shows tile tn and hides the others from 1 to the engine's tile count, using the ScrollView ids
 * 71000+i in new-style windows and the list ids 30001+i otherwise.
 */
public void ReTileTo(int wn, int tn) {
	ViewGroup vg = GetLayout(wn, 0);
	ViewGroup nvg;
	boolean clf = HasControl(wn, 0, kNewControlListTag);
	if (vg != null) {
		for (int i = 1; i <= AppJniGetTileCount(wn); i++) {
			if (clf) {
				nvg  = (ViewGroup)vg.findViewById(kNewControlListTag+i+kNewControlListTileOffset);
				if (i == tn) 
					nvg.setVisibility(View.VISIBLE);
				else 
					nvg.setVisibility(View.INVISIBLE);
			} else {
				nvg  = (ViewGroup)vg.findViewById(kTileControlListTag+i);
				if (i == tn) 
					nvg.setVisibility(View.VISIBLE);
				else 
					nvg.setVisibility(View.INVISIBLE);
			}
		}
	}
}

/**
 * Makes window wn current and slides it in through the ViewSwitcher when animatef is set, then
 * reloads its lists and refills the options menu. Returns false with nothing done for a missing
 * layout, a left window or while the splash is up.
 */
public boolean ShowLayout(int wn, boolean animatef) {
	boolean res = false;
	boolean create_anim_objects = true;
	if (layouts[wn] == null) {
		Log.e("HansaActivity", "ShowLayout("+wn+") - Layout does not exist");
	}

	if (AppJniWindowIsLeftWindow(wn) || layouts[wn] == null || splashLayout != null) { 
		return res;
	}

	if (animatef) {
		curWn = wn;
		rootLayout = layouts[wn].layout;

		// Once the switcher has two children the older is removed, and the animations set by an
		// earlier call are used for this switch.
		if (viewSwitcher.getChildCount() == 2) {
			viewSwitcher.removeViewAt(0);
			create_anim_objects = false;
		}

		// A layout already in the switcher is not added again.
		if (rootLayout.getParent() == null) 
			viewSwitcher.addView(rootLayout);

		if (reverse_next_animation) {
			viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
			viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
		}
		
		viewSwitcher.showNext();
		// After a reversed switch, and on the first switch, the default right-to-left slide is set
		// up for the next one.
		if (reverse_next_animation || create_anim_objects) {
			viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
			viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
			reverse_next_animation = false;
		}
	}

	ReloadLists(wn);

	setupMenu(wn, optionsMenu);

	res = true;
	return res;
}

// Control creation statement JNI interface method implementations
public boolean CreateListButtonFrame(int wn, int tn, int cn, String label, String value, int nitems) {
	// Radio-button group shown as a list row with its label and current value; tapping it opens
	// the choice dialog, through its own click listener in new-style lists and through
	// setupListView in old-style ones.
	boolean res = false;
	ViewGroup vg = GetLayout(wn, tn);
	if (vg != null) {
		if (IsNewControlListControl(wn, tn, cn)) {
			final HansaListRadioButtonGroup hlrbg = HansaListRadioButtonGroup.createFromResource(this, wn, tn, cn, label, value, nitems);
			hlrbg.setLabel(label);
			hlrbg.setValue(value);
			hlrbg.setId(cn+kControlTagOffset);
			hlrbg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick (View view) {
						final HansaListRadioButtonGroup fhlrbg = (HansaListRadioButtonGroup)view;
						Handler h = new Handler();
						Runnable r = new Runnable () { public void run() {
										Bundle dialog_args = new Bundle();
										dialog_args.putInt("wn", fhlrbg.getWn());
										dialog_args.putInt("tn", fhlrbg.getTn());
										dialog_args.putInt("cn", fhlrbg.getCn());
										dialog_args.putInt("item_count", fhlrbg.getItemCount());
										dialog_args.putCharSequence("label", fhlrbg.getLabel());
										dialog_args.putCharSequence("value", fhlrbg.getValue());
										showDialog(kRadioButtonDialog, dialog_args);
									}
						};
						h.post(r);
					}
				});
			ViewGroup nvg = (ViewGroup)GetControl(wn, 0, kNewControlListTag+tn);
			LinearLayout.LayoutParams lllp = Helpers.LinearLayoutParamsMW();
			nvg.addView(hlrbg, lllp);
		} else if (IsControlListControl(wn, tn, cn)) {
			final HansaListRadioButtonGroup hlrbg = HansaListRadioButtonGroup.createFromResource(this, wn, tn, cn, label, value, nitems);
			hlrbg.setLabel(label);
			hlrbg.setValue(value);
			hlrbg.setId(cn+kControlTagOffset);
			// Old-style list controls go into the main list adapter for tn 0, else into their tile's.
			if (tn == 0) layouts[wn].controlListAdapter.controls.add(hlrbg);
			else layouts[wn].tileListAdapter.get(tn).controls.add(hlrbg);
		}
		res = true;
	}
	return res;
}

	/**
	 * Object exposed to page script by SetReportViewData, SetWebPageData and SetWebPageURL; each
	 * call is forwarded to the engine together with the window number.
	 */
	private class HansaJavascriptInterface
	{
		// wn of the window that contains the web page
		public int wn;
		public HansaJavascriptInterface(int awn)
		{
			super();
			wn = awn;
		}
		// Run a m4 procedure
		public void callHal(String halfunction, String parameters)
    	{
			AppJniJavascriptCallHal(halfunction, parameters, wn);
    	}
		/**
		 * Passes the three strings through to AppJniRepDbl with the window number.
		 */
		public void repDbl(final String dbl, final String param, final String text)
		{
			AppJniRepDbl(wn, dbl, param, text);
		}
	
		// show a trace message
		public void trace(String s)
		{
			Log.d("HansaActivity", s);
		}
	}

    // Create listener for handling changes to search text.
 
	private class HansaOnQueryTextListener implements SearchView.OnQueryTextListener {
	    /**
	     * Window whose search field this listens to: text changes filter its string list and
	     * submitted queries go to the engine for its record list.
	     */
	    private int wn;
	    
	    public HansaOnQueryTextListener(int awn) {
	        wn = awn;
	    }
	    
	    @Override
        public boolean onQueryTextChange(String newText) {
            // Every text change goes to the engine and the string list redraws; a window without a
            // string list ignores it.
            if (layouts[wn].stringListAdapter != null) {
                AppJniSearchTextChanged(wn, newText);
                layouts[wn].stringListAdapter.notifyDataSetChanged();
            }

            return true;
        }
	    
	    @Override
        public boolean onQueryTextSubmit(String query) {
            if (layouts[wn].recordListAdapter != null) {
                AppJniSearchTextSubmitted(wn, query); // Forward search
            }
    
            return true;
        }
	}

    /**
     * Places a WebView for reports at x, y in dp; a negative w or h fills the parent. Only the
     * most recently created report view is tracked.
     */
    public boolean CreateReportView(int wn, int tn, int cn, int x, int y, int w, int h) {
        boolean res = false;

        ViewGroup vg = GetLayout(wn, tn);
        if (vg != null && !IsControlListControl(wn, tn, cn)) {
            int widthPx = w < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int)(w * Pixel.GetDensity(this));
            int heightPx = h < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int)(h * Pixel.GetDensity(this));

            int xPx = (int)(x * Pixel.GetDensity(this));
            int yPx = (int)(y * Pixel.GetDensity(this));

            WebView wv = new WebView(this);

            wv.setId(cn + kControlTagOffset);
            
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(widthPx, heightPx);

            rllp.leftMargin = xPx;
            rllp.topMargin = yPx;

            wv.setLayoutParams(rllp);
            vg.addView(wv, rllp);

            reportWebView = wv;
            
            res = true;
        }
        
        return res;
    }

    // Wraps the report HTML in a page with the report stylesheet and scripts and loads it into the report view.
    public void SetReportViewData(int wn, String html) {
        if (reportWebView != null) {
            String htmlToLoad = "<html><head>" + 
                    "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">" + 
                    "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/css/android.css\">" +
                    "<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-1.5.1.min.js\"></script>" + 
                    "<script type=\"text/javascript\" src=\"file:///android_asset/js/android.js\"></script>" + 
                    "</head><body><div class=\"k4HansaReport\">" + html + "</div></body></html>";

            WebSettings ws = reportWebView.getSettings();
            ws.setUseWideViewPort(true);
            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);
            ws.setJavaScriptEnabled(true);
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            ws.setLoadWithOverviewMode(true);


            // The bridge object is registered under a fixed name by which page script calls back
            // into the engine.
            reportWebView.addJavascriptInterface(new HansaJavascriptInterface(wn), "RenneVo");
            reportWebView.setInitialScale(0);
            reportWebView.loadDataWithBaseURL("file:///android_asset/", htmlToLoad, "text/html", "utf-8", null);
        }
    }

    /**
     * Places a FormEditor for window wn at x, y in dp; a negative w or h wraps the content.
     */
    public boolean CreateFormEditorView(int wn, int tn, int cn, int x, int y, int w, int h) {
        boolean res = false;

        ViewGroup vg = GetLayout(wn, tn);
        if (vg != null && !IsControlListControl(wn, tn, cn)) {
            int widthPx = w < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(w * Pixel.GetDensity(this));
            int heightPx = h < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(h * Pixel.GetDensity(this));

            int xPx = (int)(x * Pixel.GetDensity(this));
            int yPx = (int)(y * Pixel.GetDensity(this));

            FormEditor fe = new FormEditor(this, wn);

            fe.setId(cn + kControlTagOffset);
            
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(widthPx, heightPx);

            rllp.leftMargin = xPx;
            rllp.topMargin = yPx;

            fe.setLayoutParams(rllp);
            vg.addView(fe, rllp);
            
            res = true;
        }
        
        return res;
    }

    /**
     * Places a WebView where non-negative w and h are right and bottom coordinates, and negative
     * ones fill the parent with margins of -w and -h dp: x 10 and w 210 at density 2 give a 400 px
     * wide view starting at 20 px.
     */
    public boolean CreateWebView(int wn, int tn, int cn, int x, int y, int w, int h) {
        boolean res = false;

        ViewGroup vg = GetLayout(wn, tn);
        if (vg != null) {
            int widthPx = w < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int)((w - x) * Pixel.GetDensity(this));
            int heightPx = h < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : (int)((h - y) * Pixel.GetDensity(this));

            int xPx = (int)(x * Pixel.GetDensity(this));
            int yPx = (int)(y * Pixel.GetDensity(this));

            WebView wv = new WebView(this);

            wv.setId(cn + kControlTagOffset);
            
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(widthPx, heightPx);

            rllp.leftMargin = xPx;
            rllp.topMargin = yPx;

            if (h < 0) {
                rllp.bottomMargin = (int)(-h * Pixel.GetDensity(this));
            }
            
            if (w < 0) {
                rllp.rightMargin = (int)(-w * Pixel.GetDensity(this));
            }
            
            wv.setLayoutParams(rllp);
            vg.addView(wv, rllp);
            
            res = true;
        }
        
        return res;
    }

    /**
     * Loads HTML given as a string into the web view with id cn+10000, with the same settings and
     * script bridge as reports; the tile's layout must exist.
     */
    public void SetWebPageData(int wn, int tn, int cn, String data) {
        int id = cn + kControlTagOffset;

        ViewGroup vg = GetLayout(wn, tn);
        WebView wv = (WebView)vg.findViewById(id);

        if (wv != null) {
            WebSettings ws = wv.getSettings();
            ws.setUseWideViewPort(true);
            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);
            ws.setJavaScriptEnabled(true);
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            ws.setLoadWithOverviewMode(true);


            wv.setInitialScale(0);
            wv.setWebViewClient(new HansaWebViewClient(null));
            wv.addJavascriptInterface(new HansaJavascriptInterface(wn), "RenneVo");
            String app_dir = "file:///android_asset/";
            wv.loadDataWithBaseURL(app_dir, data, "text/html", "utf-8", null);
        }
    }

    /**
     * Loads url into the web view with id cn+10000, syncing cookies first; about:blank is ignored
     * and the tile's layout must exist.
     */
    public void SetWebPageURL(int wn, int tn, int cn, String url) { 
        int id = cn + kControlTagOffset;

        ViewGroup vg = GetLayout(wn, tn);

        boolean blankf = false;
        if (url.equals("about:blank")) {
            blankf = true;
        }
        
        WebView wv = (WebView)vg.findViewById(id);

        if (wv != null && !blankf) {
            WebSettings ws = wv.getSettings();
            CookieSyncManager.getInstance().sync();
            ws.setUseWideViewPort(true);
            ws.setSupportZoom(true);
            ws.setBuiltInZoomControls(true);
            ws.setJavaScriptEnabled(true);
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            ws.setLoadWithOverviewMode(true);

            wv.setInitialScale(0);
            // The client records redirects and updates the window title when the page finishes.
            wv.setWebViewClient(new HansaWebViewClient(url));
            // only the app's own pages get the bridge to the engine, pages from the web don't
            if (url.startsWith("file:///android_asset/"))
                wv.addJavascriptInterface(new HansaJavascriptInterface(wn), "RenneVo");
            else
                wv.removeJavascriptInterface("RenneVo");
            wv.loadUrl(url);
        }
    }

    /**
     * Sets the text of a plain edit field; list-hosted fields get their values from their adapters
     * when the list redraws.
     */
    public void UpdateEditField(int wn, int tn, int cn, String value) {
        if (!IsControlListControl(wn, tn, cn)) {
            HansaEditField hef = (HansaEditField)this.GetControl(wn, tn, cn);
            
            Log.i("HansaActivity", "UpdateEditField wn=" + wn + " cn=" + cn + " value=" + value);
            
            if (hef != null) {
                hef.setText(value);
            }
        }
    }

    /**
     * Only absolutely placed text fields are updated here.
     */
    public void UpdateTextField(int wn, int tn, int cn, String value) {
        if (!IsControlListControl(wn, tn, cn)) {
            if (!IsNewControlListControl(wn, tn, cn)) {
                HansaTextField htf = (HansaTextField)this.GetControl(wn, tn, cn);
                
                if (htf != null) {
                    htf.setText(value);
                }

                Log.i("HansaActivity", "UpdateTextField wn=" + wn + " cn=" + cn + " value=" + value);
            }
        }
    }

    /**
     * Sets the box in new-style windows and in plain layouts; old-style list boxes read their
     * state from the engine when the adapter redraws.
     */
    public void UpdateCheckBox(int wn, int tn, int cn, boolean checkf) {
        if (IsNewControlListControl(wn, tn, cn)) {
            HansaListCheckBox hlcb = (HansaListCheckBox)GetControl(wn, tn, cn);
            if (hlcb == null) {
                Log.e("HansaActivity", "UpdateCheckBox new controllist control missing wn=" + wn + ", tn=" + tn + ", cn=" +cn);
            } else {
                hlcb.setChecked(checkf);
            }
        }
        
        if (!IsControlListControl(wn, tn, cn)) {
            if (!IsNewControlListControl(wn, tn, cn)) {
                HansaCheckBox hcb = (HansaCheckBox)GetControl(wn, tn, cn);
                if (hcb == null) {
                    Log.e("HansaActivity", "UpdateCheckBox control missing wn=" + wn + ", tn=" + tn + ", cn=" +cn);
                } else {
                    hcb.setChecked(checkf);
                }
            }
        }
    }

    /**
     * Refreshes a new-style radio group's shown value from the engine's current selection.
     */
    public void UpdateButtonFrame(int wn, int tn, int cn) {
        if (IsNewControlListControl(wn, tn, cn)) {
            HansaListRadioButtonGroup hlrbg = (HansaListRadioButtonGroup)GetControl(wn, tn, cn);

            if (hlrbg != null) {
                hlrbg.setValue(AppJniGetSelectedRadioButtonValue(wn, cn));
            }
        }
    }

    /**
     * Updates an icon button's label and image; an empty or null label hides the button, and any
     * other label makes it visible again.
     */
    public void UpdateIconPushButton(int wn, int tn, int cn, String label, int iconn) {
        ViewGroup vg = GetLayout(wn, tn);
        
        if (vg != null) {
            ImageButton btn = (ImageButton)GetControl(wn, tn, cn + kControlTagOffset);
            TextView tv = (TextView)vg.findViewById(cn + kLabelTagOffset);
            
            if (tv != null) {
                tv.setText(label);
            }
            
            if (btn != null) {
                if (label == null || label.length() <= 0) {
                    btn.setVisibility(View.INVISIBLE);
                } else {
                    Bitmap bm = AppJniGetBitmap(iconn, Bitmap.Config.ARGB_8888);
                    
                    if (bm != null) {
                        bm.setDensity(Bitmap.DENSITY_NONE);
                        
                        if (!IsAndroidTablet()) {
                            // Phones show the icon at half size
                            Bitmap sbm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, false); //sbm might be same object as bm
                            sbm.setDensity(Bitmap.DENSITY_NONE);
                            btn.setImageBitmap(sbm);
                        } else {
                            btn.setImageBitmap(bm);
                        }
                    }
                    
                    btn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Changes the prompt created by CreateTitleBar; a window without a prompt is left alone.
     */
    public void UpdateTitleBar(int wn, int tn, String prompt) {
        if ((this.layouts[wn] != null) && (this.layouts[wn].prompt != null)) {
            this.layouts[wn].prompt.setText(prompt);
        }
    }

    /**
     * Removes every window slot except the current one; RemoveLayout ignores empty slots.
     */
    public void RemoveAllLayouts() {
        int cwn = curWn;
        
        for (int i = 0;i < this.layouts.length;i++) {
            if (cwn != i) {
                RemoveLayout(i, true);
            }
        }
    }

    /**
     * Header button for column colno with id colno+200, positioned by left, top and right in dp; a
     * click reports colno back to the engine after removing the offset.
     */
    public void AddRecordListHeaderButton(Object o, int colno, String str, int left, int top, int right, int bottom, boolean right_adjustf) {
        RelativeLayout rl = (RelativeLayout)o;

        TypedArray a = this.obtainStyledAttributes(android.R.style.Theme, new int[] { android.R.attr.listPreferredItemHeight });
        int height = a.getDimensionPixelSize(0, 0);
        a.recycle();
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
        rllp.leftMargin = (int)(left * Pixel.GetDensity(HansaActivity.this));
        rllp.topMargin = (int)(top * Pixel.GetDensity(HansaActivity.this));
        rllp.rightMargin = (int)(right * Pixel.GetDensity(HansaActivity.this));
        rllp.bottomMargin = 0;
        
        Button btn = new Button(this);
        
        btn.setText(str);
        btn.setId(colno + kColOffset);
        if (right_adjustf) {
            btn.setGravity(Gravity.RIGHT);
        } else {
            btn.setGravity(Gravity.LEFT);
        }
        
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three parents up (header row, content area, window root) is the root, whose id
                // is wn.
                int awn = ((LinearLayout)view.getParent().getParent().getParent()).getId();
                int itemId = view.getId();

                Handler h = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        AppJniHeaderButtonClicked(awn, itemId - kColOffset);
                    } 
                };

                h.post(r);
            }
        });
        
        rl.addView(btn, rllp);
    }

    /**
     * Stacks an optional search field (50 px high), an optional header row (one theme list-row
     * high, filled by the engine) and the record list in the tile, shifting the list's top and
     * height by the space they take. Windows that use control lists get nothing.
     */
    public boolean CreateRecordList(int wn, int tn, int cn, int x, int y, int w, int h, int searchcn, boolean cellf) {
        boolean res = false;
        int sfh = 0;

        ViewGroup vg = GetLayout(wn, tn);
        
        if (vg != null) {
            if (!IsNewControlListControl(wn, tn, cn) && !IsControlListControl(wn, tn, cn)) {
                if (searchcn != -1) { /* SearchField cn */
                    sfh = 50;
                    
                        SearchView sv = new SearchView(this);

                        sv.setId(searchcn);
                        
                        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(sfh));
                        
                        sv.setGravity(Gravity.CENTER_VERTICAL);
                        sv.setIconifiedByDefault(false);

                        vg.addView(sv, rllp);

                            // Set up search listener
                            sv.setOnQueryTextListener(new HansaOnQueryTextListener(wn));

                        // The SearchView's inner text view is found by its platform id name so its
                        // text can be made black.
                        int tvid = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                        TextView tv = (TextView)sv.findViewById(tvid);
                        if (tv != null) {
                            tv.setTextColor(Color.BLACK);
                        }
                }
                
                if (!cellf) { /* Create header row */
                       TypedArray a = this.obtainStyledAttributes(android.R.style.Theme, new int[] { android.R.attr.listPreferredItemHeight });
                       int hh = a.getDimensionPixelSize(0, 0);
                       a.recycle();
                       

                       RelativeLayout rl = new RelativeLayout(this);
                       rl.setMinimumHeight(hh);
                       
                       rl.setBackgroundColor(kDarkBackground);
                       
                       RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, hh);
                       rllp.topMargin = sfh;
            
                       sfh += hh;
                       
                       AppJniSetupRecordListHeader(wn, cn, rl);
                       
                       vg.addView(rl, rllp);
                }

                // Example: h 300 dp at density 2 with a search field and a 96 px header gives sfh
                // 146, a list 454 px high, and a top of y*2+146.
                int heightPx = (int)(h * Pixel.GetDensity(this) - sfh);

                int xPx = (int)(x * Pixel.GetDensity(this));
                int yPx = (int)(y * Pixel.GetDensity(this) + sfh);
                
                ListView lv = new ListView(this);
                
                lv.setId(cn + kControlTagOffset);

                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, heightPx);

                rllp.leftMargin = xPx;
                rllp.topMargin = yPx;

                lv.setLayoutParams(rllp);

                layouts[wn].recordListAdapter = new HansaRecordListAdapter(this, wn, cn);
                lv.setAdapter(layouts[wn].recordListAdapter);
                
                vg.addView(lv, rllp);
                
                GradientDrawable mydivider = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] {0xFFAAAAAA,0xFFBBBBBB,0xFFCCCCCC});
                lv.setDivider(mydivider);
                lv.setDividerHeight(1);

                // Allow context menu
                registerForContextMenu(lv);
                
                lv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                	
                	@Override
                	public void onFocusChange (View v , boolean hasFocus) { 

            	         ListView lv = (ListView)v;
            	 
            	         Log.w("HansaActivity", "onFocusChange() hasFocus="+hasFocus);
            	         
            	         if(hasFocus){
            	        	 
            	        	 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            	             imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
            	        	}
            	         }
                	 });
                
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Two parents up is the window root; acn is the list's id cn+10000 and
                        // position is the record row.
                        int awn = ((LinearLayout)parent.getParent().getParent()).getId();
                        int acn = parent.getId();
                        int apos = position;

                        Handler h = new Handler();
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                AppJniRecordListClicked(awn, acn, apos);
                            } 
                        };

                        h.post(r);
                    }
                });
                
                res = true;
            }
        }
        
        return res;
    }

    public void SetRowColor(Object o, int clr) {
        RelativeLayout rl = (RelativeLayout)o;
        
        rl.setBackgroundColor(clr);
    }

    /**
     * Adds or reuses the image view for column colno (id colno+200) in a row and sets its icon
     * from the engine. Coordinates are in dp and a negative left or top anchors the cell to the
     * right or bottom edge: left 10 and right 110 at density 2 give a 200 px wide cell 20 px from
     * the left.
     */
    public void AddRecordListRowImageCell(Object o, int colno, int left, int top, int right, int bottom, int iconno) {
        RelativeLayout rl = (RelativeLayout)o;
        ImageView iv = (ImageView)rl.findViewById(colno + kColOffset);
        if (iv == null) {
            int leftMargin = 0;
            int rightMargin = 0;
            int topMargin = 0;
            int bottomMargin = 0;
            int width;
            iv = new ImageView(this);
            
            if (left >= 0) {
                leftMargin = (int)(left * Pixel.GetDensity(HansaActivity.this));
                if (right >= 0) {
                    width = right - left;
                    width = (int)(width * Pixel.GetDensity(HansaActivity.this));
                } else {
                    width = RelativeLayout.LayoutParams.FILL_PARENT;
                    rightMargin = (int)(-right * Pixel.GetDensity(HansaActivity.this));
                }
            } else {
                // With a negative left, -left is the width and right gives the right margin: left
                // -80 and right 5 give an 80 dp cell 5 dp from the right edge.
                if (right >= 0) {
                    rightMargin = right;
                    width = -left;
                } else {
                    rightMargin = -right;
                    width = -left + right;
                }
                
                rightMargin = (int)(rightMargin * Pixel.GetDensity(HansaActivity.this));
                width = (int)(width * Pixel.GetDensity(HansaActivity.this));
            }

            int height = (int)((bottom - top) * Pixel.GetDensity(HansaActivity.this));

            if (top >= 0) {
                topMargin = (int)(top * Pixel.GetDensity(HansaActivity.this));
            } else {
                if (bottom >= 0) {
                    bottomMargin = bottom;
                } else {
                    bottomMargin = -bottom;
                }
                
                bottomMargin = (int)(bottomMargin * Pixel.GetDensity(HansaActivity.this));
            }
            
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, height);
            rllp.leftMargin = leftMargin;
            rllp.topMargin = topMargin;
            rllp.rightMargin = rightMargin;
            rllp.bottomMargin = bottomMargin;
            if (left < 0) rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (top < 0) rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            iv.setId(colno + kColOffset);
            rl.addView(iv, rllp);
        }

        Bitmap bm = AppJniGetBitmap(iconno, Bitmap.Config.ARGB_8888);
        iv.setImageBitmap(bm);
    }

    /**
     * Adds or reuses the single-line text view for column colno and sets its text, size and
     * colour, with the same placement rules as AddRecordListRowImageCell. A negative textsz picks
     * a theme size, other values are points, one less on large-only screens.
     */
    public void AddRecordListRowLabelCell(Object row,int colno,String text,int left,int top,
                int right,int bottom,boolean right_adjustf,int textsz,int style,int clr){
        RelativeLayout.LayoutParams rllp;
        TextView tv;
        int leftMargin=0;
        int bottomMargin=0;
        int rightMargin=0;
        int topMargin=0;
        int width;
        int height;
        RelativeLayout rl = (RelativeLayout)row;
        // cell text views are identified by column number + 200
        tv = (TextView)rl.findViewById(colno+kColOffset);
        if (tv==null) {
             tv = new TextView(this);
            if (left>=0) {
                leftMargin = (int)(left*Pixel.GetDensity(this));
                if (right>=0) {
                    width = right-left;
                    width = (int)(width*Pixel.GetDensity(this));
                }
                else {
                    width = ViewGroup.LayoutParams.MATCH_PARENT; 
                    rightMargin = (int)((-right)*Pixel.GetDensity(this));
                }
            } else {
                if (right>=0) {
                    rightMargin = right;
                    width = -left;
                } else {
                    rightMargin = -right ;
                    width = -left+right;
                }
                rightMargin = (int)(rightMargin*Pixel.GetDensity(this));
                width = (int)(width*Pixel.GetDensity(this));
            }
            height = (int)((bottom-top)*Pixel.GetDensity(this));
            if (top>=0) topMargin = (int)(top*Pixel.GetDensity(this));
            else {
                if (bottom>=0) bottomMargin = bottom;
                else bottomMargin = -bottom;
                bottomMargin = (int)(bottomMargin*Pixel.GetDensity(this));
            }
            rllp = new RelativeLayout.LayoutParams(
                    width,height);
            rllp.leftMargin = leftMargin;
            rllp.topMargin = topMargin;
            rllp.rightMargin = rightMargin;
            rllp.bottomMargin = bottomMargin;
            if (left<0) rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (top<0) rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CLIP_HORIZONTAL);
            tv.setId(colno+kColOffset);
            tv.setPadding(0,0,3,0);
            rl.addView(tv,rllp);
        }
        switch(textsz) {
            case kFontSizeSmall:tv.setTextAppearance(this, android.R.style.TextAppearance_Small);break;
            case kFontSizeMedium:tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);break;
            case kFontSizeLarge:tv.setTextAppearance(this, android.R.style.TextAppearance_Large);break;
            default:
                if (this.IsAndroidTabletSmall()) tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,textsz-1);
                else tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,textsz);
                // style goes to the Typeface as its style flags, and only for point sizes.
                tv.setTypeface(tv.getTypeface(),style);
                break;
        }
        tv.setTextColor(clr);
        tv.setText(text);    
    }

    /**
     * Adds a medium-size text column placed right of the column with id (colno-1)+200, so columns
     * chain left to right in call order; an existing column only gets new text.
     */
    public void AddRecordListRowLabelColumn(Object row,int colno,String text,int left,int width,
                                                                    boolean right_adjustf,int textsz) {
        RelativeLayout.LayoutParams rllp;
        TextView tv;
        RelativeLayout rl = (RelativeLayout)row;
        int rightMargin=0;
        int w;
        tv = (TextView)rl.findViewById(colno+kColOffset);
        if (tv==null) {
            tv = new TextView(this);
            if (left<0) {
                if (width>=0) rightMargin = width;
                rightMargin = (int)(rightMargin*Pixel.GetDensity(this));
                w = (int)(width*Pixel.GetDensity(this));
            }
            rllp = Helpers.RelativeLayoutParamsWW();
            // placed right of the column before it, whose id is (colno-1)+200
            rllp.addRule(RelativeLayout.RIGHT_OF,colno-1+kColOffset);
            rllp.rightMargin=10;
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            tv.setId(colno+kColOffset);
            rl.addView(tv,rllp);
        }
        tv.setText(text);    
    }

    /**
     * Writes the selection as fp no greater than tp, swapping a backward one (start 5, end 2 gives
     * 2 and 5); with no selection (-1) both point past the last character.
     */
    public void GetEditFieldSelection(int wn,int tn,int cn,int[] fp,int[] tp) {
        EditText hef;
        if (IsControlListControl(wn,tn,cn)==false) {
            hef = (EditText)this.GetControl(wn,tn,cn);
            int start = hef.getSelectionStart();
            int end;
            if (start>hef.getSelectionEnd()) {
                end=start;
                start = hef.getSelectionEnd();
            }
            else end = hef.getSelectionEnd();
            fp[0] = start;
            if (fp[0]==-1) {
                fp[0] = hef.getText().length();
                tp[0] = fp[0];
            } else {
                tp[0] = end;
            }
        } else {
            HansaListEditField hlef = (HansaListEditField)this.GetControl(wn,tn,cn);
            int start = hlef.editField.getSelectionStart();
            int end;
            if (start>hlef.editField.getSelectionEnd()) {
                end=start;
                start = hlef.editField.getSelectionEnd();
            }
            else end = hlef.editField.getSelectionEnd();
            fp[0] = start;
            if (fp[0]==-1) {
                fp[0] = hlef.editField.getText().length();
                tp[0] = fp[0];
            } else {
                tp[0] = end;
            }
        }
    }

    /**
     * Same as GetEditFieldSelection for field fn of matrix row rwn; the outputs are left untouched
     * when no row is open or the field is absent.
     */
    public void GetMatrixEditFieldSelection(int wn,int rwn,int fn,int[] fp,int[] tp) {
            if (layouts[wn].matrixRowAdapter!=null) {
            HansaListEditField hlef = layouts[wn].matrixRowAdapter.GetEditFieldOrNull(rwn,fn);
                if (hlef!=null) {
                int start = hlef.editField.getSelectionStart();
                int end;
                if (start>hlef.editField.getSelectionEnd()) {
                    end=start;
                    start = hlef.editField.getSelectionEnd();
                }
                else end = hlef.editField.getSelectionEnd();
                fp[0] = start;
                if (fp[0]==-1) {
                    fp[0] = hlef.editField.getText().length();
                    tp[0] = fp[0];
                } else {
                    tp[0] = end;
                }
            }
        }
    }

    /**
     * Plain fields clamp f to at least 0 and t to at most the text length; list fields take the
     * values as given.
     */
    public void SetEditFieldSelection(int wn,int tn,int cn,int f,int t) {
        EditText hef;
        if (IsControlListControl(wn,tn,cn)==false) {
            hef = (EditText)this.GetControl(wn,tn,cn);
            hef.setSelection(Math.max(0,f),Math.min(t,hef.getText().length()));
        } else {
            HansaListEditField hlef = (HansaListEditField)this.GetControl(wn,tn,cn);
            hlef.editField.setSelection(f,t);
        }
    }

    public void SetMatrixEditFieldSelection(int wn,int rwn,int fn,int f,int t) {
        if (layouts[wn].matrixRowAdapter!=null) {
            HansaListEditField hlef = layouts[wn].matrixRowAdapter.GetEditFieldOrNull(rwn,fn);
            if (hlef!=null) {       
                hlef.editField.setSelection(f,t);
            }
        }
    }

    /**
     * Text length of a plain field or of a list field's inner edit field.
     */
    public int GetEditFieldLength(int wn,int tn,int cn) {       
        int res;
        if (IsControlListControl(wn,tn,cn)==false) {
            HansaEditField hef = (HansaEditField)this.GetControl(wn,tn,cn);           
            res = hef.getText().length();
        } else {
            HansaListEditField hlef = (HansaListEditField)this.GetControl(wn,tn,cn);
            res = hlef.editField.getText().length();
            
        }
        return(res);
    }

    public int GetEditFieldLengthMat(int wn,int tn,int fn) {            
        return -1;
    }

    /**
     * Types text over the current selection and leaves the cursor after it: "abcdef" with 2..4
     * selected and text "XY" becomes "abXYef" with the cursor at 4. Plain fields go through
     * GetEditFieldText and SetEditFieldText; list fields edit their text in place.
     */
    public void EditFieldInKey(int wn,int tn,int cn,String text) {
        int start;
        int end;
        if (IsControlListControl(wn,tn,cn)==false) {
            int[] fp = new int[1];
            int[] tp = new int[1];
            HansaEditField field = (HansaEditField)this.GetControl(wn,tn,cn);
            
            GetEditFieldSelection(wn,tn,cn,fp,tp);
            
            String s = GetEditFieldText(wn,tn,cn);
            
            s = s.substring(0,fp[0])+text+s.substring(tp[0]);
            SetEditFieldText(wn,tn,cn,-1,s);
            SetEditFieldSelection(wn,tn,cn,fp[0]+text.length(),fp[0]+text.length());
        } else {
            HansaListEditField hlef = (HansaListEditField)this.GetControl(wn,tn,cn);
            start = hlef.editField.getSelectionStart();
            end = hlef.editField.getSelectionEnd();
            hlef.editField.getText().replace(Math.min(start, end), Math.max(start, end), 
                    text, 0,text.length());
            hlef.editField.setSelection(text.length()+Math.min(start, end),text.length()+Math.min(start, end));
        }
    }

    /**
     * Same insertion for field fn of the open matrix row; logs and does nothing when the row or
     * field is missing.
     */
    public void EditMatrixFieldInKey(int wn,int rwn,int fn,String text) {
        if (layouts[wn].matrixRowAdapter!=null) {
            HansaListEditField hlef = layouts[wn].matrixRowAdapter.GetEditFieldOrNull(rwn,fn);
            if (hlef!=null) {
                Log.i("HansaActivity","EditMatrixFieldInKey(wn="+wn+", rwn="+rwn+" fn="+fn+", str="+text+")");
                int start = hlef.editField.getSelectionStart();
                int end = hlef.editField.getSelectionEnd();
                hlef.editField.getText().replace(Math.min(start, end), Math.max(start, end), 
                        text, 0,text.length());
                hlef.editField.setSelection(text.length()+Math.min(start, end),text.length()+Math.min(start, end));
            } else {
                Log.d("HansaActivity","EditMatrixFieldInKey: rwn="+rwn+" fn="+fn+
                             ", str="+text+" hlef==null");
            }
        } else {
            Log.d("HansaActivity","EditMatrixFieldInKey: rwn="+rwn+" fn="+fn+
                    ", str="+text+" layouts[wn].matrixRowAdapter==null");
        }
    }

    /**
     * App-private files directory with a trailing slash, so file names are appended directly.
     */
    public String GetWorkDir() {
        String res = getFilesDir().getAbsolutePath()+"/";
        Log.i("HansaActivity","Got work dir "+res);
        return(res);
    }

    /**
     * Matrix lists hide the soft keyboard on focus and open the tapped row through OpenMatrixRow.
     */
    private void SetMatrixListeners(ListView lv) {
        lv.setOnFocusChangeListener(new ListView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ListView lv = (ListView)v;
                Log.i("HansaActivity","onFocusChange() hasFocus="+hasFocus);
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                  
                HansaMatrixAdapter hma = (HansaMatrixAdapter)((ListView)parent).getAdapter();
                Bundle dialog_args = new Bundle();
                dialog_args.putInt("wn",hma.getWn());
                dialog_args.putInt("tn",hma.getTn());
                dialog_args.putInt("cn",hma.getCn());
                dialog_args.putInt("rwn",position);
                OpenMatrixRow(hma.getWn(),hma.getTn(),hma.getCn(),position);                
            }
        });       
    }

    /**
     * Creates a matrix list: new-style windows append a HansaListMatrix to the tile, old-style
     * windows add one to the list adapter, others place a ListView absolutely (negative sizes fill
     * the parent). Every variant uses id cn+10000, a fresh matrixAdapter and a context menu.
     */
    public boolean CreateMatrix(int wn,int tn,int cn,int x,int y,int w,int h) {
        int widthPx;
        int heightPx;
        int xPx;
        int yPx;
        ViewGroup vg;    
        boolean res = false;
        vg = this.GetLayout(wn,tn);
        if (vg!=null) {                                 
            int aw;
            if (IsNewControlListControl(wn,tn,cn)) {
                // The list matrix takes the full display width in pixels.
                aw = getWindowManager().getDefaultDisplay().getWidth();
                HansaListMatrix hlm = new HansaListMatrix(this,wn,tn,cn,aw);
                hlm.setDividerHeight(1);
                // matrix views are identified by control number + 10000
                hlm.setId(cn+kControlTagOffset);        
                layouts[wn].matrixAdapter = new HansaMatrixAdapter(HansaActivity.this,wn,tn,cn);
                hlm.setAdapter(layouts[wn].matrixAdapter);
                hlm.setBackgroundColor(0xffffff);
                this.registerForContextMenu(hlm);
                ViewGroup nvg;
                nvg = (ViewGroup)this.GetControl(wn,0,kNewControlListTag+tn);
                nvg.addView(hlm,Helpers.LinearLayoutParamsMW());
                SetMatrixListeners(hlm);
            } else {
            if (IsControlListControl(wn,tn,cn)) {
                aw = getWindowManager().getDefaultDisplay().getWidth();
                HansaListMatrix hlm = new HansaListMatrix(this,wn,tn,cn,aw);
                hlm.setDividerHeight(1);
                hlm.setId(cn+kControlTagOffset);        
                layouts[wn].matrixAdapter = new HansaMatrixAdapter(HansaActivity.this,wn,tn,cn);
                hlm.setAdapter(layouts[wn].matrixAdapter);
                hlm.setBackgroundColor(0xffffff);
                this.registerForContextMenu(hlm);
                if (tn==0) layouts[wn].controlListAdapter.controls.add(hlm);
                else ((HansaControlListAdapter)layouts[wn].tileListAdapter.get(tn)).controls.add(hlm);
                SetMatrixListeners(hlm);
            } else {
                if (w==-1) aw = getWindowManager().getDefaultDisplay().getWidth();
                else widthPx = (int )((w)*Pixel.GetDensity(this));
                widthPx = w<0 ? ViewGroup.LayoutParams.MATCH_PARENT:(int )(w*Pixel.GetDensity(this));
                heightPx = h<0 ? ViewGroup.LayoutParams.MATCH_PARENT:(int )(h*Pixel.GetDensity(this));
                xPx = (int )((x)*Pixel.GetDensity(this));
                yPx = (int )((y)*Pixel.GetDensity(this));
                ListView lv = new ListView(this);            
                lv.setDividerHeight(1);
                lv.setId(cn+kControlTagOffset);
                layouts[wn].matrixAdapter = new HansaMatrixAdapter(HansaActivity.this,wn,tn,cn);
                lv.setAdapter(layouts[wn].matrixAdapter);
                lv.setBackgroundColor(0xffffff);
                this.registerForContextMenu(lv);
                RelativeLayout.LayoutParams rllp = 
                            new RelativeLayout.LayoutParams(widthPx,heightPx);
                rllp.leftMargin = xPx;
                rllp.topMargin = yPx;
                lv.setLayoutParams(rllp);                                                                
                vg.addView(lv,rllp);                                                        
                SetMatrixListeners(lv);
            }
            }
            res = true;
        }
        return(res);
    }

    /**
     * Large and extra-large screen size classes both count as tablets.
     */
    public boolean IsAndroidTablet() {
        boolean res = false;
        Configuration con = getResources().getConfiguration();
        if ((con.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE) res = true;
        if ((con.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE) res = true;
        return(res);
    }

    /**
     * Only the large class counts as a small tablet, so extra-large screens are tablets without
     * being small ones.
     */
    public static boolean IsAndroidTabletSmall(Context context) {
        boolean res = false;
        Configuration con = context.getResources().getConfiguration();
        if ((con.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE) res = true;
        return(res);
    }

    public boolean IsAndroidTabletSmall() {
        return(IsAndroidTabletSmall(this));
    }

    /**
     * Shows errstr in an alert whose OK button only closes it.
     */
    public void SysErrStr(String errstr) {        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errstr);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /**
     * Inflates the base menu resource and keeps the menu so ShowLayout can fill it;
     * onPrepareOptionsMenu replaces its items each time it is shown.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{     
	    getMenuInflater().inflate(R.menu.menu, menu);
	    optionsMenu = menu;
	    
	    return true;
	}

    /**
     * Refilled before every display so the menu matches the current window's toolbar items.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    optionsMenu = menu;
	    setupMenu(curWn,menu);
	    return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Home toggles the master drawer, ids from 40000 up are engine menu items and lower ids are
     * push buttons; the handling is posted, with the window captured when the item was picked.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        final int awn = curWn;
        final int itemId = item.getItemId();
        Handler h = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                
                if (itemId==android.R.id.home) {
        	        View mdv = findViewById(R.id.master_drawer);
        	        if ( mdv != null ) {
        	            if ( drawerLayout.isDrawerOpen(mdv) )
        	                drawerLayout.closeDrawer(findViewById(R.id.master_drawer));
        	            else
        	                drawerLayout.openDrawer(findViewById(R.id.master_drawer));
        	        }
        	    }
                else if (itemId>=kMenuOffset) AppJniMenuItemSelected(awn,itemId,-1,-1);
                else AppJniPushButtonClicked(awn,itemId); 
            }
        };
        h.post(r);
        return(true);
	}

    /**
     * Builds a context menu for the long-pressed view from engine menu 22, or 100 in archive-list
     * windows; item ids are 40000+50*menu+i+1, e.g. 41101 for the first item of menu 22. Window
     * numbers below 1 get an empty menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        String[] out_str = new String[1];
        int wn = curWn;
        int mnr = kContextMenu;
        if (wn>0) {
            if (layouts[wn].archiveListAdapter!=null) mnr=SpecMenu;
            // For a view with a control id this gives back cn; the value is sent with the chosen
            // item.
            curContextMenuId=v.getId()-kControlTagOffset;
            menu.setHeaderTitle("Title");
            int i=0;
            while(AppJniGetMenuItem(wn,i,mnr,out_str,curContextMenuId)) {
                // "(-" marks a separator entry
                if (!out_str[0].equals("(-")) menu.add(Menu.NONE,(kMenuNrMultplier*mnr)+kMenuOffset+i+1,i,out_str[0]);
                i++;
            }
        }        
    }

    /**
     * List rows supply their position; for any other view the stored control number is turned back
     * into its view id.
     */
    public boolean onContextItemSelected(MenuItem item) {
        final int awn = curWn;
        final int itemId = item.getItemId();
        AdapterView.AdapterContextMenuInfo info;
        int prepos;
        if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            prepos = info.position;
        } else {
            prepos = curContextMenuId+kControlTagOffset;
        }
        final int pop = prepos;
        Handler h = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                AppJniMenuItemSelected(awn,itemId,curContextMenuId,pop);
            }
        };
        h.post(r);
        return true;
    }

    /**
     * Adds a conference icon and its label to a scrolling area of the window's content, creating
     * that area (ScrollView 30023 with inner layout 30024, display height) on first use. The icon
     * is 64 dp square at x, y, the label 94 dp wide from 15 dp left of it and 60 or 70 dp below y;
     * the result is always true.
     */
    public boolean CreateConferenceIcon(int wn,int n,String label,int x,int y,int confn) {
        
        
        int w = 64;
        int h = 64;
        
        ViewGroup vg;
        boolean res = true;
        RelativeLayout rl;
        int dispheight;
        
        int lw;
        int lh;
        int lx;
        int ly;
        
        int xPx;
        int yPx;

        vg = this.GetLayout(wn,0);
        dispheight = getWindowManager().getDefaultDisplay().getHeight();
        
        if (vg!=null) {
            ScrollView sv = (ScrollView)vg.findViewById(kScrollViewTag);
            if (sv==null) {
                ScrollView newScroll = new ScrollView(this);
                
                newScroll.setId(kScrollViewTag);
                newScroll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dispheight));
                
                rl = new RelativeLayout(this);
                rl.setId(kScrollViewLayoutTag);            
                rl.setLayoutParams(Helpers.RelativeLayoutParamsMW());
                newScroll.addView(rl,Helpers.RelativeLayoutParamsMW());
                vg.addView(newScroll);
            } else {
                rl = (RelativeLayout)sv.findViewById(kScrollViewLayoutTag);
            }
            
            ImageButton btn = new ImageButton(this);
            btn.setId(confn);
            this.registerForContextMenu(btn);
        
            lw = (int)(94*Pixel.GetDensity(this));
            lh = (int)(40*Pixel.GetDensity(this));
            lx = (int)((x-15)*Pixel.GetDensity(this));
            if (IsAndroidTablet()) ly = (int)((y+70)*Pixel.GetDensity(this));
            else ly = (int)((y+60)*Pixel.GetDensity(this));
            TextView tv = new TextView(this);
            tv.setFocusable(false);
            tv.setSingleLine(false);
            tv.setText(label);
            tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
            tv.setId(confn);
            RelativeLayout.LayoutParams rllp = 
                    new RelativeLayout.LayoutParams(lw,lh);
            rllp.leftMargin = lx;
            rllp.topMargin = ly;
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setLayoutParams(rllp);
            rl.addView(tv,rllp);
            Bitmap bm = AppJniGetBitmap(n,  Bitmap.Config.ARGB_8888);
            if (bm!=null) {
                bm.setDensity(Bitmap.DENSITY_NONE);
                btn.setImageBitmap(bm);
            }
            w = (int )((w)*Pixel.GetDensity(this));
            h = (int )((h)*Pixel.GetDensity(this));
        
            xPx = (int )((x)*Pixel.GetDensity(this));
            yPx = (int )((y)*Pixel.GetDensity(this));
        
            btn.setOnClickListener(new View.OnClickListener() {
        
           @Override
           public void onClick(View view) {
               // the window layout four levels up carries the window number as its id
               final int awn = ((LinearLayout)view.getParent().getParent().getParent().getParent()).getId();
               final int acn = view.getId();
               Handler h = new Handler();
               Runnable r = new Runnable() {
                    public void run() {
                        AppJniConferenceClicked(awn,acn);
                    }
               };
               h.post(r);
           }
            });
            RelativeLayout.LayoutParams btnParams = 
                     new RelativeLayout.LayoutParams(w,h);
            btnParams.leftMargin = xPx;
            btnParams.topMargin = yPx;
            btn.setLayoutParams(btnParams);
            rl.addView(btn,btnParams);
        }
        return(res);
    }

    /**
     * Forwards touches on a paint view to the engine: finger-up events are posted and always
     * consumed, other events are sent at once and consumed only when the engine says so. A
     * RuntimeException is swallowed and leaves the event unconsumed.
     */
    private class HansaOnTouchListener implements View.OnTouchListener{
		private int wn;
		public HansaOnTouchListener (int awn) { wn = awn; }

 		@Override
		public boolean onTouch(View v, final MotionEvent event) {
			boolean res = false;
			try{
				// getAction is compared unmasked, so only an ACTION_POINTER_UP for pointer index 0
				// matches that constant here.
				if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_POINTER_UP){
					final int x=(int)event.getX();
					final int y=(int)event.getY();
					final int action = event.getAction();
					Handler h = new Handler();
					Runnable r = new Runnable() {
						public void run() {
							AppJniOnTouch(wn,x,y,action,false);
						}};	
					h.post(r);
					res = true;
				}
				else{
					int x=(int)event.getX();
					int y=(int)event.getY();
					int action = event.getAction();
					res = AppJniOnTouch(wn,x,y,action,false);
				}
			}
			catch(RuntimeException rte){}
			return res;
		}
	}

    //*****************************************************************************
    // ClearConferences() - remove any Conferences created in a window
    //*****************************************************************************
    public boolean ClearConferences(final int wn)
    {
    	// Removes every view in the window's content area, not only conference icons, so a later
    	// CreateConferenceIcon builds the scroll area again.
    	boolean res = false;
        ViewGroup vg=GetLayout(wn,0);
        if(vg!=null){
        	vg.removeAllViews();
        	res = true;
        }
        return res;
    }

    //*****************************************************************************
    // OpenMatrixRow() public entry for opening Matrix Row view
    //*****************************************************************************
    public void OpenMatrixRow(final int wn,final int tn,final int cn,final int rwn)
    { 
        // Find Matrix Row layout
        ViewGroup vg=GetLayout(wn,0);    	
    	// The row list fills the content area above the matrix and goes through setupListView, so
    	// its fields behave like control-list rows; the header from the layout resource is
    	// attached only when the engine builds it.
    	if(vg!=null){
            // Create ListView and load Matrix Adapter Row data for matrix number
    		HansaListView lv=new HansaListView(HansaActivity.this);
    		lv.setDividerHeight(1);
            lv.setId(kMatrixRowListTag);
            lv.setLayoutParams(Helpers.RelativeLayoutParamsMM());
            layouts[wn].matrixRowAdapter = new HansaMatrixRowAdapter(this,wn,cn,rwn,tn);
            // Calculate default height of list item from current Theme
            TypedArray typedArray = obtainStyledAttributes(android.R.style.Theme,new int[] { android.R.attr.listPreferredItemHeight });
            int hh = typedArray.getDimensionPixelSize(0, 0);
            typedArray.recycle();
            // Add header with Left/Right icons (if required)
            LinearLayout hv = (LinearLayout)getLayoutInflater().inflate(R.layout.matrix_header,null);
            hv.setMinimumHeight(hh); // Request to set minimum height for header to current theme default
            if(AppJniCreateMatrixHeader(wn,hv)) lv.addHeaderView(hv);
            // Set Adapter and add to MatrixRow layout
            lv.setAdapter(layouts[wn].matrixRowAdapter);
            vg.addView(lv,Helpers.RelativeLayoutParamsMM());
            setupListView(lv);
            lv.setBackgroundColor(kLightBackground);
    	}
        // Setup Matrix Row Fields
        AppJniCreateMatrixRowFields(wn,tn,cn,rwn);
        // Refresh updated data on Matrix Row controller
        layouts[wn].matrixRowAdapter.last_length=null;
        layouts[wn].matrixRowAdapter.notifyDataSetChanged();
        // Refresh updated data on Matrix controller
        layouts[wn].matrixAdapter.notifyDataSetChanged();
        // Run the code that invalidates data on the Matrix Controller
        layouts[wn].matrixAdapter.last_length=null;
    }

    //*****************************************************************************
    // NewMatrixRow() new empty Matrix Row Window (the controller determines what it
    // does about this) 
    //*****************************************************************************
    public void NewMatrixRow(final int wn)
    {
 		// Opens an empty row numbered one past the last: the matrix count is the new row's index,
 		// so 5 rows give rwn 5.
 		HansaMatrixAdapter hma=layouts[wn].matrixAdapter;
 		Bundle dialog_args = new Bundle();
        dialog_args.putInt("wn",  hma.getWn());
        dialog_args.putInt("tn", hma.getTn());
        dialog_args.putInt("cn", hma.getCn());
        dialog_args.putInt("rwn",hma.getCount());
        OpenMatrixRow(hma.getWn(),hma.getTn(),hma.getCn(),hma.getCount());
    }

    //*****************************************************************************
    // DoEndEditMatrixRow() when a MatrixRow Window has to close
    //*****************************************************************************
    public void DoEndEditMatrixRow(final int wn)
    {
        // Remove Matrix Row layout
        ViewGroup vg=GetLayout(wn,0);
        // Removing the list and nulling matrixRowAdapter also ends matrix-row routing in
        // IsMatrixRowControl and lets the matrix fetch its count again.
        HansaListView lv=(HansaListView)(vg.findViewById(kMatrixRowListTag));
        if(lv!=null){
        	vg.removeView(lv);
        }
    	// Set Matrix Row Adapter to null for recreating if some other Row needs to be created afterwards
        layouts[wn].matrixRowAdapter=null;
        // Refresh updated data on Matrix controller
        layouts[wn].matrixAdapter.notifyDataSetChanged();
        // Run the code that invalidates data on the Matrix Controller
        layouts[wn].matrixAdapter.last_length=null;
    }

	//*****************************************************************************
    // OpenURL() launch System Browser to open URL
    //*****************************************************************************
    public boolean OpenURL(final String url)
    {
    	// Hands the URL to whatever app handles ACTION_VIEW; returns true once the intent has been
    	// started.
    	boolean res = false;
    	Log.d("HansaActivity","AppJniOpenURL url: "+url);

    	// Used to open the browser itself
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
        res = true;
        return res;
    }

    //*****************************************************************************
    // TrippleChoice() show three option dialog
    //*****************************************************************************
    public void TrippleChoice(final int wn, final String text, final String title, final String option1, final String option2, final String option3){
        // Keys str1, str2 and str4 match the dialog's choice codes 1, 2 and 4; wn is not passed
        // on.
        Bundle dialog_args = new Bundle();
        dialog_args.putCharSequence("str",text);
        dialog_args.putCharSequence("title",title);
        dialog_args.putCharSequence("str1",option1);
        dialog_args.putCharSequence("str2",option2);
        dialog_args.putCharSequence("str4",option3);
        showDialog(kTrippleChoiceDialog,dialog_args);     	
    }

    //****************************************************************************
    // PrintDocEndJob() - finish printjob
    //****************************************************************************
    public boolean PrintDocEndJob(){
    	// Opens printtmp.pdf from the work directory in one specific print app; returns false if
    	// starting it throws, for example when that app is not installed.
    	boolean res = true;
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Use PrinterShare as application to handle PDF print
		i.setPackage("com.dynamixsoftware.printershare");
		i.setDataAndType(Uri.parse("file://"+this.getFilesDir().getAbsolutePath()+"/printtmp.pdf"), "application/pdf");
    	try { startActivity(i); } 
    	catch (Exception e) { res = false; }    	
    	return res;
    }

    //****************************************************************************
    // setCurCanvas() - set Current Canvas (and reset buffers etc.) to true for drawing
    //****************************************************************************
    public void setCurCanvas(final Canvas canvas,final boolean clearf,final boolean useBuff) {
    	// Makes canvas the target of the OSM4 and *M4* drawing calls. clearf drops the off-screen
    	// bitmap; useBuff draws into that bitmap, created at the canvas size when missing, instead
    	// of the canvas. A null canvas ends painting by dropping both paints, which makes
    	// IsPainting false.
    	curCanvas = canvas;
    	if(clearf)	curDrawBm = null;
    	if(curCanvas!=null){
    		if(useBuff){
    			if(curDrawBm==null){
    				curDrawBm = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
    			}
    			curCanvas = new Canvas(curDrawBm);
    		}
    		curPaint = new Paint();
    		curTextPaint = new Paint();
    	}
    	else {curPaint = null; curTextPaint = null;	}
    }

    //****************************************************************************
    // DrawOnCanvas() - draw something on the Canvas
    //****************************************************************************
    public void DrawOnCanvas(final Canvas canvas){
    	// Copies the off-screen bitmap, if any, onto the given canvas at its origin.
    	if(curDrawBm!=null)	canvas.drawBitmap(curDrawBm, 0, 0, null);
    }

    //****************************************************************************
    // StartPainting() - setup full window paint view 
    //****************************************************************************
    public void StartPainting(final int wn){
        // Adds a full-size HansaPaintView with touch forwarding to a window that has no control
        // list of either kind, only once per window, and requests a redraw.
        ViewGroup vg = GetLayout(wn,0);
        if(wn > 0 && layouts[wn] != null && layouts[wn].controlListAdapter == null && HasControl(wn,0,kNewControlListTag)==false && vg!=null)
        {
        	HansaPaintView hpv= (HansaPaintView)vg.findViewById(kPaintViewTag);
        	if(hpv==null)
        	{
        		Log.i("HansaActivity","StartPainting wn="+wn);
            	hpv = new HansaPaintView(this,wn);
            	hpv.setId(kPaintViewTag);
            	hpv.setLayoutParams(Helpers.RelativeLayoutParamsMM());
        		hpv.setOnTouchListener(new HansaOnTouchListener(wn));
            	vg.addView(hpv,Helpers.RelativeLayoutParamsMM());
        	}
        	hpv.invalidate();
        }
    }

    //****************************************************************************
    // IsPainting() - returns if window is painting
    //****************************************************************************
    public boolean IsPainting(){
    	// True between setCurCanvas with a canvas and setCurCanvas(null); the paint views use it
    	// to skip a draw while another holds the canvas state.
    	return (curPaint!=null);
    }

    //****************************************************************************
    // OSM4* c-functions called from Core Library for manipulating the current Canvas
    //****************************************************************************
    public void OSM4FillBgRect(final int wn, final int left, final int top, final int right, final int bottom){
    	// Fills the rectangle with the light background colour; coordinates are dp converted to
    	// pixels.
    	if(curCanvas!=null){
    		Paint p = new Paint();
    		p.setColor(kLightBackground);
    		curCanvas.drawRect(Pixel.Get(this,left), Pixel.Get(this,top), Pixel.Get(this,right), Pixel.Get(this,bottom), p);
    	}
    }

    public void MoveM4To(final int h, final int v) {
    	if(curCanvas!=null){
    		curPointH = Pixel.Get(this,h);
    		curPointV = Pixel.Get(this,v);
    	}
    }

    public void LineM4To(final int h, final int v) {
    	if(curCanvas!=null){
    		// Draws from the stored pen position and then moves the pen to the end point, so
    		// consecutive calls draw a connected line.
    		curCanvas.drawLine(curPointH, curPointV, Pixel.Get(this,h), Pixel.Get(this,v), curPaint);
    		curPointH = Pixel.Get(this,h);
    		curPointV = Pixel.Get(this,v);
    	}
    }

    public void PenM4Pat(final int red, final int green, final int blue) {
    	if(curPaint!=null){
    		// Colour parts arrive as 16-bit values; shifting right by 8 keeps the high byte, so
    		// 0xFFFF becomes 255 and 0x8000 becomes 128.
    		curPaint.setARGB(255,red>>8,green>>8,blue>>8);
    	}
    }

    public void PenM4Color(final int alpha, final int red, final int green, final int blue) {
    	if(curPaint!=null){
    		curPaint.setARGB(alpha>>8,red>>8,green>>8,blue>>8);
    	}
    }

    public void SetTextColor(final int red, final int green, final int blue) {
    	if(curTextPaint!=null){
    		curTextPaint.setARGB(255,red>>8,green>>8,blue>>8);
    	}
    }

    /**
     * Justification codes: 1 is right, 255 and -1 centre, and any other value is left.
     */
    private Paint.Align RjToAlign(final int rj){
    	Paint.Align res=Paint.Align.LEFT;
    	switch(rj){
    		case 255:
    		case -1:
    			res = Paint.Align.CENTER;
    			break;
    		case 0: // Do nothing by default left
    			break;
			case 1: 
				res = Paint.Align.RIGHT;
				break;
    	}
    	return res;
    }

    /**
     * Uses the current text paint, whose colour SetTextColor sets, with the alignment from rj.
     */
    public void DrawM4LabelString(final int wn, final int h, final int v, final String abuf, final int rj) {
    	if(curCanvas!=null){
    		curTextPaint.setTextAlign(RjToAlign(rj));
   			curCanvas.drawText(abuf, Pixel.Get(this,h), Pixel.Get(this,v), curTextPaint);
    	}
    }

    /**
     * Icon strings use their own colour and leave the current text paint unchanged.
     */
    public void DrawM4IconString(final int wn, final int h, final int v, final String abuf, final int rj, final int red, final int green, final int blue) {
    	if(curCanvas!=null){
    		Paint p = new Paint();
    		p.setARGB(255,red>>8,green>>8,blue>>8);
    		p.setTextAlign(RjToAlign(rj));
   			curCanvas.drawText(abuf, Pixel.Get(this,h), Pixel.Get(this,v), p);
    	}
    }

    /**
     * With usecurpen the current pen's colour is copied; otherwise the given 16-bit colour parts
     * are used. Either way the rectangle is filled.
     */
    public void FillM4Rect(final int left, final int top, final int right, final int bottom, final int red, final int green, final int blue,final boolean usecurpen) {
    	if(curCanvas!=null){
    		int redByte=red>>8;
    		int greenByte=green>>8;
    		int blueByte=blue>>8;

    		Paint p;
    		if(usecurpen)	p = new Paint(curPaint);
    		else{
    			p = new Paint();
    			p.setARGB(255,redByte,greenByte,blueByte);
    		}
    		p.setStyle(Paint.Style.FILL);
    		curCanvas.drawRect(Pixel.Get(this,left), Pixel.Get(this,top), Pixel.Get(this,right), Pixel.Get(this,bottom), p);
    	}
	}

    /**
     * Fills the rectangle in the same way as FillM4Rect.
     */
    public void MarkM4Rect(final int left, final int top, final int right, final int bottom, final int red, final int green, final int blue,final boolean usecurpen) {
    	if(curCanvas!=null){
    		int redByte=red>>8;
    		int greenByte=green>>8;
    		int blueByte=blue>>8;

    		Paint p;
    		if(usecurpen)	p = new Paint(curPaint);
    		else{
    			p = new Paint();
    			p.setARGB(255,redByte,greenByte,blueByte);
    		}
    		p.setStyle(Paint.Style.FILL);
    		curCanvas.drawRect(Pixel.Get(this,left), Pixel.Get(this,top), Pixel.Get(this,right), Pixel.Get(this,bottom), p);
    	}
	}

    /**
     * Outline in the current pen's colour; the copy keeps the pen's own style unchanged.
     */
    public void DrawM4Rect(final int left, final int top, final int right, final int bottom) {
    	if(curCanvas!=null){
    		Paint p = new Paint(curPaint);
       		p.setStyle(Paint.Style.STROKE);
    		curCanvas.drawRect(Pixel.Get(this,left), Pixel.Get(this,top), Pixel.Get(this,right), Pixel.Get(this,bottom), p);
    	}
    }

    /**
     * Draws engine bitmap aid with its top-left corner at x, y in dp; false when no canvas is
     * current or the bitmap is missing.
     */
    public boolean DrawM4Pix3(final int wn, final int aid, final int x, final int y) {
    	boolean res = false;
    	if(curCanvas!=null){
    		Bitmap bm = HansaActivity.AppJniGetBitmap(aid,Bitmap.Config.ARGB_8888);
    		if(bm!=null){
        		Paint p = new Paint();
    	    	curCanvas.drawBitmap(bm,Pixel.Get(this,x),Pixel.Get(this,y), p);
    	    	res = true;
    		}
    	}
    	return res;
    }

    //****************************************************************************
    // CopyAssetsToLocalStorage() / CopyFileOrDir() / CopyFile() - copy bundled assets / files to local storage
    //****************************************************************************
    public void CopyAssetsToLocalStorage(final int verno){
    	// Copies the app's assets into the work directory once per verno: a marker file named
    	// apk.copied.verno records that the copy ran, so a new verno copies again.
    	try {
			File f=new File(GetWorkDir()+"apk.copied."+verno);
			if(!f.exists()){
				CopyFileOrDir("");
				f.createNewFile();
			}
		} catch (IOException ex) {
			Log.e("HansaActivity", "I/O Exception", ex);
		}
	}

    /**
     * Recursive copy: an asset path that lists no children is copied as a file, and a directory is
     * created with each child visited. For directories whose path starts with images, sounds or
     * webkit nothing is created and no child is visited.
     */
    private void CopyFileOrDir(String path) {
	    AssetManager assets = getAssets();
	    String assets_list[];
	    try{
	        assets_list = assets.list(path);
	        if (assets_list.length == 0)  CopyFile(path);
	        else{
	            String fullPath = GetWorkDir()+path;
	            File dir = new File(fullPath);
	            if (!dir.exists()){
	                if (!path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit") && !dir.mkdirs()) Log.e("HansaActivity","Couldn't create dir: "+fullPath);
		        }
	            for (int i = 0; i < assets_list.length; ++i){
	            	String prefix;
	                if (path.equals("")) prefix = "";
	                else prefix = path + "/";
	                if (!path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
	                	CopyFileOrDir(prefix+assets_list[i]);
	            }
	        }
	    }catch(IOException ex){	Log.e("HansaActivity","I/O Exception", ex);	}
	}

    private void CopyFile(String fname){
	    AssetManager assetManager = this.getAssets();
	    String newfname = null;
	    byte buf[]=new byte[8192];
	    int rcnt;
	    InputStream input;
	    OutputStream output;
	    try{
	    	input = assetManager.open(fname);
	    	// A trailing .mp3 is dropped from the copy's name, so data/x.bin.mp3 is written as
	    	// data/x.bin.
	    	if(fname.endsWith(".mp3")) newfname = GetWorkDir()+fname.substring(0, fname.length()-4);
	    	else newfname =GetWorkDir()+fname;
	        output = new FileOutputStream(newfname);
	        while((rcnt=input.read(buf))!=-1) output.write(buf,0,rcnt);
	        input.close();
	        output.flush();
	        output.close();
	    }
	    catch(Exception e){
	        Log.e("HansaActivity","Exception in CopyFile() of "+newfname);
	        Log.e("HansaActivity","Exception in CopyFile() "+e.toString());
	    }
	}

    //****************************************************************************
    // RunInstaller() - try to run installer for APK or any other installable file
    //****************************************************************************
    public boolean RunInstaller(final String fileName)
    {
    	// Moves fileName from the work directory into the public Downloads folder, copying when
    	// the rename fails, and starts the package installer on it; returns false without starting
    	// it if the copy fails.
    	boolean res=true;
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	File localfile=new File(GetWorkDir()+fileName);
    	File installfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
    	Log.d("HansaActivity","RunInstaller "+fileName+", "+installfile.toString());
    	// Try File Rename
   		if(localfile.renameTo(installfile)==false){
   			Log.d("HansaActivity","RunInstaller rename failed");	        			
   			// Try Copy
   			try {
   				InputStream in = new FileInputStream(localfile); 
   				OutputStream out = new FileOutputStream(installfile); 
   				byte[] buf = new byte[1024]; 
   				int len; 
   				while ((len = in.read(buf)) > 0){ 
   					out.write(buf, 0, len); 
   				} 
   				in.close(); 
   				out.close(); 
   			} catch (IOException ie){
   				Log.e("HansaActivity","RunInstaller copy failed: " + ie.getMessage());
   				res=false;
   			}
   		}
		// Retrieve intent path from External Storage
		intent.setDataAndType(Uri.fromFile(installfile), "application/vnd.android.package-archive");
		if (res) startActivity(intent);
		return res;
	}

    //****************************************************************************
    // SetAllowStandby() - this function is used as wake-lock to prevent standby
    //****************************************************************************
    public void SetAllowStandby(final boolean allowf)
    {
    	// One full wake lock is created on first use; allowf releases it when held and false
    	// acquires it, keeping the screen on.
    	if (wl == null) {
    		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "HansaActivity");
    		// one release ends any number of acquires
    		wl.setReferenceCounted(false);
    	}
    	if(allowf){
    		Log.d("HansaActivity","SetAllowStandby Release wake lock");
    		// Only a held lock is released
    		if(wl.isHeld()) wl.release();
    	}
    	else{
    		Log.d("HansaActivity","SetAllowStandby acquire wake lock");
        	wl.acquire();
    	}
    }

    //****************************************************************************
    // CreateMasterList() - Create master List Window
    //****************************************************************************
    public boolean CreateMasterList(final int wn,final int x,final int y,final int w,final int h){
    	// Attaches the master list to the drawer's list view with a new adapter for window wn, and
    	// opens the drawer at once on tablets. A row click is posted to the engine, closing the
    	// drawer when it returns true and refreshing the list otherwise; without a drawer layout
    	// the existing adapter is pointed at wn.
    	boolean res = false;
    	// Create New MasterListAdapter if the drawerLayout exists
    	if(drawerLayout!=null){
        	int widthPx = (int)(w*Pixel.GetDensity(this));
        	int heightPx = (int)(h*Pixel.GetDensity(this));
        	int xPx = (int)(x*Pixel.GetDensity(this));
        	int yPx = (int)(y*Pixel.GetDensity(this));
        	ListView lv = (ListView)findViewById(R.id.master_drawer);
       		masterListAdapter = new HansaMasterListAdapter(this,wn,kMasterControlList);
       		lv.setAdapter(masterListAdapter);
       		lv.setBackgroundColor(kDarkBackground);

       		if(IsAndroidTablet()) drawerLayout.openDrawer(lv);
       		Log.w("HansaActivity","CreateMasterList wn="+wn+" rl="+drawerLayout+" at "+xPx+","+yPx+" with size "+widthPx+","+heightPx);
       		Log.w("HansaActivity","CreateMasterList width="+lv.getMeasuredWidth()+" and height="+lv.getMeasuredHeight());
        	lv.setOnFocusChangeListener(new View.OnFocusChangeListener(){ 
				@Override
				public void onFocusChange(View v,boolean hasFocus){
					ListView lv = (ListView) v;
					Log.w("HansaActivity", "onFocusChange() hasFocus=" + hasFocus);
					if(hasFocus){
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); // User left input
						imm.hideSoftInputFromWindow(lv.getWindowToken(), 0);
					}
				}
        	});
       		// Create a Listener that will close the Master List 
       		// after it is clicked.
       		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view,final int position, long id){
					final int awn = masterListAdapter.wn;
					final int acn = parent.getId();
					final int apos = position;
					Handler h = new Handler();
					Runnable r = new Runnable() {
						public void run() {
							if(AppJniMasterListClicked(awn,acn,apos))
								drawerLayout.closeDrawer(findViewById(R.id.master_drawer));
							else{						
								masterListAdapter.notifyDataSetChanged();
			        			masterListAdapter.last_length=null;
							}
						}};	
					h.post(r);
				}
			});
       		res = true;
    	}
    	else{
    		masterListAdapter.wn=wn;
	        masterListAdapter.notifyDataSetChanged();
	        masterListAdapter.last_length=null;    		
    	}
    	return res;
    }

    //****************************************************************************
    // AddMasterListRowLabelCell() - Add Label for Row in Master List
    //****************************************************************************
    public void AddMasterListRowLabelCell(final Object row, final int colno, final String str,final int left,final int top,final int right,final int bottom,final boolean right_adjustf,final int textsz, final int style){
    	// Adds or reuses a white text cell in a master list row with the same placement rules as
    	// record list cells, but with wrap-content height; the style then colours the cell and the
    	// row, -1 being bold on its own colour and every other value normal on the dark
    	// background.
    	RelativeLayout rl = (RelativeLayout)row;
    	TextView tv = (TextView)rl.findViewById(colno+kColOffset);
    	if(tv==null){
    		tv = new TextView(this);
    		int rightMargin=0;
    		int bottomMargin=0;
    		int leftMargin=0;
    		int topMargin=0;
    		int width;
    		if(left>=0){
    			leftMargin = (int)((float)left*Pixel.GetDensity(this));
    			if(right>=0){
    				width = right-left;
    				width = (int)((float)width*Pixel.GetDensity(this));
    			}
    			else{
    				width = RelativeLayout.LayoutParams.MATCH_PARENT;
    				rightMargin = (int)((float)(-right)*Pixel.GetDensity(this));
    			}
    		}
    		else{
    			if(right>=0){
    				rightMargin = right;
    				width = (-left);
    			}
    			else{
    				rightMargin = (-right);
    				width = (-left) + right;
    			}
    			rightMargin = (int)((float)rightMargin*Pixel.GetDensity(this));
    			width = (int)((float)width*Pixel.GetDensity(this));
    		}
			if(top>=0)	topMargin=(int)((float)top*Pixel.GetDensity(this));
			else{
				if(bottom>=0) bottomMargin=bottom;
				else bottomMargin=-bottom;
				bottomMargin = (int)((float)bottomMargin*Pixel.GetDensity(this));
			}
    		RelativeLayout.LayoutParams rllp;
			rllp = new RelativeLayout.LayoutParams(width,RelativeLayout.LayoutParams.WRAP_CONTENT);
    		rllp.topMargin=topMargin;
    		rllp.bottomMargin=bottomMargin;
    		rllp.leftMargin=leftMargin;
    		rllp.rightMargin=rightMargin;
    		if(left<0) rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		if(top<0) rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,textsz);
    		tv.setTextColor(Color.WHITE);
    		tv.setGravity(Gravity.CENTER_VERTICAL);
    		tv.setLayoutParams(rllp);
            tv.setId(colno+kColOffset);
            rl.addView(tv,rllp);
    	}
    	switch(style){
    		case -3:
	    		tv.setTypeface(tv.getTypeface(),Typeface.NORMAL);
	    		tv.setBackgroundColor(kDarkBackground);
	    		rl.setBackgroundColor(kDarkBackground);
    			break;
    		case -2:
	    		tv.setTypeface(tv.getTypeface(),Typeface.NORMAL);
	    		tv.setBackgroundColor(kDarkBackground);
	    		rl.setBackgroundColor(kDarkBackground);
    			break;
    		case -1:
	    		tv.setTypeface(tv.getTypeface(),Typeface.BOLD);
	    		tv.setBackgroundColor(0xFF0C739F);
	    		rl.setBackgroundColor(0xFF0C739F);
    			break;
    		default:
	    		tv.setTypeface(tv.getTypeface(),Typeface.NORMAL);
	    		tv.setBackgroundColor(kDarkBackground);
	    		rl.setBackgroundColor(kDarkBackground);
    			break;
    	}
    	tv.setText(str);
    }

    //****************************************************************************
    // CurrentWindow() - which window is currently active
    //****************************************************************************
    public int CurrentWindow(){ return curWn; }

	/**
	 * Key under which the password is stored in this activity's private preferences.
	 */
	private final static String HW_GROUP = "RenneVo";

	/**
	 * barr[0] reports whether a value is stored; the result is null when none is.
	 */
	public String GetPassword(boolean barr[])
	{
		String res = null;
		barr[0] = false;
		if (getPreferences(Context.MODE_PRIVATE).contains(HW_GROUP))
		{
			barr[0] = true;
			res = getPreferences(Context.MODE_PRIVATE).getString(HW_GROUP, null);
		}
		return res;
	}

	/**
	 * Always returns true; commit writes the preference before returning.
	 */
	public boolean StorePassword(String currentpwd)
	{
		boolean res = true;
		SharedPreferences.Editor e = getPreferences(Context.MODE_PRIVATE).edit();
        e.putString(HW_GROUP, currentpwd);
        e.commit();
		return res;
	}

	public void DeletePassword()
	{
		if (getPreferences(Context.MODE_PRIVATE).contains(HW_GROUP)) {
	        SharedPreferences.Editor e = getPreferences(Context.MODE_PRIVATE).edit();
	        e.remove(HW_GROUP);
	        e.commit();
		}
	}

	// hide master window
	public void CloseDrawer()
	{
		// Closes the drawer and points the master list at the first window of class MasterWClass,
		// searching from 1 upward.
		drawerLayout.closeDrawer(findViewById(R.id.master_drawer));

		int wn;
		for (wn = 1; wn < 100; wn++)
		if (AppJniWindowIsNamedClass(wn, "MasterWClass"))
		{
			masterListAdapter.wn = wn;
			masterListAdapter.notifyDataSetChanged();
			masterListAdapter.last_length = null;
			break;
		}

	}

	// select a row in the record list of the window
	public void RLAddNoSelected(int wn, int recnr)
	{
		// Moves the record list to row recnr when the window is open and has a record list.
		if (layouts[wn] != null && !layouts[wn].isClosing && layouts[wn].recordListAdapter != null)
		{
			ListView lv = layouts[wn].recordListAdapter.getListView();
			if (lv != null)
			{
				lv.setSelection(recnr);
			}
		}
	}

	/**
	 * Posted so the edit begins or ends after the focus event completes; at that point it is
	 * dropped when the window is gone or list focus changes are locked. On focus loss the keyboard
	 * is hidden only for plain fields with no date picker open, then the edit ends.
	 */
	public void DoFocusChange(View v, final boolean hasFocus) {
		final HansaEditField hef = (HansaEditField) v;
    	final boolean ahasFocus = hasFocus;
        Handler h = new Handler();
        Runnable r = new Runnable()
        {
        	public void run() {
        		Log.w("HansaActivity", "onFocusChange(async) start");
		        if (!lockControlListFocusChangesf && layouts[hef.wn] != null)
		        {
		        	if (ahasFocus)
		        	{
		        		Log.w("HansaActivity", "onFocusChange(async) BeginEdit: wn=" + hef.wn + " tn=" + hef.tn + " cn=" + hef.cn+ " fn=" + hef.fn);
		        		AppJniEditFieldBeginEdit(hef.wn, hef.tn, hef.cn, hef.fn);
		        	}
		        	else
		        	{
	        			if (datePickerDialog == null && !IsControlListControl(hef.wn, hef.tn, hef.cn) && !IsMatrixRowControl(hef.wn, hef.tn, hef.cn))
	        			{
		        			InputMethodManager imm = (InputMethodManager)getSystemService(
		                              Context.INPUT_METHOD_SERVICE);
		        			imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
	        			}
		        		Log.w("HansaActivity", "onFocusChange(async) EndEdit: wn=" + hef.wn + " tn=" + hef.tn + " cn=" + hef.cn+ " fn=" + hef.fn);
		        		AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
		        	}
		        }
        		Log.w("HansaActivity", "onFocusChange(async) return");
        	}
        };
        h.post(r);
		return;
	}

	public String GetDeviceOSVersion()
	{
		String res = "" + Build.VERSION.SDK_INT;
		return res;
	}

    /** Native methods */
    
    public native void OnAppTimer(long ticks);

	// Canvas
    public native void AppJniPaintAll(int wn);

    /**
     * Static, so static nested classes such as HansaListCheckBox can fetch icons without an
     * activity reference.
     */
    public static native Bitmap AppJniGetBitmap(int n, Bitmap.Config config);

    public native int AppJniGetTileCount(int wn);

	// Webview
    public native void AppJniJavascriptCallHal(String halfunction, String parameters, int wn);

    public native void AppJniRepDbl(int wn, String dbl, String param, String text);

    //------------------------------------------------------------------------- 
    //	Flip button clicked
    public native void AppJniFlipButtonClicked(int wn, int tn);

    //------------------------------------------------------------------------- 
    //	Back button clicked
    public native boolean AppJniBackPressed(int wn);

    //------------------------------------------------------------------------- 
    //	Update needed?
    public native boolean AppJniUpdateNeeded(int wn);

    //------------------------------------------------------------------------- 
    //	Paste Text
    public native void AppJniShowPasteWindow(int wn, int x, int y, final String category, final String text);

    //------------------------------------------------------------------------- 
    //	Check Button clicked
    public static native boolean AppJniOnCheckBoxChanged(int wn, int tn, boolean check);

    //------------------------------------------------------------------------- 
    //	Header clicked
    public native void AppJniHeaderButtonClicked(int wn, int tn);

    //------------------------------------------------------------------------- 
    //	Push button clicked (also menu items below 40000)
    public native void AppJniPushButtonClicked(int wn, int tn);

    //------------------------------------------------------------------------- 
    //	String list row clicked
    public native void AppJniStringListClicked(int wn, int tn, int rn);

    //------------------------------------------------------------------------- 
    //	Triple Choice exit window
    public native void AppJniTrippleChoiceSelected(int wn);

    public native String AppJniStringListGetCell(int wn, int rn);

    // Conference button clicked
    public native void AppJniConferenceClicked(int wn,
    		
    		// interface_control number
    		int tn);

	// Initialisation of archive list cell
	// @param wn wn of window
	// @param tn wn of interface_control
	// @param rn index of an archive cell
	// @param tc pointer to cell object in java
    public native void AppJniSetupArchiveListCell(int wn, int tn, int rn, Object tc);

    public native int AppJniArchiveListLength(int wn);

    public native void AppJniSearchTextChanged(int wn, String text);

    public native void AppJniSearchTextSubmitted(int wn, String text);

    // click on the archive list
    public native void AppJniArchiveListClicked(int wn, int tn, int rn);

    // Initialisation of master list cell
	// @param wn wn of window
	// @param tn wn of interface_control
	// @param rn index of a master list cell
	// @param tc pointer to cell object in java
    public native boolean AppJniSetupMasterListCell(int wn, int tn, int rn, Object tc);

	// @param wn wn of window
    public native int AppJniMasterListLength(int wn);

    // click on the master list
    public native boolean AppJniMasterListClicked(int wn, int tn, int rn);

    // click on a radio button
    // @param wn number of window
    // @param tn number of group
    // @param cn number of value in group which is selected
    public native void AppJniSetSelectedRadioButton(int wn, int tn, int cn);

    public native String AppJniGetRadioButtonValue(int wn, int tn, int cn);

    public native String AppJniGetSelectedRadioButtonValue(int wn, int tn);

    // access to check box
    public native boolean AppJniGetCheckBoxState(int wn, int tn);

    // Initialisation of record list cell
	// @param wn wn of window
	// @param tn wn of interface_control
	// @param rn index of a record list cell
	// @param tc pointer to cell object in java
    public native void AppJniSetupRecordListCell(int wn, int tn, int rn, Object tc);

    // Initialisation of record list header
	// @param wn wn of window
	// @param tn wn of interface_control
	// @param tc pointer to cell object in java
    public native void AppJniSetupRecordListHeader(int wn, int tn, Object tc);

    public native int AppJniRecordListLength(int wn, int tn);

    // click on the record list
    public native void AppJniRecordListClicked(int wn, int tn, int rn);

    public native void AppJniDateToM4DateString(int y, int month, int day, String[] s);

    public native void AppJniDateStringToDate(String s, int y[], int month[], int day[]);

    /**
     * Called with an item index, a menu number, an output slot and a context control id or -1;
     * returning false means there is no such item, which ends the callers' loops.
     */
    public native boolean AppJniGetMenuItem(int wn, int tn, int cn, String[] label, int icon);

	//------------------------------------------------------------------------- 
	//	Docwindow tap methods
	//------------------------------------------------------------------------- 
    // Tap gesture
	// @param dirty [left, top, right, bottom] 
	public native int AppJniDocTap1(int wn,
		double x,
		double y,
		float[] dirty
		);

	//------------------------------------------------------------------------- 
	// double tap gesture
    public native void AppJniDocTap2(int wn);

    //------------------------------------------------------------------------- 
    // pan gesture
    //------------------------------------------------------------------------- 
    // @param pnts [left, top, right, bottom]
    public native int AppJniDocBeginPan1(int wn,
    		double x,
    		double y,
    		double asc,
    		float[] pnts
    		);

    public native int AppJniDocPan1(int wn,
    		double x,
    		double y,
    		float[] pnts
    		);

    public native int AppJniDocEndPan1(int wn,
    		float[] pnts
    		);

    public native int AppJniDocCancelPan1(int wn);

    //------------------------------------------------------------------------- 
    //	pause the engine
    public native void AppJniPauseEngine();

    //------------------------------------------------------------------------- 
    //	resume the engine
    public native void AppJniResumeEngine();

    // User just tapped on/modified an edit field
    // @param result[0] accepted text
    public native boolean AppJniEditFieldShouldEdit(int wn, int tn, int cn, int fn, String text, String[] result);

	public native void AppJniEditFieldBeginEdit(int wn, int tn, int cn, int fn);

	public native void AppJniEditFieldEndEdit(int wn, int tn, int cn, int fn);

    public native void AppJniSetWindowTitleString(int wn, String s);

    public native int AppJniStringListLength(int wn);

    public native boolean AppJniIsMatrixControl(int wn, int tn);

    public native String AppJniGetMatrixRowFieldString(int wn, int tn, int rn, int cn);

    public native int AppJniMatrixRowLength(int wn, int tn, int rn);

    public native boolean AppJniCreateMatrixRowFields(int wn, int tn, int rn, int cn);

    public native int AppJniMatrixLength(int wn, int tn);

    public native boolean AppJniCreateMatrixHeader(int wn, Object th);

    public native void AppJniSetupMatrixCell(int wn, int rn, int cn, Object th);

    public native boolean AppJniWindowIsLeftWindow(int wn);

    public native boolean AppJniWindowIsNamedClass(int wn, String className);

    public native void AppJniMenuItemSelected(int wn, int tn, int cn, int icon);

	public native String AppJniGetFieldString(int wn, int fn);

    // touch events
    public native boolean AppJniOnTouch(int wn, int x, int y, int event_kind, boolean enabled);

    public native void AppJniStartEngine(AssetManager assets);

    public native void OnAppQuit();

    public native void AppJniStopEngine();

    /**
     * Full-window view the engine draws into through the off-screen bitmap: the bitmap is
     * repainted only when the engine reports an update, otherwise the last one is drawn again.
     */
    private class HansaPaintView extends View
    {
		private HansaActivity ha;
		private int wn;
		public HansaPaintView(HansaActivity aha, int awn) {
			super(aha);
			ha = aha;
			wn = awn;
		}
		public HansaPaintView(HansaActivity aha, AttributeSet attrs, int awn) {
			super(aha, attrs);
			ha = aha;
			wn = awn;
		}
		public HansaPaintView(HansaActivity aha, AttributeSet attrs, int defStyle, int awn) {
			super(aha, attrs, defStyle);
			ha = aha;
			wn = awn;
		}
    	  
	    @Override  
	    public void onDraw(Canvas canvas) {  
	        super.onDraw(canvas);
	        // A draw that starts while another holds the shared canvas state is skipped.
	        if (!ha.IsPainting())
	        {
		        if (AppJniUpdateNeeded(wn))
		        {
		        	ha.setCurCanvas(canvas, true, true);
		        	AppJniPaintAll(wn);
		        }
		        else
		        {
		        	ha.setCurCanvas(canvas, false, true);
		        }
		        ha.DrawOnCanvas(canvas);
		        // Clearing the canvas afterwards turns the drawing calls into no-ops until the
		        // next draw.
		        ha.setCurCanvas(null, false, true);
	        }
	    }
    }

	/**
	 * Keeps navigation inside the WebView, removes the script bridge before loading pages outside
	 * the app's assets, and once a page finishes loads a recorded redirect URL when it differs
	 * from the last one.
	 */
	private class HansaWebViewClient extends WebViewClient {
		// initial url might be redirected
		private String prevUrl;
		private String redirectUrl;
		public HansaWebViewClient(String firstUrl) {
			super();
			prevUrl = firstUrl;
		}

		// override WebView page to avoid delegation to user's browser.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CookieSyncManager.getInstance().sync();
			if (!url.startsWith("file:///android_asset/")) view.removeJavascriptInterface("RenneVo");
			redirectUrl = url;
			// false lets the WebView load the URL itself.
			return false;
		}
		// refuse pages with invalid certificates
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// The window is taken as curWn when loading ends, not the view's own window.
			int wn = curWn;
			CookieSyncManager.getInstance().sync();
			if (AppJniWindowIsNamedClass(wn, "WebPageClass"))
			{
				setTitle(view.getTitle());
				AppJniSetWindowTitleString(wn, view.getTitle());
			}
			super.onPageFinished(view, url);
			if (redirectUrl != null && !redirectUrl.equals(prevUrl))
			{
				prevUrl = redirectUrl;
				view.loadUrl(redirectUrl);
			}
		}
	}

	/**
	 * Zoomable, pannable view of a document the engine draws: ctm maps document units to view
	 * pixels and ictm maps back. One finger pans through the engine's pan calls, two fingers set
	 * scale and offset, and a tap becomes AppJniDocTap1, or AppJniDocTap2 after a two-finger
	 * touch; regions the engine reports dirty are invalidated in view coordinates.
	 */
	public class FormEditor extends View implements
		GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener {
		public boolean dirty = false;
		
		private HansaActivity ha;
		private int wn;
		private ScaleGestureDetector mScaleGestureDetector;
	    private GestureDetectorCompat mDetector;
	    private float currentScale = 1;

	    private double width = 595.2755905511812;
	    private double height = 841.8897637795276;

	    // current transformation matrix
	    Matrix ctm = new Matrix();

	    // inverse of the current transformation matrix
	    Matrix ictm = new Matrix();

		public FormEditor(HansaActivity aha, int awn) {
			super(aha);
			ha = aha;
			wn = awn;
			android.util.Log.i("FormEditor", "FormEditor awn=" + awn);

			mDetector = new GestureDetectorCompat(this.getContext(), this);
		}

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
        	return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
        	return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
        	return true;
        }
		
        /**
         * Gesture state across touch events: scaling once a pinch has left the dead zone, dragging
         * once a move happened, multi once a second finger touched down; X0, Y0 and X1, Y1 are the
         * document points under the fingers at touch-down.
         */
        boolean scaling = false;
        boolean dragging = false;
        boolean multi    = false;
        float X0, Y0, X1, Y1;
        float initial_scale = 1;
        
		@Override
		public boolean onTouchEvent(final MotionEvent ev) {
			boolean result = false;
			int pointerCount = ev.getPointerCount();
			int index = ev.getActionIndex();
			ev.getPointerId(index);

		    float[] m = new float[9];
		    float[] pts = new float[2];
		    float dirty[] = new float[4];

			switch (ev.getActionMasked())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				if (pointerCount == 1) {
			        pts[0] = ev.getX(0);
			        pts[1] = ev.getY(0);
				    // Touch-down point converted to document coordinates.
				    ictm.mapPoints(pts);

				    X0 = pts[0];
				    Y0 = pts[1];
				}
				else if (pointerCount == 2) {
					multi = true;

			        pts[0] = ev.getX(1);
			        pts[1] = ev.getY(1);
				    ictm.mapPoints(pts);
				    X1 = pts[0];
				    Y1 = pts[1];

				    ctm.getValues(m);
				    initial_scale = m[0];
				    // A zero scale is replaced by 1 because the pinch test divides by it.
				    if (initial_scale == 0) {
				    	initial_scale = 1;
				    }
				}
				scaling = false;
				result = true;
				break;
			case MotionEvent.ACTION_MOVE:
		        pts[0] = ev.getX(0);
		        pts[1] = ev.getY(0);
		        
				if (pointerCount == 1)
				{
				    ictm.mapPoints(pts);
				    // now pts contains local coordinates
				    float x0 = pts[0];
				    float y0 = pts[1];

					if (!dragging)
					{
						ctm.getValues(m);
						// The first move starts a pan with the current scale and later moves
						// continue it; the engine fills dirty in document coordinates, which are
						// then mapped to the view.
						AppJniDocBeginPan1(wn, x0, y0, m[0], dirty);
					}
					else {
						AppJniDocPan1(wn, x0, y0, dirty);
					}
					ctm.mapPoints(dirty);
				}
				else if (pointerCount == 2) {
				    float x0 = pts[0];
				    float y0 = pts[1];

				    float x1 = ev.getX(1);
				    float y1 = ev.getY(1);
				    float sx = 0;
				    float sy = 0;
				    // Scale per axis is the fingers' screen distance over their document distance;
				    // an axis with no spread takes the other axis's value, and the larger one
				    // wins.
				    if (X1 != X0) sx = (x1 - x0) / (X1 - X0);
				    if (Y1 != Y0) sy = (y1 - y0) / (Y1 - Y0);
				    if (sx < 0) {
					    sx = -sx;
				    }
				    else if (sx == 0) {
				    	sx = sy;
				    }
				    if (sy < 0) {
				    	sy = -sy;
				    }
				    else if (sy == 0) {
				    	sy = sx;
				    }
			    	float sc = sx > sy ? sx : sy;
				    if (!scaling) {
				    	// Until the pinch is below 0.8 or above 1.25 times the scale at touch-down
				    	// the scale stays put, so small finger movement only pans.
				    	if (sc / initial_scale < 0.8F || sc / initial_scale > 1.25F) {
							scaling = true;
				    	}
				    	else {
				    		sc = initial_scale;
				    	}
				    }
				    if (sc != 0) {
						// Offset that puts the two document points under their fingers on average:
						// with X0 100, a finger at 250 and scale 2, that finger's term is 50.
						float tx = ((x0 - X0 * sc)  + (x1 - X1 * sc)) / 2;
						float ty = ((y0 - Y0 * sc)  + (y1 - Y1 * sc)) / 2;
				        m[0] = sc;   m[2] = tx;
				        m[4] = sc;   m[5] = ty;
				        m[8] = 1;
						ctm.setValues(m);

				        // ictm stays the inverse of ctm so later touches map back into document
				        // units.
				        ctm.invert(ictm);
				        invalidate();
				    }
				}
				dragging = true;
				result = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// a tap is sent once, when the last finger goes up
				if (!dragging && pointerCount <= 1)
				{
					if (multi)
					{
						AppJniDocTap2(wn);
					}
					else
					{
						android.util.Log.i("HansaActivity", "DocTap1(" + wn + "," + X0 + "," + Y0 + "])");
						AppJniDocTap1(wn, X0, Y0, dirty);
						ctm.mapPoints(dirty);
						android.util.Log.i("HansaActivity", "DocTap1(dirty=[" + dirty[0] + "," + dirty[1] + "," + dirty[2] + "," + dirty[3] + "])");
					}
				}
				// When the last finger lifts, a pan in progress is ended and the gesture state
				// reset.
				if (pointerCount <= 1) {
					if (dragging) {
						AppJniDocEndPan1(wn, dirty);
						ctm.mapPoints(dirty);
					}
					multi = false;
					dragging = false;
				}
				result = true;
				break;
			}
			// Only a non-empty dirty box is redrawn, widened by one or two pixels to cover
			// rounding.
			if (dirty[0] < dirty[2] && dirty[1] < dirty[3]) {
				invalidate((int) dirty[0] - 1, (int) dirty[1] - 1,
						(int) (dirty[2] + 2), (int) (dirty[3] + 2));
			}
			// Events not handled above go to the gesture detector, whose listener methods only
			// consume them.
			if (!result) result = mDetector.onTouchEvent(ev);
			// fall back to the default implementation
			if (!result) result = super.onTouchEvent(ev);
	        return result;
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (!ha.IsPainting())
	        {
				// Draws straight onto the view's canvas with no buffer, with ctm applied so the
				// engine paints in document units.
				ha.setCurCanvas(canvas, true, false);
				canvas.getMatrix();
				canvas.concat(ctm);
		        AppJniPaintAll(wn);

				canvas.setMatrix(ctm);
		        ha.setCurCanvas(null, false, false);
		        dirty = false;
	        }
		}
	}

    /**
     * Archive rows: the count comes from the engine unless closing, and each row is a
     * RelativeLayout that the engine fills through AppJniSetupArchiveListCell; AddArchiveButton
     * takes such a row as its Object argument.
     */
    private class HansaArchiveListAdapter extends BaseAdapter {

        private boolean isClosing = false;
        private Context context;
        private int wn;
        private int cn;
        private int last_length = 0;

        public HansaArchiveListAdapter(Context context, int wn, int cn) {
            this.context = context;
            this.wn = wn;
            this.cn = cn;
        }

        public int getCount() {
            // While closing, the last count is reported so the list stops calling into the engine.
            if (!isClosing) { last_length = AppJniArchiveListLength(wn); };
            return last_length;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            HansaActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (!isClosing)
                {
                if (convertView == null)
                    {
                    RelativeLayout rl = new RelativeLayout(context);
                    TypedArray a = HansaActivity.this.obtainStyledAttributes(
                        android.R.style.Theme,
                        new int[] { android.R.attr.listPreferredItemHeight });
                    rl.setMinimumHeight(a.getDimensionPixelSize(0, 0));
                    a.recycle();
                    rl.setPadding(
                        (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12.0f,metrics)),
                        0,
                        (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,14.0f,metrics)),
                        0);
                    // the RelativeLayout's id is set to the item's position
                    rl.setId(position);
                    convertView = rl;
                    }
            else
                {
                    RelativeLayout rl = (RelativeLayout)convertView;
                    // A recycled row is emptied so the engine rebuilds its content from scratch.
                    rl.removeAllViews();
                }
                AppJniSetupArchiveListCell(wn,cn,position,convertView); // This is where the content of the cell is put on the screen.
                }
            return convertView;
        }
    }

  // private class HansaArchiveListAdapter extends BaseAdapter {

    private class HansaControlListAdapter extends BaseAdapter {

        /**
         * Control-list rows are the control views themselves, kept in controls in creation order;
         * getView ignores convertView and returns the control for each position, refreshing check
         * boxes, edit fields and radio groups from the engine unless the window is closing.
         */
        private boolean isClosing = false;
        private Context context;
        private int wn;
        public ArrayList<View> controls = new ArrayList<View>();

        public HansaControlListAdapter(Context context, int wn) {
            this.context = context;
            this.wn = wn;
        }

        public int getCount() {
            return controls.size();
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = controls.get(position);
            HansaControl hc = (HansaControl)v;
            switch(hc.getControlType())
                {
                    case kCheckBox:
                    {
                                final HansaListCheckBox hlcb = (HansaListCheckBox)hc;
                        if (!isClosing)
                            {
                                final boolean checked = AppJniGetCheckBoxState(hlcb.getWn(), hlcb.getCn());
                                hlcb.setChecked(checked);
                                hlcb.setTextColor(Color.BLACK);
                            }
                        convertView = v;
                    }
                    break;
                    case kEditField:
                    {
                        final HansaListEditField hlef = (HansaListEditField)hc;
                        if (!isClosing)
                            {
                                final String value = AppJniGetFieldString(hlef.getWn(), hlef.getCn());
                                hlef.setValue(value);
                            }
                                convertView = v;
                    }
                    break;
                    case kRadioButtonGroup:
                    {
                        final HansaListRadioButtonGroup hlrbg = (HansaListRadioButtonGroup)hc;
                        if (!isClosing)
                            {
                                final String value = AppJniGetSelectedRadioButtonValue(hlrbg.getWn(), hlrbg.getCn());
                                hlrbg.setValue(value);
                            }
                                convertView = v;
                    }
                    break;
                    case kMatrix:
                    {
                            final HansaListMatrix matrix = (HansaListMatrix)hc;
                                convertView = v;
                    }
                    break;
                    case kPushButton:
                    {
                                final HansaListPushButton button = (HansaListPushButton)hc;
                                convertView = v;
                    }
                    break;
                    case kLabel:
                    {
                                final HansaListLabel hll = (HansaListLabel) hc;
                        if (!isClosing) { hll.setTextColor(Color.BLACK); }
                        convertView = v;
                    }
                    break;
                    default:
                    {
                        Log.e("HansaActivity", "HansaControlListAdapter Unknown control type: "+hc.getControlType());
                        convertView = v;
                    }
                    break;
                }

            return convertView;
        }
    }

  // private class HansaOnQueryTextListener implements SearchView.OnQueryTextListener {

    private class HansaMatrixRowAdapter extends BaseAdapter {

        /**
         * Rows are the edit fields of matrix row rwn in field order; each redraw reads a field's
         * value from the engine by its position.
         */
        private Context context;
        private boolean isClosing = false;
        private int wn;
        private int tn;
        private int cn;
        private int rwn;
        private Integer last_length = null;
        public ArrayList<View> controls = new ArrayList<View>();
        public boolean flipsf;

        public HansaMatrixRowAdapter(Context context, int wn, int cn, int rwn, int tn) {
            this.context = context;
            this.wn = wn;
            this.tn = tn;
            this.cn = cn;
            this.rwn = rwn;
            this.last_length = null;
        }

        /**
         * The count is cached in last_length until reset to null, and stays 0 while closing with
         * nothing cached.
         */
        public int getCount() {
            int res = 0;
            if (!isClosing && last_length == null)
                {
                    last_length = new Integer(controls.size());
                }
            if (last_length != null) { res = last_length; }
            return res;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = controls.get(position);
            HansaControl hc = (HansaControl)v;
            switch(hc.getControlType())
                {
                    case kEditField:
                    {
                        final HansaListEditField hlef = (HansaListEditField)hc;
                        final String value = AppJniGetMatrixRowFieldString(hlef.getWn(), cn, rwn, position);
                        if (!isClosing)
                            {
                                hlef.setValue(value);
                            }
                            convertView = v;
                    }
                    break;
                    default:
                    {
                        Log.e("HansaActivity", "HansaMatrixRowAdapter Unknown control type: "+hc.getControlType());
                        convertView = v;
                    }
                    break;
                }

            return convertView;

        }

        /**
         * Finds the field with number fn, but only when rwn is the open row; each control is cast
         * to a list edit field while searching.
         */
        public HansaListEditField GetEditFieldOrNull(int rwn, int fn)
        {
            boolean fnfound = false;
            HansaListEditField res = null;
            int i = 0;
            int flds = controls.size();
            if (this.rwn == rwn)
                {
                while (!fnfound && i < flds)
                    {
                        final HansaListEditField tmp = (HansaListEditField) controls.get(i);
                        Log.d("HansaActivity", "HansaMatrixRowAdapter GetEditFieldOrNull fn:" + fn + " tmp.getFn():" + tmp.getFn());
                        if (tmp.getFn() == fn)
                            {
                                fnfound = true;
                                res = tmp;
                            }
                        else
                              {
                                i = i + 1;
                            }
                    }
                }
            return res;
        }

        public void ReloadControls()
        {
            controls.clear();
            AppJniCreateMatrixRowFields(wn, tn, cn, rwn);
            // Resetting the cache first makes the list's recount see the rebuilt controls.
            last_length = null;
            notifyDataSetChanged();
        }

    }

  // private class HansaMatrixRowAdapter extends BaseAdapter {

    private class HansaMatrixAdapter extends BaseAdapter {

        /**
         * Matrix rows are RelativeLayouts that the engine fills through AppJniSetupMatrixCell;
         * windows of the two mail classes get a 40 px minimum height and 3 dp padding, others 64
         * px and 12 and 14 dp.
         */
        private Context context;
        private boolean isClosing = false;

        private int wn;
        private int tn;
        private int cn;
        public Integer last_length;
        private int last_res_length;


        public HansaMatrixAdapter(Context context, int wn, int tn, int cn) {
            this.context = context;
            this.wn = wn;
            this.tn = tn;
            this.cn = cn;
            last_length = null;
        }

        /**
         * The count is fetched only when nothing is cached, the window is not closing and no row
         * is open; otherwise the cached value, or the last count returned, is used, so the list
         * keeps its length while a row is edited.
         */
        public int getCount() {
            int res;
            if (!isClosing && last_length == null && layouts[wn].matrixRowAdapter==null)
                {
                    last_length = new Integer(AppJniMatrixLength(wn, cn));
                }
            if (last_length != null)
                {
                    res = last_length;
                    last_res_length=res;
                }
            else
            {
                res=last_res_length;
            }
            return res;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            HansaActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (!isClosing)
                {
                    if (convertView == null)
                        {
                            RelativeLayout rl = new RelativeLayout(context);
                            TypedArray a = HansaActivity.this.obtainStyledAttributes(
                                    android.R.style.Theme,
                                    new int[]{android.R.attr.listPreferredItemHeight});
                            if (AppJniWindowIsNamedClass(wn, "MailDClass") || AppJniWindowIsNamedClass(wn, "HtmlMailDClass"))
                                {
                                rl.setMinimumHeight(40);
                                rl.setPadding(
                                        (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, metrics)),
                                        0,
                                        (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, metrics)),
                                        0);
                                }
                            else
                                {
                                    rl.setMinimumHeight(64);
                                    rl.setPadding(
                                            (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12.0f, metrics)),
                                             0,
                                            (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0f, metrics)),
                                             0);
                                }

                            a.recycle();
                            // the RelativeLayout's id is set to the item's position
                            rl.setId(position);
                            convertView = rl;
                        }
                    AppJniSetupMatrixCell(wn, cn, position, convertView);
                }
            return convertView;
        }

        public int getWn()
        {
            return wn;
        }

        public int getTn()
        {
            return tn;
        }

        public int getCn()
        {
            return cn;
        }
    }

  // private class HansaMatrixAdapter extends BaseAdapter {


    private class HansaRecordListAdapter extends BaseAdapter {

        /**
         * Record rows are RelativeLayouts of theme row height, reused as handed in and filled by
         * the engine for each position.
         */
        private boolean isClosing = false;
        private Context context;
        private int wn;
        private int cn;
        private int last_length;

        public HansaRecordListAdapter(Context context, int wn, int cn) {
            this.context = context;
            this.wn = wn;
            this.cn = cn;
            last_length = 0;
        }

        public int getCount() {
            if (!isClosing) { last_length = AppJniRecordListLength(wn, cn); }
            return last_length;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (!isClosing)
                {
                    if (convertView == null)
                        {
                            RelativeLayout rl = new RelativeLayout(context);
                            // the RelativeLayout's id is set to the item's position
                            TypedArray a = HansaActivity.this.obtainStyledAttributes(
                                    android.R.style.Theme,
                                    new int[]{android.R.attr.listPreferredItemHeight});
                            rl.setMinimumHeight(a.getDimensionPixelSize(0, 0));
                            a.recycle();
                            rl.setId(position);
                            convertView = rl;
                        }
                    AppJniSetupRecordListCell(wn,cn,position,convertView); // This is where the content of the cell is put on the screen.
                }
            return convertView;
        }

        /**
         * The record list is found in the window layout by its id cn+10000.
         */
        public ListView getListView()
        {
            final ListView lv = (ListView)layouts[wn].layout.findViewById(cn + kControlTagOffset); // This is the ListView that the cell will be in.
            return lv;
        }

    }

// private class HansaRecordListAdapter extends BaseAdapter {

    private class HansaMasterListAdapter extends BaseAdapter {

        /**
         * Master list rows are always built new with the dark background and filled by the engine;
         * a true result from the cell setup adds a small padding. wn is public so the drawer
         * callbacks and CreateMasterList can point the adapter at another window.
         */
        private Integer last_length = null;
        private boolean isClosing = false;
        private Context context;
        public int wn;
        private int cn;

        public HansaMasterListAdapter(Context context, int wn, int cn) {
            this.context = context;
            this.wn = wn;
            this.cn = cn;
            this.last_length = null;
        }

        public int getCount() {
            int res = 0;
            // An empty or closing window slot makes the adapter switch to the first MasterWClass
            // window; a wn of 0 or below shows an empty list.
            if (wn>0)
                {
                    if (layouts[wn]==null || layouts[wn].isClosing)
                        {
                            // the window is gone: switch to another open master window
                            for(int i=1;i<100;i++)
                            {
                                if (AppJniWindowIsNamedClass(i,"MasterWClass"))
                                {
                                    if (masterListAdapter.wn!=i)
                                    {
                                        masterListAdapter.wn=i;
                                        masterListAdapter.notifyDataSetChanged();
                                        masterListAdapter.last_length = null;
                                        isClosing = false;
                                    }
                                    break;
                                }
                            }
                        }
                    if (!isClosing && last_length == null) { last_length = new Integer(AppJniMasterListLength(wn)); }
                }
            if (last_length != null) { res = last_length.intValue(); }
            return res;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            HansaActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (!isClosing)
                {
                    RelativeLayout rl = new RelativeLayout(context);
                    rl.setId(position);
                    rl.setBackgroundColor(kDarkBackground);
                    convertView = rl;
                    if (AppJniSetupMasterListCell(wn, cn, position, convertView) == true)
                    {
                        rl.setPadding(
                                (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2.0f,metrics)),
                                (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4.0f,metrics)),
                                (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2.0f,metrics)),
                                (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4.0f,metrics)));
                    }
                    else
                        rl.setPadding(0, 0, 0, 0);
                }
            return convertView;
        }
    }

 // private class HansaMasterListAdapter extends BaseAdapter {


    private class HansaStringListAdapter extends BaseAdapter {

        /**
         * String list rows, with an extra first row holding a search field when filterf is set;
         * the engine supplies the count and each string.
         */
        private boolean isClosing = false;
        private Context context;
        private int wn;
        private boolean filterf;
        private int last_length;

        public HansaStringListAdapter(Context context, int wn, boolean filterf) {
            this.context = context;
            this.wn = wn;
            this.filterf = filterf;
        }

        public int getCount() {
            if (!isClosing)
                {
                    last_length = AppJniStringListLength(wn);
                    if (filterf) last_length++;
                }
            return last_length;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            int id = position;
            DisplayMetrics metrics = new DisplayMetrics();
            HansaActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (!isClosing)
                {
                if (filterf && position == 0)
                    {
                        // A recycled string row handed in for position 0 is replaced by a new search row.
                        if (convertView == null || !(convertView.getTag() instanceof SearchView))
                            {
                            LinearLayout ll = new LinearLayout(context);
                            ll.setOrientation(LinearLayout.HORIZONTAL);
                            SearchView sv = new SearchView(context);
                            sv.setId(-1);
                        LinearLayout.LayoutParams lllp =
                                            Helpers.LinearLayoutParamsMW();
                                            lllp.gravity = Gravity.CENTER_VERTICAL;
                            sv.setGravity(Gravity.CENTER_VERTICAL);
                            sv.setIconifiedByDefault(false);
                            ll.addView(sv, lllp);
                            sv.setOnQueryTextListener(new HansaOnQueryTextListener(wn));
                            int tvid = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                            TextView tv = (TextView) sv.findViewById(tvid);
                            if (tv != null)
                            { tv.setTextColor(Color.BLACK); }
                            convertView = ll;
                            convertView.setTag(sv);
                        }
                        convertView.requestFocus();
                    }
                else
                {
                    if (filterf)
                        {
                            // With the search row first, position 1 shows string 0.
                            id--;
                        }
                    // Cell with one TextView
                    LinearLayout ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    TextView tv = new TextView(context);
                    tv.setId(id);
                    tv.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                    tv.setPadding(
                            (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12.0f,metrics)),
                            0,
                            (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,14.0f,metrics)),
                            0);
                        LinearLayout.LayoutParams lllp =
                                        Helpers.LinearLayoutParamsMW();
                        lllp.gravity = Gravity.CENTER_VERTICAL;
                        tv.setGravity(Gravity.CENTER_VERTICAL);
                    tv.setTextColor(Color.BLACK);
                    // the TextView's id is set to the item's position
                    TypedArray a = HansaActivity.this.obtainStyledAttributes(
                            android.R.style.Theme,
                            new int[]{android.R.attr.listPreferredItemHeight});
                        tv.setMinHeight(a.getDimensionPixelSize(0, 0));
                    a.recycle();
                    ll.addView(tv,lllp);
                        ll.setId(id);
                    convertView = ll;
                    convertView.setTag(tv);
                    Log.d("HansaActivity","HansaStringListAdapter getView position:"+position+" id:"+id);
                    tv.setText(AppJniStringListGetCell(wn,id));
                    Log.d("HansaActivity","HansaStringListAdapter getView tv.getText:"+tv.getText());
                }
                }
            return convertView;
        }
    }

 // private class HansaStringListAdapter extends BaseAdapter {

    private class HansaLayout  {
        /**
         * Per-window record: the root view plus whichever adapters, tiles, indicator and prompt
         * its controls created; any of them may be null.
         */
        private LinearLayout layout = null;
        private int Wn = -1;
        private boolean isClosing;
        private HansaStringListAdapter stringListAdapter;
        private HansaControlListAdapter controlListAdapter;
        private ArrayList<HansaControlListAdapter> tileListAdapter;
        private HansaRecordListAdapter recordListAdapter;
        private HansaMatrixAdapter matrixAdapter;
        private HansaMatrixRowAdapter matrixRowAdapter;
        private HansaArchiveListAdapter archiveListAdapter;
        private ArrayList<ViewGroup> tiles;

        private ProgressBar activity_indicator;
        private TextView prompt;

        private HansaLayout(int wn, LinearLayout ll) {
            this.Wn = wn;
            this.layout = ll;
            isClosing = false;
            stringListAdapter = null;
            controlListAdapter = null;
            tileListAdapter = null;
            recordListAdapter = null;
            matrixAdapter = null;
            matrixRowAdapter = null;
            archiveListAdapter = null;
            activity_indicator = null;
            prompt = null;
        }
    }

    /**
     * LayoutParams factories named by width then height: M is MATCH_PARENT, W is WRAP_CONTENT and
     * X a given size.
     */
    private static class Helpers {

        private static LinearLayout.LayoutParams LinearLayoutParamsXM(int x) {
            return new LinearLayout.LayoutParams(x, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        private static LinearLayout.LayoutParams LinearLayoutParamsMW() {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        private static LinearLayout.LayoutParams LinearLayoutParamsMM() {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }

        private static LinearLayout.LayoutParams LinearLayoutParamsWM() {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }

        private static LinearLayout.LayoutParams LinearLayoutParamsWW() {
            return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        private static RelativeLayout.LayoutParams RelativeLayoutParamsMW() {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        private static RelativeLayout.LayoutParams RelativeLayoutParamsMM() {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        private static RelativeLayout.LayoutParams RelativeLayoutParamsWM() {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        private static RelativeLayout.LayoutParams RelativeLayoutParamsWW() {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * EditText carrying its window, tile, control and field numbers and the text it was created
     * with, which the dialogs restore on cancel. selfsettingvaluef marks programmatic changes and
     * viewonlyf read-only fields; the edit filter checks both.
     */
    public static class HansaEditField extends EditText implements HansaControl {

        private int wn = -1;
        private int tn = -1;
        private int cn = -1;
        private int fn = -1;

        public boolean selfsettingvaluef = false;
        public boolean viewonlyf = false;

        private String original_text;

        public HansaEditField(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HansaEditField(HansaActivity ha, int awn, int atn, int acn, int afn, CharSequence text) {
            super(ha);
            initialize(awn, atn, acn, afn, text);
        }

        public void initialize(int awn, int atn, int acn, int afn, CharSequence text) {
            wn = awn;
            tn = atn;
            cn = acn;
            fn = afn;
            original_text = text.toString();
        }

        public void restoreOriginalText() {
            this.setText(original_text);
        }

        public int getControlType() {return kEditField;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}

        public int getFn() {return fn;}

	}

    /**
     * Multi-line counterpart of HansaEditField with the same identity and flags; it reports type
     * kTextField.
     */
    private static class HansaTextField extends EditText implements HansaControl {

        private int wn = -1;
        private int tn = -1;
        private int cn = -1;
        private int fn = -1;

        public boolean selfsettingvaluef = false;
        public boolean viewonlyf = false;

        private String original_text;

        public HansaTextField(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HansaTextField(HansaActivity ha, int awn, int atn, int acn, int afn, CharSequence text) {
            super(ha);
            initialize(awn, atn, acn, afn, text);
        }

        public void initialize(int awn, int atn, int acn, int afn, CharSequence text) {
            wn = awn;
            tn = atn;
            cn = acn;
            fn = afn;
            original_text = text.toString();
        }

        public void restoreOriginalText() {
            this.setText(original_text);
        }

        public int getControlType() {return kTextField;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}

        public int getFn() {return fn;}

	}

    /**
     * Check box row built from a layout resource: a label and an image button whose engine icon
     * shows the state. Tapping the icon asks the engine for the new state, so isChecked reflects
     * only what the engine confirmed.
     */
    public static class HansaListCheckBox extends LinearLayout implements HansaControl {

        private int wn = -1;
        private int tn = -1;
        private int cn = -1;
        private HansaActivity ha = null;
        private TextView tv;
        private ImageButton ctv;
        private boolean checkedf;


        public HansaListCheckBox(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private static HansaListCheckBox createFromResource(HansaActivity aha,
                                                     int awn, int atn, int acn) {

			HansaListCheckBox res = (HansaListCheckBox) aha.getLayoutInflater()
					.inflate(R.layout.list_checkbox, null);
			res.ha = aha;
            res.wn = awn;
			res.tn = atn;
			res.cn = acn;
			res.tv = (TextView) res.findViewById(android.R.id.text1);
			res.ctv = (ImageButton) res.findViewById(R.id.check1);
			// native icon number of the unchecked box
			res.setCheckedImage(15041);

			res.ctv.setOnClickListener(new View.OnClickListener() {
                @Override
				public void onClick(View view) {
					final HansaListCheckBox fhlcb = (HansaListCheckBox)view.getParent().getParent();
					android.os.Handler h = new android.os.Handler();
					Runnable r = new Runnable() {
                        @Override
						public void run() {
							boolean checkedf = AppJniOnCheckBoxChanged(fhlcb.getWn(), fhlcb.getCn(),
																	   !fhlcb.isChecked());
							fhlcb.setChecked(checkedf);
						}
					};
					h.post(r);
				}
			});

            return res;
        }

		private void setCheckedImage(int iconn) {
			Bitmap bm = AppJniGetBitmap(iconn, Bitmap.Config.ARGB_8888);
			float scale = Pixel.GetDensity(this.ha);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			int width = bm.getWidth();
			int height = bm.getHeight();
			// The icon is scaled by the display density with filtering, e.g. a 32 px icon becomes
			// 64 px at density 2.
			Bitmap nbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			ctv.setImageBitmap(nbm);
		}
		
		void setChecked(boolean acheckedf) {
			// The icon is replaced only when the state actually changes.
			if (this.checkedf != acheckedf) {
				this.checkedf = acheckedf;
				int iconn;
				if (this.checkedf) {
					iconn = 15040;	
				}
				else {
					iconn = 15041;
				}
				setCheckedImage(iconn);
			}
		}
		
		void setTextColor(int color) {
			tv.setTextColor(color);
		}
		
		void setText(CharSequence text) {
			tv.setText(text);
		}
		
		boolean isChecked() {
			return this.checkedf;
		}

        public int getControlType() {return kCheckBox;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}


        public int getFn() {return -1;}

	}

    /**
     * Two-line list row showing a group's label and selected value; item_count tells the choice
     * dialog how many values to ask the engine for.
     */
    private static class HansaListRadioButtonGroup extends TwoLineListItem implements HansaControl {

        private int wn = -1;
        private int tn = -1;
        private int cn = -1;
        private TextView label;
        private TextView value;
        private int item_count;

        public HansaListRadioButtonGroup(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private static HansaListRadioButtonGroup createFromResource(HansaActivity ha,
                                                 int awn, int atn, int acn,
                                                 String alabel, String avalue, int nitems) {

			HansaListRadioButtonGroup res = (HansaListRadioButtonGroup) ha.getLayoutInflater()
					.inflate(R.layout.list_radiobuttongroup, null);

			res.wn = awn;
			res.tn = atn;
			res.cn = acn;
            res.item_count = nitems;

			res.label = (TextView) res.findViewById(android.R.id.text1);
			res.label.setSingleLine(true);

			res.label.setText(alabel);
			res.label.setTextColor(Color.BLACK);

			res.value = (TextView) res.findViewById(android.R.id.text2);
			res.value.setSingleLine(true);

			res.value.setText(avalue);

            return res;
        }

        public int getItemCount() {
            return item_count;
        }

        public void setItemCount(int nitems) {
            this.item_count = nitems;
        }

		public CharSequence getLabel() {
			return this.label.getText();
		}

		public void setLabel(CharSequence alabel) {
			this.label.setText(alabel);
		}

		public CharSequence getValue() {
			return this.value.getText();
		}

		public void setValue(CharSequence avalue) {
			this.value.setText(avalue);
		}

        public int getControlType() {return kRadioButtonGroup;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}


        public int getFn() {return -1;}

	}

    /**
     * Labelled edit field row built from a layout resource, with a paste button that is visible
     * only when a paste window name is given; the inner HansaEditField is configured through
     * DoCreateEditField.
     */
    private static class HansaListEditField extends LinearLayout implements HansaControl {

        private int wn = -1;
        private int tn = -1;
        private int cn = -1;
        private int fn = -1;
        private int keyboard_type;
        private boolean passwdf;
        private CharSequence psname;
        private boolean matrixf;
        private TextView label;
        private HansaEditField editField;
        private ImageButton psbtn = null;

        public HansaListEditField(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private static HansaListEditField createFromResource(HansaActivity ha,
                                                 int awn, int atn, int acn, int afn,
                                                 String avalue, String alabel,
                                                 int akeyboard_type, boolean apasswdf,
                                                 String psname, boolean tabletf) {

            // Short form with matrix mode and read-only mode both off.
            return createFromResource(ha, awn, atn, acn, afn, avalue, alabel,
                    akeyboard_type, apasswdf, psname, false, tabletf, false);

        }

        private static HansaListEditField createFromResource(HansaActivity ha,
                                                 int awn, int atn, int acn, int afn,
                                                 String avalue, String alabel,
                                                 int akeyboard_type, boolean apasswdf,
                                                 String psname, boolean amatrixf,
                                                 boolean tabletf, boolean viewonlyf) {

			HansaListEditField res = (HansaListEditField) ha.getLayoutInflater()
					.inflate(R.layout.list_inplaceeditfield, null);

			res.wn = awn;
			res.tn = atn;
			res.cn = acn;
			res.fn = afn;
			res.keyboard_type = akeyboard_type;
			res.passwdf = apasswdf;
			res.matrixf = amatrixf;

			res.label = (TextView) res.findViewById(android.R.id.text1);
			res.label.setSingleLine(true);

			res.label.setText(alabel);
			res.label.setTextAppearance(ha, android.R.style.TextAppearance_Medium);
			res.label.setTextColor(Color.BLACK);
			
			res.psbtn = (ImageButton) res.findViewById(R.id.imgbutton);
			res.psbtn.setBackgroundColor(0xffffff);
			if (psname != null && psname.length() > 0) {
				res.psname = psname;
				res.psbtn.setVisibility(LinearLayout.VISIBLE);
			}
			else {
				res.psbtn.setVisibility(LinearLayout.INVISIBLE);
			}
			
			res.editField = (HansaEditField) res.findViewById(R.id.field1);
            // The inflated field gets its identity before DoCreateEditField configures it, since
            // the filter and focus handler read that identity.
            res.editField.initialize(awn, atn, acn, afn, avalue);

            res.editField = ha.DoCreateEditField(awn, atn, acn, afn, avalue,
                                                 akeyboard_type, apasswdf,
                                                 res.editField, viewonlyf);
            res.editField.setFocusable(true);
            res.editField.setFocusableInTouchMode(true);

			res.editField.setTextAppearance(ha, android.R.style.TextAppearance_Medium);
			res.editField.setTextColor(Color.BLACK);
			Log.d("HansaActivity", "HansaListEditField createFromResource res.editField="+res.editField+" ("+alabel+")");

            return res;
        }

		ImageButton getPasteButton() {
			return this.psbtn;
		}
		
        public int getKeyboardType() {
            return keyboard_type;
        }

        public void setKeyboardType(int akeyboard_type) {
            this.keyboard_type = akeyboard_type;
        }

        public boolean IsPasswordField() {
            return passwdf;
        }

        public void setPasswordField(boolean apasswdf) {
            this.passwdf = apasswdf;
        }

		public CharSequence getLabel() {
			return this.label.getText();
		}

		public void setLabel(CharSequence alabel) {
			this.label.setText(alabel);
		}

		public CharSequence getValue() {
			return this.editField.getText();
		}

		public void setValue(CharSequence avalue) {
            this.editField.selfsettingvaluef = true;
			this.editField.setText(avalue);
            this.editField.selfsettingvaluef = false;
		}
		
		public CharSequence getPasteWindowName() {
			return this.psname;
		}
		
		public void setPasteWindowName(CharSequence apsname) {
			// An empty name keeps the previous one; only null clears it.
			if (apsname != null && apsname.length() > 0) {
				this.psname = apsname;
			}
			if (apsname == null) {
				this.psname = null;
			}
		}
		
        public int getControlType() {return kEditField;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}

        public int getFn() {return fn;}

	}

    /**
     * Row wrapping a HansaTextField configured by SetupTextField; the text field carries id
     * cn+10000.
     */
    private static class HansaListTextField extends LinearLayout implements HansaControl {

        private int wn = -1;
        private int tn = -1;
        private int cn = -1;
        private int fn = -1;
        private TextView label;
        private HansaTextField textField;

        public HansaListTextField(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private static HansaListTextField createFromResource(HansaActivity ha,
                                                 int awn, int atn, int acn, int afn,
                                                 String avalue, boolean tabletf, boolean viewonlyf) {

			HansaListTextField res = (HansaListTextField) ha.getLayoutInflater()
					.inflate(R.layout.list_inplacetextfield, null);

			res.wn = awn;
			res.tn = atn;
			res.cn = acn;
			res.fn = afn;

			res.textField = (HansaTextField) res.findViewById(R.id.field1);
			res.textField.initialize(awn, atn, acn, afn, avalue);
			res.textField.setId(acn+kControlTagOffset);

            ha.SetupTextField(res.textField);

            res.textField.setFocusableInTouchMode(true);
			res.textField.setTextAppearance(ha, android.R.style.TextAppearance_Medium);
			// setValue marks the change as programmatic, so the initial text bypasses the engine
			// filter that SetupTextField attached.
			res.setValue(avalue);
			res.textField.setTextColor(Color.BLACK);
			res.textField.setBackgroundColor(0xffffff);
			Log.d("HansaActivity", "HansaListTextField createFromResource text:" + avalue + "res.textField=" + res.textField);
            return res;
        }

		public CharSequence getValue() {
			return this.textField.getText();
		}

		public void setValue(CharSequence avalue) {
            this.textField.selfsettingvaluef = true;
			this.textField.setText(avalue);
            this.textField.selfsettingvaluef = false;
		}
		
        public int getControlType() {return kTextField;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}

        public int getFn() {return fn;}

	}

    /**
     * List matrix embedded as a control-list row; it keeps its identity and the width given at
     * creation.
     */
    private static class HansaListMatrix extends ListView implements HansaControl {

        private int wn = -1;
        private int tn = -1;
        private int cn = -1;
        private int w = -1;

        public HansaListMatrix(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HansaListMatrix(HansaActivity ha, int awn, int atn, int acn, int aw) {
            super(ha);

			this.wn = awn;
			this.tn = atn;
			this.cn = acn;
			this.w = aw;
        }

        // fixed width; height grows with the number of rows
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measured height is 64 px per row, but at least the larger of one row and the
            // suggested minimum: 5 rows give 320 px, none give 64.
            int rowheight = 64;
            int resh = Math.max(
                    this.getSuggestedMinimumHeight(),
                    rowheight
            );
            this.setMeasuredDimension(this.w,
                    Math.max(
                            this.getAdapter().getCount() * rowheight,
                            resh
                    )
            );

        }

        public int getControlType() {return kMatrix;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}

        public int getFn() {return -1;}
    }
}
