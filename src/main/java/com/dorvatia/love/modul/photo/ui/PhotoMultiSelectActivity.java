/*
 * Lets the user pick up to a maximum number of JPEG/PNG images from MediaStore, grouped by
 * directory, and returns the picks to the caller. start() asks for storage permission and launches
 * for a result; onCreate reads the extras, builds views and starts a CursorLoader whose cursor
 * loadPhotos turns into folders before exitPreview shows the grid. The mode field switches between
 * grid (1), a full-size pager over the current folder (2) and a pager over the picks (3); the
 * top-bar toggle, back and title act on whichever list that mode shows. Pick state is shared
 * through selectedPhotos and each photo's selectNum, kept as a gap-free 1-based order across
 * select and deselect.
 */
package com.dorvatia.love.modul.photo.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.base.BaseUIActivity;
import com.dorvatia.love.common.guard.ClickThrottle;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.common.widget.FixGridLayoutManager;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.photo.adapter.PhotoPagerAdapter;
import com.dorvatia.love.modul.photo.adapter.PhotoSelectAdapter;
import com.dorvatia.love.modul.photo.decoration.GridSpacingItemDecoration;
import com.dorvatia.love.modul.photo.entity.PhotoEntity;
import com.dorvatia.love.modul.photo.entity.PhotoFolder;
import com.dorvatia.love.modul.splash.ui.SplashCallbacks;
import com.dorvatia.love.modul.utils.NecessaryPermissionHelper;
import com.zaltatro.common.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 多张图片选择器
 */

