package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.rennevo.aos.stdacc.german.v72.R;

public class HansaActivity extends Activity {

    /**
     * Each control reports its type code and the numbers wn, tn, cn and fn that identify it. A
     * number a control does not carry is -1.
     */
    private interface HansaControl {

        int getControlType();
        int getWn();
        int getTn();
        int getCn();
        int getFn();

    }

    private static class Helpers {

        /**
         * The suffix letters give width, then height: M is MATCH_PARENT, W is WRAP_CONTENT, and X
         * is the given pixel width.
         */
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

    private static class Pixel {

        private static float GetDensity(Activity act) {
            DisplayMetrics metrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.density;
        }

        private static int Get(Activity act, float pixel) {
            // Converts density-independent units to pixels, truncating. At density 1.5, 10 becomes
            // 15 and 7 becomes 10.
            return (int)(GetDensity(act) * pixel);
        }

    }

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

        public int getControlType() {
            // HansaListCheckBox reports the same type 1, so the type code alone does not tell the
            // two apart.
            return 1;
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

        public int getFn() {
            return -1;
        }

    }

    public static class HansaListLabel extends TextView implements HansaControl {

        private int wn = -1;
        private int tn = -1;
        private int cn = -1;

        /**
         * A (Context, AttributeSet) constructor is required for LayoutInflater to build this class
         * from XML.
         */
        public HansaListLabel(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private static HansaListLabel createFromResource(HansaActivity ha,
                                                         int awn, int atn, int acn) {

            // The root of list_label must be a HansaListLabel, or this cast fails.
            HansaListLabel res = (HansaListLabel) ha.getLayoutInflater()
                                               .inflate(R.layout.list_label, null);
            res.wn = awn;
            res.tn = atn;
            res.cn = acn;

            return res;
        }

        public int getControlType() {return 7;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}


        public int getFn() {return -1;}

	}

    public static class HansaEditField extends EditText implements HansaControl {

        private int wn = -1;
        private int tn = -1;
        private int cn = -1;
        /**
         * fn stays -1 for fields built by the XML constructor until initialize is called.
         */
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
            // text must not be null. restoreOriginalText always goes back to this value, not to
            // anything set later through setValue.
            original_text = text.toString();
        }

        public void restoreOriginalText() {
            this.setText(original_text);
        }

        public int getControlType() {return 2;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}

        public int getFn() {return fn;}

	}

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

        public int getControlType() {return 4;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}

        public int getFn() {return fn;}

	}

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
			// ha must be set before the setCheckedImage call below, because that call reads the
			// display density from it.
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
					// The clicked view is the ImageButton, and list_checkbox must nest it exactly
					// two levels below the HansaListCheckBox root, or this cast fails.
					final HansaListCheckBox fhlcb = (HansaListCheckBox)view.getParent().getParent();
					// The Handler is bound to the thread running onClick, so the native call runs
					// later on that same thread, after the click has been fully dispatched.
					android.os.Handler h = new android.os.Handler();
					Runnable r = new Runnable() {
                        @Override
						public void run() {
							boolean checkedf = AppJniOnCheckBoxChanged(fhlcb.getWn(), fhlcb.getCn(),
																	   !fhlcb.isChecked());
							// The shown state is whatever the native side returns, not simply the
							// toggled value, so a refused change leaves the icon as it was.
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
			// The native bitmap is enlarged by display density with filtering. At density 2.0 a
			// 16x16 icon becomes 32x32.
			float scale = Pixel.GetDensity(this.ha);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			int width = bm.getWidth();
			int height = bm.getHeight();
			Bitmap nbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
			ctv.setImageBitmap(nbm);
		}
		
		void setChecked(boolean acheckedf) {
			// Redrawing happens only on a real change. checkedf starts false, so the unchecked
			// icon must already be in place when the box is created, or a first setChecked(false)
			// would leave no image.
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

        /**
         * Shares type 1 with HansaCheckBox.
         */
        public int getControlType() {return 1;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}


        public int getFn() {return -1;}

	}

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

        /**
         * Only stores the count. The displayed label and value are not touched.
         */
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

        public int getControlType() {return 3;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}


        public int getFn() {return -1;}

	}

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

