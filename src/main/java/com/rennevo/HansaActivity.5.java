package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.rennevo.aos.stdacc.german.v72.R;
import java.util.ArrayList;
import java.util.Locale;

public class HansaActivity extends Activity {
	private HansaMasterListAdapter masterListAdapter= null;
	private DrawerLayout drawerLayout= null;
	private ActionBarDrawerToggle actionBarDrawerToggle= null;
	private ViewSwitcher viewSwitcher= null;
	private LinearLayout rootLayout= null;
	private LinearLayout splashLayout= null;
	private int curWn = -1;
	private boolean reverse_next_animation = false;
	private boolean show_activity_indicator = false;
	/**
	 * Both arrays are indexed by window number, so wn must stay within 0..99. A null slot means
	 * there is no live layout for that window.
	 */
	private ArrayList<HansaMenuItem>[] actionmenus= new ArrayList[100];
	private HansaLayout[] layouts= new HansaLayout[100];

	public static class HansaListLabel extends TextView implements HansaControl {
		private int wn= -1;
		private int tn= -1;
		private int cn= -1;

		public HansaListLabel(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		static private HansaListLabel createFromResource(HansaActivity ha, int awn, int atn, int acn) {
			HansaListLabel res= (HansaListLabel)ha.getLayoutInflater().inflate(R.layout.list_label, null);

			res.wn= awn;
			res.tn= atn;
			res.cn= acn;

			return res;
		}

		public int getControlType() {
			return 7;
		}

		public int getWn() {
			return wn;
		}
		
		public int getTn() {
			return tn;
		}

		public int getCn() {
			return cn;
		}

		/**
		 * This label has no field number, so -1 is returned.
		 */
		public int getFn() {
			return -1;
		}
	}

	private static class Pixel {
		static private float GetDensity(Activity act) {
			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			return metrics.density;
		}

		static private int Get(Activity act, float pixel) {
			return (int)(HansaActivity.Pixel.GetDensity(act) * pixel);
		}
	}

	public boolean CreateListView(int wn, int tn, int cn, int x, int y, int w, int h, boolean filterf) {
		boolean res = false;
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			final int i1 = (int)(w * HansaActivity.Pixel.GetDensity(this));
			final int i2 = (int)(h * HansaActivity.Pixel.GetDensity(this));
			final int i3 = (int)(x * HansaActivity.Pixel.GetDensity(this));
			final int i4 = (int)(y * HansaActivity.Pixel.GetDensity(this));

			final ListView lv= new ListView(this);
			lv.setDividerHeight(1);
			// Views get id ranges by kind: 10000 + cn for lists and list labels, 20000 + cn for
			// free labels, 60000 for the paint view and 70000 + tn for control list containers. A
			// cn of 10000 or more would collide with the next range.
			lv.setId(cn + 10000);
			RelativeLayout.LayoutParams rllp= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, i2);
			rllp.leftMargin= i3;
			rllp.topMargin= i4;
			lv.setLayoutParams(rllp);

