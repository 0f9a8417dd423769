package com.rennevo;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.rennevo.aos.stdacc.german.v72.R;
import java.util.ArrayList;

public class HansaActivity extends Activity {

     private HansaMasterListAdapter masterListAdapter = null;

     private Handler uiEventsHandler = null;
     /**
      * Indexed by wn, so window numbers must lie between 0 and 99; empty slots are null.
      */
     private HansaLayout[] layouts = new HansaLayout[100];

     // Quits the current looper once the pending UI events have been processed
     private Runnable uiEventsTask = new Runnable() {
            public void run() {
                // This is the looper of the thread running the task, which is the looper the
                // handler was built on in queueIdle.
                Looper looper = Looper.myLooper();
                looper.quit();
                uiEventsHandler.removeCallbacks(this);
                // Clearing the field lets the next queueIdle install a fresh handler for whatever
                // looper it is given.
                uiEventsHandler = null;
            }
        };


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
            // While closing, the last known count is returned without asking native code, so the
            // list sees the same size until it is torn down.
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
            // Density scaling for the dp paddings below; for example at density 1.5, 12 dp gives
            // 18 px and 14 dp gives 21 px, with the cast truncating any fraction.
            DisplayMetrics metrics = new DisplayMetrics();
            HansaActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (!isClosing)
                {
                if (convertView == null)
                    {
                    RelativeLayout rl = new RelativeLayout(context);
                    // Reads the platform theme's preferred list item height, defaulting to 0 px if
                    // the attribute is absent; the TypedArray must be recycled after use.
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
                    // A recycled cell still holds the previous row's children, so they are removed
                    // before native code fills it again.
                    RelativeLayout rl = (RelativeLayout)convertView;
                    rl.removeAllViews();
                }
                AppJniSetupArchiveListCell(wn,cn,position,(Object)convertView); // This is where the content of the cell is put on the screen.
                }
            return convertView;
        }
    }  // private class HansaArchiveListAdapter extends BaseAdapter {

    private class HansaControlListAdapter extends BaseAdapter {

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
            // Each position maps to one stored control view; convertView is ignored and that
            // control is always returned, so controls must stay in display order.
            View v = controls.get(position);
            // Every stored view must implement HansaControl, and its type code must match its
            // class, or the casts below throw ClassCastException.
            HansaControl hc = (HansaControl)v;
            switch(hc.getControlType())
                {
                    case 1: // List Checkbox
                    {
                                final HansaListCheckBox hlcb = (HansaListCheckBox)hc;
                        // While closing, the control keeps its last state and no native state is
                        // read.
                        if (!isClosing)
                            {
                                final boolean checked = AppJniGetCheckBoxState(hlcb.getWn(), hlcb.getCn());
                                hlcb.setChecked(checked);
                                hlcb.setTextColor(0xff000000); // black
                            }
                        convertView = v;
                    }
                    break;
                    case 2: // Edit Field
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
                    case 3: // Radio Button List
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
                    case 5: // Matrix
                    {
                            final HansaListMatrix matrix = (HansaListMatrix)hc;
                                convertView = v;
                    }
                    break;
                    case 6: // Pushbutton
                    {
                                final HansaListPushButton button = (HansaListPushButton)hc;
                                convertView = v;
                    }
                    break;
                    case 7: // Label
                    {
                                final HansaListLabel hll = (HansaListLabel) hc;
                        if (!isClosing) { hll.setTextColor(0xff000000); }
                        convertView = v;
                    }
                    break;
                    // An unknown type is logged but its view is still shown, so the list does not
                    // break.
                    default:
                    {
                        Log.e("HansaActivity", "HansaControlListAdapter Unknown control type: "+hc.getControlType());
                        convertView = v;
                    }
                    break;
                }

            return convertView;
        }
    }  // private class HansaControlListAdapter extends BaseAdapter {

     private class HansaOnQueryTextListener implements SearchView.OnQueryTextListener {

        private int wn;

        public HansaOnQueryTextListener(int wn) {
            this.wn = wn;
        }

        public boolean onQueryTextChange(String newText) {
            // layouts[wn] must be non-null here; text changes are forwarded only when a string
            // list is showing, and the list is then notified so it re-reads its count and cells.
            if (layouts[wn].stringListAdapter != null)
                {
                    AppJniSearchTextChanged(wn, newText);
                    layouts[wn].stringListAdapter.notifyDataSetChanged();
                }
            // Returning true marks the event as handled, so SearchView takes no default action.
            return true;
        }

        public boolean onQueryTextSubmit(String query) {
            // A submit is forwarded only when a record list adapter exists; no list refresh is
            // triggered here.
            if (layouts[wn].recordListAdapter != null)
                {
                    AppJniSearchTextSubmitted(wn, query);
                }
            return true;
        }
    }  // private class HansaOnQueryTextListener implements SearchView.OnQueryTextListener {

    private class HansaMatrixRowAdapter extends BaseAdapter {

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
         * The count is taken from controls.size() once and kept, so controls added later are not
         * counted until ReloadControls clears the cache.
         */
        public int getCount() {
            int res = 0;
            // If the adapter is closing before any count was cached, getCount reports 0.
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
                    case 2: // Edit Field
                    {
                        final HansaListEditField hlef = (HansaListEditField)hc;
                        // The field string is fetched even while closing; only applying it to the
                        // field is skipped.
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
         * Returns null when rwn is not this adapter's row or no field has the given fn; otherwise
         * the first control whose fn matches.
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
                        // Every control in this adapter must be a HansaListEditField, or this cast
                        // throws ClassCastException.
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
            // Controls are cleared before the native call so the row is rebuilt from an empty
            // list.
            controls.clear();
            AppJniCreateMatrixRowFields(wn, tn, cn, rwn);
            notifyDataSetChanged();
            // Resetting the cache makes the next getCount recount the rebuilt controls.
            last_length = null;
        }

    }  // private class HansaMatrixRowAdapter extends BaseAdapter {

    private class HansaMatrixAdapter extends BaseAdapter {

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
            // A null last_length means the row count must be re-read from native code; setting it
            // back to null forces that.
            last_length = null;
        }

        public int getCount() {
            int res;
            // No native call is made while a row adapter is open on this window; the cached count,
            // or the last one returned, is used instead.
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
                // last_res_length is 0 until a count has been returned once, so an adapter that
                // has never read a count reports no rows.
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
                            // Mail window classes get a shorter row of 40 px and 3 dp side
                            // padding; other windows get 64 px with 12 and 14 dp. setMinimumHeight
                            // takes pixels, not dp.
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
                    // Unlike the archive list, a reused cell is not emptied here before native
                    // code fills it.
                    AppJniSetupMatrixCell(wn, cn, position, (Object)convertView);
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
    }  // private class HansaMatrixAdapter extends BaseAdapter {


    private class HansaRecordListAdapter extends BaseAdapter {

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
                    AppJniSetupRecordListCell(wn,cn,position,(Object)convertView); // This is where the content of the cell is put on the screen.
                }
            return convertView;
        }

        public ListView getListView()
        {
            // The record ListView must have been given id cn + 10000, and layouts[wn].layout must
            // be non-null.
            final ListView lv = (ListView)layouts[wn].layout.findViewById(cn + 10000); // This is the ListView that the cell will be in.
            return lv;
        }

    }// private class HansaRecordListAdapter extends BaseAdapter {

    private class HansaMasterListAdapter extends BaseAdapter {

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
            // A wn of zero or below never reaches the native call and reports 0 rows.
            if (wn>0)
                {
                    // The scan covers slots 1 to 99, matching the 100-entry layouts array, and
                    // stops at the first MasterWClass window whether or not it differs from the
                    // current one.
                    if (layouts[wn]==null || layouts[wn].isClosing)
                        {
                            // the window is gone: switch to another open master window
                            for(int i=1;i<100;i++)
                            {
                                if (AppJniWindowIsNamedClass(i,"MasterWClass"))
                                {
                                    // This updates the activity's masterListAdapter, not
                                    // necessarily this instance; that field must be non-null
                                    // whenever this branch runs.
                                    if (masterListAdapter.wn!=i)
                                    {
                                        masterListAdapter.wn=i;
                                        masterListAdapter.notifyDataSetChanged();
                                        masterListAdapter.last_length = null;
                                        // Only a switch clears isClosing; if no master window is
                                        // found the adapter stays closing and keeps its cached
                                        // count.
                                        isClosing = false;
                                    }
                                    break;
                                }
                            }
                        }
                    // The native count is read once and cached; it is read again only after
                    // last_length is set back to null.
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
                    // A new cell is built on every call and convertView is ignored.
                    RelativeLayout rl = new RelativeLayout(context);
                    rl.setId(position);
                    rl.setBackgroundColor(0xff04537f);
                    convertView = rl;
                    // Native code reports whether the cell got content: true gets 2 dp side and 4
                    // dp top and bottom padding, false gets none.
                    if (AppJniSetupMasterListCell(wn, cn, position, (Object) convertView) == true)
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
    } // private class HansaMasterListAdapter extends BaseAdapter {


    private class HansaStringListAdapter extends BaseAdapter {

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

        /**
         * With filterf set, position 0 is a search row, so the count is one more than the native
         * string count; for example 5 strings give a count of 6.
         */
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
                        if (convertView == null)
                            {
                            LinearLayout ll = new LinearLayout(context);
                            ll.setOrientation(LinearLayout.HORIZONTAL);
                            SearchView sv = new SearchView(context);
                            // -1 equals View.NO_ID, so the SearchView carries no id that could
                            // clash with the row ids used below.
                            sv.setId(-1);
                        LinearLayout.LayoutParams lllp =
                                            Helpers.LinearLayoutParamsMW();
                                            lllp.gravity = Gravity.CENTER_VERTICAL;
                            sv.setGravity(Gravity.CENTER_VERTICAL);
                            sv.setIconifiedByDefault(false);
                            ll.addView(sv, lllp);
                            sv.setOnQueryTextListener(new HansaOnQueryTextListener(wn));
                            // getIdentifier returns 0 when the platform has no such id, in which
                            // case the lookup finds nothing and the text colour is left as it is.
                            int tvid = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                            TextView tv = (TextView) sv.findViewById(tvid);
                            if (tv != null)
                            { tv.setTextColor(0xff000000); }
                            convertView = ll;
                            convertView.setTag(sv);
                        }
                        // Focus is requested every time the search row is shown, not only when it
                        // is first built.
                        convertView.requestFocus();
                    }
                else
                {
                    // Shift past the search row so position 3 shows string 2 when filterf is set.
                    if (filterf)
                        {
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
                    tv.setTextColor(0xff000000); // black
                    // the TextView's id is set to the item's position
                    TypedArray a = HansaActivity.this.obtainStyledAttributes(
                            android.R.style.Theme,
                            new int[]{android.R.attr.listPreferredItemHeight});
                        tv.setMinHeight(a.getDimensionPixelSize(0, 0));
                    a.recycle();
                    ll.addView(tv,lllp);
                        // Both the TextView and its row carry the string index, not the list
                        // position, so ids are shifted by one when filterf is set.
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
    } // private class HansaStringListAdapter extends BaseAdapter {

    /**
     * All adapters start null; code that reads one must check for null, as the search listener
     * does.
     */
    private class HansaLayout  {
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

    // Once the queue is idle, posts the task that quits the given looper
    private class IdleHandler implements MessageQueue.IdleHandler {
        private Looper looper;

        protected IdleHandler(Looper alooper)
        {
            looper = alooper;
        }

        public boolean queueIdle()
        {
            // Bind the handler to the looper passed in, so the posted task runs on that looper's
            // thread and Looper.myLooper() inside it returns this same looper.
            uiEventsHandler = new Handler(looper);
            uiEventsHandler.post(uiEventsTask);
            // Returning false removes this idle handler after its first call, so each registration
            // posts the quit task only once.
            return false;
        }
    }

    /**
     * getControlType supplies the codes the list adapters switch on; getFn returns -1 for controls
     * without a field number.
     */
    private interface HansaControl {
        int getControlType();
        int getWn();
        int getTn();
        int getCn();
        int getFn();
    }

    /**
     * Exactly one of hef or htf is set, depending on the constructor used; the other stays null.
     */
    private abstract class HansaInputFilter implements InputFilter {
        public HansaEditField hef = null;
        public HansaTextField htf = null;
        public HansaInputFilter(HansaEditField ahef) { hef = ahef; }
        public HansaInputFilter(HansaTextField ahtf) { htf = ahtf; }
    }

    public static class HansaListLabel extends TextView implements HansaControl
    {
        private int wn = -1;
        private int tn = -1;
        private int cn = -1;

        public HansaListLabel(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        /**
         * The root of R.layout.list_label must be a HansaListLabel, inflated through the (Context,
         * AttributeSet) constructor, or this cast fails.
         */
        private static HansaListLabel createFromResource(HansaActivity ha, int awn, int atn, int acn)
        {
            HansaListLabel res = null;
            res = (HansaListLabel)(ha.getLayoutInflater().inflate(R.layout.list_label, null));
            res.wn = awn;
            res.tn = atn;
            res.cn = acn;
            return res;
        }
        /**
         * Type code 7 is the value HansaControlListAdapter switches on for labels.
         */
        public int getControlType() { return 7; }
        public int getWn() { return wn; }
        public int getTn() { return tn; }
        public int getCn() { return cn; }
        public int getFn() { return -1; }
    }

    private static class HansaListPushButton extends Button implements HansaControl
    {
        private int wn = -1;
        private int tn = -1;
        private int cn = -1;

        public HansaListPushButton(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public HansaListPushButton(HansaActivity ha, int awn, int atn, int acn)
        {
            super(ha);
            wn = awn;
            tn = atn;
            cn = acn;
        }

        /**
         * Type code 6 is the value HansaControlListAdapter switches on for push buttons.
         */
        public int getControlType() { return 6; }
        public int getWn() { return wn; }
        public int getTn() { return tn; }
        public int getCn() { return cn; }
        public int getFn() { return -1; }
    }

} // public class HansaActivity extends Activity {
