/* Stand-in for ImagePicker (com.lzy.imagepicker.ui.ImageGridActivity): a grid of the device's images (MediaStore)
 * with an optional camera tile; up to selectLimit images are picked and returned as ImageItems under
 * EXTRA_RESULT_ITEMS with RESULT_CODE_ITEMS. A single pick with crop on is center-cropped to the focus
 * aspect and scaled to outPutX x outPutY. */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageGridActivity extends Activity {
    private static final int REQUEST_CAMERA = 1001;
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private ImagePicker picker;
    private BaseAdapter adapter;
    private Button ok;
    private Uri cameraUri;
    private boolean camera;
    private int limit, cell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePicker.getInstance();
        limit = Math.max(1, picker.getSelectLimit());
        camera = picker.isShowCamera() && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(getPackageManager()) != null;
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) if (c.getString(0) != null) paths.add(c.getString(0));
        }
        float dp = getResources().getDisplayMetrics().density;
        cell = getResources().getDisplayMetrics().widthPixels / 3;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#303135"));
        bar.setPadding((int) (12 * dp), 0, (int) (8 * dp), 0);
        TextView title = new TextView(this);
        title.setText("图片");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ok = new Button(this);
        ok.setOnClickListener(v -> finishWith(selected));
        bar.addView(ok);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * dp)));

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size() + (camera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout tile = (FrameLayout) convertView;
                if (tile == null) {
                    tile = new FrameLayout(ImageGridActivity.this);
                    tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                    ImageView image = new ImageView(ImageGridActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    tile.addView(image, new FrameLayout.LayoutParams(-1, -1));
                    CheckBox check = new CheckBox(ImageGridActivity.this);
                    check.setClickable(false);
                    check.setFocusable(false);
                    tile.addView(check, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
                }
                ImageView image = (ImageView) tile.getChildAt(0);
                CheckBox check = (CheckBox) tile.getChildAt(1);
                if (camera && position == 0) {
                    image.setScaleType(ImageView.ScaleType.CENTER);
                    image.setImageResource(android.R.drawable.ic_menu_camera);
                    check.setVisibility(View.GONE);
                } else {
                    String path = paths.get(position - (camera ? 1 : 0));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (picker.getImageLoader() != null) picker.getImageLoader().displayImage(ImageGridActivity.this, path, image, cell, cell);
                    check.setVisibility(View.VISIBLE);
                    check.setChecked(selected.contains(path));
                }
                return tile;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (camera && position == 0) takePhoto();
            else toggle(paths.get(position - (camera ? 1 : 0)));
        });
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        updateOk();
    }

    private void toggle(String path) {
        if (!selected.remove(path)) {
            if (limit == 1) selected.clear();
            if (selected.size() >= limit) {
                Toast.makeText(this, "最多选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateOk();
    }

    private void updateOk() {
        ok.setText("完成(" + selected.size() + "/" + limit + ")");
        ok.setEnabled(!selected.isEmpty());
    }

    private void takePhoto() {
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        if (cameraUri == null) return;
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || cameraUri == null) return;
        String path = null;
        if (resultCode == RESULT_OK) {
            try (Cursor c = getContentResolver().query(cameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                if (c != null && c.moveToFirst()) path = c.getString(0);
            }
        }
        if (path != null) finishWith(Collections.singletonList(path));
        else getContentResolver().delete(cameraUri, null, null);
        cameraUri = null;
    }

    private void finishWith(List<String> picked) {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String p : picked) {
            ImageItem item = new ImageItem();
            item.path = picker.isCrop() && limit == 1 ? crop(p) : p;
            items.add(item);
        }
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }

    /**
     * Crops without asking the user, taking the largest centred region with the focus aspect.
     * ImagePicker itself opens a crop screen where the user places a focusWidth by focusHeight
     * frame, and then saves the result at outPutX by outPutY.
     */
    private String crop(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int w = o.outWidth, h = o.outHeight, outX = picker.getOutPutX(), outY = picker.getOutPutY();
        if (w <= 0 || h <= 0 || outX <= 0 || outY <= 0) return path;
        float aspect = picker.getFocusWidth() / (float) picker.getFocusHeight();
        int cw = w / (float) h > aspect ? Math.round(h * aspect) : w, ch = w / (float) h > aspect ? h : Math.round(w / aspect);
        o.inJustDecodeBounds = false;
        o.inSampleSize = Math.max(1, Math.min(cw / outX, ch / outY));
        Bitmap full = BitmapFactory.decodeFile(path, o);
        if (full == null) return path;
        float s = full.getWidth() / (float) w;
        int sw = Math.max(1, Math.min(full.getWidth(), Math.round(cw * s))), sh = Math.max(1, Math.min(full.getHeight(), Math.round(ch * s)));
        Bitmap part = Bitmap.createBitmap(full, (full.getWidth() - sw) / 2, (full.getHeight() - sh) / 2, sw, sh);
        Bitmap out = Bitmap.createScaledBitmap(part, outX, outY, true);
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return path;
        }
    }
}
