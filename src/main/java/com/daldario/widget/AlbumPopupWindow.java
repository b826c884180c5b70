/*
 * Shows a full-screen-width popup that lists albums, each with a cover, name, count and a radio
 * button marking one selected row. The constructor wraps the album list in an inner adapter.
 * setContentListView then builds a height-capped list on that adapter and installs the caller's
 * click listener. showAtView places the popup so that its bottom edge meets the top of the anchor.
 * The selection lives only in the adapter, and the outer getters and setters pass straight through
 * to it.
 */
package com.daldario.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIWrapContentListView;
import com.daldario.R;
import com.daldario.model.Album;

import java.util.ArrayList;

import org.brisarex.factory.ImageLoadFactory;

public class AlbumPopupWindow extends PopupWindow {
    public Context mContext;
    public AlbumAdapter adapter;
    public int offset;

    /**
     * Binds each album to a recycled row and checks the radio button only on the row equal to
     * selectedPosition, so at most one row appears checked.
     */
    private static class AlbumAdapter extends BaseAdapter {
        public ArrayList<Album> albums;
        public LayoutInflater inflater;

        /**
         * Starts at 0, so the first album shows as checked before any selection is made.
         */
        public int selectedPosition = 0;

        public AlbumAdapter(Context context, ArrayList<Album> albums) {
            this.albums = albums;
            inflater = LayoutInflater.from(context);
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            // Forces the visible rows to rebind, which moves the check mark to the new row without
            // rebuilding the list.
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Album getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered, and its holder is
            // stored in the tag so that reused rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_album, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Album album = albums.get(position);
            ImageLoadFactory.loadImage(convertView, album.cover, holder.coverView);
            holder.nameView.setText(album.name);
            // Appends a fixed suffix to the album's num value in the count label.
            holder.numView.setText(String.format("%s张", album.num));
            holder.radioButton.setChecked(position == selectedPosition);
            return convertView;
        }

        class ViewHolder {
            public AppCompatImageView coverView;
            public AppCompatTextView nameView;
            public AppCompatTextView numView;
            public AppCompatRadioButton radioButton;

            public ViewHolder(View root) {
                coverView = root.findViewById(R.id.iv_album);
                nameView = root.findViewById(R.id.tv_album);
                numView = root.findViewById(R.id.tv_num);
                radioButton = root.findViewById(R.id.rb_album);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public AlbumPopupWindow(@NonNull Context context, @NonNull ArrayList<Album> albums) {
        super(context);
        mContext = context;
        setWidth(QMUIDisplayHelper.getScreenWidth(mContext));
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.BottomTopAnimation);
        // Returns false so the touch still goes on to normal handling, and only an ACTION_OUTSIDE
        // event closes the popup.
        setTouchInterceptor((v, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                this.dismiss();
            }
            return false;
        });
        adapter = new AlbumAdapter(mContext, albums);
    }

    /**
     * Must run before showAtView, because this is where the popup gets its content view. maxHeight
     * caps the list's height, so a long album list scrolls inside it.
     */
    public void setContentListView(int maxHeight, AdapterView.OnItemClickListener listener) {
        ListView listView = new QMUIWrapContentListView(mContext, maxHeight);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(listener);
        this.setContentView(listView);
    }

    public void showAtView(View anchor, int gravityOffset) {
        // The height and position are computed on the first call only and then cached in offset.
        // Later calls reuse them even if the anchor has moved or a different gravityOffset is
        // passed. For example, an anchor top at y=1200 with gravityOffset=800 gives a height of
        // 800 and an offset of 400.
        if (offset == 0) {
            setHeight(gravityOffset);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Place the popup directly above the anchor view
            offset = location[1] - gravityOffset;
        }
        // NO_GRAVITY makes the x of 0 and the offset absolute screen coordinates.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, offset);
    }


    public Album getItem(int position) {
        return adapter.getItem(position);
    }

    public int getSelectedPosition() {
        return adapter.getSelectedPosition();
    }

    public void setSelectedPosition(int position) {
        adapter.setSelectedPosition(position);
    }
}
