/*
 * Lists the .avi recordings kept under GD8743/Video on external storage and lets the user play
 * them, delete one or all, or filter them by a start and end time picked in a popup. onCreate
 * looks up the views, builds the popup and starts a background scan. The scan fills playList, and
 * the task's UI-thread step sorts it and hands it to adapter2. Item clicks, deletes and the time
 * filter all index into playList, and each delete changes it on the UI thread after the disk work
 * is done. The filter puts its matches in list_select and shows a second ListView in place of the
 * full list; the popup's "all" button switches back.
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
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import object.p2pipcam.adapter.RecordvideoAdapter;
import object.p2pipcam.adapter.TwoListViewLoadedAdapter1;
import object.p2pipcam.system.MyTextView;
import object.p2pipcam.utils.ComparatorListAllVideo;

public class RecordVideoActivity extends BaseActivity {
	private TextView textView_top = null;

	/**
	 * Created empty in findView, which must run before the scan task adds to it. Its order after
	 * sorting is the row order used by the click and delete handlers.
	 */
	private List<MovieInfo> playList = null; // 本地视屏缓存列表

	/**
	 * Names matching the last filter. It is null until OK is pressed in the popup, so
	 * listView_select has no rows before the first filter.
	 */
	private List<String> list_select = null;

	private ListView listView_select = null;

	private ListView listView_loaded = null;

	private RecordvideoAdapter adapter2 = null;

	private AdapterView.AdapterContextMenuInfo info = null;

	private Button button_select = null;

	private PopupWindow popupWindow_about = null;


	private String time1 = null;

	private String time2 = null;

	// 选择器
	private Spinner btn_year1;
	private Spinner btn_year2;
	private Spinner btn_mouth1;
	private Spinner btn_mouth2;
	private Spinner btn_day1;
	private Spinner btn_day2;
	private Spinner btn_hour1;
	private Spinner btn_hour2;
	private Spinner btn_minute1;
	private Spinner btn_minute2;
	private Button button;
	private AppImpl application;

	/**
	 * Shown while the scan runs and cancelled in the task's onPostExecute.
	 */
	private ProgressDialog dialog = null; // 加载进度框

	private int TAG = 0;
	
	/**
	 * Non-cancelable, so the user cannot leave it while the delete-all task runs.
	 */
	private ProgressDialog dialog2=null;
	
	/**
	 * adapter2 is only assigned when the loading task finishes, in its onPostExecute; a return
	 * before that has no list to refresh.
	 */
	@Override
	protected void onRestart() {
		if (adapter2 != null) {
			adapter2.notifyDataSetChanged();
		}
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.load_tf_activity);
		application = (AppImpl) getApplication();
		dialog2=new ProgressDialog(this);
		dialog2.setMessage(returnString(R.string.dele_later));
		dialog2.setCancelable(false);
		TAG = getIntent().getIntExtra("tag", 0);
		// findView must come before the popup setup and the listeners, because they use the views
		// and playList it assigns.
		findView();

		/**
		 * 列表加载进度框
		 */
		dialog = new ProgressDialog(RecordVideoActivity.this);
		dialog.setMessage(returnString(R.string.date_loading));
		initExitPopupWindow2();
		// Long presses on the full list are routed to onCreateContextMenu.
		registerForContextMenu(listView_loaded);

		/**
		 * 选择时间段事件
		 */
		button_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow_about.showAtLocation(button_select, Gravity.CENTER,
						0, 0);
			}
		});

		/**
		 * 返回事件
		 */
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);

			}
		});

		/**
		 * 筛选结果列表点击事件
		 */
		listView_select.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String bpath = "file://" + Environment.getExternalStorageDirectory()
						+ "/GD8743/Video/" + list_select.get(position);

				Intent it = new Intent(Intent.ACTION_VIEW);

				Uri uri = Uri.parse(bpath);

				// The MIME type lets the system pick a player. startActivity throws
				// ActivityNotFoundException when no activity handles it.
				it.setDataAndType(uri, "video/avi");

				startActivity(it);
			}
		});

		/**
		 * 手机本地视屏事件
		 */
		listView_loaded.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String bpath = "file://" + Environment.getExternalStorageDirectory()
						+ "/GD8743/Video/" + playList.get(position).getDisplayName();
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(bpath);
				it.setDataAndType(uri, "video/avi");
				startActivity(it);
			}
		});

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				File div = new File(Environment.getExternalStorageDirectory(),
						"GD8743/Video");
				// On a first run the folder is created here, so the scan finds nothing and the
				// list stays empty.
				if (!div.exists()) {
					div.mkdirs();
				}
				// getVideoFile adds to playList on this worker thread. The UI reads the list only
				// after onPostExecute.
				getVideoFile(div);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.cancel();
				if (playList.size() == 0) {

					showToast(R.string.no_file_show);
				}
				// Sorting happens before the adapter is built, so adapter positions match playList
				// indexes.
				Collections.sort(playList, new ComparatorListAllVideo());
				adapter2 = new RecordvideoAdapter(RecordVideoActivity.this,
						playList);
				listView_loaded.setAdapter(adapter2);
				// With no files, the empty list view is hidden instead of being shown blank.
				if (playList.size() == 0) {
					listView_loaded.setVisibility(View.GONE);

					showToast(R.string.no_file_show);

				}

			}

		}.execute();
	}

	private void findView() {

		playList = new ArrayList<MovieInfo>();
		button = (Button) findViewById(R.id.back);
		listView_loaded = (ListView) findViewById(R.id.loaded_act_listview);
		listView_select = (ListView) findViewById(R.id.loaded_act_listview_select);
		button_select = (Button) findViewById(R.id.select_shuju);
		textView_top = (TextView) findViewById(R.id.text_top_show);
		textView_top.setText(returnString(R.string.phone_video_file));

	}

	/**
	 * 删除文件操作上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo) {
		// Only listView_loaded is registered, so only its rows get this menu. Item ids 2 and 3 are
		// handled in onContextItemSelected. Id 7 matches no case there, so choosing it just closes
		// the menu.
		switch (view.getId()) {

		case R.id.loaded_act_listview:
			menu.setHeaderTitle(returnString(R.string.warm_pormt));
			menu.add(0, 2, 0, returnString(R.string.del_locd_file));
			menu.add(0, 3, 0, returnString(R.string.del_all_file));
			menu.add(0, 7, 0, returnString(R.string.cancl));
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The delete task takes info.position when it starts, since the next selection replaces
		// this field.
		info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case 2:
			// The position is copied into a final local so the anonymous task can use it.
			final int position = info.position;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The path is the absolute path recorded during the scan, not one rebuilt from
					// the folder name.
					File videoFile = new File(playList.get(position)
							.getPath());
					System.out.println("\ufffd\u01f7\ufffd\ufffd\ufffd\u06a3\ufffd" + videoFile.exists());
					boolean b = videoFile.delete();
					System.out.println("\ufffd\u01f7\ufffd\u0275\ufffd\ufffd\ufffd" + b);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// The entry is removed by position, on the UI thread, even when delete
					// returned false, so list and disk can differ.
					playList.remove(position);
					showToast(R.string.del_cucess);
					if (playList.size() == 0) {
						listView_loaded.setVisibility(View.GONE);
						showToast(R.string.no_file_show);
					}
					adapter2.notifyDataSetChanged();
				}
			}.execute();
			break;
		case 3:
			showSureDialogDele();
			break;

		}
		// Returning false lets the framework go on with its normal handling of the chosen item.
		return false;
	}

	/**
	 * 是否删除本地所有文件提示框
	 */
	public void showSureDialogDele() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RecordVideoActivity.this);
		builder.setIcon(R.drawable.app);
		builder.setTitle(returnString(R.string.warning));

		builder.setMessage(returnString(R.string.suer_dele_all));
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// The count is read on the UI thread before the task starts. The loop
						// deletes that many files by index and ignores each delete's result.
						final int size = playList.size();
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected void onPreExecute() {
								dialog2.show();
							}

							@Override
							protected Void doInBackground(Void... params) {

								for (int i = 0; i < size; i++) {
									File videoFile = new File(playList.get(i)
											.getPath());
									videoFile.delete();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								// The list is cleared however the individual deletes turned out.
								// adapter2 exists here because the menu is only offered on rows of
								// the list it backs.
								playList.clear();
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
	 * 时间段选择弹出窗口
	 */
	public void initExitPopupWindow2() {

		View popv = LayoutInflater.from(this)
				.inflate(R.layout.popup_select, null);
		Button button = (Button) popv.findViewById(R.id.button_ok);
		Button button2 = (Button) popv.findViewById(R.id.button_all);
		MyTextView myTextView = (MyTextView) popv.findViewById(R.id.time_select_show);
		myTextView.setText(this.getResources().getString(R.string.time_select_show_locod));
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

		// Each spinner gets its own adapter. Each start/end pair is built from the same AppImpl
		// list, so equal positions show equal values.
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

		/**
		 * 设置当前系统时间
		 */
		try {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			Log.d("tag", "year==" + year + "  mouth" + month + "  day" + day
					+ "  hour" + hour);
			// The start spinners are preset to now. For 2015-03-07 14:xx this gives year index 3,
			// month index 2, day index 6 and hour index 14; minutes are not preset. Any exception
			// leaves the default selections.
			btn_year1.setSelection(year - 2012);
			btn_mouth1.setSelection(month - 1);
			btn_day1.setSelection(day - 1);
			btn_hour1.setSelection(hour);
		} catch (Exception e) {

		}
		// 对于新建的一个widget要创建对应的一个PopupWindow
		popupWindow_about = new PopupWindow(popv,
				getWindowManager().getDefaultDisplay().getWidth() * 5 / 6,
				LayoutParams.WRAP_CONTENT);
		popupWindow_about.setAnimationStyle(R.style.AnimationPreview);

		popupWindow_about.setFocusable(true);
		popupWindow_about.setOutsideTouchable(true);
		// A background drawable lets outside touches and the back key dismiss the popup.
		popupWindow_about.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		/**
		 * 设置联动效果
		 */
		btn_year1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a start value moves the matching end spinner to the same position.
				// Minutes are not linked, so only the minute pair can differ without the user
				// setting both.
				btn_year2.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_year1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_year2.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_mouth1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_mouth2.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_day1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_day2.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_hour1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_hour2.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_year1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_year2.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_year2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The end spinners mirror back to the start ones. A spinner reports a selection
				// only when its position changes, so the mirroring stops after one step.
				btn_year1.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_mouth2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_mouth1.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_day2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_day1.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btn_hour2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				btn_hour1.setSelection(position);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The full list comes back only when it has entries; otherwise it stays hidden.
				if (playList.size() != 0) {
					listView_loaded.setVisibility(View.VISIBLE);
					listView_select.setVisibility(View.GONE);
				}
				popupWindow_about.dismiss();

			}

		});
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both minutes are parsed as ints only to choose the branch below. parseInt throws
				// on non-numeric text and nothing here catches it.
				final int start_minu = Integer.parseInt(btn_minute1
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
				// The stamps join the displayed strings. Year 2015, month 03, day 07, hour 14 and
				// minute 05 give 201503071405. Long.parseLong throws on any non-digit text.
				final long t1 = Long.parseLong(time1
						+ btn_hour1.getSelectedItem().toString()
						+ btn_minute1.getSelectedItem().toString());
				final long t2 = Long.parseLong(time2
						+ btn_hour2.getSelectedItem().toString()
						+ btn_minute2.getSelectedItem().toString());

				Log.d("tagtime", "start_minu=" + start_minu);
				Log.d("tagtime", "end_minu=" + end_minu);
				list_select = new ArrayList<String>();
				// The range branch runs only when the end minute is 1 to 59 above the start
				// minute, for example 10 then 40. For equal minutes, or 40 then 10, only names
				// whose stamp equals t1 are kept. The other fields do not affect which branch
				// runs.
				if (end_minu - start_minu > 0 && end_minu - start_minu <= 59) {
					if (playList.size() > 0) {
						for (int i = 0; i < playList.size(); i++) {
							String name = playList.get(i).getDisplayName();

							// The stamp runs from after the first underscore to two characters
							// before the last dot, with underscores dropped; for "a_1_23xy.avi"
							// this gives "1_23", parsed as 123. A name without such a stamp
							// matches no window.
							try {
								String stamp = name.substring(name.indexOf("_") + 1,
										name.lastIndexOf(".") - 2).replace("_", "");
								if (Long.parseLong(stamp) >= t1
										&& Long.parseLong(stamp) <= t2) {
									list_select.add(name);

								}
							} catch (Exception e) {
							}

						}
					}
				} else {
					if (playList.size() > 0) {
						for (int i = 0; i < playList.size(); i++) {
							String name = playList.get(i).getDisplayName();
							try {
								// The stamp is extracted the same way as in the range branch.
								// Names that fail to parse are skipped.
								if (Long.parseLong(name.substring(name.indexOf("_") + 1,
										name.lastIndexOf(".") - 2).replace("_", "")) == t1) {
									list_select.add(name);

								}
							} catch (Exception e) {
							}

						}
					}
				}

				// Matches replace the full list on screen. With no matches the views stay as they
				// were and a toast is shown.
				if (list_select.size() != 0) {
					TwoListViewLoadedAdapter1 adapterd = new TwoListViewLoadedAdapter1(
							RecordVideoActivity.this, list_select);
					listView_select.setAdapter(adapterd);
					listView_loaded.setVisibility(View.GONE);
					listView_select.setVisibility(View.VISIBLE);
				} else {
					showToast(R.string.no_data);

				}
				popupWindow_about.dismiss();
			}
		});
		popupWindow_about.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow_about.dismiss();

			}

		});
		popupWindow_about.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup dismisses it. Returning false leaves the event to the
				// popup's default handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow_about.dismiss();

				}
				return false;
			}
		});

	}

	/**
	 * Wraps a list in an ArrayAdapter that uses the platform's spinner item and dropdown layouts.
	 */
	private ArrayAdapter<String> showSpnner(List<String> list) {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		// 为了好看一些，我们为其指定下拉的效果，这里为系统自带。
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return arrayAdapter;

	}

	/**
	 * 返回本地视屏列表
	 * 
	 * @param file
	 */
	private void getVideoFile(File file) {

		// The array listFiles returns is ignored; the filter does the work by adding to playList.
		// Each name ending in .avi, in any case, is added with its name, absolute path and
		// modification date. A name with no dot is scanned recursively if it is a directory. A
		// name that has a dot but no .avi ending, including a directory's, is skipped.
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				int i = name.lastIndexOf('.');
				if (i != -1) {
					name = name.substring(i);
					if (name.equalsIgnoreCase(".avi")) {
						MovieInfo mi = new MovieInfo();
						mi.setDisplayName(file.getName());
						mi.setPath(file.getAbsolutePath());
						mi.setDate(new Date(file.lastModified()));
						playList.add(mi);
						return true;
					}
				} else if (file.isDirectory()) {
					getVideoFile(file);
				}
				return false;
			}
		});
	}

}
