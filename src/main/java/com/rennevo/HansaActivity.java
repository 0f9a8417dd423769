package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;
import java.util.ArrayList;

public class HansaActivity extends Activity {
	
	private static final String logLabel = "HansaActivity";

	private static final int MaxWTiles = 20;
	private static final int SpecMenu = 100;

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

	private static final int kFontSizeSmall = -1;
	private static final int kFontSizeMedium = -2;
	private static final int kFontSizeLarge = -3;
	
	private static final int kLightBackground = 0xffe7eff7;
	private static final int kDarkBackground = 0xff04537f;
	private static final int kTransparentColor = 0x00ffffff;

	private static final int kMasterControlList = -119;

	private static final int kCheckBox = 1;
	private static final int kEditField = 2;
	private static final int kRadioButtonGroup = 3;
	private static final int kMatrix = 5;
	private static final int kPushButton = 6;
	private static final int kLabel = 7;

	private static final int kKeyboardTypeNumeric = 1;
	private static final int kKeyboardTypeDecimal = 2;
	private static final int kKeyboardTypeAlphabetic = 3;
	private static final int kKeyboardTypeURL = 4;
	private static final int kKeyboardTypeDateTime = 5;

	private static final int kColOffset = 200;
	private static final int kControlTagOffset = 10000;
	private static final int kLabelTagOffset = 20000;
	private static final int kControlListTag = 30000;
	private static final int kTileControlListTag = 30001;
	private static final int kHTabToolbarTag = 30022;
	private static final int kScrollViewTag = 30023;
	private static final int kScrollViewLayoutTag = 30024;
	private static final int kMatrixRowListTag = 30025;
	private static final int kMenuOffset = 40000;
	private static final int kPaintViewTag = 60000;
	private static final int kMenuNrMultplier = 50;

	private static final int kRecordListRowMenu = 11;
	private static final int kMatrixRowMenu = 12;
	private static final int kStringListRowMenu = 13;
	private static final int kToolsMenu = 14;
	
	private static final int kNewControlListTileOffset = 1000;

	/**
	 * The result is 70000.
	 */
	private static final int kNewControlListTag = kNewControlListTileOffset*70;		
	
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

	private Canvas curCanvas;
	private Bitmap curDrawBm;
	private Paint curPaint;
	private Paint curTextPaint;
	private int curPointH = 0;
	private int curPointV = 0;

	private ProgressBar gpb = null;
	private HansaMasterListAdapter masterListAdapter = null;
	private Menu optionsMenu;
	private WebView reportWebView;
	
	private DrawerLayout drawerLayout = null;
	private ActionBarDrawerToggle actionBarDrawerToggle = null;
	private ViewSwitcher viewSwitcher = null;

	private LinearLayout rootLayout = null;
	private LinearLayout splashLayout = null;
	private AlertDialog serverRunningDialog;
	private AlertDialog datePickerDialog;
	private AlertDialog editFieldDialog;
	private HansaListRadioButtonGroup radioButtonDialogOwner;

	private int curWn = -1;
	private int curContextMenuId = -1;

	private static final int kTrippleChoiceDialog = 6;

	private static final int kDatePickerDialog = 1;
	/**
	 * The result is 25000.
	 */
	private static final int kDatePickerTagOffset = kNewControlListTileOffset*25;

	private static final int kServerRunningDialog = 2;
	private static final int kEditFieldDialog = 3;
	private static final int kRadioButtonDialog = 4;
	private static final int kMatrixRowDialog = 5;
	private boolean reverse_next_animation = false;
	
	private boolean show_activity_indicator = false;

	private Handler timerHandler = new Handler();
	private int timerInterval;
	private long appTimerFunc = 0;
	
	private Handler uiEventsHandler = null;	
	private boolean processingEventsf = false;
	
	private boolean lockControlListFocusChangesf = false;
	
	private Handler startEngineHandler = null;
		
	/**
	 * Gives anonymous Runnables the activity itself, since inside them "this" is the Runnable.
	 */
	private HansaActivity thisClass = this;
	
	private ArrayList<HansaMenuItem> actionmenus[] = new ArrayList[100];

	PowerManager.WakeLock wl = null;

	/**
	 * Hands OnAppTimer to the engine only while no event processing is in progress, but always
	 * reschedules itself. Removing pending posts first keeps at most one copy of this task queued
	 * on timerHandler.
	 */
	private Runnable timerTask = new Runnable() {
	    public void run() {
	    	if (!processingEventsf)
	    		OnAppTimer(appTimerFunc);
	    	timerHandler.removeCallbacks(timerTask);
	    	timerHandler.postDelayed(timerTask, timerInterval); 
	    }
	};

