/*
 * Shows the application's play list of downloaded videos and opens a chosen one in an outside
 * video viewer. It also deletes one or all files through a context menu and filters the list by a
 * time window chosen in a popup of paired spinners. The play list and its parallel names list live
 * in the application object and are shared state: findView sorts them, and the delete tasks shrink
 * or clear them on the UI thread in onPostExecute. The popup is built once in onCreate. Its
 * confirm button fills list_select and shows listView_select in place of listView_loaded.
 */
package object.kaiputewificam.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.zaldefen.app.AppImpl;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import object.p2pipcam.adapter.ListViewLoadedAdapter;
import object.p2pipcam.adapter.ListViewLoadingAdapter;
import object.p2pipcam.adapter.TwoListViewLoadedAdapter1;
import object.p2pipcam.system.MyTextView;
import object.p2pipcam.utils.ComparatorListAllVideo;
import object.p2pipcam.utils.ComparatorListAllVideoName;

public class LoadTfVideoActivity extends BaseActivity {

	/**
	 * Spinners ending in 1 hold the start of the filter window and those ending in 2 hold the end;
	 * all of them live inside the popup view.
	 */
	private Spinner btn_year1;
	private Spinner btn_mouth1;
	private Spinner btn_minute1;
	private Spinner btn_day1;
	private Spinner btn_hour1;

	private Spinner btn_year2;
	private Spinner btn_mouth2;
	private Spinner btn_minute2;
	private Spinner btn_day2;
	private Spinner btn_hour2;

	/**
	 * Display names that matched the last filter. It is rebuilt on every confirm, and row i of
	 * listView_select maps to element i.
	 */
	private List<String> list_select = null;

	private ListView listView_select = null;
	private ListViewLoadingAdapter adapter = null;
	private Button button = null;
	private AppImpl application = null;
	private ListView listView_loaded = null;
	private ListViewLoadedAdapter adapter2 = null;
	/**
	 * Set from the menu item in onContextItemSelected and read only within that call.
	 */
	private AdapterView.AdapterContextMenuInfo info = null;
	private Button button_select = null;
	private PopupWindow popupWindow_about = null;
	/**
	 * Year, month and day spinner texts joined for the start (time1) and end (time2) of the
	 * window, before hour and minute are appended.
	 */
	private String time1 = null;
	private String time2 = null;
	/**
	 * Read from the "tag" intent extra, default 0. A value of 1 means the back actions only
	 * finish; any other value also starts PlayBackTFActivity.
	 */
	private int TAG = 0;
	/**
	 * Non-cancelable progress dialog shown only while delete-all runs.
	 */
	private ProgressDialog dialog2 = null;

	@Override
	protected void onRestart() {
		// Redraws the loaded list from the shared play list when the activity returns to the
		// front.
		adapter2.notifyDataSetChanged();
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.load_tf_activity);
		application = (AppImpl) getApplicationContext();

		dialog2 = new ProgressDialog(this);
		dialog2.setMessage(returnString(R.string.dele_later));
		dialog2.setCancelable(false);

		// findView must run first, because it binds listView_loaded and sorts the lists the
		// following check reads.
		findView();
		if (application.getPlayList().size() == 0) {
			listView_loaded.setVisibility(View.GONE);
			showToast(R.string.no_load_show);
		}
		TAG = getIntent().getIntExtra("tag", 0);
		// The popup has to exist before button_select can be tapped, since the click handler shows
		// popupWindow_about without a null check.
		initExitPopupWindow2();
		// Only listView_loaded is registered, so onCreateContextMenu is reached only for its id.
		registerForContextMenu(listView_loaded);

