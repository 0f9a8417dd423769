package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rennevo.aos.stdacc.german.v72.R;

public class HansaActivity extends Activity {
    
	private Menu optionsMenu;
	
   	private DrawerLayout drawerLayout = null;
	
    private int curWn = -1;
    private int curContextMenuId = -1;


    private HansaLayout[] layouts = new HansaLayout[100];
    
    private static class Pixel {
        /**
         * Scale factor from dp to pixels for the current display, e.g. 1.5 on a 240 dpi screen.
         */
        private static float GetDensity(Activity act) {
            float rt;            
            DisplayMetrics metrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            rt = metrics.density;
            return(rt);
        }
        /**
         * Converts dp to pixels, truncating toward zero: 10 dp at density 1.5 gives 15, and 7 dp
         * gives 10.
         */
        private static int Get(Activity act,float pixel) {
            float density = GetDensity(act);
            return (int)(density*pixel);
        }
    }
    
    /**
     * Creates the cell only on first call for a column; later calls with the same colno reuse the
     * view and only update style, colour and text, so new position arguments are ignored then. A
     * negative left means the cell is placed from the right edge: left=-50, right=10 gives width
     * 50 dp with a 10 dp right margin, and left=-80, right=-10 gives width 70 dp with a 10 dp
     * right margin.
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
        tv = (TextView)rl.findViewById(colno+200);
        if (tv==null) {
             tv = new TextView(this);
            if (left>=0) {
                leftMargin = (int)(left*Pixel.GetDensity(this));
                if (right>=0) {
                    width = right-left;
                    width = (int)(width*Pixel.GetDensity(this));
                }
                else {
                    // With a negative right, the cell fills to the parent's edge less -right dp.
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
            if (top>=0) topMargin = top;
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
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CLIP_HORIZONTAL);
            tv.setId(colno+200);
            tv.setPadding(0,0,3,0);
            rl.addView(tv,rllp);
        }
        // -1, -2 and -3 select the system small, medium and large appearances; any other value is
        // a point size, and style is applied only in that case.
        switch(textsz) {
            case -1:tv.setTextAppearance(this, android.R.style.TextAppearance_Small);break;
            case -2:tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);break;
            case -3:tv.setTextAppearance(this, android.R.style.TextAppearance_Large);break;
            default:
                // Large, but not xlarge, screens get text one point smaller.
                if (this.IsAndroidTabletSmall()) tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,textsz-1);
                else tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,textsz);
                tv.setTypeface(tv.getTypeface(),style);
                break;
        }
        tv.setTextColor(clr);
        tv.setText(text);    
    }
    /**
     * Layout rules are set only when the view is first created; later calls only replace the text.
     */
    public void AddRecordListRowLabelColumn(Object row,int colno,String text,int left,int width,
                                                                    boolean right_adjustf,int textsz) {
        RelativeLayout.LayoutParams rllp;
        TextView tv;
        RelativeLayout rl = (RelativeLayout)row;
        int rightMargin=0;
        int w;
        tv = (TextView)rl.findViewById(colno+200);
        if (tv==null) {
            tv = new TextView(this);
            if (left<0) {
                if (width>=0) rightMargin = width;
                rightMargin = (int)(rightMargin*Pixel.GetDensity(this));
                w = (int)(width*Pixel.GetDensity(this));
            }
            rllp = Helpers.RelativeLayoutParamsWW();
            // placed right of the view with id colno+99
            rllp.addRule(RelativeLayout.RIGHT_OF,colno+99);
            rllp.rightMargin=10;
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            tv.setId(colno+200);
            rl.addView(tv,rllp);
        }
        tv.setText(text);    
    }
    /**
     * Returns the selection ordered so that fp[0] <= tp[0], e.g. start 5 and end 2 give 2 and 5.
     * With no selection (start -1), both are set to the text length, placing the caret at the end.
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
     * Leaves fp and tp unchanged when the window has no matrix row adapter or the row has no such
     * field.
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
    public void SetEditFieldSelection(int wn,int tn,int cn,int f,int t) {
        EditText hef;
        if (IsControlListControl(wn,tn,cn)==false) {
            hef = (EditText)this.GetControl(wn,tn,cn);
            // Plain fields clamp the range: f below 0 becomes 0, and t beyond the text becomes the
            // text length.
            hef.setSelection(Math.max(0,f),Math.min(t,hef.getText().length()));
        } else {
            HansaListEditField hlef = (HansaListEditField)this.GetControl(wn,tn,cn);
            // List fields take f and t as given.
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
    /**
     * Always returns -1.
     */
    public int GetEditFieldLengthMat(int wn,int tn,int fn) {            
        int res=-1;
        return(res);
    }
    /**
     * Replaces the selection with text and puts the caret after the inserted text, e.g. "abcd"
     * with selection 1..3 and text "X" gives "aXd", caret 2.
     */
    public void EditFieldInKey(int wn,int tn,int cn,String text) {
        int start;
        int end;
        if (IsControlListControl(wn,tn,cn)==false) {
            int[] fp = new int[1];
            int[] tp = new int[1];
            HansaEditField field = (HansaEditField)this.GetControl(wn,tn,cn);
            
            // The selection is read before the text is rewritten, because the new caret position
            // is computed from the old start.
            GetEditFieldSelection(wn,tn,cn,fp,tp);
            
            String s = GetEditFieldText(wn,tn,cn);
            
            s = s.substring(0,fp[0])+text+s.substring(tp[0]);
            SetEditFieldText(wn,tn,cn,-1,s);
            SetEditFieldSelection(wn,tn,cn,fp[0]+text.length(),fp[0]+text.length());
        } else {
            HansaListEditField hlef = (HansaListEditField)this.GetControl(wn,tn,cn);
            start = hlef.editField.getSelectionStart();
            end = hlef.editField.getSelectionEnd();
            // min/max handle a selection made backwards, where start is after end.
            hlef.editField.getText().replace(Math.min(start, end), Math.max(start, end), 
                    text, 0,text.length());
            hlef.editField.setSelection(text.length()+Math.min(start, end),text.length()+Math.min(start, end));
        }
    }
    /**
     * Does nothing but log when the matrix row adapter or the field is missing.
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
    public String GetWorkDir() {
        // Has a trailing slash, so callers can append file names directly.
        String res = getFilesDir().getAbsolutePath()+"/";
        Log.i("HansaActivity","Got work dir "+res);
        return(res);
    }
    private void SetMatrixListeners(ListView lv) {
        lv.setOnFocusChangeListener(new ListView.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ListView lv = (ListView)v;
                Log.i("HansaActivity","onFocusChange() hasFocus="+hasFocus);
                // Hides the soft keyboard whenever the matrix list itself takes focus.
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
     * Returns false only when there is no layout for wn and tn. wn indexes layouts, so it must be
     * 0..99. In every branch the view id is cn+10000, which onCreateContextMenu reverses to get
     * cn.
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
                aw = getWindowManager().getDefaultDisplay().getWidth();
                HansaListMatrix hlm = new HansaListMatrix(this,wn,tn,cn,aw);
                hlm.setDividerHeight(1);
                // matrix views are identified by control number + 10000
                hlm.setId(cn+10000);        
                layouts[wn].matrixAdapter = new HansaMatrixAdapter(HansaActivity.this,wn,tn,cn);
                hlm.setAdapter(layouts[wn].matrixAdapter);
                // 0xffffff has zero alpha, so this colour draws as transparent.
                hlm.setBackgroundColor(0xffffff);
                this.registerForContextMenu(hlm);
                ViewGroup nvg;
                // The host container for this tab is looked up as control number 70000+tn.
                nvg = (ViewGroup)this.GetControl(wn,0,70000+tn);
                nvg.addView(hlm,Helpers.LinearLayoutParamsMW());
                SetMatrixListeners(hlm);
            } else {
            if (IsControlListControl(wn,tn,cn)) {
                aw = getWindowManager().getDefaultDisplay().getWidth();
                HansaListMatrix hlm = new HansaListMatrix(this,wn,tn,cn,aw);
                hlm.setDividerHeight(1);
                hlm.setId(cn+10000);        
                layouts[wn].matrixAdapter = new HansaMatrixAdapter(HansaActivity.this,wn,tn,cn);
                hlm.setAdapter(layouts[wn].matrixAdapter);
                hlm.setBackgroundColor(0xffffff);
                this.registerForContextMenu(hlm);
                // Tab 0 adds the matrix to the window's control list; other tabs add it to their
                // own tile list.
                if (tn==0) layouts[wn].controlListAdapter.controls.add(hlm);
                else ((HansaControlListAdapter)layouts[wn].tileListAdapter.get(tn)).controls.add(hlm);
                SetMatrixListeners(hlm);
            } else {
                if (w==-1) aw = getWindowManager().getDefaultDisplay().getWidth();
                else widthPx = (int )((w)*Pixel.GetDensity(this));
                // A negative w or h makes that dimension fill the parent.
                widthPx = w<0 ? ViewGroup.LayoutParams.MATCH_PARENT:(int )(w*Pixel.GetDensity(this));
                heightPx = h<0 ? ViewGroup.LayoutParams.MATCH_PARENT:(int )(h*Pixel.GetDensity(this));
                xPx = (int )((x)*Pixel.GetDensity(this));
                yPx = (int )((y)*Pixel.GetDensity(this));
                ListView lv = new ListView(this);            
                lv.setDividerHeight(1);
                lv.setId(cn+10000);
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
     * True for both large and xlarge screens.
     */
    public boolean IsAndroidTablet() {
        boolean res = false;
        Configuration con = getResources().getConfiguration();
        if ((con.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE) res = true;
        if ((con.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE) res = true;
        return(res);
    }
    /**
     * True only for large screens, not for xlarge ones.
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
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{     
	    getMenuInflater().inflate(R.menu.menu, menu);
	    optionsMenu = menu;
	    
	    return true;
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    optionsMenu = menu;
	    setupMenu(curWn,menu);
	    return super.onPrepareOptionsMenu(menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        // Captured now so that the action goes to the window that was current when the item was
        // picked, even if curWn changes before the posted runnable runs.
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
                else if (itemId>=40000) AppJniMenuItemSelected(awn,itemId,-1,-1);
                else AppJniPushButtonClicked(awn,itemId); 
            }
        };
        // Posted so that this callback returns before the handling code runs.
        h.post(r);
        return(true);
	}
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        String[] out_str = new String[1];
        int wn = curWn;
        int mnr = 22;
        // Built only for windows above 0. Archive lists use menu 100; all others use menu 22.
        if (wn>0) {
            if (layouts[wn].archiveListAdapter!=null) mnr=100;
            // Views registered here carry id cn+10000, so this recovers cn.
            curContextMenuId=v.getId()-10000;
            menu.setHeaderTitle("Title");
            int i=0;
            while(AppJniGetMenuItem(wn,i,mnr,out_str,curContextMenuId)) {
                // "(-" marks a separator entry
                if (!out_str[0].equals("(-")) menu.add(0,(50*mnr)+40000+i+1,i,out_str[0]);
                i++;
            }
        }        
    }
    
    public boolean onContextItemSelected(MenuItem item) {
        final int awn = curWn;
        final int itemId = item.getItemId();
        AdapterView.AdapterContextMenuInfo info;
        int prepos;
        if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            prepos = info.position;
        } else {
            // Without adapter info, the position passed on is the view's own id.
            prepos = curContextMenuId+10000;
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
     * The scroll view (30023) and its inner layout (30024) are created on the first icon and
     * reused for later icons in the same window. Always returns true.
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
            ScrollView sv = (ScrollView)vg.findViewById(30023);
            if (sv==null) {
                ScrollView newScroll = new ScrollView(this);
                
                newScroll.setId(30023);
                newScroll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dispheight));
                
                rl = new RelativeLayout(this);
                rl.setId(30024);            
                rl.setLayoutParams(Helpers.RelativeLayoutParamsMW());
                newScroll.addView(rl,Helpers.RelativeLayoutParamsMW());
                vg.addView(newScroll);
            } else {
                rl = (RelativeLayout)sv.findViewById(30024);
            }
            
            ImageButton btn = new ImageButton(this);
            // The label below also gets id confn, so both views share it.
            btn.setId(confn);
            this.registerForContextMenu(btn);
        
            // The label is 94x40 dp, starts 15 dp left of the icon and lies 70 dp (tablets) or 60
            // dp below the icon's top, under the 64 dp icon.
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
                // DENSITY_NONE stops the bitmap from being rescaled for screen density.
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
}
