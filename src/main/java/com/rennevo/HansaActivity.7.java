package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

public class HansaActivity  extends Activity {
    private WebView reportWebView;
    private int curWn = -1;
 
    private HansaLayout[] layouts = new HansaLayout[100];

    private class HansaJavascriptInterface {
        public int wn;
        
        public HansaJavascriptInterface(int awn) {
            wn = awn;
        }
        
        public void callHal(String halfunction, String parameters) {
            AppJniJavascriptCallHal(halfunction, parameters, this.wn);
        }
        
        public void repDbl(String dbl, String param, String text) {
            AppJniRepDbl(this.wn, dbl, param, text);
        }
        
        public void trace(String s) {
            Log.d("HansaActivity", s);
        }
    };

    // Create listener for handling changes to search text.
 
	private class HansaOnQueryTextListener implements SearchView.OnQueryTextListener {
	    private int wn;
	    
	    public HansaOnQueryTextListener(int awn) {
	        wn = awn;
	    }
	    
	    @Override
        public boolean onQueryTextChange(String newText) {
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
            return 1;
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
    };
 
    private static class Pixel {
	    private static float GetDensity(Activity act) {
	        DisplayMetrics metrics = new DisplayMetrics();
	        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
	        return metrics.density;
	    }
	        
	    private static int Get(Activity act, float pixel) {
	        return (int)(GetDensity(act) * pixel);
	    }
	}
        
    public boolean CreateReportView(int wn, int tn, int cn, int x, int y, int w, int h) {
        boolean res = false;

        ViewGroup vg = (ViewGroup)GetLayout(wn, tn);
        if (vg != null && !IsControlListControl(wn, tn, cn)) {
            int i = w < 0 ? -1 : (int)((w) * Pixel.GetDensity(this));
            int i1 = h < 0 ? -1 : (int)((h) * Pixel.GetDensity(this));

            int i2 = (int)((x) * Pixel.GetDensity(this));
            int i3 = (int)((y) * Pixel.GetDensity(this));

            WebView wv = new WebView(this);

            wv.setId(cn + 10000);
            
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(i, i1);

            rllp.leftMargin = i2;
            rllp.topMargin = i3;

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


            reportWebView.addJavascriptInterface(new HansaJavascriptInterface(wn), "RenneVo");
            reportWebView.setInitialScale(0);
            reportWebView.loadDataWithBaseURL("file:///android_asset/", htmlToLoad, "text/html", "utf-8", null);
        }
    }
    
    public boolean CreateFormEditorView(int wn, int tn, int cn, int x, int y, int w, int h) {
        boolean res = false;

        ViewGroup vg = (ViewGroup)GetLayout(wn, tn);
        if (vg != null && !IsControlListControl(wn, tn, cn)) {
            int i = w < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)((w) * Pixel.GetDensity(this));
            int i1 = h < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)((h) * Pixel.GetDensity(this));

            int i2 = (int)((x) * Pixel.GetDensity(this));
            int i3 = (int)((y) * Pixel.GetDensity(this));

            FormEditor fe = new FormEditor(this, wn);

            fe.setId(cn + 10000);
            
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(i, i1);

            rllp.leftMargin = i2;
            rllp.topMargin = i3;

            fe.setLayoutParams(rllp);
            vg.addView(fe, rllp);
            
            res = true;
        }
        
