package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.rennevo.aos.stdacc.german.v72.R;
import java.util.ArrayList;

public class HansaActivity extends Activity {
    private ViewSwitcher viewSwitcher = null;
    private LinearLayout rootLayout = null;
    private LinearLayout splashLayout = null;
    private int curWn = -1;
	private Menu optionsMenu;
	private AlertDialog datePickerDialog;
	private boolean reverse_next_animation = false;
	/**
	 * Window numbers index this array directly, so they must lie between 0 and 99.
	 */
	private HansaLayout[] layouts = new HansaLayout[100];

private static class HansaListView extends ListView {
	private HansaActivity ha;
	public HansaListView(HansaActivity aha) {
		super(aha);
		ha = aha;
	}

	@Override
	protected void layoutChildren  () {
		// Relayout can re-attach row views and fire focus changes; locking around it keeps those
		// changes from reaching the control-list focus handling.
		ha.lockControlListFocusChanges();
		super.layoutChildren();
		ha.unlockControlListFocusChanges();
	}
}

private static class Pixel {
	private static float GetDensity(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}

	private static int Get(Activity act, float pixel) {
		// Converts dp to px, for example 95 dp at density 2.0 gives 190 px; truncation drops the
		// fraction.
		return (int) (GetDensity(act)*pixel);
	}
}

private interface HansaControl {
	int getWn();
	int getTn();
	int getCn();
	int getFn();
	int getControlType();
}

public void SelectEditField(int wn, int tn, int cn, int fn) {
	// Native control numbers map to view ids by adding 10000.
	int id = cn+10000;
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

public void SetEditFieldText(int wn, int tn, int cn, int fn, String str) {
	int id = cn+10000;
	ViewGroup vg = GetLayout(wn, tn);
	View v  = vg.findViewById(id);
	if (v != null) {
		Log.d("HansaActivity", "SetEditFieldText: cn="+cn+" str="+str+" v_string="+v.toString()+" str="+str);
		TextView tv = (TextView)v;
		tv.setText(str);
	}
}

public String GetEditFieldText(int wn, int tn, int cn) {
	String res = "";
	int id = cn+10000;
	ViewGroup vg = GetLayout(wn, tn);
	if (IsControlListControl(wn, tn, cn)) {
		HansaListEditField hlef = (HansaListEditField)GetControl(wn, tn, cn);
		// A control's date picker is open only when the dialog holds a view with id cn+25000; its
		// text is then read from the dialog's field with id 1 instead of from the control.
		if (datePickerDialog != null && datePickerDialog.findViewById(cn+25000) != null) {
			HansaEditField hef = (HansaEditField)datePickerDialog.findViewById(1);
			res = hef.getText().toString();
		} else {
			res = hlef.editField.getText().toString();
		}
	} else if (IsNewControlListControl(wn, tn, cn)) {
		HansaControl hc = (HansaControl)GetControl(wn, tn, cn);
		if (hc.getControlType() == 2) {
			Log.d("HansaActivity", "HansaListEditField GetEditFieldText: cn="+cn+" k4EditField");
			HansaEditField hef;
			if (datePickerDialog != null && datePickerDialog.findViewById(cn+25000) != null) {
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

public String GetMatrixFieldText(int wn, int rwn, int fn) {
	String res = "";
	if (layouts[wn].matrixRowAdapter != null) {
		// Any open date picker wins here, with no per-control check, and its field with id 1
		// supplies the text.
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

public boolean HasControl(int wn, int tn, int cn) {
	boolean res = false;
	// Callers may pass either a raw control number or a view id; numbers below 10000 are shifted
	// into the id range.
	if (cn < 10000) cn += 10000;
	ViewGroup vg = GetLayout(wn, tn);
	if (vg != null) {
		View v  = vg.findViewById(cn);
		if (v != null) {
			res = true;
		}
	}
	return res;
}

public View GetControl(int wn, int tn, int cn) {
	View res = null;
	if (IsControlListControl(wn, tn, cn)) {
		if (layouts[wn] != null) {
			if (layouts[wn].controlListAdapter != null) {
				if (tn == 0) {
					for (int i = 0; i < layouts[wn].controlListAdapter.controls.size(); i++) {
						HansaControl hc = (HansaControl)layouts[wn].controlListAdapter.controls.get(i);
						// Control-list entries are matched on their raw control number, not the
						// +10000 view id. The result is null when no entry matches.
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
		if (cn < 10000) cn += 10000;
		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			res  = vg.findViewById(cn);
		}
	}
	return res;
}

public void CreateMatrixRow(int wn, int tn, int cn, int rwn) {
	// Any previous row adapter for this window is replaced. Native field creation runs once the
	// new adapter is installed, and the list is notified only after it returns.
	layouts[wn].matrixRowAdapter = new HansaMatrixRowAdapter(this, wn, cn, rwn, tn);
	AppJniCreateMatrixRowFields(wn, tn, cn, rwn);
	layouts[wn].matrixRowAdapter.notifyDataSetChanged();
	layouts[wn].matrixRowAdapter.last_length = null;
}

private void setupListView(ListView lv) {
	// The alpha is 0, so the list background is fully transparent.
	lv.setBackgroundColor(0x00ffffff);
	// Row children must be able to take focus so that edit fields inside list items receive input.
	lv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	lv.setItemsCanFocus(true);

	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final HansaControl hc = (HansaControl)view;
			switch(hc.getControlType()) {
				case 1: { // k4CheckBox
					final HansaControl hc2 = hc;
					Handler h = new Handler();
					Runnable r = new Runnable () {
						public void run() {
							HansaListCheckBox hlcb = (HansaListCheckBox)hc2;
							// The native side returns the resulting checked state, which is
							// applied instead of just toggling the box. Posting defers the call
							// until click handling has returned.
							boolean checkedf = HansaActivity.AppJniOnCheckBoxChanged(hc2.getWn(), hc2.getCn(), !hlcb.isChecked());
							hlcb.setChecked(checkedf);
						}
					};
					h.post(r);
					break;
				}
				case 2: { // k4EditField
					final HansaListEditField hlef = (HansaListEditField)hc;
					// A paste window named PASTECURDATE opens the date dialog (id 1, keyboard type
					// 5). Any other paste window is opened natively, and the next layout switch
					// animates in reverse.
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
						showDialog(1, dialog_args);
					}
					else if (hlef.getPasteWindowName() != null) {
						hlef.editField.selectAll();
						AppJniShowPasteWindow(hc.getWn(), hc.getCn(), hc.getFn(), hlef.getPasteWindowName().toString(), hlef.getValue().toString());
						reverse_next_animation = true;
					}
					break;
				}
				case 3: { // k4RadioButton
					final HansaListRadioButtonGroup hlrbg = (HansaListRadioButtonGroup)hc;
					Bundle dialog_args = new Bundle();
					dialog_args.putInt("wn", hc.getWn());
					dialog_args.putInt("tn", hc.getTn());
					dialog_args.putInt("cn", hc.getCn());
					dialog_args.putInt("item_count", hlrbg.getItemCount());
					dialog_args.putCharSequence("label", hlrbg.getLabel());
					dialog_args.putCharSequence("value", hlrbg.getValue());
					showDialog(4, dialog_args);
					break;
				}
				case 6: { // k4PushButton
					Log.d("HansaActivity", "HansaListPushButton wn="+hc.getWn()+" tag="+hc.getCn());
					break;
				}
				default: {
				}
			}
		}
	});
}

private ViewGroup CreateOneNewControlList(RelativeLayout.LayoutParams rllp, int tn) {
	ViewGroup res;
	// Vertical scroll view
	ScrollView sv = new ScrollView(this);
	sv.setFillViewport(true);
	sv.setLayoutParams(rllp);
	// The ScrollView id is 71000+tn and its inner LinearLayout id is 70000+tn; controls for tile
	// tn are added to the LinearLayout.
	sv.setId(70000+tn+1000);
	res = sv;

	// Linear layout
	LinearLayout ll = new LinearLayout(this);
	ll.setOrientation(LinearLayout.VERTICAL);
	ll.setScrollContainer(false);
	ll.setId(70000+tn);

	ll.setLayoutParams(rllp);
	sv.addView(ll, rllp);

	return res;
}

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

	// tiles holds the ScrollViews for tiles 1..n, so tile i is at index i-1.
	layouts[wn].tiles = new ArrayList<ViewGroup>();
	if (tilesf) {
		for (int i = 1; i <= AppJniGetTileCount(wn); i++) {
			int i1 = (int) ((mainTileHeight()+tileBarHeight()) * Pixel.GetDensity(this));
			rllp = Helpers.RelativeLayoutParamsMM();
			ll = CreateOneNewControlList(rllp, i);
			layouts[wn].tiles.add(ll);
			svll.addView(ll, rllp);
		}
	}

	return true;
}

public boolean CreateControlList(int wn, int tn, boolean tilesf) {
	boolean res = false;
	ViewGroup vg = GetLayout(wn, tn);
	if (vg != null) {
		// New list view
		HansaListView lv = new HansaListView(this);
		lv.setDividerHeight(1);
		lv.setId(30000);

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

		// Twenty tile adapters are always created, even without tiles, because GetControl indexes
		// tileListAdapter directly by tn for any tn other than 0.
		layouts[wn].tileListAdapter = new ArrayList<HansaControlListAdapter>();
		for (int i = 0; i < 20; i++) {
			layouts[wn].tileListAdapter.add(new HansaControlListAdapter(this, wn));
			if (tilesf) {
				// New list view
				HansaListView lv1 = new HansaListView(this);
				lv1.setDividerHeight(1);
				lv1.setId(30001+i);
				// Each tile list is offset below the main tile and the tab bar, for example
				// (100+40) dp at density 2 gives a 280 px top margin. All tiles share that spot
				// and only one is visible at a time.
				int h = (int) ((mainTileHeight()+tileBarHeight()) * Pixel.GetDensity(this));
				rllp = Helpers.RelativeLayoutParamsMM();
				rllp.topMargin = h;
				lv1.setLayoutParams(rllp);
				lv1.setAdapter(layouts[wn].tileListAdapter.get(i));

				vg.addView(lv1, rllp);
				// Tile 1 is the one shown first; ReTileTo switches visibility afterwards.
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

public boolean CreateVTab(Object hv, int wn, int cn, String label) {
	boolean res = false;
	LinearLayout ll = (LinearLayout)hv;
	TypedArray a = obtainStyledAttributes(android.R.style.Theme, new int[] {
											  android.R.attr.listPreferredItemHeight });
	// Tab buttons are squares whose side is the theme's preferred list item height, or 0 if the
	// theme doesn't set it.
	int hh = a.getDimensionPixelSize(0, 0);
	a.recycle();

	LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(hh, hh);
	Button btn = new Button(this);
	btn.setText(label);
	btn.setId(cn);

	ll.addView(btn, lllp);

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

public boolean CreateHTab(int wn, int cn, int vl, String label) {
	boolean res = false;
	ViewGroup vg = GetLayout(wn, 0);
	if (vg != null) {
		int h = (int) (tileBarHeight() * Pixel.GetDensity(this));
		int w = (int) (95 * Pixel.GetDensity(this));
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(w, h);
		int y = (int) (mainTileHeight() * Pixel.GetDensity(this));
		// Tabs are 95 dp wide and placed side by side from vl 1. With vl=3 at density 1.5, x =
		// 2*95*1.5 = 285 px.
		int x = (int) ((vl-1)*95 * Pixel.GetDensity(this));
		rllp.topMargin = y;
		rllp.leftMargin = x;
		Button btn = new Button(this);
		btn.setText(label);
		btn.setId(vl);
		btn.setOnClickListener(new View.OnClickListener () {
								   public void onClick (View view) {
									   int tn1 = view.getId();
									   // The button's parent's parent must be a LinearLayout whose
									   // id is the window number; the button id is the tile number
									   // passed to ReTileTo.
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

public void ReTileTo(int wn, int tn) {
	ViewGroup vg = GetLayout(wn, 0);
	ViewGroup nvg;
	// A cn of 70000 is already at least 10000, so HasControl looks up id 70000 unchanged: the main
	// LinearLayout made by CreateNewControlList. If it exists, tiles are the ScrollViews 71000+i;
	// otherwise they are the list views 30001+i.
	boolean clf = HasControl(wn, 0, 70000);
	if (vg != null) {
		for (int i = 1; i <= AppJniGetTileCount(wn); i++) {
			if (clf) {
				nvg  = (ViewGroup)vg.findViewById(70000+i+1000);
				if (i == tn) 
					nvg.setVisibility(View.VISIBLE);
				else 
					nvg.setVisibility(View.INVISIBLE);
			} else {
				nvg  = (ViewGroup)vg.findViewById(30001+i);
				if (i == tn) 
					nvg.setVisibility(View.VISIBLE);
				else 
					nvg.setVisibility(View.INVISIBLE);
			}
		}
	}
}

public boolean ShowLayout(int wn, boolean animatef) {
	boolean res = false;
	boolean create_anim_objects = true;
	if (layouts[wn] == null) {
		Log.e("HansaActivity", "ShowLayout("+wn+") - Layout does not exist");
	}

	// Nothing is shown for a left window, for a window with no layout, or while the splash layout
	// is still present.
	if (AppJniWindowIsLeftWindow(wn) || layouts[wn] == null || splashLayout != null) { 
		return res;
	}

	if (animatef) {
		curWn = wn;
		rootLayout = layouts[wn].layout;

		// The switcher keeps at most two children. Removing index 0 drops the view shown before
		// the previous switch, and it also means the animations are already loaded.
		if (viewSwitcher.getChildCount() == 2) {
			viewSwitcher.removeViewAt(0);
			create_anim_objects = false;
		}

		if (rootLayout.getParent() == null) 
			viewSwitcher.addView(rootLayout);

		// A reversed switch slides in from the left just once. Afterwards the right-to-left
		// animations are restored, and the flag is cleared.
		if (reverse_next_animation) {
			viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
			viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
		}
		
		viewSwitcher.showNext();
		if (reverse_next_animation || create_anim_objects) {
			viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
			viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
			reverse_next_animation = false;
		}
	}

	// Lists and the menu are refreshed even when animatef is false and the view switcher is left
	// unchanged.
	ReloadLists(wn);

	setupMenu(wn, optionsMenu);

	res = true;
	return res;
}

// Control creation statement JNI interface method implementations
public boolean CreateListButtonFrame(int wn, int tn, int cn, String label, String value, int nitems) {
	boolean res = false;
	ViewGroup vg = GetLayout(wn, tn);
	if (vg != null) {
		if (IsNewControlListControl(wn, tn, cn)) {
			final HansaListRadioButtonGroup hlrbg = HansaListRadioButtonGroup.createFromResource(this, wn, tn, cn, label, value, nitems);
			hlrbg.setLabel(label);
			hlrbg.setValue(value);
			hlrbg.setId(cn+10000);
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
										showDialog(4, dialog_args);
									}
						};
						h.post(r);
					}
				});
			// With an id of at least 10000, GetControl returns the LinearLayout for tile tn
			// unchanged.
			ViewGroup nvg = (ViewGroup)GetControl(wn, 0, 70000+tn);
			LinearLayout.LayoutParams lllp = Helpers.LinearLayoutParamsMW();
			nvg.addView(hlrbg, lllp);
		} else if (IsControlListControl(wn, tn, cn)) {
			final HansaListRadioButtonGroup hlrbg = HansaListRadioButtonGroup.createFromResource(this, wn, tn, cn, label, value, nitems);
			hlrbg.setLabel(label);
			hlrbg.setValue(value);
			hlrbg.setId(cn+10000);
			// Old-style list controls always go into the main list adapter, whatever tn is.
			layouts[wn].controlListAdapter.controls.add(hlrbg);
		}
		res = true;
	}
	return res;
}
}