			// StringList
			layouts[wn].stringListAdapter= new HansaStringListAdapter(this, wn, filterf);
			lv.setAdapter(layouts[wn].stringListAdapter);
			// An alpha of 0 makes this background fully transparent.
			lv.setBackgroundColor(0xffffff);
			lv.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0xffaaaaaa, 0xffbbbbbb, 0xffcccccc}));
			lv.setDividerHeight(1);
			vg.addView(lv, rllp);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The window number is the id of the list's grandparent, so this cast depends
					// on the list sitting two levels below a LinearLayout whose id is the window
					// number. The list id passed on is cn + 10000, as set in CreateListView, not
					// cn itself.
					final int awn= ((LinearLayout)(parent.getParent().getParent())).getId();
					final int acn= parent.getId();
					final int aid= (int)view.getId();

					// Posting defers the native call to a later pass of the main loop, so it runs
					// after the click dispatch has returned rather than inside it.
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

	public boolean CreateLabel(int wn, int tn, int cn, String text, int asz, int x, int y, int w, int h, int clr, boolean ascontrolf) {
		boolean res = false;
		ViewGroup vg = GetLayout(wn, tn);
		int sz= asz;
		if (vg != null) {
			final int i = (int)(w * HansaActivity.Pixel.GetDensity(this));
			final int i1 = (int)(h * HansaActivity.Pixel.GetDensity(this));
			final int i2 = (int)(x * HansaActivity.Pixel.GetDensity(this));
			final int i3 = (int)(y * HansaActivity.Pixel.GetDensity(this));

			// New-style control lists are checked before old-style ones. A control matching both
			// goes into the container with id 70000 + tn.
			if (ascontrolf && IsNewControlListControl(wn, tn, cn)) {
				HansaListLabel hll= HansaListLabel.createFromResource(this, wn, tn, cn);
				hll.setText(text);
				hll.setTextColor(0xff000000);
				hll.setId(cn + 10000);
				hll.setLayoutParams(HansaActivity.Helpers.LinearLayoutParamsMW());
				hll.setPadding(10, 20, 0, 20);

				ViewGroup nvg= (ViewGroup)GetControl(wn, 0, 70000 + tn);
				nvg.addView(hll, HansaActivity.Helpers.LinearLayoutParamsMW());
			}
			else if (ascontrolf && IsControlListControl(wn, tn, cn)) {
				HansaListLabel hll= HansaListLabel.createFromResource(this, wn, tn, cn);
				hll.setText(text);
				hll.setTextColor(0xff000000);
				hll.setId(cn + 10000);

				layouts[wn].controlListAdapter.controls.add(hll);
			}
			else {
				TextView tv= new TextView(this);
				tv.setFocusable(false);
				tv.setSingleLine(true);
				tv.setText(text);
				tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, sz);
				tv.setId(cn + 20000);
				tv.setTextColor(clr);
				RelativeLayout.LayoutParams rllp= HansaActivity.Helpers.RelativeLayoutParamsWW();
				// A negative x or y anchors the label to the right or bottom edge. For example, x
				// = -10 at density 2.0 gives rightMargin 20. Because truncation goes toward zero,
				// -0.4 at density 1.0 becomes 0 and uses the left-edge branch.
				if (i2 >= 0) {
					rllp.leftMargin= i2;
				}
				else {
					rllp.rightMargin= -i2;
					rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				if (i3 >= 0) {
					rllp.topMargin= i3;
				}
				else {
					rllp.bottomMargin= -i3;
					rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				tv.setLayoutParams(rllp);
				vg.addView(tv, rllp);
			}

			res= true;
		}

		return res;
	}

	public boolean CreateTitleBar(final int wn, int tn, int cn, int nbg, int nlogo, int nprompt_bg, String prompt) {
		boolean res = false;
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			Bitmap bm= AppJniGetBitmap(nbg, Bitmap.Config.ARGB_8888);

			// Density 0 is Bitmap.DENSITY_NONE, so the bitmap is drawn at its raw pixel size. bgh
			// is therefore in pixels and is used directly as a margin below.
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
			// Without a logo, only the background is added and the method returns false.
			if (bm != null) {
				bm.setDensity(0);

				ImageView iv1= new ImageView(this);
				iv1.setImageBitmap(bm);
				rllp= HansaActivity.Helpers.RelativeLayoutParamsWW();
				// Centers the logo vertically within the background strip. For example, a 60 px
				// background and a 40 px logo give a top margin of 10.
				rllp.topMargin= (bgh - bm.getHeight()) / 2;
				rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				iv1.setLayoutParams(rllp);
				vg.addView(iv1, rllp);

				// A value of -1 means there is no prompt bar. The activity indicator then goes
				// onto the layout for tab 0 of this window instead.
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
					rllp.topMargin= bgh - 3;
					rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
					tv.setLayoutParams(rllp);
					vg.addView(tv, rllp);
					layouts[wn].prompt= tv;

					// Add an activity indicator to screen.
					ProgressBar pb= (ProgressBar)getLayoutInflater().inflate(R.layout.activity_indicator, null);
					// New indicators start in the current progress state, so a window built while
					// progress is showing shows it too.
					if (!show_activity_indicator)
						pb.setVisibility(View.INVISIBLE);
					// The layout resource id doubles as the view id so that
					// ShowIndeterminateProgress can find the indicator. Both branches must set it.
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate so that it applies to the window.
		setTheme(R.style.RenneVoTheme);
		super.onCreate(savedInstanceState);

		// The instance must exist before onPause and onResume call
		// CookieSyncManager.getInstance(), which throws IllegalStateException otherwise.
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().setAcceptCookie(true);

		StartEngine();
	}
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

	@Override
	public void onBackPressed() {
		// While a matrix row is being edited, Back ends the row edit instead of navigating. curWn
		// of -1 or 0 skips this check.
		if (curWn > 0 && layouts[curWn].matrixRowAdapter != null)
			DoEndEditMatrixRow(curWn);
		else {
			// This is set before the native call so that any window shown in response animates in
			// reverse.
			reverse_next_animation= true;

			// False from the engine means there is nothing to go back to. The task is sent to the
			// background instead of finishing the activity.
			if (!AppJniBackPressed(curWn)) {
				moveTaskToBack(true);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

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
		mbd.setAlpha(128);
		fl.setBackgroundDrawable(mbd);
		viewSwitcher= new ViewSwitcher(this);
		fl.addView(viewSwitcher);
		setContentView(drawerLayout);

		// The splash screen is the switcher's first child and stays rootLayout until another
		// layout is shown.
		viewSwitcher.addView(splashLayout, HansaActivity.Helpers.RelativeLayoutParamsMM());
		rootLayout= splashLayout;

		Button btn= (Button)splashLayout.findViewById(R.id.splash_rel_layout).findViewById(R.id.continue_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Continuing always shows window 1 first.
				splashLayout= null;
				ShowLayout(1, true);
			}
		});

		ProcessEvents(false);

		return true;
	}

	public int GetCurrentLayoutHeight() {
		int h= rootLayout.getChildAt(0).getHeight();

		// Converts pixels back to density-independent units, because dividing by density/160 and
		// multiplying by 0.00625 (1/160) cancel to h / density, rounded to nearest. For example,
		// 1200 px at density 2.0 gives 1200 / 0.0125 * 0.00625 = 600.
		return (int)((float)h / ((float)HansaActivity.Pixel.GetDensity(this) / 160.0F) * 0.00625F + 0.5F);
	}

	public int GetCurrentLayoutWidth() {
		int w= rootLayout.getChildAt(0).getWidth();

		return (int)((float)w / ((float)HansaActivity.Pixel.GetDensity(this) / 160.0F) * 0.00625F + 0.5F);
	}

	public void GetLayoutSize(int wn, int tn, int[] w, int[] h) {
		Rect wrt= new Rect();
		Window wnd= getWindow();
		ViewGroup vg= GetLayout(wn, tn);

		wnd.getDecorView().getWindowVisibleDisplayFrame(wrt);
		w[0]= wnd.findViewById(android.R.id.content).getWidth();

		// For tn >= 0 the height is the whole content area. Otherwise it is the layout's own
		// height, or 0 if the layout is missing.
		if (tn >= 0)
			h[0]= wnd.findViewById(android.R.id.content).getHeight();
		else if (vg == null)
			h[0]= 0;
		else
			h[0]= vg.getHeight();

		// Adding 0.5 before truncation rounds to the nearest unit. For example, 1081 px at density
		// 3.0 gives 360.
		h[0]= (int)(h[0] / HansaActivity.Pixel.GetDensity(this) + 0.5F);
		w[0]= (int)(w[0] / HansaActivity.Pixel.GetDensity(this) + 0.5F);
	}

	public void InvalidateLayout(int wn) {
		ViewGroup vg= GetLayout(wn, 0);
		if (vg != null && layouts[wn] != null) {
			HansaPaintView hpv= (HansaPaintView)vg.findViewById(60000);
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

	public String GetDeviceLanguage() {
		String res= Locale.getDefault().toString();

		Log.i("HansaActivity", "Got device language " + res);

		return res;
	}

	public void ShowIndeterminateProgress(boolean visible) {
		View activity_indicator_1=null, activity_indicator_2=null;

		// This assumes the switcher has at least one child, which holds once CreateRootLayout has
		// run. A second child exists while two layouts are attached.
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

		// Stored so that indicators created later by CreateTitleBar match this state.
		show_activity_indicator= visible;

		Log.i("HansaActivity", "ShowIndeterminateProgress(" + visible + "): activity_indicator_1=" + activity_indicator_1 + ", activity_indicator_2=" + activity_indicator_2);
	}

	public void GetStringSize(String str, int font, int sz, int[] w, int[] h) {
		TextView tv= new TextView(this);

		Rect rt= new Rect();
		// These fonts are always measured at 9 pt. The unimplemented ones only log an error and
		// keep the requested size.
		switch (font) {
		case 2:
		case 3:
		case 4:
		case 6:
		case 8:
		case 9:
		case 12:
			sz= 9;
			break;
		case 5:
			Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontFrameLabel");
			break;
		case 7:
			Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontLargeEdit");
			break;
		case 10:
			Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontSmall");
			break;
		case 11:
			Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontCustom");
			break;
		case 13:
			Log.e("HansaActivity", "GetStringSize: Request for unimplemented font kGuiFontNewLabelBold");
			break;
		default:
			break;
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, sz);

	    Paint pnt= tv.getPaint();
		// These are tight glyph bounds, not line height. An empty string gives 0 by 0.
		pnt.getTextBounds(str, 0, str.length(), rt);

		w[0]= rt.width();
		h[0]= rt.height();
	}

	public void SetWindowTitle(int wn, String str) {
		setTitle(str);
	}

	public void ReloadLists(int wn) {
		// Windows that are closing are skipped, but the master list is refreshed in every case.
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
			// The tile adapter is read as exactly 20 slots.
			if (layouts[wn].tileListAdapter != null)
				for (int i= 0; i < 20; i++)
					((HansaControlListAdapter)layouts[wn].tileListAdapter.get(i)).notifyDataSetChanged();
		}

		if (masterListAdapter != null) {
			masterListAdapter.notifyDataSetChanged();
			masterListAdapter.last_length= null;
		}
	}

	public boolean RemoveLayout(int wn, boolean closef) {
		boolean res= false;

		if (layouts[wn] != null) {
			// Returns true only when the window was already closing. Otherwise the slot is
			// cleared, and a later call finds null and returns false.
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

				layouts[wn]= null;
				actionmenus[wn]= null;
				if (closef) {
					curWn= -1;
				}

				// The master list is detached only if it points at this window and that window is
				// of class MasterWClass.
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

};