public class PhotoMultiSelectActivity extends BaseUIActivity implements
        LoaderManager.LoaderCallbacks, PhotoSelectAdapter.SelectCallback {

    private View backLayout;
    private TextView backText;
    private TextView titleText;
    private TextView cancelText;
    private TextView selectView;

    /**
     * 是否需要把选中的照片作为结果返回
     */
    private boolean fromEdit;
    private RecyclerView recyclerView;
    private FixGridLayoutManager layoutManager;
    private GridSpacingItemDecoration spacingDecoration;

    private View confirmLayout;
    private TextView previewView;
    private TextView confirmText;

    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;

    // 1: 网格列表, 2: 浏览文件夹大图, 3: 预览已选中的照片
    private int mode = 1;
    /**
     * Index into the current folder's photo list while in mode 2; exitPreview also uses it to
     * scroll the grid back to the last photo viewed.
     */
    private int currentPosition;
    /**
     * Index into previewPhotos while in mode 3.
     */
    private int previewPosition;

    //最大可以选择照片数量
    private int maxSelectNum;
    /**
     * Running pick counter seeded from the "key_selected_photo_num" extra, so earlier picks count
     * toward maxSelectNum and numbering continues after them: with an extra of 2, the first pick
     * here is numbered 3.
     */
    private int selectedNum;
    /**
     * Picks in the order they were made; this list is what onConfirm returns.
     */
    private ArrayList<PhotoEntity> selectedPhotos = new ArrayList<>();
    /**
     * Snapshot of selectedPhotos taken when entering mode 3, so deselecting there does not remove
     * pages from the pager.
     */
    private List<PhotoEntity> previewPhotos;

    /**
     * loadPhotos reads the DATA, SIZE, WIDTH and HEIGHT columns by name.
     */
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT};
    /**
     * 支持显示的图片格式
     */
    private static final String[] MIME_TYPES = new String[]{"image/jpeg", "image/png"};

    private PhotoSelectAdapter adapter;
    /**
     * Counts only picks made on this screen, starting at 0; unlike selectedNum it excludes the
     * extra, and it drives the confirm label and the preview button.
     */
    private int selectedCount = 0;

    /**
     * After loadPhotos, index 0 is the all-photos folder and the rest are per-directory folders.
     */
    private List<PhotoFolder> folders = new ArrayList<>();
    private int folderIndex;


    /**
     * The picker opens only after permission is granted; dismissing the request does nothing.
     * is_from_edit is set to true, so confirming returns the picks.
     */
    public static void start(final Activity activity, final int selectedNum, final int maxNum, final int requestCode) {
        NecessaryPermissionHelper.requestStoragePermission(activity, new SplashCallbacks.Listener() {
            @Override
            public void onAllowed() {
                Intent intent = new Intent(activity, PhotoMultiSelectActivity.class);
                intent.putExtra("key_selected_photo_num", selectedNum);
                intent.putExtra("key_max_selected_photo_num", maxNum);
                intent.putExtra("is_from_edit", true);
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onDismissed() {

            }
        });
    }

    /**
     * Same as the Activity overload, but the result is delivered to the fragment; a detached
     * fragment is ignored without any message.
     */
    public static void start(final Fragment fragment, final int selectedNum, final int maxNum, final int requestCode) {
        final Activity activity = fragment.getActivity();
        if (activity == null) return;

        NecessaryPermissionHelper.requestStoragePermission(activity, new SplashCallbacks.Listener() {
            @Override
            public void onAllowed() {
                Intent intent = new Intent(activity, PhotoMultiSelectActivity.class);
                intent.putExtra("key_selected_photo_num", selectedNum);
                intent.putExtra("key_max_selected_photo_num", maxNum);
                intent.putExtra("is_from_edit", true);
                fragment.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onDismissed() {

            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlidingEnabled(false);
        setContentView(R.layout.fx_dynamic_photo_select_activity);
        checkPermission();
        // Extras are read before initViews because the confirm button and the later adapter use
        // the counts and the limit.
        readIntentExtras();
        initViews();
        // Views must exist first, since loadPhotos ends in exitPreview, which touches the
        // RecyclerView and the title.
        loadMedia();
    }

    private void loadMedia() {
        // Loader id 0 with this activity as callback: onCreateLoader builds the query and
        // onLoadFinished receives the cursor; initLoader reuses an existing loader with the same
        // id.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    private void checkPermission() {
        if (!SystemUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            finish();
            ToastUtils.showLong(AppHelper.getApplication(), "读写手机存储权限没有开启，请到系统设置开启权限");
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        selectedNum = intent.getIntExtra("key_selected_photo_num", 0);
        // Defaults: nothing picked before, a limit of 9, and no result returned on confirm.
        maxSelectNum = intent.getIntExtra("key_max_selected_photo_num", 9);
        fromEdit = intent.getBooleanExtra("is_from_edit", false);
    }

    private void initViews() {
        initTopView();
        initRecyclerView();
        initViewPager();

        confirmLayout = findView(R.id.fx_confirm_layout);
        previewView = (TextView) findView(R.id.fx_tv_preview);
        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPreviewAll();
            }
        });
        confirmText = (TextView) findView(R.id.fa_tv_confirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirm();
            }
        });

        // selectedCount is still 0 here, so the preview button starts disabled.
        updateConfirmButton(selectedCount);
    }

    private void initViewPager() {
        viewPager = (ViewPager) findView(R.id.fx_vp_photo);
        pagerAdapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //浏览当前文件夹的大图
                if (mode == 2) {
                    currentPosition = position;
                    List<PhotoEntity> photos = folders.get(folderIndex).getPhotos();
                    updateSelectView(photos.get(position).getSelectNum());
                    titleText.setText(currentPosition + 1 + "/" + photos.size());
                } else if (mode == 3) {
                    //预览已选中的照片
                    previewPosition = position;
                    updateSelectView(previewPhotos.get(position).getSelectNum());
                    titleText.setText(position + 1 + "/" + previewPhotos.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected void updateSelectView(int selectedPosition) {
        // A selectNum above 0 shows the picked state with its number; -1 clears it.
        if (selectedPosition > 0) {
            selectView.setSelected(true);
            selectView.setText(selectedPosition + "");
        } else {
            selectView.setSelected(false);
            selectView.setText("");
        }
    }

    private void updateConfirmButton(int selectedCount) {
        confirmText.setText(String.format(getString(R.string.cp_photo_select_confirm), selectedCount));
        // Preview is disabled at zero picks so showPreviewAll always has something to show.
        if (selectedCount <= 0) {
            previewView.setTextColor(getResources().getColor(R.color.fa_c_888888));
            previewView.setEnabled(false);
        } else {
            previewView.setTextColor(getResources().getColor(R.color.fa_c_333333));
            previewView.setEnabled(true);
        }
    }

    private void initRecyclerView() {
        // The layout manager and adapter are attached later by exitPreview, once photos have
        // loaded.
        recyclerView = (RecyclerView) findView(R.id.fx_recycler_view);
    }

    private void initTopView() {
        showTopBar();

        View topCenterView = LayoutInflater.from(this).inflate(R.layout.fx_photo_multi_select_top_view, null);

        // The view was inflated without a parent, so explicit full-size layout params are passed
        // here.
        setTopCenterViewWithParams(topCenterView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        backLayout = topCenterView.findViewById(R.id.fx_back_layout);
        backText = (TextView) topCenterView.findViewById(R.id.fx_tv_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delegates to showError, which finishes in grid mode and returns to the grid from
                // either pager mode.
                showError();
            }
        });
        titleText = (TextView) topCenterView.findViewById(R.id.fx_tv_title);

        cancelText = (TextView) topCenterView.findViewById(R.id.fa_tv_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        selectView = (TextView) topCenterView.findViewById(R.id.fx_tv_select);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle acts on the photo the pager is showing: the folder photo at
                // currentPosition in mode 2, otherwise previewPhotos at previewPosition.
                PhotoEntity selectedPhoto;
                if (mode == 2) {
                    if (folders == null ||
                            folders.get(folderIndex) == null ||
                            folders.get(folderIndex).getPhotos() == null) {
                        return;
                    }
                    selectedPhoto = folders.get(folderIndex).getPhotos().get(currentPosition);
                } else {
                    if (previewPhotos == null) {
                        return;
                    }
                    selectedPhoto = previewPhotos.get(previewPosition);
                }

                //已选中的取消选中，未选中的先检查是否超过最大数量
                if (selectedPhoto.getSelectNum() > 0) {
                    onItemDeselected(selectedPhoto);
                } else {
                    // The limit uses selectedNum, which includes the extra: with 2 passed in and a
                    // maximum of 9, seven more picks are allowed here.
                    if (selectedNum >= maxSelectNum) {
                        ToastUtils.showLong(PhotoMultiSelectActivity.this, getString(R.string.cp_photo_select_over_max_num, maxSelectNum));
                        return;
                    }
                    onItemSelected(selectedPhoto);
                }

                // Reads selectNum again after the change: the new number after a pick, or -1 after
                // a deselect.
                updateSelectView(selectedPhoto.getSelectNum());
            }
        });
    }

    protected void showError() {
        // Mode 1 finishes the screen; modes 2 and 3 return to the grid.
        switch (mode) {
            case 1:
                finish();
                break;
            case 2:
            case 3:
                exitPreview();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // The back key follows the same rule as the top-bar back button.
        if (mode != 2 && mode != 3) {
            super.onBackPressed();
        } else {
            exitPreview();
        }
    }

    /**
     * Clicks that ClickThrottle rejects are dropped. Without fromEdit the screen finishes with no
     * result; otherwise the picks go back as a parcelable list under "select_photos".
     */
    protected void onConfirm() {
        if (!ClickThrottle.acceptClick500ms()) {
            return;
        }

        if (fromEdit) {
            Intent intent = new Intent();
            intent.putExtra("select_photos", selectedPhotos);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 用户点击选中图片的回调
     */
    @Override
    public void onItemSelected(PhotoEntity photoEntity) {
        // The counter is incremented before it is assigned, so numbers are 1-based and continue
        // after earlier picks: with selectedNum at 3, this photo gets 4.
        selectedNum++;
        photoEntity.setSelectNum(selectedNum);
        selectedPhotos.add(photoEntity);
        selectedCount++;
        updateConfirmButton(selectedCount);
    }

    /**
     * 用户点击取消选中图片的回调
     */
    @Override
    public void onItemDeselected(PhotoEntity photo) {
        // Order matters: the photo is removed first so the shift below skips it, its old number is
        // read before it is reset to -1, and the later numbers close the gap. Example: after
        // deselecting 2 from picks 1, 2 and 3, the third becomes 2 and the next pick gets 3.
        selectedNum--;
        selectedPhotos.remove(photo);
        decrementSelectNumsAbove(photo.getSelectNum());
        photo.setSelectNum(-1);
        selectedCount--;
        updateConfirmButton(selectedCount);
    }

    @Override
    public void onSelectedCountChanged(int position) {
        // Called by the adapter with a grid position; opens the folder pager at that photo.
        currentPosition = position;
        showPreview(position);
    }

    private void showPreviewAll() {
        // The previewPhotos list is reused between visits and refilled from selectedPhotos, and
        // viewing starts at the first pick.
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            showPreviewMode();
            if (previewPhotos == null) {
                previewPhotos = new ArrayList<>();
            } else {
                previewPhotos.clear();
            }

            previewPosition = 0;
            previewPhotos.addAll(selectedPhotos);
            pagerAdapter.setPhotos(previewPhotos);
            viewPager.setCurrentItem(previewPosition);

            updateSelectView(previewPhotos.get(previewPosition).getSelectNum());
            titleText.setText(1 + "/" + previewPhotos.size());
            // The mode changes only after the pager has moved, while onPageSelected still sees
            // mode 1 and does nothing; that is why the badge and title are set just above.
            mode = 3;
        }
    }

    protected void showPreview(int position) {
        // Returns with no change when there are no folders or the folder is empty; an out-of-range
        // folderIndex or position falls back to 0.
        if (folders == null || folders.isEmpty()) {
            return;
        }

        if ((folderIndex < 0 || folderIndex >= folders.size())) {
            folderIndex = 0;
        }

        List<PhotoEntity> photos = folders.get(folderIndex).getPhotos();
        if (photos == null || photos.isEmpty()) {
            return;
        }

        if (position < 0 || position >= photos.size()) {
            position = 0;
        }

        showPreviewMode();
        // The pager is given the folder's live list, the same one the grid adapter uses.
        pagerAdapter.setPhotos(photos);
        viewPager.setCurrentItem(position);

        updateSelectView(photos.get(position).getSelectNum());
        titleText.setText((position + 1) + "/" + photos.size());
        // Set last for the same reason as in showPreviewAll: the badge and title are set just
        // above because onPageSelected ignores the pager moving before the mode changes.
        mode = 2;
    }

    private void showPreviewMode() {
        // Hides the grid-only controls and shows the pager with its select toggle; the back text
        // label stays hidden in the pager modes.
        previewView.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        selectView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        backText.setVisibility(View.GONE);
    }

    /**
     * 当移除某个角标的数据时候，所有用户选择角标比它大的数字就要全部都要减一。
     */
    private void decrementSelectNumsAbove(int number) {
        // Example: removing number 2 from picks 1 to 4 turns 3 into 2 and 4 into 3.
        for (PhotoEntity photo : selectedPhotos) {
            int selectNum = photo.getSelectNum();
            if (selectNum > number) {
                photo.setSelectNum(selectNum - 1);
            }
        }
    }

    private void exitPreview() {
        // Returns when the views are not yet set up. From a pager mode, it refreshes the existing
        // adapter and switches views. Otherwise, which covers each finished load, it attaches the
        // layout manager and adapter.
        if (recyclerView == null) {
            return;
        }

        if (mode == 2 || mode == 3) {
            showGridMode();
            adapter.setSelectedCount(selectedNum);
            adapter.setPhotos(folders.get(folderIndex).getPhotos());
            adapter.notifyDataSetChanged();
            if (mode == 2) {
                // Only mode 2 scrolls back, because currentPosition indexes the folder; in mode 3
                // the position refers to the picks.
                recyclerView.scrollToPosition(currentPosition);
            }
        } else {
            setupLayoutManager();
            setupAdapter(folderIndex);
        }

        mode = 1;

        backLayout.setVisibility(View.VISIBLE);
        backText.setVisibility(View.VISIBLE);
        // The title shows the folder name, "所有照片" for index 0.
        titleText.setText(folders.get(folderIndex).getName());
    }

    private void showGridMode() {
        previewView.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.VISIBLE);
        selectView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void setupAdapter(int folderIndex) {
        if (adapter == null) {
            // The adapter is created once and reused across reloads; it gets the selection count
            // so it can apply the same limit.
            adapter = new PhotoSelectAdapter(this, maxSelectNum);
        }
        adapter.setListener(this);
        adapter.setSelectedCount(selectedNum);
        adapter.setPhotos(folders.get(folderIndex).getPhotos());
        recyclerView.setAdapter(adapter);
    }

    private void setupLayoutManager() {
        if (layoutManager == null) {
            layoutManager = new FixGridLayoutManager(this, 3);
            layoutManager.setTag("PhotoMultiSelectActivity");
        }

        if (spacingDecoration == null) {
            // Three columns to match the three spans of the layout manager, with a 5 dp gap that
            // also lines the outer edges.
            spacingDecoration = new GridSpacingItemDecoration(3, SystemUtils.dpToPx(this, 5.0F), true);
        }
        // Removing before adding keeps repeated setup from stacking the decoration and doubling
        // the gaps.
        recyclerView.removeItemDecoration(spacingDecoration);
        recyclerView.addItemDecoration(spacingDecoration);

        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Selects JPEG or PNG rows with both sides at least 200 px, newest modified first;
        // MIME_TYPES fills the two "?" placeholders in order.
        return new CursorLoader(this, uri, PROJECTION,
                "(" + MediaStore.Images.Media.MIME_TYPE + "=?" + " OR " + MediaStore.Images.Media.MIME_TYPE + "=?" + ")"
                        + " AND " + MediaStore.Images.Media.WIDTH + " >= 200" + " AND " + MediaStore.Images.Media.HEIGHT + " >= 200",
                MIME_TYPES, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader is a raw type, so the result is checked to be a Cursor before use.
        if (data == null || !(data instanceof Cursor)) {
            return;
        }

        loadPhotos((Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    private void loadPhotos(Cursor cursor) {
        if (cursor == null || cursor.isClosed()) return;

        // Folders are rebuilt from scratch on each load, with the all-photos folder always first.
        folders.clear();
        final String ALL_PHOTOS = "所有照片";
        PhotoFolder allPhotosFolder = new PhotoFolder(ALL_PHOTOS);
        folders.add(allPhotosFolder);

        HashMap<String, PhotoFolder> folderMap = new HashMap<>();
        while (cursor.moveToNext()) {
            String uri = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
            int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
            // Skips rows whose file is missing or empty, or whose size or dimensions are not
            // positive.
            if (isInvalidPhoto(uri) || size <= 0 || width <= 0 || height <= 0) {
                continue;
            }

            // maxSide is the longer side: a 1080×1920 image stores 1920.
            PhotoEntity photo = new PhotoEntity(uri, size, Math.max(width, height));
            // A photo picked before a reload keeps its pick.
            int picked = selectedPhotos.indexOf(photo);
            // Reusing the picked instance keeps its badge number, and later toggles change the
            // same object held in selectedPhotos.
            if (picked >= 0) photo = selectedPhotos.get(picked);
            allPhotosFolder.addPhoto(photo);

            //按照片所在目录分组
            String folderPath = null;
            // Groups photos by parent directory, falling back to the text before the last
            // separator. Example: "/sdcard/DCIM/Camera/a.jpg" uses the key "/sdcard/DCIM/Camera"
            // and the name "Camera". Photos with no directory stay only in the all-photos folder.
            File folderFile = new File(uri).getParentFile();
            if (folderFile != null) {
                folderPath = folderFile.getAbsolutePath();
            }
            if (TextUtils.isEmpty(folderPath)) {
                int lastIndexOfFile = uri.lastIndexOf(File.separator);
                if (lastIndexOfFile != -1) {
                    folderPath = uri.substring(0, lastIndexOfFile);
                }
            }
            if (TextUtils.isEmpty(folderPath)) {
                continue;
            }

            PhotoFolder currentFolder;
            if (folderMap.containsKey(folderPath)) {
                currentFolder = folderMap.get(folderPath);
            } else {
                int lastIndex = folderPath.lastIndexOf(File.separator);
                String folderName = folderPath.substring(lastIndex + 1);
                if (TextUtils.isEmpty(folderName)) {
                    // An empty last segment, as for the root path "/", is shown as "/".
                    folderName = "/";
                }
                currentFolder = new PhotoFolder(folderName);
                folderMap.put(folderPath, currentFolder);
            }
            currentFolder.addPhoto(photo);
        }
        // Folders after the first follow HashMap iteration order, not load order.
        folders.addAll(folderMap.values());

        // Each load resets to the all-photos folder and shows it through exitPreview.
        folderIndex = 0;
        exitPreview();
    }

    private static boolean isInvalidPhoto(String uri) {
        // A photo is invalid when its path is empty, its file does not exist, or the file has zero
        // length.
        if (TextUtils.isEmpty(uri)) {
            return true;
        }

        File file = new File(uri);
        if (!file.exists() || file.length() == 0) {
            return true;
        }

        return false;
    }


}
