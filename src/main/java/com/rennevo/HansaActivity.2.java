package com.rennevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.GregorianCalendar;

public class HansaActivity extends Activity
{
	private int timerInterval;
	/**
	 * -1 means no current window. Indexing layouts with it would throw.
	 */
	private int curWn = -1;

	private boolean reverse_next_animation = false;

	private Handler timerHandler = new Handler();

	private long appTimerFunc = 0;
	private Handler startEngineHandler = null;
	/**
	 * Window numbers index this array, so wn must lie in 0..99.
	 */
	private HansaLayout[] layouts = new HansaLayout[100];
	private AlertDialog serverRunningDialog;
	private AlertDialog datePickerDialog;
	private AlertDialog editFieldDialog;
	private HansaListRadioButtonGroup radioButtonDialogOwner;

	private Runnable startEngineTask = new Runnable() {
		public void run() {
			// The root layout is created before the native engine starts, and the engine receives
			// the asset manager. The handler is cleared last so StartEngine can post again.
			CreateRootLayout();
			AppJniStartEngine(thisClass.getAssets());
			startEngineHandler = null;
		}
	};
	
	private static interface HansaControl {
		public int getControlType();
		public int getWn();
		public int getTn();
		public int getCn();
		public int getFn();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog res = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DisplayMetrics metrics = new DisplayMetrics();
		HansaEditField hef;
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Five density-independent pixels in screen pixels. For example, at density 2.0 this gives
		// 10.
		final int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
		// One-element arrays serve as out-parameters for the native calls.
		int year_arr[] = new int[1], month_arr[] = new int[1], day_arr[] = new int[1];
		String outstr[] = new String[1];
		
