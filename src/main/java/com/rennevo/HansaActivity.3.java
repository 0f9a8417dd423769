package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennevo.aos.stdacc.german.v72.R;
import java.util.ArrayList;

public class HansaActivity extends Activity {
  private AlertDialog serverRunningDialog;
  private ProgressBar gpb = null;
  private HansaMasterListAdapter masterListAdapter = null;
  private LinearLayout rootLayout = null;
  private LinearLayout splashLayout = null;
  private int curWn = -1;
  private boolean processingEventsf = false;
  /**
   * Indexed by wn; both arrays hold 100 windows.
   */
  private ArrayList<HansaMenuItem> actionmenus[] = new ArrayList[100];
  private HansaLayout[] layouts = new HansaLayout[100];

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
  };

  private interface HansaControl {
    int getControlType();
    int getWn();
    int getTn();
    int getCn();
    int getFn();
  }

  private class IdleHandler implements MessageQueue.IdleHandler {
    private Looper looper;

    protected IdleHandler(Looper alooper) {
      looper = alooper;
    }

    @Override
    public boolean queueIdle() {
      uiEventsHandler = new Handler(looper);
      uiEventsHandler.post(uiEventsTask);
      // Returning false removes this handler after one call; each ProcessEvents call registers a
      // fresh one.
      return false;
    }
  }

  private static class HansaListPushButton extends Button implements HansaControl {
    private int wn;
    private int tn;
    private int cn;

    @Override
    public int getControlType() {
      // Type 6 marks list push buttons. They have no field number, so getFn returns -1.
      return 6;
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

    public HansaListPushButton(Context context, AttributeSet attrs) {
      super(context, attrs);
      wn = -1;
      tn = -1;
      cn = -1;
    }

    public HansaListPushButton(HansaActivity ha, int awn, int atn, int acn) {
      super(ha);
      wn = awn;
      tn = atn;
      cn = acn;
    }
  }

  private static class Pixel {
    private static float GetDensity(Activity act) {
      DisplayMetrics metrics = new DisplayMetrics();
      act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      return metrics.density;
    }

    private static int Get(Activity act, float pixel) {
      // Converts dp to pixels, truncating: 5 dp at density 1.5 gives 7 px.
      return (int) (GetDensity(act) * pixel);
    }
  }

  public void CreateProgressDialog(final int val, final int max, final String msg) {
    if(splashLayout != null) {
      Button btn = (Button) splashLayout.findViewById(R.id.splash_rel_layout).findViewById(R.id.continue_button);
      btn.setVisibility(View.INVISIBLE);
      ProgressBar pb = (ProgressBar) splashLayout.findViewById(R.id.splash_rel_layout).findViewById(R.id.progress_bar);
      pb.setMax(max);
      // Steps one unit at a time and pumps events after each step, so the splash bar visibly
      // advances. If val is below the current progress, nothing changes.
      for(int i=pb.getProgress(); i<=val; i++) {
        pb.setProgress(i);
        ProcessEvents(false);
      }
      if(val >= max) {
        pb.setVisibility(View.INVISIBLE);
        btn.setVisibility(View.VISIBLE);
        // Clearing splashLayout switches later calls to the overlay path below.
        splashLayout = null;
        if(layouts[2] != null) {
          ShowLayout(2, true);
        }
        // Layout 1 is shown last, after the optional layout 2.
        ShowLayout(1, true);
      }
    } else {
      Log.d("HansaActivity","CreateProgressDialog val:" + val  + " max:" + max);
      // The overlay is built once per run, only for a window that exists (curWn > 0), and is
      // reused until progress reaches max.
      if (gpb == null && curWn > 0) {
        Log.d("HansaActivity","CreateProgressDialog gpb==null");
        ViewGroup vg = GetLayout(curWn, 0);
        gpb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        if (vg != null) {
          RelativeLayout rl = new RelativeLayout(this);
          rl.setBackgroundColor(0x8f000000);
          RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT
                  , (int) (180.0f * Pixel.GetDensity(this)));
          rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
          rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          rllp.leftMargin = (int) (10.0f * Pixel.GetDensity(this));
          rllp.rightMargin = (int) (10.0f * Pixel.GetDensity(this));
          vg.addView(rl, rllp);
          TextView tv = new TextView(this);
          tv.setFocusable(false);
          tv.setSingleLine(true);
          tv.setText(msg);
          RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT
                  , (int) (50.0f * Pixel.GetDensity(this)));
          rllp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          tv.setLayoutParams(rllp1);
          rl.addView(tv, rllp1);
          tv.setTextAppearance(this, android.R.style.TextAppearance_Large);
          tv.setGravity(Gravity.CENTER);
          Log.d("HansaActivity","CreateProgressDialog vg!=null");
          RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT
                  , (int) (150.0f * Pixel.GetDensity(this)));
          rllp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          gpb.setMinimumHeight(10);
          gpb.setMinimumWidth(180);
          gpb.setLayoutParams(rllp2);
          rl.addView(gpb, rllp2);
        }
      }
      if (max > 0 && gpb != null) {
        // Scales to the bar's default 0..100 range: val 3 and max 12 give 25. The max > 0 check
        // avoids division by zero; val * 100 overflows int above about 21 million.
        gpb.setProgress(val*100/max);
        ((RelativeLayout)gpb.getParent()).setVisibility(View.VISIBLE);
        gpb.setVisibility(View.VISIBLE);
      }
      if (val >= max && gpb != null) {
        ((RelativeLayout)gpb.getParent()).setVisibility(View.INVISIBLE);
        gpb.setVisibility(View.INVISIBLE);
        // Dropping gpb makes the next call build a new overlay; the hidden one stays in the view
        // tree.
        gpb = null;
      }
    }
  }

  /**
   * Shows dialog 2 only while serverRunningDialog is null.
   */
  public void CreateServerRunningDialog() {
    if(serverRunningDialog==null) {
      showDialog(2);
    }
  }

  /**
   * Runs a nested message loop on the calling thread, so queued UI work is handled while the
   * caller keeps its stack. Re-entry is refused while a loop is already running, unless forcef is
   * true.
   */
  public void ProcessEvents(boolean forcef) {
    boolean oldProcessingEventsf = processingEventsf;

    if(!processingEventsf || forcef) {
      Looper looper = Looper.myLooper();
      // The idle handler fires once the queue drains and posts uiEventsTask. It must be registered
      // before Looper.loop() blocks.
      Looper.myQueue().addIdleHandler(new IdleHandler(looper));
      processingEventsf = true;
      try {
        Looper.loop();
      } catch (RuntimeException e) {
        // ends the nested event loop
      }
      // Restores the caller's flag instead of clearing it, so leaving an inner forced loop does
      // not let an outer one be re-entered.
      processingEventsf = oldProcessingEventsf;
    }
  }

  public boolean CreateLayout(int wn) {
    boolean res = false;
    DisplayMetrics metrics = new DisplayMetrics();

    // An existing layout is kept and false is returned; curWn changes only when a layout is
    // created.
    if(layouts[wn] == null) {
      curWn = wn;

      rootLayout = new LinearLayout(this);
      rootLayout.setOrientation(LinearLayout.VERTICAL);

      RelativeLayout rl = new RelativeLayout(this);
      rootLayout.addView(rl, 0, Helpers.LinearLayoutParamsMW());

      RelativeLayout rl1 = new RelativeLayout(this);
      LayoutParams lllp = Helpers.LinearLayoutParamsMW();
      lllp.weight = 1;
      if(AppJniWindowIsNamedClass(wn, "MasterWClass")) {
        rl1.setBackgroundColor(0xff04537f);
      } else if(AppJniWindowIsNamedClass(wn, "ArchiveWClass")) {
        rl1.setBackgroundColor(0xffe7eff7);
      } else {
        rl1.setBackgroundColor(0x00ffffff);
      }
      // Child order is fixed: 0 is the top bar, 1 the weighted content area, 2 the bottom bar.
      // GetLayout and the button code look children up by these indices.
      rootLayout.addView(rl1, 1, lllp);

      RelativeLayout rl2 = (RelativeLayout) getLayoutInflater().inflate(R.layout.bottombar, null);
      // The bottom bar starts at zero height and stays hidden until a tn -3 button resets it to
      // wrap content.
      lllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
      rootLayout.addView(rl2, 2, lllp);

      LinearLayout ll = new LinearLayout(this);
      ll.setOrientation(LinearLayout.HORIZONTAL);
      RelativeLayout.LayoutParams rllp = Helpers.RelativeLayoutParamsWW();
      rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      rl2.addView(ll, rllp);

      // Click listeners recover wn by walking up to this root and reading its id, so the view
      // nesting below must not change. wn also indexes 100-slot arrays, so it must be 0..99.
      rootLayout.setId(wn);
      layouts[wn] = new HansaLayout(wn, rootLayout);
      res = true;
    } else {
      Log.w("HansaActivity", "CreateLayout(" + wn + ") - Reused");
    }

    return res;
  }

  public ViewGroup GetLayout(int wn, int tn) {
    ViewGroup res = null;

    // Yields null without logging while the master list adapter belongs to this wn.
    if(masterListAdapter==null || masterListAdapter.wn != wn) {
      if(layouts[wn] != null) {
        // tn >= 0 maps to the content area, -1 and -4 to the top bar, and -3 to the horizontal row
        // inside the bottom bar. Any other tn yields null.
        if(tn >= 0) {
          res = (ViewGroup) ((ViewGroup) layouts[wn].layout.getChildAt(1));
        } else if(tn == -4 || tn == -1) {
          res = (ViewGroup) layouts[wn].layout.getChildAt(0);
        } else if(tn == -3) {
          ViewGroup res1 = (ViewGroup) layouts[wn].layout.getChildAt(2);
          res = (ViewGroup) res1.getChildAt(0);
        }
      }
      if(res == null) {
        Log.e("HansaActivity", "GetLayout(" + wn + "," + tn + ") failed");
      }
    }

    return res;
  }

  private boolean IsMatrixRowControl(int wn, int tn, int cn) {
    boolean res = false;

    if(layouts[wn].matrixRowAdapter != null && tn >= 0) {
      res = true;
    }

    return res;
  }

  private boolean IsNewControlListControl(int wn, int tn, int cn) {
    boolean res = false;

    if(wn > 0 && layouts[wn] != null && tn >= 0 &&
        HasControl(wn, 0, 70000)) {
      res = true;
    }

    return res;
  }

  private boolean IsControlListControl(int wn, int tn, int cn) {
    boolean res = false;

    // Windows with control 70000 in tile 0 use the new list layout, which takes precedence, so
    // their controls never count as old list controls.
    if(wn > 0 && layouts[wn] != null && tn >= 0 &&
        HasControl(wn, 0, 70000)) {
      res = false;
    } else if(wn > 0 && layouts[wn] != null && layouts[wn].controlListAdapter != null && tn >= 0) {
      res = true;
      if(tn == 0) {
        for(int i = 0; i < layouts[wn].controlListAdapter.controls.size(); i++) {
          HansaControl hc = (HansaControl) layouts[wn].controlListAdapter.controls.get(i);
          if(hc.getCn() == cn) {
            // Type 5 controls are kept out of the list even when the cn matches.
            if(hc.getControlType() == 5) {
              res = false;
            }
            break;
          }
        }
      } else {
        // A nonzero tn selects a per-tile adapter from tileListAdapter; tn 0 uses the window's own
        // controlListAdapter.
        for(int i = 0; i < ((HansaControlListAdapter) layouts[wn].tileListAdapter.get(tn)).controls.size(); i++) {
          HansaControl hc = (HansaControl) ((HansaControlListAdapter) layouts[wn].tileListAdapter.get(tn)).controls.get(i);
          if(hc.getCn() == cn) {
            if(hc.getControlType() == 5) {
              res = false;
            }
            break;
          }
        }
      }
    }

    return res;
  }

  public boolean CreatePullDownMenu(int wn, int tn, int cn, String label, int iconn, int submenu) {
    ViewGroup vg = GetLayout(wn, tn);
    boolean res = false;
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    if(vg != null) {
      if(tn == -1) {
        if(actionmenus[wn] == null) {
          actionmenus[wn] = new ArrayList<HansaMenuItem>();
        }
        // Labels equal to "(-" are not stored. A submenu of -1 is stored as 0, so -1 in the list
        // marks only entries added by CreatePushButton.
        if(actionmenus[wn] != null && !label.equals("(-")) {
          if(submenu == -1) {
            actionmenus[wn].add(new HansaMenuItem(cn, label, iconn, 0));
          } else {
            actionmenus[wn].add(new HansaMenuItem(cn, label, iconn, submenu));
          }
        }
      }
      res = true;
    }
    return res;
  }

  public boolean CreatePushButton(int wn, int tn, int cn, String label, int x, int y
      , int w, int h, int iconn) {
    ViewGroup vg = GetLayout(wn, tn);
    boolean res = false;
    int pad = (int) (5.0f * Pixel.GetDensity(this));

    if(vg != null) {
      if(tn == -1) {
        if(actionmenus[wn] == null) {
          actionmenus[wn] = new ArrayList<HansaMenuItem>();
        }
        actionmenus[wn].add(new HansaMenuItem(cn, label, iconn, -1));
      } else {
        if(IsNewControlListControl(wn, tn, cn)) {
          final HansaListPushButton hlpb = new HansaListPushButton(this, wn, tn, cn);
          hlpb.setText(label);
          // Ids are cn + 10000, and that id, not cn, is what AppJniPushButtonClicked receives.
          hlpb.setId(cn + 10000);

          hlpb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              HansaListPushButton hlpb = (HansaListPushButton) view;
              final int awn = hlpb.getWn();
              final int itemId = hlpb.getId();
              Handler h = new Handler();
              Runnable r = new Runnable() {
                @Override
                public void run() {
                  AppJniPushButtonClicked(awn, itemId);
                }
              };
              // Posting defers the native call until the click dispatch has returned.
              h.post(r);
            }
          });

          // New-list buttons go into the container control numbered 70000 + tn in tile 0.
          ViewGroup nvg = (ViewGroup) GetControl(wn, 0, 70000 + tn);
          nvg.addView(hlpb, Helpers.LinearLayoutParamsMW());
        } else if(IsControlListControl(wn, tn, cn)) {
          final HansaListPushButton hlpb = new HansaListPushButton(this, wn, tn, cn);
          hlpb.setText(label);
          hlpb.setId(cn + 10000);
          if(tn == 0) {
            layouts[wn].controlListAdapter.controls.add(hlpb);
          } else {
            ((HansaControlListAdapter) layouts[wn].tileListAdapter.get(tn)).controls.add(hlpb);
          }

          hlpb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              HansaListPushButton hlpb = (HansaListPushButton) view;
              final int awn = hlpb.getWn();
              final int itemId = hlpb.getId();
              Handler h = new Handler();
              Runnable r = new Runnable() {
                @Override
                public void run() {
                  AppJniPushButtonClicked(awn, itemId);
                }
              };
              h.post(r);
            }
          });
        } else {
          final Button btn = new Button(this);
          btn.setText(label);
          btn.setId(cn + 10000);

          if(tn == -3) {
            // w / 0.00625 is w * 160, so with the / 160 this equals w * density. w 100 at density
            // 2 gives 200 px.
            int i1 = (int) ((float) (w / 0.00625f) * (Pixel.GetDensity(this) / 160.0f));
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(i1, LayoutParams.WRAP_CONTENT);
            btn.setLayoutParams(lllp);
            vg.addView(btn, lllp);
            // Giving the bottom bar wrap-content height makes it visible once it holds a button.
            layouts[wn].layout.getChildAt(2).setLayoutParams(Helpers.LinearLayoutParamsMW());
            btn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Button, horizontal row, bottom bar, root: three parents up gives the root, whose
                // id is wn.
                final int awn = ((LinearLayout)view.getParent().getParent().getParent()).getId();
                final int itemId = view.getId();
                Handler h = new Handler();
                Runnable r = new Runnable() {
                  @Override
                  public void run() {
                    AppJniPushButtonClicked(awn, itemId);
                  }
                };
                h.post(r);
              }
            });
            btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
              @Override
              public void onFocusChange(View v, boolean hasFocus) {
                Button btn = (Button) v;
                Log.w("HansaActivity", "onFocusChange() hasFocus=" + hasFocus);
                if(hasFocus) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  // Hides the soft keyboard when focus moves onto the button.
                  imm.hideSoftInputFromWindow(btn.getWindowToken(), 0);
                }
              }
            });
          } else {
            int i1 = (int) ((float) w * Pixel.GetDensity(this));
            int i2 = (int) ((float) h * Pixel.GetDensity(this));
            int i3 = (int) ((float) x * Pixel.GetDensity(this));
            int i4 = (int) ((float) y * Pixel.GetDensity(this));
            btn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                // Button, then top bar or content area, then root: two parents up.
                final int awn = ((LinearLayout)view.getParent().getParent()).getId();
                final int itemId = view.getId();
                Handler h = new Handler();
                Runnable r = new Runnable() {
                  @Override
                  public void run() {
                    AppJniPushButtonClicked(awn, itemId);
                  }
                };
                h.post(r);
              }
            });

            if(IsControlListControl(wn, tn, cn)) {
              layouts[wn].controlListAdapter.controls.add(btn);
            } else if(IsMatrixRowControl(wn, tn, cn)) {
            } else {
              RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(i1, i2);
              rllp.leftMargin = i3;
              rllp.topMargin = i4;
              btn.setPadding(pad, pad, pad, pad);
              btn.setLayoutParams(rllp);

              vg.addView(btn, rllp);
            }
          }
          res = true;
        }
      }
    }

    return res;
  }

  public boolean CreateIconPushButton(int wn, int tn, int cn, String label, int x, int y
                                      , int w, int h, int iconn) {
      ViewGroup vg = GetLayout(wn, tn);
      boolean res = false;
      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      float density = metrics.density;

      if(IsAndroidTabletSmall()) {
        // Small tablets use a reduced density, so all sizes below shrink by a factor of 1.5.
        density /= 1.5f;
      }

      if(vg != null) {
        final ImageButton btn = new ImageButton(this);
        btn.setId(cn + 10000);

        // The label is 30 units wider and starts 15 units left of the button, keeping both
        // centred. x 100 and w 50 put the label at 85..165, centre 125, the same as the button.
        int lw = (int) ((w + 30) * density);
        int lh;
        if(IsAndroidTabletSmall()) {
          lh = (int) (60 * density);
        } else {
          lh = (int) (40 * density);
        }
        int lx = (int) ((x - 15) * density);
        int ly;
        if(IsAndroidTablet()) {
          // Places the label below the icon, 85 units down on tablets and 35 otherwise.
          ly = (int) ((y + 85) * density);
        } else {
          ly = (int) ((y + 35) * density);
        }

        TextView tv = new TextView(this);
        tv.setFocusable(false);
        tv.setSingleLine(false);
        tv.setText(label);
        tv.setTextAppearance(this, android.R.style.TextAppearance_Small);
        // Label ids are cn + 20000, so they stay apart from button ids cn + 10000 while cn is
        // below 10000.
        tv.setId(cn + 20000);

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(lw, lh);
        rllp.leftMargin = lx;
        rllp.topMargin = ly;
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextColor(Color.WHITE);
        btn.setBackgroundColor(0xff04537f);
        tv.setLayoutParams(rllp);
        vg.addView(tv, rllp);

        Bitmap bm = AppJniGetBitmap(iconn, Bitmap.Config.ARGB_8888);
        if (bm != null) {
          // Density 0 is Bitmap.DENSITY_NONE, so the bitmap is drawn at its own pixel size without
          // rescaling.
          bm.setDensity(0);
          if(IsAndroidTablet()) {
            btn.setImageBitmap(bm);
          } else {
            // Phones show the icon at half size in each dimension.
            Bitmap sbm = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, false);
            sbm.setDensity(0);
            btn.setImageBitmap(sbm);
          }
        }


        if(tn == -3) {

            int i1 = (int) ((float) (w / 0.00625f) * (density / 160.0f));
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(i1, LayoutParams.WRAP_CONTENT);
            btn.setLayoutParams(lllp);
            vg.addView(btn, lllp);
            layouts[wn].layout.getChildAt(2).setLayoutParams(Helpers.LinearLayoutParamsMW());
            btn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                final int awn = ((LinearLayout)view.getParent().getParent().getParent()).getId();
                final int itemId = view.getId();
                Handler h = new Handler();
                Runnable r = new Runnable() {
                  @Override
                  public void run() {
                    AppJniPushButtonClicked(awn, itemId);
                  }
                };
                h.post(r);
              }
            });
            btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
              @Override
              public void onFocusChange(View v, boolean hasFocus) {
                ImageButton btn = (ImageButton) v;
                Log.w("HansaActivity", "onFocusChange() hasFocus=" + hasFocus);
                if(hasFocus) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(btn.getWindowToken(), 0);
                }
              }
          });
        } else {
          int i1 = (int) ((float) w * density);
          int i2 = (int) ((float) h * density);
          int i3 = (int) ((float) x * density);
          int i4 = (int) ((float) y * density);

          btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              final int awn = ((LinearLayout)view.getParent().getParent()).getId();
              final int itemId = view.getId();
              Handler h = new Handler();
              Runnable r = new Runnable() {
                @Override
                public void run() {
                  AppJniPushButtonClicked(awn, itemId);
                }
              };
              h.post(r);
            }
          });

          if(IsControlListControl(wn, tn, cn)) {
            layouts[wn].controlListAdapter.controls.add(btn);
          } else if(IsMatrixRowControl(wn, tn, cn)) {
          } else {
            RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(i1, i2);
            rllp1.leftMargin = i3;
            rllp1.topMargin = i4;
            btn.setLayoutParams(rllp1);
            vg.addView(btn, rllp1);
          }
        }
        res = true;
      }

      return res;
    }

}
