/*
 * Shows a bottom dialog with a filter tab and a beauty tab, and sends the chosen settings to the
 * room by dispatching messages: filter items as 1000057 and effect parameters as 1000056. Filter
 * strength is stored in SharedPrefs under one key per filter index, and the beauty values are
 * stored as one JSON object. The dialog is built on the first showBeautyDialog call. Building it
 * runs applyEffects, which also runs through refreshEffects. Changes the user makes schedule a
 * save through SaveHandler one second after the last change, and onDestroy writes any pending
 * state at once.
 */
package com.dorvatia.love.modul.liveroom.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SharedPrefs;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.recyclerview.FixLinearLayoutManager;
import com.dorvatia.love.modul.liveroom.BaseRoomPresenter;
import com.dorvatia.love.modul.liveroom.RoomState;
import com.dorvatia.love.modul.liveroom.delegate.beauty.EffectParam;
import com.dorvatia.love.modul.liveroom.delegate.beauty.FilterAdapter;
import com.dorvatia.love.modul.liveroom.delegate.beauty.FilterItem;
import com.dorvatia.love.modul.liveroom.delegate.beauty.FilterProvider;
import com.dorvatia.love.modul.liveroom.delegate.beauty.FilterSelector;
import com.dorvatia.love.modul.liveroom.delegate.beauty.SenseArBeautyAdapter;
import com.dorvatia.love.modul.liveroom.events.LiveRoomHost;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间美颜代理
 */

public class BeautyDelegate extends BaseRoomPresenter implements View.OnClickListener, SenseArBeautyAdapter.OnEffectChangeListener, FilterAdapter.OnFilterClickListener {

	private View dialogView;
	private Dialog beautyDialog;
	private RecyclerView filterRecycler;
	private RecyclerView beautyRecycler;
	private View filterPanel;
	private TextView filterNumText;
	private SeekBar strengthSeekBar;
	private TextView filterTabText;
	private TextView beautyTabText;
	/**
	 * Slider progress for the selected filter; -1 means it has not yet been read, and applyEffects
	 * then loads the stored value for filterIndex, or 50 if none.
	 */
	private int strength = -1;
	/**
	 * Starts at -1 so the first showFilterTab call gets past its early return and sets up the tab
	 * colours and visibility.
	 */
	private int currentTab = -1;//0滤镜,2美颜
	/**
	 * The same entity objects are shown by the adapter, overwritten in place by loadConfig,
	 * applied by applyEffects and written by saveConfig.
	 */
	private final ArrayList<SenseArBeautyAdapter.SenseArBeautyEntity> beautyItems = new ArrayList<>();
	private SenseArBeautyAdapter beautyAdapter;
	private FilterAdapter filterAdapter;
	/**
	 * 滤镜 manager
	 */
	private FilterSelector filterManager;
	/**
	 * 记录选择的滤镜 滤镜Item
	 */
	private int filterIndex;

	private SaveHandler saveHandler;
	private int unselectedColor;

	public BeautyDelegate(Activity activity, LiveRoomHost host) {
		super(activity, host);
		// filterIndex starts from the selector's stored choice, and the beauty items are filled
		// here so that applyEffects can run before any dialog exists.
		filterManager = new FilterProvider(getActivity(), true);
		filterIndex = filterManager.getSelectedIndex();
		unselectedColor = Color.parseColor("#ff666666");
		initBeautyItems();
	}