		button_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow_about.showAtLocation(button_select, Gravity.CENTER,
						0, 0);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same two paths as the back key in onKeyDown, so the button and the key leave the
				// screen the same way.
				if (TAG == 1) {
					LoadTfVideoActivity.this.finish();
					LoadTfVideoActivity.this.overridePendingTransition(
							R.anim.out_to_right, R.anim.in_from_left);
				} else {
					Intent intent = new Intent(LoadTfVideoActivity.this,
							PlayBackTFActivity.class);
					startActivity(intent);
					LoadTfVideoActivity.this.finish();
					LoadTfVideoActivity.this.overridePendingTransition(
							R.anim.out_to_right, R.anim.in_from_left);
				}

			}
		});
		listView_select
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Selected names are resolved inside the video_load folder that the
						// launch scans and opened as video/avi by whatever app handles that type.
						String bpath = "file://" + Environment.getExternalStorageDirectory()
								+ "/wificam/video_load/" + list_select.get(position);
						Intent it = new Intent(Intent.ACTION_VIEW);

						Uri uri = Uri.parse(bpath);
						it.setDataAndType(uri, "video/avi");
						LoadTfVideoActivity.this.startActivity(it);
					}
				});

		listView_loaded
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row position is used directly as an index into the play list, which
						// findView sorted before adapter2 was attached.
						String bpath = "file://" + Environment.getExternalStorageDirectory()
								+ "/wificam/video_load/" + application.getPlayList().get(position)
										.getDisplayName();
						dbg.d("bpath" + bpath);
						Intent it = new Intent(Intent.ACTION_VIEW);

						Uri uri = Uri.parse(bpath);

						it.setDataAndType(uri, "video/avi");
						LoadTfVideoActivity.this.startActivity(it);

					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back is consumed (ret stays true) and follows the TAG rule. Every other key goes to the
		// superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (TAG == 1) {
				LoadTfVideoActivity.this.finish();
				LoadTfVideoActivity.this.overridePendingTransition(
						R.anim.out_to_right, R.anim.in_from_left);
			} else {
				Intent intent = new Intent(LoadTfVideoActivity.this,
						PlayBackTFActivity.class);
				startActivity(intent);
				LoadTfVideoActivity.this.finish();
				LoadTfVideoActivity.this.overridePendingTransition(
						R.anim.out_to_right, R.anim.in_from_left);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	private void findView() {

		// Both lists are sorted in place, each with its own comparator. Later deletes remove the
		// same index from both.
		Collections.sort(application.getPlayList(),
				new ComparatorListAllVideo());
		Collections.sort(application.getListPlayNames(),
				new ComparatorListAllVideoName());

		button = (Button) findViewById(R.id.back);
		listView_loaded = (ListView) findViewById(R.id.loaded_act_listview);
		listView_select = (ListView) findViewById(R.id.loaded_act_listview_select);
		button_select = (Button) findViewById(R.id.select_shuju);

		// This adapter is never attached to a list view here. Only adapter2 is bound, to
		// listView_loaded.
		adapter = new ListViewLoadingAdapter(this);
		adapter2 = new ListViewLoadedAdapter(this);
		listView_loaded.setAdapter(adapter2);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 2 and 3 are handled in onContextItemSelected. Id 7 matches no case there, so
		// choosing it only closes the menu.
		switch (view.getId()) {
		case R.id.loaded_act_listview:
			menu.setHeaderTitle(returnString(R.string.warm_pormt));
			menu.add(0, 2, 0, returnString(R.string.del_locd_file));
			menu.add(0, 3, 0, returnString(R.string.del_all_file));
			menu.add(0, 7, 0, returnString(R.string.cancl));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The delete task takes info.position when it starts, since the next selection replaces
		// this field.
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case 1:
			application.delLoads(info.position);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			// Copied into a final local so that the anonymous task can read it.
			final int position = info.position;
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					File videoFile = new File(application.getPlayList()
							.get(position).getPath());
					videoFile.delete();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// The file is deleted on the worker thread, the list entries after it here on
					// the UI thread, where the list view is refreshed.
					application.getPlayList().remove(position);
					application.getListPlayNames().remove(position);
					if (application.getPlayList().size() == 0) {
						listView_loaded.setVisibility(View.GONE);
					} else {
						listView_loaded.setVisibility(View.VISIBLE);
					}
					adapter2.notifyDataSetChanged();
					showToast(R.string.del_cucess);
				}
			}.execute();
			break;
		case 3:
			showSureDialogDele();
			break;
		}
		// Returning false lets the normal context-menu processing continue.
		return false;
	}

	public void showSureDialogDele() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.app);
		builder.setTitle(returnString(R.string.warning));
		builder.setMessage(returnString(R.string.suer_dele_all));
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The size is captured on the UI thread before the task starts, and the
						// loop deletes the files of the first size entries.
						final int size = application.getPlayList().size();

						new AsyncTask<Void, Void, Void>() {

							@Override
							protected void onPreExecute() {
								// Shown before the background loop starts and dismissed in
								// onPostExecute once the lists are cleared.
								dialog2.show();
							}

							@Override
							protected Void doInBackground(Void... params) {

								for (int i = 0; i < size; i++) {
									dbg.d("size==" + size);
									File videoFile = new File(application
											.getPlayList().get(i).getPath());
									videoFile.delete();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {

								// The lists are emptied only after all the file deletes have run,
								// and then the loaded list is hidden.
								application.getPlayList().clear();
								application.getListPlayNames().clear();

								listView_loaded.setVisibility(View.GONE);
								adapter2.notifyDataSetChanged();
								dialog2.dismiss();
							}
						}.execute();

					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	/**
	 * Builds the time-filter popup: fills the spinners, presets the start date to now, makes each
	 * start/end pair follow each other, and wires the confirm and "all" buttons.
	 */
	public void initExitPopupWindow2() {

		View popv = LayoutInflater.from(LoadTfVideoActivity.this).inflate(
				R.layout.popup_select, null);
		MyTextView myTextView = (MyTextView) popv
				.findViewById(R.id.time_select_show);
		myTextView
				.setText(getResources().getString(R.string.time_select_show_locod));
		Button button = (Button) popv.findViewById(R.id.button_ok);
		Button button2 = (Button) popv.findViewById(R.id.button_all);

		btn_year1 = (Spinner) popv.findViewById(R.id.button_year1);
		btn_mouth1 = (Spinner) popv.findViewById(R.id.button_mounth1);
		btn_day1 = (Spinner) popv.findViewById(R.id.button_day1);
		btn_hour1 = (Spinner) popv.findViewById(R.id.button_hour1);
		btn_minute1 = (Spinner) popv.findViewById(R.id.button_minute1);

		btn_year2 = (Spinner) popv.findViewById(R.id.button_year2);
		btn_mouth2 = (Spinner) popv.findViewById(R.id.button_mouths2);
		btn_day2 = (Spinner) popv.findViewById(R.id.button_day2);
		btn_hour2 = (Spinner) popv.findViewById(R.id.button_hour2);
		btn_minute2 = (Spinner) popv.findViewById(R.id.button_minute2);

		// Each spinner gets its own adapter, but both spinners of a pair read the same application
		// list, so equal positions mean equal values.
		btn_year1.setAdapter(showSpnner(application.getList_year()));
		btn_year2.setAdapter(showSpnner(application.getList_year()));

		btn_mouth1.setAdapter(showSpnner(application.getList_mouth()));
		btn_mouth2.setAdapter(showSpnner(application.getList_mouth()));

		btn_day1.setAdapter(showSpnner(application.getList_day()));
		btn_day2.setAdapter(showSpnner(application.getList_day()));

		btn_hour1.setAdapter(showSpnner(application.getList_hour()));
		btn_hour2.setAdapter(showSpnner(application.getList_hour()));

		btn_minute1.setAdapter(showSpnner(application.getList_minute()));
		btn_minute2.setAdapter(showSpnner(application.getList_minute()));

		// The positions assume the year list starts at 2012, the month and day lists start at 1,
		// and the hour list starts at 0. For example, 15 March 2014 at 14h gives year 2, month 2,
		// day 14 and hour 14. Any exception leaves the default selections. The minute spinners are
		// not preset.
		try {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);

			dbg.d("year==" + year + "  mouth" + month + "  day" + day
					+ "  hour" + hour);
			btn_year1.setSelection(year - 2012);
			btn_mouth1.setSelection(month - 1);
			btn_day1.setSelection(day - 1);
			btn_hour1.setSelection(hour);

		} catch (Exception e) {
		}

		// The popup is 5/6 of the display width, for example 900 px on a 1080 px display.
		popupWindow_about = new PopupWindow(popv, getWindowManager()
				.getDefaultDisplay().getWidth() * 5 / 6,
				LayoutParams.WRAP_CONTENT);

		popupWindow_about.setAnimationStyle(R.style.AnimationPreview);
		// Focusable, outside-touchable and with a background drawable, so that a tap outside the
		// popup can close it.
		popupWindow_about.setFocusable(true);
		popupWindow_about.setOutsideTouchable(true);
		popupWindow_about.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// A start spinner copies its position to the matching end spinner, and the end listeners
		// copy it back. The exchange stops because setting a spinner to the position it already
		// has raises no new selection event.
		btn_year1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				btn_year2.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btn_year1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				btn_year2.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btn_mouth1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				btn_mouth2.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btn_day1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_day2.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_hour1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_hour2.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// This is the listener btn_year1 keeps, since each setOnItemSelectedListener call replaces
		// the one set before.
		btn_year1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_year2.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btn_year2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_year1.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btn_mouth2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_mouth1.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btn_day2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_day1.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_hour2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_hour1.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// "All" brings back the full loaded list if it has entries, then closes the popup.
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (application.getPlayList().size() != 0) {
					listView_loaded.setVisibility(View.VISIBLE);
					listView_select.setVisibility(View.GONE);
				}
				popupWindow_about.dismiss();
			}
		});

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The minute texts are parsed alone to choose between a range search and an exact
				// match below.
				int start_minu = Integer.parseInt(btn_minute1
						.getSelectedItem().toString().trim());
				int end_minu = Integer.parseInt(btn_minute2.getSelectedItem()
						.toString().trim());
				time1 = btn_year1.getSelectedItem().toString()
						+ btn_mouth1.getSelectedItem().toString()
						+ btn_day1.getSelectedItem().toString();
				time1.replaceAll(" ", "");
				time2 = btn_year2.getSelectedItem().toString()
						+ btn_mouth2.getSelectedItem().toString()
						+ btn_day2.getSelectedItem().toString();
				time2.replaceAll(" ", "");
				// If the spinner texts are "2013", "05", "07", "12" and "30", then t1 is
				// 201305071230. The order year, month, day, hour, minute must match the order of
				// the stamp taken from the file names.
				long t1 = Long.parseLong(time1
						+ btn_hour1.getSelectedItem().toString()
						+ btn_minute1.getSelectedItem().toString());
				long t2 = Long.parseLong(time2
						+ btn_hour2.getSelectedItem().toString()
						+ btn_minute2.getSelectedItem().toString());
				dbg.d("start_minu=" + start_minu);
				dbg.d("end_minu=" + end_minu);
				list_select = new ArrayList<String>();
				// A range is used only when the end minute is 1 to 59 above the start minute. For
				// example, start 10 and end 40 keeps stamps from t1 to t2 inclusive, while start
				// 30 and end 30 keeps only stamps equal to t1.
				if (end_minu - start_minu > 0 && end_minu - start_minu <= 59) {
					if (application.getPlayList().size() > 0) {
						for (int i = 0; i < application.getPlayList().size(); i++) {
							// For example, "a_201305_071230xx.avi" gives "201305071230" once
							// underscores are removed. A name without '_' or '.', or with
							// non-digits in that span, matches no window.
							String name = application.getPlayList().get(i)
									.getDisplayName();
							try {
								// timestamp between the first '_' and the last two chars before the extension
								String stamp = name.substring(name.indexOf("_") + 1,
										name.lastIndexOf(".") - 2).replace("_", "");
								// Both bounds are inclusive. A name whose stamp cannot be parsed
								// is skipped by the empty catch.
								if (Long.parseLong(stamp) >= t1) {
									if (Long.parseLong(stamp) <= t2) {
										list_select.add(name);
									}
								}
							} catch (Exception e) {
							}
						}
					}
				} else {
					if (application.getPlayList().size() > 0) {
						for (int i = 0; i < application.getPlayList().size(); i++) {

							String name = application.getPlayList().get(i)
									.getDisplayName();

							try {
								String stamp = name.substring(name.indexOf("_") + 1,
										name.lastIndexOf(".") - 2).replace("_", "");
								// Exact match against the start time only. t2 is ignored in this
								// branch.
								if (Long.parseLong(stamp) == t1) {
									list_select.add(name);
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// With matches, the filtered list replaces the loaded one. With none, a toast is
				// shown and the current view stays as it is.
				if (list_select.size() != 0) {
					TwoListViewLoadedAdapter1 adapterd = new TwoListViewLoadedAdapter1(
							LoadTfVideoActivity.this, list_select);
					listView_select.setAdapter(adapterd);

					listView_loaded.setVisibility(View.GONE);
					listView_select.setVisibility(View.VISIBLE);
				} else {
					showToast(R.string.no_data);
				}
				popupWindow_about.dismiss();
			}
		});

		popupWindow_about.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow_about.dismiss();
			}
		});
		// An outside touch closes the popup. Returning false in both cases leaves the event to the
		// popup's normal handling.
		popupWindow_about.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_about.dismiss();
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * Wraps the given list in an adapter using the platform's simple spinner row and dropdown
	 * layouts.
	 */
	private ArrayAdapter<String> showSpnner(List<String> list) {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return arrayAdapter;
	}

	/**
	 * Builds a MovieInfo from file metadata: the date from the last-modified milliseconds, the
	 * file name, the absolute path and the length in bytes.
	 */
	private MovieInfo getLoaded(String path) {
		File file = new File(path);
		MovieInfo info = new MovieInfo();
		info.setDate(new Date(file.lastModified()));
		info.setDisplayName(file.getName());
		info.setPath(file.getAbsolutePath());
		info.setSize(file.length());
		return info;
	}
}
