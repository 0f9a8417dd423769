package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevo.aos.stdacc.german.v72.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//*****************************************************************************
//
// HansaActivity
//
//*****************************************************************************
public class HansaActivity extends Activity {

    private DrawerLayout drawerLayout = null;	// Master Window Layout when it's a drawer window
    private HansaMasterListAdapter masterListAdapter = null;	// Master Window List Adapter

    private int curWn = -1;				// Window Number on which Activity currently resides
    private HansaLayout layouts[] = new HansaLayout[100];	// Windows in Activity

    //*****************************************************************************
    // OS Canvas interface
    //*****************************************************************************
    private Canvas curCanvas;  		// Current Canvas
    private Bitmap curDrawBm;		// Current Draw Bitmap
    private int curPointH = 0;		// Current PenH
    private int curPointV = 0;		// Current PenV
    private Paint curPaint;			// Current Draw Paint
    private Paint curTextPaint;		// Current Text Paint
    
    //*****************************************************************************
    // OS wakelock locking
    //*****************************************************************************
    PowerManager.WakeLock wl = null;	// WakeLock for allowing system to be turned off or not

    private class HansaOnTouchListener implements View.OnTouchListener{
		private int wn;
		public HansaOnTouchListener (int awn) { wn = awn; }

 		@Override
		public boolean onTouch(View v, final MotionEvent event) {
			boolean res = false;
			try{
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
    // Derived from ListView class that tells HansaActivity when ListView requests
    // Layout of Children. This enables HansaActivity to disable Focus Changes by
    // work-around so that original layout of Conference doesn't change. 
    //*****************************************************************************
    private static class HansaListView extends ListView
    {
        private HansaActivity ha;

        public HansaListView(final HansaActivity aha){
        	super(aha);
        	ha=aha;
        }

        protected void layoutChildren() {
            ha.lockControlListFocusChanges();
            super.layoutChildren();
            ha.unlockControlListFocusChanges();
        }
    }
    
    //*****************************************************************************
    // Helper functions for conversion between Pixels and DIPs
    //*****************************************************************************
    private static class Pixel
    {
    	private static float GetDensity(final Activity act){
    		DisplayMetrics metrics = new DisplayMetrics();
    		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		return metrics.density;
    	}
    	private static int Get(final Activity act, float pixel){
    		return (int)(GetDensity(act)*pixel);
    	}
    }

    //*****************************************************************************
    // ClearConferences() - remove any Conferences created in a window
    //*****************************************************************************
    public boolean ClearConferences(final int wn)
    {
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
    	if(vg!=null){
            // Create ListView and load Matrix Adapter Row data for matrix number
    		HansaListView lv=new HansaListView(HansaActivity.this);
    		lv.setDividerHeight(1);
            lv.setId(30025);
            lv.setLayoutParams(Helpers.RelativeLayoutParamsMM());
            layouts[wn].matrixRowAdapter = new HansaMatrixRowAdapter(this,wn,cn,rwn,tn);
            // Calculate default height of list item from current Theme
            TypedArray typedArray = obtainStyledAttributes(android.R.style.Theme,new int[] { android.R.attr.listPreferredItemHeight });
            int hh = typedArray.getDimensionPixelSize(0, 0);
            typedArray.recycle();
            // Add header with Left/Right icons (if required)
            LinearLayout hv = (LinearLayout)getLayoutInflater().inflate(R.layout.matrix_header,null);
            hv.setMinimumHeight(hh); // Request to set minimum height for header to current theme default
            if(AppJniCreateMatrixHeader(wn,(Object)hv)) lv.addHeaderView(hv);
            // Set Adapter and add to MatrixRow layout
            lv.setAdapter(layouts[wn].matrixRowAdapter);
            vg.addView(lv,Helpers.RelativeLayoutParamsMM());
            setupListView(lv);
            lv.setBackgroundColor(0xFFE7EFF7);
    	}
        // Setup Matrix Row Fields
        AppJniCreateMatrixRowFields(wn,tn,cn,rwn);
        // Refresh updated data on Matrix Row controller
        layouts[wn].matrixRowAdapter.notifyDataSetChanged();
        layouts[wn].matrixRowAdapter.last_length=null;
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
        HansaListView lv=(HansaListView)(vg.findViewById(30025));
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
    	boolean res = false;
    	Log.d("HansaActivity","AppJniOpenURL url: "+url);

    	// Used to open the browser itself
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
        return res;
    }
    
    //*****************************************************************************
    // TrippleChoice() show three option dialog
    //*****************************************************************************
    public void TrippleChoice(final int wn, final String text, final String title, final String option1, final String option2, final String option3){
        Bundle dialog_args = new Bundle();
        dialog_args.putCharSequence("str",text);
        dialog_args.putCharSequence("title",title);
        dialog_args.putCharSequence("str1",option1);
        dialog_args.putCharSequence("str2",option2);
        dialog_args.putCharSequence("str4",option3);
        showDialog(6,dialog_args);     	
    }

    //****************************************************************************
    // PrintDocEndJob() - finish printjob
    //****************************************************************************
    public boolean PrintDocEndJob(){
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
    	curCanvas = canvas;
    	if(clearf)	curDrawBm = null;
    	if(curCanvas!=null){
    		if(useBuff){
    			if(curDrawBm==null){
    				curDrawBm = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
    				curCanvas = new Canvas(curDrawBm);
    			}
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
    	if(curDrawBm!=null)	canvas.drawBitmap(curDrawBm, 0, 0, null);
    }

    //****************************************************************************
    // StartPainting() - setup full window paint view 
    //****************************************************************************
    public void StartPainting(final int wn){
        ViewGroup vg = GetLayout(wn,0);
        if(wn > 0 && layouts[wn] != null && layouts[wn].controlListAdapter == null && HasControl(wn,0,70000)==false && vg!=null)
        {
        	HansaPaintView hpv= (HansaPaintView)vg.findViewById(60000);
        	if(hpv==null)
        	{
        		Log.i("HansaActivity","StartPainting wn="+wn);
            	hpv = new HansaPaintView(this,wn);
            	hpv.setId(60000);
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
    	return (curPaint!=null);
    }
    
    //****************************************************************************
    // OSM4* c-functions called from Core Library for manipulating the current Canvas
    //****************************************************************************
    public void OSM4FillBgRect(final int wn, final int left, final int top, final int right, final int bottom){
    	
    }
    public void MoveM4To(final int h, final int v) {
    	if(curCanvas!=null){
    		curPointH = Pixel.Get(this,h);
    		curPointV = Pixel.Get(this,v);
    	}
    }
    public void LineM4To(final int h, final int v) {
    	if(curCanvas!=null){
    		curCanvas.drawLine(curPointH, curPointV, Pixel.Get(this,h), Pixel.Get(this,v), curPaint);
    		curPointH = Pixel.Get(this,h);
    		curPointV = Pixel.Get(this,v);
    	}
    }
    public void PenM4Pat(final int red, final int green, final int blue) {
    	if(curPaint!=null){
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
    public void DrawM4LabelString(final int wn, final int h, final int v, final String abuf, final int rj) {
    	if(curCanvas!=null){
    		curTextPaint.setTextAlign(RjToAlign(rj));
   			curCanvas.drawText(abuf, Pixel.Get(this,h), Pixel.Get(this,v), curTextPaint);
    	}
    }
    public void DrawM4IconString(final int wn, final int h, final int v, final String abuf, final int rj, final int red, final int green, final int blue) {
    	if(curCanvas!=null){
    		Paint p = new Paint();
    		p.setARGB(255,red>>8,green>>8,blue>>8);
    		p.setTextAlign(RjToAlign(rj));
   			curCanvas.drawText(abuf, Pixel.Get(this,h), Pixel.Get(this,v), p);
    	}
    }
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
    public void DrawM4Rect(final int left, final int top, final int right, final int bottom) {
    	if(curCanvas!=null){
    		Paint p = new Paint(curPaint);
       		p.setStyle(Paint.Style.STROKE);
    		curCanvas.drawRect(Pixel.Get(this,left), Pixel.Get(this,top), Pixel.Get(this,right), Pixel.Get(this,bottom), p);
    	}
    }
    public boolean DrawM4Pix3(final int wn, final int aid, final int x, final int y) {
    	boolean res = false;
    	if(curCanvas!=null){
    		Bitmap bm = HansaActivity.AppJniGetBitmap(aid,Bitmap.Config.ARGB_8888);
    		if(bm!=null){
        		Paint p = new Paint();
    	    	curCanvas.drawBitmap(bm,x,y, p);
    		}
    	}
    	return res;
    }
    
    //****************************************************************************
    // CopyAssetsToLocalStorage() / CopyFileOrDir() / CopyFile() - copy bundled assets / files to local storage
    //****************************************************************************
    public void CopyAssetsToLocalStorage(final int verno){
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
		startActivity(intent);
		return res;
	}

    //****************************************************************************
    // SetAllowStandby() - this function is used as wake-lock to prevent standby
    //****************************************************************************
    public void SetAllowStandby(final boolean allowf)
    {
    	if (wl == null) {
    		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
    		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "HansaActivity");
    	}
    	if(allowf){
    		Log.d("HansaActivity","SetAllowStandby Release wake lock");
    		// Releasing a lock that is not held throws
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
    	boolean res = false;
    	// Create New MasterListAdapter if the drawerLayout exists
    	if(drawerLayout!=null){
        	int i1 = (int)((float)w*Pixel.GetDensity(this));
        	int i2 = (int)((float)h*Pixel.GetDensity(this));
        	int i3 = (int)((float)x*Pixel.GetDensity(this));
        	int i4 = (int)((float)y*Pixel.GetDensity(this));
        	ListView lv = (ListView)findViewById(R.id.master_drawer);
       		masterListAdapter = new HansaMasterListAdapter(this,wn,-119);
       		lv.setAdapter(masterListAdapter);
       		lv.setBackgroundColor(0xFF04537F);

       		if(IsAndroidTablet()) drawerLayout.openDrawer(lv);
       		Log.w("HansaActivity","CreateMasterList wn="+wn+" rl="+drawerLayout+" at "+i3+","+i4+" with size "+i1+","+i2);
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
    	RelativeLayout rl = (RelativeLayout)row;
    	TextView tv = (TextView)rl.findViewById(colno+200);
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
			if(top>=0)	topMargin=top;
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
    		tv.setTextSize(TypedValue.COMPLEX_UNIT_PT,textsz);
    		tv.setTextColor(0xFFFFFFFF);
    		tv.setGravity(Gravity.CENTER_VERTICAL);
    		tv.setLayoutParams(rllp);
            tv.setId(colno+200);
            rl.addView(tv,rllp);
    	}
    	switch(style){
    		case -3:
	    		tv.setTypeface(tv.getTypeface(),Typeface.NORMAL);
	    		tv.setBackgroundColor(0xFF04537F);
	    		rl.setBackgroundColor(0xFF04537F);
    			break;
    		case -2:
	    		tv.setTypeface(tv.getTypeface(),Typeface.NORMAL);
	    		tv.setBackgroundColor(0xFF04537F);
	    		rl.setBackgroundColor(0xFF04537F);
    			break;
    		case -1:
	    		tv.setTypeface(tv.getTypeface(),Typeface.BOLD);
	    		tv.setBackgroundColor(0xFF0C739F);
	    		rl.setBackgroundColor(0xFF0C739F);
    			break;
    		default:
	    		tv.setTypeface(tv.getTypeface(),Typeface.NORMAL);
	    		tv.setBackgroundColor(0xFF04537F);
	    		rl.setBackgroundColor(0xFF04537F);
    			break;
    	}
    	tv.setText(str);
    }
    
    //****************************************************************************
    // CurrentWindow() - which window is currently active
    //****************************************************************************
    public int CurrentWindow(){ return curWn; }
}
