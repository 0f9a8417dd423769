package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.rennevo.aos.stdacc.german.v72.R;

public class HansaActivity extends Activity {
	private final static String HW_GROUP = "RenneVo";
	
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
	
	// Adapter for a master list
	private HansaMasterListAdapter masterListAdapter = null;
	private DrawerLayout drawerLayout = null;
	private int curWn = -1;
	private boolean lockControlListFocusChangesf = false;
	private HansaLayout[] layouts = new HansaLayout[100];

	// hide master window
	public void CloseDrawer()
	{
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
		if (layouts[wn] != null && !layouts[wn].isClosing && layouts[wn].recordListAdapter != null)
		{
			ListView lv = layouts[wn].recordListAdapter.getListView();
			if (lv != null)
			{
				lv.setSelection(recnr);
			}
		}
	}
	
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
		public void repDbl(final String dbl, final String param, final String text)
		{
			AppJniRepDbl(wn, dbl, param, text);
		}
	
		// show a trace message
		public void trace(String s)
		{
			Log.d("HansaActivity", s);
		}
	};

	private AlertDialog datePickerDialog;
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
		        ha.setCurCanvas(null, false, true);
	        }
	    }
    }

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
			redirectUrl = url;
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
			int wn = curWn;
			CookieSyncManager.getInstance().sync();
			if (AppJniWindowIsNamedClass(wn, "WebPageClass"))
			{
				setTitle(view.getTitle());
				AppJniSetWindowTitleString(wn, view.getTitle());
			}
			super.onPageFinished(view, url);
			if (prevUrl != redirectUrl)
			{
				prevUrl = redirectUrl;
				view.loadUrl(redirectUrl);
			}
		}
	};
	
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
				    	if (sc / initial_scale < 0.8F || sc / initial_scale > 1.25F) {
							scaling = true;
				    	}
				    	else {
				    		sc = initial_scale;
				    	}
				    }
				    if (sc != 0) {
						float tx = ((x0 - X0 * sc)  + (x1 - X1 * sc)) / 2;
						float ty = ((y0 - Y0 * sc)  + (y1 - Y1 * sc)) / 2;
				        m[0] = sc;   m[2] = tx;
				        m[4] = sc;   m[5] = ty;
				        m[8] = 1;
						ctm.setValues(m);

				        ctm.invert(ictm);
				        invalidate();
				    }
				}
				dragging = true;
				result = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				if (!dragging)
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
				if (pointerCount <= 1) {
					if (dragging) {
						AppJniDocEndPan1(wn, dirty);
					}
					multi = false;
					dragging = false;
				}
				result = true;
				break;
			}
			if (dirty[0] < dirty[2] && dirty[1] < dirty[3]) {
				invalidate((int) dirty[0] - 1, (int) dirty[1] - 1,
						(int) (dirty[2] + 2), (int) (dirty[3] + 2));
			}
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
	};

	private class HansaOnTouchListener implements View.OnTouchListener {
		private int wn;
		
		public HansaOnTouchListener(int awn)
		{
			wn  = awn;
		}

		/**
		 * Hansa method to manage all incoming touch commands
		 */
		@Override
		public boolean onTouch(View v, MotionEvent mv) {
			boolean res = false;
			try
			{
				if (mv.getAction() == MotionEvent.ACTION_POINTER_UP || mv.getAction() == MotionEvent.ACTION_UP)
				{
					// the UP event is handled later on the main thread,
					// as it may modify the window
					final int x     = (int) mv.getX();
					final int y     = (int) mv.getY();
					final int action= mv.getAction();
			        Handler h = new Handler();
			        Runnable r = new Runnable() 
			        {
			            public void run()
			            {
							AppJniOnTouch(wn, x, y, action, false);
			            }
			        };
			        h.post(r);
			        res = true;
				}
				else {
					res = HansaActivity.this.AppJniOnTouch(wn, (int)mv.getX(), (int)mv.getY(), mv.getAction(), false);
				}
			}
			catch (RuntimeException e)
			{
				
			}
			return res; // returns True if the listener has consumed the event, false otherwise
		}
	}
}