		switch (id) {
			case 2:
				builder.setCancelable(true);
				builder.setMessage("Server running");
				// Cancelling and pressing Stop both quit the app and clear the stored reference.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						OnAppQuit();
						serverRunningDialog = null;
					}
				});
				builder.setNegativeButton("Stop", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						OnAppQuit();
						serverRunningDialog.dismiss();
						serverRunningDialog = null;
					}
				});
				serverRunningDialog = builder.show();
				res = serverRunningDialog;
				break;

			case 1:
				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.setPadding(pad, pad, pad, pad);

				// Dialogs 1 and 3 both rebuild the edit field from the Bundle. The caller must
				// supply wn, tn, cn, fn, text, keyboard_type, passwdf and label.
				hef = DoCreateEditField(args.getInt("wn"), args.getInt("tn"), args.getInt("cn"), args.getInt("fn"), args.getCharSequence("text"), args.getInt("keyboard_type"), args.getBoolean("passwdf"), null, false);
				hef.setId(1);
				hef.setTextColor(Color.WHITE);
				ll.setId(args.getInt("cn") + 25000);
				ll.addView(hef);

				DatePicker dp = new DatePicker(this);
				dp.setId(3);
				ll.addView(dp);

				builder.setView(ll);
				builder.setTitle(args.getCharSequence("label"));
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The listeners read datePickerDialog, not a local, so they depend on its
						// assignment below and on the edit field keeping id 1.
						HansaEditField hef = (HansaEditField)datePickerDialog.findViewById(1);
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						// Managed dialogs are cached by id, and onCreateDialog runs only when no
						// cached one exists. Removing dialog 1 here makes the next showDialog(1,
						// args) build a fresh dialog from its new args instead of reusing this
						// one.
						HansaActivity.this.removeDialog(1);
						datePickerDialog = null;
						ReloadLists(hef.getWn());
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						HansaEditField hef = (HansaEditField)datePickerDialog.findViewById(1);
						hef.restoreOriginalText();
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						HansaActivity.this.removeDialog(1);
						datePickerDialog = null;
						ReloadLists(hef.getWn());
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						HansaEditField hef = (HansaEditField)datePickerDialog.findViewById(1);
						hef.restoreOriginalText();
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						HansaActivity.this.removeDialog(1);
						datePickerDialog = null;
						ReloadLists(hef.getWn());
					}
				});
				CharSequence txt = args.getCharSequence("text");
				day_arr[0] = 0;
				month_arr[0] = 0;
				year_arr[0] = 0;
				AppJniDateStringToDate(txt.toString(), year_arr, month_arr, day_arr);
				
				// GregorianCalendar.MONTH is zero-based, as is the monthOfYear that DatePicker
				// reports, so AppJniDateToM4DateString gets the same month convention on this path
				// and in onDateChanged.
				if (year_arr[0] == 0 || month_arr[0] == 0 || day_arr[0] == 0) { // The field is empty. Calculate the current date and use that value
					GregorianCalendar	gc = new GregorianCalendar();
					
					year_arr[0] = gc.get(GregorianCalendar.YEAR);
					month_arr[0] = gc.get(GregorianCalendar.MONTH);
					day_arr[0] = gc.get(GregorianCalendar.DAY_OF_MONTH);

					// Today's date goes into the field before the dialog is shown. It uses the
					// same begin, should-edit, end bracket as a picker change, and the text is
					// only replaced if AppJniEditFieldShouldEdit allows it.
					AppJniEditFieldBeginEdit(hef.wn, hef.tn, hef.cn, hef.fn);
					
					AppJniDateToM4DateString(year_arr[0], month_arr[0], day_arr[0], outstr);
					String datestr = outstr[0];
					String[] outstr1 = new String[1];
					boolean allow_editf = AppJniEditFieldShouldEdit(hef.wn, hef.tn, hef.cn, hef.fn, datestr, outstr1);
					if (allow_editf)
						hef.setText(datestr);

					AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
					
					ReloadLists(hef.getWn());
				}
				
				dp.init(year_arr[0], month_arr[0], day_arr[0], new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						String outstr[] = new String[1];
						HansaEditField hef = (HansaEditField)datePickerDialog.findViewById(1);

						AppJniEditFieldBeginEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						AppJniDateToM4DateString(year, monthOfYear, dayOfMonth, outstr);
						String datestr = outstr[0];
						// A fresh array receives AppJniEditFieldShouldEdit's output, which is not
						// read afterwards.
						outstr = new String[1];
						boolean allow_editf = AppJniEditFieldShouldEdit(hef.wn, hef.tn, hef.cn, hef.fn, datestr, outstr);
						if (allow_editf)
							hef.setText(datestr);
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);

						ReloadLists(hef.getWn());
					}
				});
				// This must be assigned before any listener above fires. They all look up the edit
				// field through this field.
				datePickerDialog = builder.create();
				datePickerDialog.show();
				res = datePickerDialog;
				break;
				
			case 3:
				LinearLayout ll1 = new LinearLayout(this);
				ll1.setOrientation(LinearLayout.VERTICAL);
				ll1.setGravity(Gravity.CENTER_HORIZONTAL);
				ll1.setPadding(pad, pad, pad, pad);
				hef = DoCreateEditField(args.getInt("wn"), args.getInt("tn"), args.getInt("cn"), args.getInt("fn"), args.getCharSequence("text"), args.getInt("keyboard_type"), args.getBoolean("passwdf"), null, false);
				hef.setId(1);
				ll1.setId(2);
				ll1.addView(hef);
				builder.setView(ll1);

				builder.setTitle(args.getCharSequence("label"));
				builder.setInverseBackgroundForced(true);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						HansaEditField hef = (HansaEditField)editFieldDialog.findViewById(1);
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						HansaActivity.this.removeDialog(3);
						editFieldDialog = null;
						ReloadLists(hef.getWn());
					}
				});
				// Unlike OK, cancelling restores the original text and does not reload lists.
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						HansaEditField hef = (HansaEditField)editFieldDialog.findViewById(1);
						hef.restoreOriginalText();
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						HansaActivity.this.removeDialog(3);
						editFieldDialog = null;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						HansaEditField hef = (HansaEditField)editFieldDialog.findViewById(1);
						hef.restoreOriginalText();
						InputMethodManager imm = (InputMethodManager)HansaActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(hef.getWindowToken(), 0);
						Log.w("HansaActivity", "AppJniEditFieldEndEdit(" + hef.wn + "), HansaEditField text=" + hef.getText());
						AppJniEditFieldEndEdit(hef.wn, hef.tn, hef.cn, hef.fn);
						HansaActivity.this.removeDialog(3);
						editFieldDialog = null;
					}
				});
				editFieldDialog = builder.create();
				editFieldDialog.show();
				res = editFieldDialog;
				break;
				
			case 4:
				builder.setTitle(args.getCharSequence("label"));
				builder.setInverseBackgroundForced(true);
				CharSequence[] list_items = GetRadioButtonListItems(args.getInt("wn"), args.getInt("cn"), args.getInt("item_count"));
				int selected_item = GetIndexInArrayOf(list_items, args.getCharSequence("value"));
				// This relies on the owning radio group having been given the id cn + 10000 inside
				// its layout.
				radioButtonDialogOwner = (HansaListRadioButtonGroup)GetLayout(args.getInt("wn"), args.getInt("tn")).findViewById(args.getInt("cn") + 10000);
				// Tapping a row only moves the check mark. The choice is sent to native code only
				// on OK.
				builder.setSingleChoiceItems(list_items, selected_item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						AlertDialog ad= (AlertDialog)dialog;
						// If no row is checked, the ListView reports -1, and that value is passed
						// on unchanged.
						AppJniSetSelectedRadioButton(radioButtonDialogOwner.getWn(), radioButtonDialogOwner.getCn(), ad.getListView().getCheckedItemPosition());
						HansaActivity.this.removeDialog(4);
						radioButtonDialogOwner = null;
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						HansaActivity.this.removeDialog(4);
						radioButtonDialogOwner = null;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						HansaActivity.this.removeDialog(4);
						radioButtonDialogOwner = null;
					}
				});
				res = builder.create();
				res.show();
				break;
				
			case 5:
				builder.setInverseBackgroundForced(true);
				
				CreateMatrixRow(args.getInt("wn"), args.getInt("tn"), args.getInt("cn"), args.getInt("rwn"));
				builder.setAdapter(layouts[args.getInt("wn")].matrixRowAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						// Both this lookup and the exit paths below index layouts by curWn, while
						// the adapter was built for args "wn". The two must name the same window
						// when these handlers run.
						HansaControl hc = (HansaControl)layouts[curWn].matrixRowAdapter.controls.get(position);
						
						// Only control type 2 is handled. Tapping any other control leaves the
						// dialog open and does nothing.
						switch (hc.getControlType()) {
						case 2: // edit field
							HansaListEditField hlef = (HansaListEditField)hc;
							// The row dialog is removed and its adapter dropped before the next
							// dialog opens. hc and hlef are read first, so they stay usable.
							removeDialog(5);
							layouts[curWn].matrixRowAdapter = null;
							if (hlef.getPasteWindowName() != null) {
								// A paste window named PASTECURDATE opens the date dialog (id 1)
								// with keyboard type 5. Any other name opens the native paste
								// window and flips the next animation.
								if (hlef.getPasteWindowName().toString().compareToIgnoreCase("PASTECURDATE") == 0) {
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
								else {
									hlef.editField.selectAll();
									AppJniShowPasteWindow(hc.getWn(), hc.getCn(), hc.getFn(), hlef.getPasteWindowName().toString(), hlef.getValue().toString());
									reverse_next_animation = true;
								}
							}
							else {
								Bundle dialog_args = new Bundle();
								dialog_args.putInt("wn", hc.getWn());
								dialog_args.putInt("tn", hc.getTn());
								dialog_args.putInt("cn", hc.getCn());
								dialog_args.putInt("fn", hc.getFn());
								dialog_args.putInt("keyboard_type", hlef.getKeyboardType());
								dialog_args.putBoolean("passwdf", hlef.IsPasswordField());
								dialog_args.putCharSequence("label", hlef.getLabel());
								dialog_args.putCharSequence("text", hlef.getValue());
								showDialog(3, dialog_args);
							}
							break;
						}
					}
				});
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						AlertDialog dialog1 = (AlertDialog)dialog;
						removeDialog(5);
						layouts[curWn].matrixRowAdapter = null;
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(5);
						layouts[curWn].matrixRowAdapter = null;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						removeDialog(5);
						layouts[curWn].matrixRowAdapter = null;
					}
				});
				res = builder.create();
				res.show();
				break;
				
			case 6:
				builder.setTitle(args.getCharSequence("title"));
				builder.setMessage(args.getCharSequence("str"));
				
				// A button is added only when its label is non-empty.
				if (args.getCharSequence("str1").length() > 0)
					builder.setPositiveButton(args.getCharSequence("str1"), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	AppJniTrippleChoiceSelected(1);
		                	removeDialog(6);
		                }
		            });
				if (args.getCharSequence("str2").length() > 0)
					builder.setNegativeButton(args.getCharSequence("str2"), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	AppJniTrippleChoiceSelected(2);
		                	removeDialog(6);
		                }
		            });
				if (args.getCharSequence("str4").length() > 0)
					builder.setNeutralButton(args.getCharSequence("str4"), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	AppJniTrippleChoiceSelected(4);
		                	removeDialog(6);
		                }
		            });
				res = builder.create();
				// Back and outside touches are disabled, so a choice button is the only way to
				// close this dialog. Each button reports 1, 2 or 4, matching str1, str2 and str4.
				res.setCancelable(false);
				res.setCanceledOnTouchOutside(false);
				res.show();
				break;
				
			default:
				break;
		}

		// Unknown ids return null.
		return res;
	}

	public void StartTimer(int interval, long appFunc) {
		timerInterval = interval;
		if (timerHandler != null) {
			// Removing pending callbacks first keeps at most one timer queued. A new call replaces
			// both the interval and the function.
			timerHandler.removeCallbacks(timerTask);
			timerHandler.postDelayed(timerTask, timerInterval);
			appTimerFunc = appFunc;
		}
	}

	private void StartEngine() {
		// startEngineHandler is non-null only while a start is pending. A second call before the
		// task runs is ignored, and a call after it has run posts a new start.
		if (startEngineHandler == null) {
			startEngineHandler = new Handler();
			startEngineHandler.post(startEngineTask);
		}
	}

	private void StopEngine() {
		AppJniStopEngine();
	}

}