	private void createDialog(Context context) {
		beautyDialog = new Dialog(context, R.style.Dorvatia_MobileLiveRoom_Beauty_Dialog);
		beautyDialog.setCancelable(true);
		beautyDialog.setCanceledOnTouchOutside(true);
		// Each dismissal, by touch outside, back or code, dispatches message 1000059.
		beautyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dispatchWhat(1000059);
			}
		});
		// The window is pinned to the bottom at full width and a fixed 230dp height; the content
		// and views are set up only when a window is available.
		Window win = beautyDialog.getWindow();
		if(win != null) {
			WindowManager.LayoutParams params = win.getAttributes();
			win.getDecorView().setPadding(0, 0, 0, 0);
			params.gravity = Gravity.BOTTOM;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = SystemUtils.dpToPx(getActivity(), 230);
			win.setAttributes(params);
			dialogView = LayoutInflater.from(context).inflate(R.layout.fx_layout_sensear_beauty_backup, null);
			beautyDialog.setContentView(dialogView);
			win.setWindowAnimations(R.style.fx_dialog_show_from_bottom);
			initViews(dialogView);
		}

	}

	private void initViews(View layout) {
		dialogView = layout;
		//滤镜
		filterRecycler = (RecyclerView) layout.findViewById(R.id.fx_ds_filter_recyclerview);
		filterRecycler.setLayoutManager(new FixLinearLayoutManager(this.getActivity(), LinearLayoutManager.HORIZONTAL, false));
		filterAdapter = new FilterAdapter(filterManager, true);
		filterRecycler.setAdapter(filterAdapter);
		filterAdapter.setClickListener(this);
		// Brings the currently selected filter into view when the list first opens.
		filterRecycler.scrollToPosition(filterManager.getSelectedIndex());

		//美颜
		beautyRecycler = (RecyclerView) layout.findViewById(R.id.fx_ds_tab_beauty);
		beautyRecycler.setLayoutManager(new FixLinearLayoutManager(getContext()));
		beautyAdapter = new SenseArBeautyAdapter(getContext());
		beautyAdapter.setListener(this);
		beautyRecycler.setAdapter(beautyAdapter);

		filterPanel = layout.findViewById(R.id.fx_ds_tab_filter);
		filterNumText = (TextView) layout.findViewById(R.id.fx_ds_filter_num);
		strengthSeekBar = (SeekBar) layout.findViewById(R.id.fx_ds_filter_progress);
		strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress change updates the label. Only changes made by the user re-apply
				// the filter and schedule a save. Programmatic setProgress calls in applyEffects
				// and onFilterClick therefore never trigger a save.
				strength = progress;
				filterNumText.setText(String.valueOf(strength));
				if (fromUser) {
					applyFilter();
					scheduleSave();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		filterTabText = (TextView) layout.findViewById(R.id.fx_ds_tv_filter);
		beautyTabText = (TextView) layout.findViewById(R.id.fx_ds_tv_beauty);
		filterTabText.setOnClickListener(this);
		beautyTabText.setOnClickListener(this);
		// Sets the tab state first; applyEffects then fills the slider and label that these views
		// provide.
		showFilterTab();
		applyEffects();

	}

	private void initBeautyItems() {

		// Guards against adding the three default entries twice if this is called again.
		if (beautyItems.isEmpty()) {
			beautyItems.add(new SenseArBeautyAdapter.SenseArBeautyEntity("磨皮", 30, 200));
			beautyItems.add(new SenseArBeautyAdapter.SenseArBeautyEntity("美白", 30, 201));
			beautyItems.add(new SenseArBeautyAdapter.SenseArBeautyEntity("红润", 10, 204));
		}

	}

	private void showFilterTab() {
		if (currentTab == 0) {
			return;
		}
		currentTab = 0;
		filterTabText.setTextColor(Color.WHITE);
		beautyTabText.setTextColor(unselectedColor);
		filterPanel.setVisibility(View.VISIBLE);
		beautyRecycler.setVisibility(View.GONE);
	}

	private void showBeautyTab() {
		if (currentTab == 2) {
			return;
		}
		currentTab = 2;
		beautyTabText.setTextColor(Color.WHITE);
		filterTabText.setTextColor(unselectedColor);
		beautyRecycler.setVisibility(View.VISIBLE);
		filterPanel.setVisibility(View.GONE);

		// The list is handed over again on every switch to this tab, so it shows values that
		// loadConfig may have changed since.
		beautyAdapter.addDatas(beautyItems, true);
		beautyRecycler.scrollToPosition(0);
	}

	public void showBeautyDialog() {
		if(beautyDialog == null) {
			createDialog(getActivity());
		}
		beautyDialog.show();
	}

	private void saveSettings() {
		// The strength key carries the filter index, for example index 3 gives
		// "self_ds_filter_strength_3", so each filter keeps its own strength.
		SharedPrefs.writeSharedData(getActivity(), String.format("%s_%d", "self_ds_filter_strength", filterIndex), strength);
		saveConfig("sp_key_beauty_config", beautyItems);
	}

	public void refreshEffects() {
		applyEffects();
	}

	private void loadConfig(String configKey, List<SenseArBeautyAdapter.SenseArBeautyEntity> filedArr
	) {
		// Returns without reading when the key is empty, the list is null or empty, or there is no
		// activity; the entries then keep their current values.
		if (TextUtils.isEmpty(configKey) || filedArr == null || filedArr.isEmpty()) {
			return;
		}
		if (getActivity() == null) {
			return;
		}
		Object savedConfig = SharedPrefs.readSharedData(getActivity(), configKey, null);
		if (savedConfig instanceof String) {
			JSONObject confObj = null;
			try {
				confObj = new JSONObject((String) savedConfig);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (confObj != null) {
				for (int i = 0; i < filedArr.size(); i++) {
					SenseArBeautyAdapter.SenseArBeautyEntity filed = filedArr.get(i);
					if (filed != null) {
						// A missing key yields -1 and is skipped. Only 0..100 is accepted, so a
						// stored 150 is ignored and the default, for example 30, stays.
						int value = confObj.optInt(filed.getKey(), -1);
						if (value >= 0 && value <= 100) {
							filed.setValue(value);
						}
					}
				}
			}
		}
	}

	private void saveConfig(String configKey, List<SenseArBeautyAdapter.SenseArBeautyEntity> filedArr
	) {
		if (TextUtils.isEmpty(configKey)) {
			return;
		}
		JSONObject confObj = new JSONObject();
		// A null or empty list still writes "{}" under the key.
		if (filedArr != null && !filedArr.isEmpty()) {
			for (int i = 0; i < filedArr.size(); i++) {
				SenseArBeautyAdapter.SenseArBeautyEntity filed = filedArr.get(i);
				if (filed != null) {
					try {
						confObj.put(filed.getKey(), filed.getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		if (getActivity() == null) {
			return;
		}
		SharedPrefs.writeSharedData(getActivity(), configKey, confObj.toString());
	}


	private void applyEffects() {
		// For any role other than 1, the first filter is applied at half strength and the beauty
		// values are applied as they stand, without reading stored strength or config.
		if (RoomState.resolveRole() != 1) {
			applyDefaultFilter();
			for (int i = 0; i < beautyItems.size(); i++) {
				SenseArBeautyAdapter.SenseArBeautyEntity entity = beautyItems.get(i);
				if (entity != null) {
					applyEffect(new EffectParam(entity.getEffect(),
							entity.getValue() * 0.01f));
				}
			}
			return;
		}
		if (strength == -1) {
			// Reads the stored strength only while it is still -1, so a value the user has already
			// set is not replaced when refreshEffects runs.
			strength = (Integer) SharedPrefs.readSharedData(getActivity(),
					String.format("%s_%d", "self_ds_filter_strength", filterIndex),
					50);
		}

		applyFilter();
		if (strengthSeekBar != null) {
			strengthSeekBar.setProgress(strength);
			filterNumText.setText(String.valueOf(strength));
		}

		// Stored beauty values are read only once per delegate; configLoaded also decides whether
		// onDestroy saves.
		if (!configLoaded) {
			configLoaded = true;
			loadConfig("sp_key_beauty_config", beautyItems);
		}

		for (int i = 0; i < beautyItems.size(); i++) {
			SenseArBeautyAdapter.SenseArBeautyEntity entity = beautyItems.get(i);
			if (entity != null) {
				// Stored values are percentages, so 30 is sent as an intensity of 0.3f.
				applyEffect(new EffectParam(entity.getEffect(),
						entity.getValue() * 0.01f));
			}
		}
		if (beautyAdapter != null && beautyRecycler != null) {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					if (currentTab == 2) {
						beautyAdapter.addDatas(beautyItems, true);
					}
				}
			};
			// Updates to the adapter are done on the main thread, posted through the RecyclerView
			// when called from another thread, and only while the beauty tab is showing.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				beautyRecycler.post(run);
			} else {
				run.run();
			}
		}
	}

	/**
	 * Set the first time applyEffects takes the role-1 path and loads the stored beauty values.
	 */
	private boolean configLoaded;

	private void applyFilter() {
		if (filterManager != null) {
			// Uses the selector's current index, not filterIndex, so onFilterClick must update the
			// selector before calling this. Nothing is sent when there is no model path.
			int selectIndex = filterManager.getSelectedIndex();
			FilterItem filterItem = new FilterItem();
			filterItem.model = filterManager.getModelPath(selectIndex);
			filterItem.filterStyle = filterManager.getStoredIndex(selectIndex);
			if (filterItem.model != null) {
				// Strength is a percentage, so a progress of 50 becomes 0.5f.
				filterItem.filterStrength = strength * 0.01f;
				dispatchMessage(obtainMessage(1000057, filterItem));
			}

		}
	}


	private void applyDefaultFilter() {
		FilterItem filterItem = new FilterItem();
		// Always uses the filter at index 0 at a fixed 0.5 strength, whatever the user has picked.
		filterItem.model = filterManager.getModelPath(0);
		filterItem.filterStyle = filterManager.getStoredIndex(0);
		if (filterItem.model != null) {
			filterItem.filterStrength = 0.5f;
			dispatchMessage(obtainMessage(1000057, filterItem));
		}
	}

	@Override
	public void onFilterClick(View v, int position) {
		// Tapping the filter that is already selected does nothing, so its strength is not
		// reloaded.
		if (filterIndex == position) {
			return;
		}
		// Saves the outgoing filter's strength under its own index before switching. For example,
		// filter 2 at 70 is written as 70 under "_2", and filter 3 then loads its stored value or
		// 50.
		SharedPrefs.writeSharedData(getActivity(), String.format("%s_%d", "self_ds_filter_strength", filterIndex), strength);
		filterIndex = position;
		strength = (Integer) SharedPrefs.readSharedData(getActivity(),
				String.format("%s_%d", "self_ds_filter_strength", filterIndex),
				50);
		// The selector must be updated before applyFilter, which reads the selected index from it.
		filterManager.setSelectedIndex(position);
		if (filterAdapter != null) {
			filterAdapter.notifyDataSetChanged();
		}

		applyFilter();

		if (strengthSeekBar != null) {
			// setProgress here is not from the user, so the slider listener does not schedule
			// another save.
			strengthSeekBar.setProgress(strength);
			filterNumText.setText(String.valueOf(strength));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fx_ds_tv_beauty: {
				showBeautyTab();
				break;
			}
			case R.id.fx_ds_tv_filter: {
				showFilterTab();
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Drops any pending delayed save and, if stored settings were loaded, writes once,
		// synchronously, so the last values are kept.
		if (saveHandler != null) {
			saveHandler.removeCallbacksAndMessages(null);
		}
		if (configLoaded) {
			saveSettings();
		}
		super.onDestroy();
	}


	@Override
	public void onEffectChanged(EffectParam param) {
		// Applies the new beauty value at once and defers the save, so a run of slider moves
		// results in one write.
		applyEffect(param);
		scheduleSave();
	}


	private void applyEffect(EffectParam param) {
		if (param != null) {
			dispatchMessage(obtainMessage(1000056, param));
		}
	}

	private void scheduleSave() {
		// The handler is bound to the looper of the thread that first calls this. Removing the
		// pending message restarts the 1000 ms wait, so only the last change in a burst triggers
		// saveSettings.
		if (saveHandler == null) saveHandler = new SaveHandler(this);
		saveHandler.removeMessages(1);
		saveHandler.sendMessageDelayed(Message.obtain(saveHandler, 1), 1000);
	}

	/**
	 * Holds the delegate weakly, so a queued save does not keep it alive; once it is collected,
	 * the message is dropped.
	 */
	private static class SaveHandler extends Handler {
		private WeakReference<BeautyDelegate> delegateRef;

		SaveHandler(BeautyDelegate delegate) {
			delegateRef = new WeakReference<>(delegate);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg == null) return;
			if (msg.what == 1) {
				if (delegateRef != null && delegateRef.get() != null)
					delegateRef.get().saveSettings();
			}
		}
	}

}