	/**
	 * Quits the Looper of whichever thread runs this task, then drops the handler, so
	 * uiEventsHandler must be created again before the next use.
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
	 * The root layout must exist before the engine starts. The handler reference is cleared once
	 * the engine has been started.
	 */
	private Runnable startEngineTask = new Runnable() {
	    public void run() {
	    	CreateRootLayout();
	        AppJniStartEngine(thisClass.getAssets());
	        startEngineHandler = null;
	    }
	};		

	static {
		System.loadLibrary("enterprise");
	}

	private HansaLayout layouts[] = new HansaLayout[100];

	/**
	 * Tablets get twice the height: 400 instead of 200.
	 */
	private int mainTileHeight() {
		int res = 200;
		if (IsAndroidTablet()) {
			res = 400;
		}
		return res;
	}

	private int tileBarHeight() {
		int res = 70;
		if (IsAndroidTablet()) {
			res = 80;
		}
		return res;
	}

	/**
	 * Only sets the flag. Whatever reads lockControlListFocusChangesf decides what it suppresses.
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
		ArrayList<HansaMenuItem> actionmenu = null;
		menu.clear();
		// The window number indexes a 100-slot array, so it must stay below 100. A window number
		// of 0 or less never reads it.
		if (wn > 0) {
			actionmenu = actionmenus[wn];
		}
		int i;
		if (actionmenu != null) {
			Bitmap bm = null;
			BitmapDrawable bmd = null;
			int row = 0;
			for (i=0; i<actionmenu.size(); i++) {
				bm = null;
				if (actionmenu.get(i).iconn != 0) {
					bm = AppJniGetBitmap(actionmenu.get(i).iconn, Bitmap.Config.ARGB_8888);
				}
				bmd = null;
				if (bm != null) {
					bmd = new BitmapDrawable(getResources(), bm);					
				} 
				if (actionmenu.get(i).submenu > -1) {
					if (actionmenu.get(i).submenu == 0) {
						// Entries labelled "(-" never produce a menu item.
						if (!(actionmenu.get(i).label.equals("(-"))) {
							if (bmd == null) {
								// Items with submenu 0 get id 40701+row (40000 + 14*50 + 1 + row),
								// so the first one is 40701. The row counter also advances past
								// "(-" entries and submenu headers.
								menu.add(Menu.NONE, kMenuOffset+kToolsMenu*50+1+row, i, actionmenu.get(i).label).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);								
							} else {
								menu.add(Menu.NONE, kMenuOffset+kToolsMenu*50+1+row, i, actionmenu.get(i).label).setIcon(bmd).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);																
							}
						}
					} else {
						SubMenu submenu = menu.addSubMenu(Menu.NONE, actionmenu.get(i).cn, i, actionmenu.get(i).label);
						if (bmd != null) {
							submenu.setIcon(bmd);
						}
						String out_str[] = new String[1];
						int menu_no = 1;
						// Asks the native side for zero-based item menu_no-1 until it returns
						// false. The label comes back in out_str[0].
						while (AppJniGetMenuItem(wn, menu_no-1, actionmenu.get(i).submenu, out_str, -1)) {
							if (!(out_str[0].equals("(-"))) {
								// Each submenu number owns a block of 50 ids. For example, submenu
								// 3 item 2 gets id 40000 + 150 + 2 = 40152.
								submenu.add(Menu.NONE, kMenuOffset+50*actionmenu.get(i).submenu+menu_no, menu_no-1, out_str[0]).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
							}
							menu_no++;
						}
					}
					row++;
				} else {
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
			// With no item list, only window numbers below 1 get the blank toolbar placeholder. A
			// positive window with no list leaves the menu empty.
			if (wn < 1) {
				menu.add(Menu.NONE, k4ToolBarTile, 0, "").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}				
	}
	
	private static final int kTextField = 4;

	private class HansaMenuItem {
		public int cn;
		public String label;
		public int iconn;
		public int submenu;

		public HansaMenuItem(int acn, String alabel, int aiconn, int asubmenu) {
			cn = acn;
			label = alabel;
			iconn = aiconn;
			submenu = asubmenu;
		}
	}

	/**
	 * Builds the list with one native call per index. An item_count of 0 gives an empty array, and
	 * a negative count throws NegativeArraySizeException.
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
	 * Returns the first matching index, or -1 when nothing matches. A null element in the array
	 * throws.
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

}