        return res;
    }
    
    public boolean CreateWebView(int wn, int tn, int cn, int x, int y, int w, int h) {
        boolean res = false;

        ViewGroup vg = (ViewGroup)GetLayout(wn, tn);
        if (vg != null) {
            int w2 = w;
            int h2 = h;
            int i = w < 0 ? -1 : (int)((w - x) * Pixel.GetDensity(this));
            int i1 = h < 0 ? -1 : (int)((h - y) * Pixel.GetDensity(this));

            int i2 = (int)((x) * Pixel.GetDensity(this));
            int i3 = (int)((y) * Pixel.GetDensity(this));

            WebView wv = new WebView(this);

            wv.setId(cn + 10000);
            
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(i, i1);

            rllp.leftMargin = i2;
            rllp.topMargin = i3;

            if (h2 < 0) {
                rllp.bottomMargin = (int)(-h2 * Pixel.GetDensity(this));
            }
            
            if (w2 < 0) {
                rllp.rightMargin = (int)(-w2 * Pixel.GetDensity(this));
            }
            
            wv.setLayoutParams(rllp);
            vg.addView(wv, rllp);
            
            res = true;
        }
        
        return res;
    }
    
    public void SetWebPageData(int wn, int tn, int cn, String data) {
        int id = cn + 10000;

        ViewGroup vg = (ViewGroup)GetLayout(wn, tn);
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
    
    public void SetWebPageURL(int wn, int tn, int cn, String url) { 
        int id = cn + 10000;

        ViewGroup vg = (ViewGroup)GetLayout(wn, tn);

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
            wv.setWebViewClient(new HansaWebViewClient(url));
            wv.addJavascriptInterface(new HansaJavascriptInterface(wn), "RenneVo");
            wv.loadUrl(url);
        }
    }

    public void UpdateEditField(int wn, int tn, int cn, String value) {
        if (!IsControlListControl(wn, tn, cn)) {
            HansaEditField hef = (HansaEditField)this.GetControl(wn, tn, cn);
            
            Log.i("HansaActivity", "UpdateEditField wn=" + wn + " cn=" + cn + " value=" + value);
            
            if (hef != null) {
                hef.setText(value);
            }
        }
    }
    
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
    
    public void UpdateButtonFrame(int wn, int tn, int cn) {
        if (IsNewControlListControl(wn, tn, cn)) {
            HansaListRadioButtonGroup hlrbg = (HansaListRadioButtonGroup)GetControl(wn, tn, cn);

            if (hlrbg != null) {
                hlrbg.setValue(AppJniGetSelectedRadioButtonValue(wn, cn));
            }
        }
    }
    
    public void UpdateIconPushButton(int wn, int tn, int cn, String label, int iconn) {
        ViewGroup vg = GetLayout(wn, tn);
        
        if (vg != null) {
            ImageButton btn = (ImageButton)GetControl(wn, tn, cn + 10000);
            TextView tv = (TextView)vg.findViewById(cn + 20000);
            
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
    
    public void UpdateTitleBar(int wn, int tn, String prompt) {
        if ((this.layouts[wn] != null) && (this.layouts[wn].prompt != null)) {
            this.layouts[wn].prompt.setText(prompt);
        }
    }
    
    public void RemoveAllLayouts() {
        int cwn = curWn;
        
        for (int i = 0;i < this.layouts.length;i++) {
            if (cwn != i) {
                RemoveLayout(i, true);
            }
        }
    }
    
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
        btn.setId(colno + 200);
        if (right_adjustf) {
            btn.setGravity(Gravity.RIGHT);
        } else {
            btn.setGravity(Gravity.LEFT);
        }
        
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int awn = ((LinearLayout)view.getParent().getParent().getParent()).getId();
                int itemId = view.getId();

                Handler h = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        AppJniHeaderButtonClicked(awn, itemId - 200);
                    } 
                };

                h.post(r);
            }
        });
        
        rl.addView(btn, rllp);
    }
    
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
                       
                       rl.setBackgroundColor(0xFF04537F);
                       
                       RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, hh);
                       rllp.topMargin = sfh;
            
                       sfh += hh;
                       
                       AppJniSetupRecordListHeader(wn, cn, rl);
                       
                       vg.addView(rl, rllp);
                }

                int i1 = (int)(w * Pixel.GetDensity(this));
                int i2 = (int)(h * Pixel.GetDensity(this) - sfh);

                int i3 = (int)(x * Pixel.GetDensity(this));
                int i4 = (int)(y * Pixel.GetDensity(this) + sfh);
                
                ListView lv = new ListView(this);
                
                lv.setId(cn + 10000);

                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, i2);

                rllp.leftMargin = i3;
                rllp.topMargin = i4;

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
    
    public void AddRecordListRowImageCell(Object o, int colno, int left, int top, int right, int bottom, int iconno) {
        RelativeLayout rl = (RelativeLayout)o;
        ImageView iv = (ImageView)rl.findViewById(colno + 200);
        if (iv == null) {
            int leftMargin = 0;
            int rightMargin = 0;
            int topMargin = 0;
            int bottomMargin = 0;
            int width;
            iv = new ImageView(this);
            
            if (left >= 0) {
                leftMargin = left;
                if (right >= 0) {
                    width = right - left;
                    width = (int)(width * Pixel.GetDensity(HansaActivity.this));
                } else {
                    width = RelativeLayout.LayoutParams.FILL_PARENT;
                    rightMargin = (int)(-right * Pixel.GetDensity(HansaActivity.this));
                }
            } else {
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
                topMargin = top;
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

            iv.setId(colno + 200);
            rl.addView(iv, rllp);
        }

        Bitmap bm = AppJniGetBitmap(iconno, Bitmap.Config.ARGB_8888);
        iv.setImageBitmap(bm);
    }
}