            // Same as the full overload, with matrixf and viewonlyf both false.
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
			// 0xffffff has zero alpha, so this background is fully transparent.
			res.psbtn.setBackgroundColor(0xffffff);
			if (psname != null && psname.length() > 0) {
				res.psname = psname;
				res.psbtn.setVisibility(LinearLayout.VISIBLE);
			}
			else {
				// INVISIBLE keeps the button's space in the row, so labels line up whether or not
				// a paste window is named. An empty name leaves psname null.
				res.psbtn.setVisibility(LinearLayout.INVISIBLE);
			}
			
			// The inflated field gets its ids and original text first, so DoCreateEditField
			// receives a fully set field. The field it returns is the one kept and set up below.
			res.editField = (HansaEditField) res.findViewById(R.id.field1);
            res.editField.initialize(awn, atn, acn, afn, avalue);

            res.editField = ha.DoCreateEditField(awn, atn, acn, afn, avalue,
                                                 akeyboard_type, apasswdf,
                                                 res.editField, viewonlyf);
            res.editField.setFocusable(true);
            res.editField.setFocusableInTouchMode(true);

			// setTextAppearance also sets the text color from the style, so the black color has to
			// be applied after it.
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
            // The flag is true only while setText runs. Text watchers fire synchronously inside
            // setText, so they can tell this programmatic update from typing.
            this.editField.selfsettingvaluef = true;
			this.editField.setText(avalue);
            this.editField.selfsettingvaluef = false;
		}
		
		public CharSequence getPasteWindowName() {
			return this.psname;
		}
		
		public void setPasteWindowName(CharSequence apsname) {
			// A non-empty name replaces the current one, and null clears it. An empty string
			// leaves the previous name unchanged.
			if (apsname != null && apsname.length() > 0) {
				this.psname = apsname;
			}
			if (apsname == null) {
				this.psname = null;
			}
		}
		
        public int getControlType() {return 2;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}

        public int getFn() {return fn;}

	}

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
			// The view id is derived from cn to keep fields distinct per control. For example, cn
			// 3 gives id 10003.
			res.textField.setId(acn+10000);

            ha.SetupTextField(res.textField);

            res.textField.setFocusableInTouchMode(true);
			// Appearance is applied before the value and the color, because the style would
			// otherwise override the black text color.
			res.textField.setTextAppearance(ha, android.R.style.TextAppearance_Medium);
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
		
        public int getControlType() {return 4;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}

        public int getFn() {return fn;}

	}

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
            // The measure specs are ignored. Width is always w, and height is 64 px per adapter
            // row but never below 64 or the suggested minimum. With 5 rows it is 320; with 0 rows
            // it is 64.
            int rowheight = 64;
            int resh = Math.max(
                    this.getSuggestedMinimumHeight(),
                    rowheight
            );
            // An adapter must be set before the first measure, since getAdapter() is used without
            // a null check.
            this.setMeasuredDimension(this.w,
                    Math.max(
                            this.getAdapter().getCount() * rowheight,
                            resh
                    )
            );

        }

        public int getControlType() {return 5;}

        public int getWn() {return wn;}
		
		public int getTn() {return tn;}
		
		public int getCn() {return cn;}

        public int getFn() {return -1;}
    }

    private static class HansaListView extends ListView {

        private HansaActivity ha;

        public HansaListView(HansaActivity aha) {
            super(aha);
            this.ha = aha;
        }

        /**
         * Focus changes raised while the list lays out its rows are bracketed by lock and unlock
         * on the activity, so moving rows around is kept apart from focus changes the user makes.
         */
        protected void layoutChildren() {
            ha.lockControlListFocusChanges();
            super.layoutChildren();
            ha.unlockControlListFocusChanges();
        }
    }

}
