package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;

public class HansaActivity extends Activity {
	/**
	 * Indexed directly by window number, so wn must be 0 to 99, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	private HansaLayout[] layouts = new HansaLayout[100];

	/**
	 * Exactly one of hef and htf is set, depending on the constructor used; the other stays null.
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
	};

	private interface HansaControl {
		public int getControlType();

		public int getWn();

		public int getTn();

		public int getCn();

		public int getFn();
	}

	private static class Pixel {
		private static float GetDensity(Activity act) {
			DisplayMetrics metrics = new DisplayMetrics();
			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			return metrics.density;
		}

		/**
		 * The result is truncated; for example, 11 dp at density 1.5 gives 16 px, not 16.5.
		 */
		private static int Get(Activity act,float pixel) {
			return (int)(pixel*GetDensity(act));
		}
	}

	/**
	 * Control type 1; a check box has no field number, so getFn always returns -1.
	 */
	private static class HansaCheckBox extends CheckBox implements HansaControl {
		private int wn = -1;
		private int tn = -1;
		private int cn = -1;

		public HansaCheckBox(HansaActivity ha, int awn, int atn, int acn) {
			super(ha);

			wn = awn;
			tn = atn;
			cn = acn;
		}

		@Override
		public int getControlType() {
			return 1;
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
	}

	private static void LogStackTrace() {
		Map liveThreads = Thread.getAllStackTraces();
		for (Iterator i = liveThreads.keySet().iterator(); i.hasNext();) {
			Thread key = (Thread) i.next();
			Log.d("HansaActivity", "Thread " + key.getName());

			// The first four frames of every thread are skipped.
			StackTraceElement[] trace = (StackTraceElement[]) (StackTraceElement[]) liveThreads.get(key);
			for (int j = 0; j < trace.length; j++) {
				if (j <= 3)
					continue;
				Log.d("HansaActivity", trace[j].toString());
			}

		}
	}

	/**
	 * A field passed in as created is set up again in place; otherwise a new one is built.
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
		res.setText(text);
		res.setTextAppearance(HansaActivity.this, android.R.style.TextAppearance_Small);
		res.setTextColor(Color.BLACK);
		res.setHintTextColor(Color.BLACK);
		// Views get id cn + 10000, for example cn 5 becomes 10005, the same scheme used for text
		// fields, check boxes and archive lists.
		res.setId(cn + 10000);
		res.viewonlyf=viewonlyf;

		switch (keyboard_type) {
		case 1: {
			res.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}
		case 2: {
			res.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		}

		case 3: {
			res.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;

		}
		case 4: {
			res.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			break;
		}
		case 5: {
			// datetime
			res.setInputType(InputType.TYPE_CLASS_DATETIME);
			break;
		}

		default: {
			res.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		}

		}

		// With no key listener the text cannot be typed into, but it can still be shown and
		// focused.
		if (res.viewonlyf == true)
		{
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

		res.setFilters(new InputFilter[] { new HansaInputFilter(res) {
			@Override
			public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
				String[] out_str = new String[1];
				String input = src.subSequence(start, end).toString();
				boolean allow_editf = true;

				// A value set by the code itself, or a view-only field, is not sent to the native
				// check, so programmatic text changes never loop back for approval.
				if (hef.selfsettingvaluef == false && hef.viewonlyf == false) {
					// Run the filter only when text is actually inserted or removed.

					if (start != end || dstart != dend) {
						// ask the Hansa code to approve the edit. (Return a (possibly) modified one).
						allow_editf = AppJniEditFieldShouldEdit(hef.wn, hef.tn, hef.cn, hef.fn, input, out_str);
					}
				}

				// When the filter is skipped, out_str[0] stays null, and a null return tells
				// Android to keep the typed text unchanged; an empty string instead drops the
				// inserted text.
				return allow_editf ? out_str[0] : "";

			}
		} });

		return res;
	}

	public boolean CreateEditField(int wn, int tn, int cn, int fn, String text, String label, int x, int y, int w,
			int h, int keyboard_type, boolean passwdf, String psname, boolean viewonlyf) {
		boolean res = false;
		HansaListEditField hlef = null;

		ViewGroup vg = GetLayout(wn, tn);
		if (vg != null) {
			// dp to px, truncated: at density 2, w 120 gives 240 px.
			int widthPx = (int) (w * Pixel.GetDensity(HansaActivity.this));
			int heightPx = (int) (h * Pixel.GetDensity(HansaActivity.this));
			int xPx = (int) (x * Pixel.GetDensity(HansaActivity.this));
			int yPx = (int) (y * Pixel.GetDensity(HansaActivity.this));

			if (IsNewControlListControl(wn, tn, cn) && AppJniIsMatrixControl(wn, cn) == false) {
				hlef = HansaListEditField.createFromResource(this, wn, tn, cn, fn, text, label, keyboard_type, passwdf, psname, false,
					IsAndroidTablet()==true && IsAndroidTabletSmall()==false,viewonlyf);

				hlef.setLayoutParams(Helpers.LinearLayoutParamsMW());
				
				// Controls of the new list layout go into the container whose id is 70000 + tn;
				// for example, tn 3 looks up 70003 in window part 0.
				ViewGroup nvg = (ViewGroup)GetControl(wn, 0, 70000 + tn);
				nvg.addView(hlef, Helpers.LinearLayoutParamsMW());
			}
			else if (IsControlListControl(wn, tn, cn)) {
				hlef = HansaListEditField.createFromResource(this, wn, tn, cn, fn, text, label, keyboard_type, passwdf, psname, false,
					IsAndroidTablet()==true && IsAndroidTabletSmall()==false,viewonlyf);
				// tn 0 is the window's own control list; any other tn selects that tile's list
				// adapter.
				if (tn == 0) {
					layouts[wn].controlListAdapter.controls.add(hlef);
				}
				else {
					layouts[wn].tileListAdapter.get(tn).controls.add(hlef);
				}
				
			} else if (tn != -1) {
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
				
			
			if (hlef != null) {
				hlef.getPasteButton().setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View view) {
							
						// The paste button is assumed to sit two levels inside its
						// HansaListEditField.
						HansaListEditField hlef = (HansaListEditField)view.getParent().getParent();
						final int awn = hlef.getWn();
						final int acn = hlef.getCn();
						final int afn = hlef.getFn();
						final String psname = hlef.getPasteWindowName().toString();
						final String text = hlef.getValue().toString();
						// The paste window name PASTECURDATE, in any letter case, opens the date
						// dialog with keyboard type 5 (datetime) instead of a native paste window.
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

							showDialog(1, dialog_args);
						} else {
							// Posting runs the native call after the click handler has returned,
							// not inside it.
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
				
				// A null out_str[0] keeps the edit as typed; "" removes the inserted text when the
				// native side refuses it.
				return allow_editf ? out_str[0] : "";
			}
		} });

	}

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
				
				ViewGroup nvg = (ViewGroup)GetControl(wn, 0, 70000 + tn);
				nvg.addView(hltf, Helpers.LinearLayoutParamsMW());
			}
			else {
				HansaTextField htf = new HansaTextField(HansaActivity.this, wn, tn, cn, fn, text);
				htf.setText(text);
				htf.setId(cn + 10000);
				htf.setGravity(Gravity.TOP | Gravity.LEFT);
				htf.setTextAppearance(HansaActivity.this, android.R.style.TextAppearance_Small);
	
				SetupTextField(htf);
				
				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(widthPx, heightPx);
				rllp.leftMargin = xPx;
				rllp.topMargin = yPx;
				htf.setLayoutParams(rllp);
	
				vg.addView(htf, rllp);
	
				res = true;
			}
		}

		return res;
	}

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
				hlcb.setId(cn + 10000);
				hlcb.setLayoutParams(Helpers.LinearLayoutParamsMW());

				hlcb.setPadding(10, 20, 0, 20);
				
				ViewGroup nvg = (ViewGroup)GetControl(wn, 0, 70000 + tn);
				nvg.addView(hlcb, Helpers.LinearLayoutParamsMW());
				
				hlcb.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						final HansaListCheckBox fhlcb = (HansaListCheckBox) view;
						Handler h = new Handler();
						Runnable r = new Runnable() {
							@Override
							public void run() {

								// The native side decides the final state and its answer is
								// applied to the box, whatever the tap did.
								boolean checkedf = AppJniOnCheckBoxChanged(fhlcb.getWn(), fhlcb.getCn(),
										!fhlcb.isChecked());

								fhlcb.setChecked(checkedf);
							}
						};

						// The native call is posted to run after the click has been handled.
						h.post(r);
					}

				});
			} else if (IsControlListControl(wn, tn, cn)) {
				HansaListCheckBox hlcb = HansaListCheckBox.createFromResource(this, wn, tn, cn);
				hlcb.setText(label);
				hlcb.setTextColor(Color.BLACK);
				hlcb.setId(cn + 10000);
				layouts[wn].controlListAdapter.controls.add(hlcb);
				
			}
			else if (IsMatrixRowControl(wn, tn, cn) == false) {
				HansaCheckBox hcb = new HansaCheckBox(HansaActivity.this, wn, tn, cn);
	
				hcb.setText(label);
				hcb.setId(cn + 10000);
	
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
	
						boolean checkedf = AppJniOnCheckBoxChanged(hc.getWn(), hc.getCn(), bv.isChecked());
	
						// setChecked with a new value fires this listener again, so it is called
						// only when the native side disagrees; when the values agree, no second
						// callback is made.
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
			lv.setId(cn + 10000);

			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					heightPx);
			rllp.leftMargin = xPx;
			rllp.topMargin = yPx;
			lv.setLayoutParams(rllp);

			// One archive adapter is kept for each window; a second archive list in the same
			// window replaces it.
			layouts[wn].archiveListAdapter = new HansaArchiveListAdapter(HansaActivity.this, wn, cn);
			lv.setAdapter(layouts[wn].archiveListAdapter);
			// Alpha 0 makes the background fully transparent.
			lv.setBackgroundColor(0x00FFFFFF);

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

	public void AddArchiveButton(Object o, int wn, int itemnr, int x, int iconno, String label, byte[] barr) {
		RelativeLayout rl = (RelativeLayout) o;
		DisplayMetrics metrics = new DisplayMetrics();

		int btnWidth = 74;
		int btnHeight = 74;
		int btnY = 5;
		
		if (IsAndroidTabletSmall() == true) {
			// On small tablets the button is moved 260 dp to the left; for example, x 400 becomes
			// 140.
			x = (x - 160) - 100;
		}
		ImageButton btn = new ImageButton(HansaActivity.this);
		btn.setId(itemnr);
		this.registerForContextMenu(btn);
		

		
		// The label is 104 dp wide and the button 74 dp, so starting the label 15 dp to the left
		// centres it under the button: 74 / 2 + 15 = 52 = 104 / 2.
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
			// The decoded image is scaled to 74 x 74 pixels and marked DENSITY_NONE so Android
			// does not rescale it again for the screen density.
			bm = Bitmap.createScaledBitmap(bm, 74, 74, false);
			bm.setDensity(Bitmap.DENSITY_NONE);
		} else {
			bm = AppJniGetBitmap(iconno, Bitmap.Config.ARGB_8888);
		}

		if (bm != null)
			btn.setImageBitmap(bm);
		
		// Alpha 0 leaves only the bitmap visible.
		btn.setBackgroundColor(0x00FFFFFF);

		
		
		
		
		// x is converted to pixels only here, after labelX has been worked out from the dp value,
		// so this step must stay after the label block.
		btnWidth = (int) (btnWidth * Pixel.GetDensity(HansaActivity.this));
		btnHeight = (int) (btnHeight * Pixel.GetDensity(HansaActivity.this));
		x = (int) (x * Pixel.GetDensity(HansaActivity.this));
		btnY = (int) (btnY * Pixel.GetDensity(HansaActivity.this));

		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				ViewParent layout;
				
				// The window number, item number and control number are read back from view ids up
				// the parent chain, so this depends on the button sitting exactly two levels below
				// the ListView and four below the window's LinearLayout.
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
}
