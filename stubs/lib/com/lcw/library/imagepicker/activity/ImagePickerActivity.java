// Stand-in for lcw ImagePicker's picker screen (com.lcw.library:imagepicker, not served).
// Lists the device's images (and videos, if showVideo) from MediaStore, newest first, in a ListView
// built in code; a tap toggles a row (up to maxCount; with singleType only one media type). With
// maxCount 1 a tap returns at once, otherwise the "确定" button returns. The result is RESULT_OK with
// the paths as ArrayList<String> extra "selectItems". The stand-in has no camera entry.
package com.lcw.library.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerActivity extends Activity {

    private static class Item {
        final String path;
        final long date;
        final boolean video;

        Item(String path, long date, boolean video) {
            this.path = path;
            this.date = date;
            this.video = video;
        }
    }

    private final List<Item> items = new ArrayList<>();
    private final List<Item> selected = new ArrayList<>();
    private ImagePicker config;
    private Button confirmButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = ImagePicker.getInstance();
        if (config.getTitle() != null) {
            setTitle(config.getTitle());
        }
        if (config.isShowImage()) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        }
        if (config.isShowVideo()) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        }
        java.util.Collections.sort(items, new java.util.Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Long.compare(b.date, a.date);
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        adapter = new ItemAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(items.get(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        confirmButton = new Button(this);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        root.addView(confirmButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateConfirm();
        setContentView(root);
    }

    /**
     * Unlike the library, items are not grouped by folder; every matching file from both queries
     * goes into one list.
     */
    private void query(Uri uri, boolean video) {
        String selection = null;
        String[] args = null;
        if (!video && config.isFilterGif()) {
            selection = MediaStore.MediaColumns.MIME_TYPE + "!=?";
            args = new String[]{"image/gif"};
        }
        Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED},
                selection, args, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    items.add(new Item(path, cursor.getLong(1), video));
                }
            }
        } finally {
            cursor.close();
        }
    }

    private void toggle(Item item) {
        if (!selected.remove(item)) {
            if (config.getMaxCount() <= 1) {
                selected.add(item);
                finishWithSelection();
                return;
            }
            if (selected.size() < config.getMaxCount()
                    && (!config.isSingleType() || selected.isEmpty() || selected.get(0).video == item.video)) {
                selected.add(item);
            }
        }
        updateConfirm();
        adapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        confirmButton.setText("确定(" + selected.size() + "/" + config.getMaxCount() + ")");
        confirmButton.setEnabled(!selected.isEmpty());
    }

    private void finishWithSelection() {
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : selected) {
            paths.add(item.path);
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            if (row == null) {
                row = new LinearLayout(ImagePickerActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView image = new ImageView(ImagePickerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(size, size));
                TextView name = new TextView(ImagePickerActivity.this);
                name.setSingleLine(true);
                row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                CheckBox check = new CheckBox(ImagePickerActivity.this);
                check.setClickable(false);
                check.setFocusable(false);
                row.addView(check);
            }
            Item item = items.get(position);
            // Only thumbnails go through loadImage; unlike the library there is no full-size
            // preview screen, so loadPreImage is never called.
            ImageLoader loader = config.getImageLoader();
            if (loader != null) {
                loader.loadImage((ImageView) row.getChildAt(0), item.path);
            }
            ((TextView) row.getChildAt(1)).setText(new java.io.File(item.path).getName());
            ((CheckBox) row.getChildAt(2)).setChecked(selected.contains(item));
            return row;
        }
    }
}
