/*
 * Backs the article editor list, where each row is an ArticleItem of type title, paragraph, image,
 * video or controller. The adapter renders the rows, inserts new ones and routes row actions back
 * to ArticleWriteActivity. Controller rows are inline toolbars: tapping a content row's add icon
 * inserts one right after that row or removes it, and the controller's buttons ask the activity to
 * add content at the controller's position. Content insertions and confirmed deletions refresh the
 * whole list and call activity.updateSaveButton. The items list is shared with the caller and
 * changed in place, and ArticleItem keeps several values in fields whose names differ from their
 * getters, such as the local path kept in description.
 */
package com.zenvolio.app.module.outdoors.adapter;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.bumptech.glide.Glide;
import com.zenvolio.app.module.outdoors.activity.ArticleWriteActivity;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.TextDialog;

import java.io.File;
import java.util.ArrayList;

public class ArticleWriteAdapter extends RecyclerView.Adapter {

    private ArticleWriteActivity activity;
    private LayoutInflater inflater;
    /**
     * This is the same list object the constructor received; every add and remove method changes
     * it directly, so the caller sees each edit.
     */
    private ArrayList<ArticleItem> items;

    public ArticleWriteAdapter(ArticleWriteActivity activity, ArrayList<ArticleItem> items) {
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns the position of pic among image rows only, using the same path-or-uploaded-URL rule
     * as getImagePaths so the index matches that array. With items [title, image a, controller,
     * image b], pic b gives 1; a pic that is not found gives 0, the first image.
     */
    private int indexOfImage(String pic) {
        int index = 0;
        for (ArticleItem item : items) {
            if (item.getType() == 2) {
                String itemPic = item.getLocalPath() != null ? item.getLocalPath() : item.getTitle();
                if (itemPic.equals(pic)) {
                    return index;
                }
                index++;
            }
        }
        return 0;
    }

    /**
     * Collects one path per image row in list order: the local file path when present, otherwise
     * the uploaded URL stored in title.
     */
    private String[] getImagePaths() {
        ArrayList<String> pics = new ArrayList<>();
        for (ArticleItem item : items) {
            if (item.getType() == 2) {
                pics.add(item.getLocalPath() != null ? item.getLocalPath() : item.getTitle());
            }
        }
        return pics.toArray(new String[pics.size()]);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getItemSize() {
        return getItemCount();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The view type is the item's type constant, so onCreateViewHolder receives one of TITLE
     * through CONTROLLER.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The title text goes into the imageUrl field, which bindItem and the edit action read back as
     * the row text.
     */
    public void addTitle(int position, String imageUrl) {
        ArticleItem articleItem = new ArticleItem();
        articleItem.setType(ArticleItem.TITLE);
        articleItem.setImageUrl(imageUrl);
        items.add(position, articleItem);
        notifyDataSetChanged();
        activity.updateSaveButton();
    }

    /**
     * The local path is stored through setDescription, which getLocalPath reads. tilte goes to
     * location, which getDescription returns as the caption shown in locationTv. A selected item
     * makes bindItem spin and disable the location icon and hide the caption.
     */
    public void addImage(int position, String localPath, String tilte, double longitude, double latitude, boolean selected) {
        ArticleItem articleItem = new ArticleItem();
        articleItem.setType(ArticleItem.IMAGE);
        articleItem.setDescription(localPath);
        articleItem.setLocation(tilte);
        articleItem.setLongitude(longitude);
        articleItem.setLatitude(latitude);
        articleItem.setSelected(selected);
        items.add(position, articleItem);
        notifyDataSetChanged();
        activity.updateSaveButton();
    }

    /**
     * filePath lands in description, read by getLocalPath, and videoUrl lands in locationName,
     * read by getVideoUrl; these are the lookups bindItem uses to load the video thumbnail.
     */
    public void addVideo(int position, String filePath, String videoUrl, int videoDuration) {
        ArticleItem articleItem = new ArticleItem();
        articleItem.setType(ArticleItem.VIDEO);
        articleItem.setDescription(filePath);
        articleItem.setLocationName(videoUrl);
        articleItem.setVideoDuration(videoDuration);
        items.add(position, articleItem);
        notifyDataSetChanged();
        activity.updateSaveButton();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ArticleViewHolder) holder, position);
    }

    /**
     * Binds in steps by type: controller rows get padding and add-button limits, content rows get
     * the toggle icon, then text rows get their text, and media rows get caption, location icon
     * state and a thumbnail.
     */
    public void bindItem(ArticleViewHolder holder, int position) {
        ArticleItem item = items.get(position);
        if (getItemViewType(position) == ArticleItem.CONTROLLER) {
            // The last controller gets no padding; every other controller gets 8dp above and
            // below.
            if (position == items.size() - 1) {
                holder.itemView.setPadding(0, 0, 0, 0);
            } else {
                int padding = ScreenUtils.dp2px(8.0F);
                holder.itemView.setPadding(0, padding, 0, padding);
            }
            // Adding images is disabled once 100 image rows exist, and adding videos once 2 video
            // rows exist. The counts cover the whole list, not just the area near this controller.
            if (getImageCount() >= 100) {
                holder.addImageTv.setEnabled(false);
            } else {
                holder.addImageTv.setEnabled(true);
            }
            if (getVideoCount() >= 2) {
                holder.addVideoTv.setEnabled(false);
            } else {
                holder.addVideoTv.setEnabled(true);
            }
        } else {
            // The icon shows close when a controller already follows this row and add otherwise,
            // matching the toggle in addIv's click handler.
            if (isControllerAfter(position)) {
                holder.addIv.setImageResource(R.drawable.list_write_article_close);
            } else {
                holder.addIv.setImageResource(R.drawable.list_write_article_add);
            }
            // The toggle is hidden on the second-to-last row; with 5 items, position 3 has no add
            // icon.
            if (position == items.size() - 2) {
                holder.addIv.setVisibility(View.GONE);
            } else {
                holder.addIv.setVisibility(View.VISIBLE);
            }
        }
        if (getItemViewType(position) == ArticleItem.TITLE || getItemViewType(position) == ArticleItem.WORDS) {
            holder.locationIv.setVisibility(View.GONE);
            holder.textView.setText(item.getImageUrl());
        }
        if (getItemViewType(position) == ArticleItem.IMAGE || getItemViewType(position) == ArticleItem.VIDEO) {
            // locationTv is shown only when the item is not selected and getDescription, which
            // reads the location field, has text.
            if (item.isSelected()) {
                holder.locationTv.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(item.getDescription())) {
                    holder.locationTv.setVisibility(View.GONE);
                } else {
                    holder.locationTv.setText(item.getDescription());
                    holder.locationTv.setVisibility(View.VISIBLE);
                }
            }
            // Holders are recycled, so a spin left from a previous item is cleared before the new
            // state is decided.
            holder.locationIv.clearAnimation();
            holder.locationIv.setVisibility(View.VISIBLE);
            if (item.isSelected()) {
                holder.locationIv.setEnabled(false);
                // While selected, the icon spins one full turn per second around its center,
                // endlessly and at constant speed, and cannot be tapped.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                holder.locationIv.startAnimation(rotateAnimation);
            } else {
                holder.locationIv.setEnabled(true);
            }

            String url;
            if (getItemViewType(position) == ArticleItem.IMAGE) {
                url = item.getLocalPath() != null ? item.getLocalPath() : item.getTitle();
            } else {
                if (item.getLocalPath() != null && (!item.getLocalPath().startsWith("http://"))) {
                    url = item.getLocalPath();
                } else {
                    url = item.getVideoUrl() != null ? item.getVideoUrl() : item.getVideoCover();
                }
            }
            Glide.with(activity).load(url).placeholder(R.color.default_img).centerCrop().into(holder.imageView);
        }
    }

    /**
     * Notifies only the single inserted row and does not call updateSaveButton, unlike the methods
     * that add content.
     */
    public void addController(int position) {
        ArticleItem item = new ArticleItem();
        item.setType(ArticleItem.CONTROLLER);
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Paragraph text is kept in imageUrl, the same field titles use.
     */
    public void addWords(int position, String content) {
        ArticleItem item = new ArticleItem();
        item.setType(ArticleItem.WORDS);
        item.setImageUrl(content);
        items.add(position, item);
        notifyDataSetChanged();
        activity.updateSaveButton();
    }

    /**
     * Each type has its own layout. An unknown type falls back to the title layout, but the holder
     * still receives the unknown viewType, so it wires only the views shared by non-controller
     * rows.
     */
    public ArticleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        ArticleViewHolder holder;
        switch (viewType) {
            case ArticleItem.TITLE:
                holder = new ArticleViewHolder(inflater.inflate(R.layout.list_item_write_article_title, parent, false), viewType);
                break;
            case ArticleItem.WORDS:
                holder = new ArticleViewHolder(inflater.inflate(R.layout.list_item_write_article_words, parent, false), viewType);
                break;
            case ArticleItem.IMAGE:
                holder = new ArticleViewHolder(inflater.inflate(R.layout.list_item_write_article_image, parent, false), viewType);
                break;
            case ArticleItem.VIDEO:
                holder = new ArticleViewHolder(inflater.inflate(R.layout.list_item_write_article_video, parent, false), viewType);
                break;
            case ArticleItem.CONTROLLER:
                holder = new ArticleViewHolder(inflater.inflate(R.layout.list_item_write_article_controller, parent, false), viewType);
                break;
            default:
                holder = new ArticleViewHolder(inflater.inflate(R.layout.list_item_write_article_title, parent, false), viewType);
                break;
        }
        return holder;
    }

    public int getImageCount() {
        int count = 0;
        for (ArticleItem item : items) {
            if (item.getType() == ArticleItem.IMAGE) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true as soon as one content row exists; a list of only controllers, or an empty
     * list, gives false.
     */
    public boolean hasNonController() {
        for (ArticleItem item : items) {
            if (item.getType() != ArticleItem.CONTROLLER) {
                return true;
            }
        }
        return false;
    }

    public int getVideoCount() {
        int count = 0;
        for (ArticleItem item : items) {
            if (item.getType() == ArticleItem.VIDEO) {
                count++;
            }
        }
        return count;
    }

    /**
     * The bound is checked first, so the last position returns false instead of reading past the
     * end.
     */
    public boolean isControllerAfter(int position) {
        return items.size() > position + 1 && getItemViewType(position + 1) == ArticleItem.CONTROLLER;
    }

    /**
     * Returns a new list of the content rows in order, without controller rows. The local name
     * hides the field, so this.items is the source.
     */
    public ArrayList<ArticleItem> getNonControllerItems() {
        ArrayList<ArticleItem> items = new ArrayList<>();
        for (ArticleItem item : this.items) {
            if (item.getType() != ArticleItem.CONTROLLER) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Each holder looks up only the views its view type has and leaves the rest null; bindItem
     * touches only the fields that match the row's type.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private ImageView imageView;
        private TextView addTitleTv;
        private TextView addWordsTv;
        private TextView addImageTv;
        private TextView addVideoTv;
        private ImageView addIv;
        private ImageView deleteIv;
        private ImageView editIv;
        private ImageView locationIv;
        private TextView locationTv;

        public ArticleViewHolder(View view, int viewType) {
            super(view);
            if (viewType == ArticleItem.TITLE || viewType == ArticleItem.WORDS) {
                textView = (TextView) view.findViewById(R.id.textView);
            }
            if (viewType == ArticleItem.IMAGE || viewType == ArticleItem.VIDEO) {
                imageView = (ImageView) view.findViewById(R.id.imageView);
                locationTv = (TextView) view.findViewById(R.id.locationTv);
            }
            if (viewType == ArticleItem.IMAGE) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns -1 while the row has no adapter position, for
                        // example during removal, and every handler here ignores the tap then.
                        int pos = getAdapterPosition();
                        if (pos != -1) {
                            String target = items.get(pos).getLocalPath() == null ? items.get(pos).getTitle() : items.get(pos).getLocalPath();
                            // Opens the image viewer over every image in the article, starting at
                            // the tapped image's index among images.
                            BarcodeLauncher.showImages(activity, null, getImagePaths(), indexOfImage(target), false);
                        }
                    }
                });
            }
            if (viewType == ArticleItem.VIDEO) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if (pos != -1) {
                            // A local file is played when present; otherwise the uploaded URL in
                            // title is played, and with neither nothing happens.
                            if (!TextUtils.isEmpty(items.get(pos).getLocalPath())) {
                                BarcodeLauncher.playVideoFile(activity, new File(items.get(pos).getLocalPath()));
                            } else if (!TextUtils.isEmpty(items.get(pos).getTitle())) {
                                BarcodeLauncher.playVideoUrl(activity, items.get(pos).getTitle(), null, false, false);
                            }
                        }
                    }
                });
            }
            if (viewType == ArticleItem.CONTROLLER) {
                addTitleTv = (TextView) view.findViewById(R.id.addTitleTv);
                addWordsTv = (TextView) view.findViewById(R.id.addWordsTv);
                addImageTv = (TextView) view.findViewById(R.id.addImageTv);
                addVideoTv = (TextView) view.findViewById(R.id.addVideoTv);
                addTitleTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position != -1) {
                            // The controller's own position is passed to the activity as the
                            // insert point.
                            activity.inputTitleAt(position);
                        }
                    }
                });
                addWordsTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position != -1) {
                            activity.inputParagraphAt(position);
                        }
                    }
                });
                addImageTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position != -1) {
                            activity.pickImageAt(position);
                        }
                    }
                });
                addVideoTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position != -1) {
                            activity.pickVideoAt(position);
                        }
                    }
                });
            }
            if (viewType != ArticleItem.CONTROLLER) {
                addIv = (ImageView) view.findViewById(R.id.addIv);
                deleteIv = (ImageView) view.findViewById(R.id.deleteIv);
                editIv = (ImageView) view.findViewById(R.id.editIv);
                locationIv = (ImageView) view.findViewById(R.id.locationIv);
                addIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles a controller right after this row: one is inserted at pos + 1 if
                        // absent, otherwise the one there is removed. The icon is switched
                        // directly because only the inserted or removed row is notified.
                        int pos = getAdapterPosition();
                        if (pos != -1) {
                            if (!isControllerAfter(pos)) {
                                addIv.setImageResource(R.drawable.list_write_article_close);
                                addController(pos + 1);
                            } else {
                                addIv.setImageResource(R.drawable.list_write_article_add);
                                items.remove(pos + 1);
                                ArticleWriteAdapter.this.notifyItemRemoved(pos + 1);
                            }
                        }
                    }
                });
                deleteIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured at the tap and used later, when the user confirms
                        // in the dialog.
                        final int position = getAdapterPosition();
                        if (position != -1) {
                            final TextDialog dialog = new TextDialog().create(activity);
                            dialog.setTitle("确认删除？");
                            dialog.addButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.addButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Only this row is removed; a controller following it stays in
                                    // the list.
                                    items.remove(position);
                                    ArticleWriteAdapter.this.notifyDataSetChanged();
                                    activity.updateSaveButton();
                                }
                            });
                        }
                    }
                });
                editIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if (pos != -1) {
                            // Titles and paragraphs are edited starting from their current text in
                            // imageUrl, while images and videos are replaced through pickers;
                            // controller rows have no edit icon.
                            switch (getItemViewType()) {
                                case ArticleItem.TITLE:
                                    activity.editTextAt(pos, items.get(pos).getImageUrl());
                                    break;
                                case ArticleItem.IMAGE:
                                    activity.pickSingleImageAt(pos);
                                    break;
                                case ArticleItem.VIDEO:
                                    activity.replaceVideoAt(pos);
                                    break;
                                case ArticleItem.WORDS:
                                    activity.editParagraphAt(pos, items.get(pos).getImageUrl());
                                    break;
                            }
                        }
                    }
                });
                locationIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        if (pos != -1) {
                            activity.pickLocationAt(pos);
                        }
                    }
                });
            }
        }
    }

    /**
     * Parcelable row model. The Parcel constructor must read fields in exactly the order
     * writeToParcel writes them. handler and geoCoder are not written, so they are null after
     * unparcelling.
     */
    public static class ArticleItem implements Parcelable {

        /**
         * These constants are also the RecyclerView view types; indexOfImage and getImagePaths
         * compare against the literal 2, which is IMAGE.
         */
        public static final int TITLE = 0, WORDS = 1, IMAGE = 2, VIDEO = 3, CONTROLLER = 4;

        protected ArticleItem(Parcel in) {
            type = in.readInt();
            imageUrl = in.readString();
            longitude = in.readDouble();
            title = in.readString();
            location = in.readString();
            videoUrl = in.readString();
            selected = in.readByte() != 0;
            latitude = in.readDouble();
            locationName = in.readString();
            videoDuration = in.readInt();
            description = in.readString();
        }

        public ArticleItem() {
        }

        public static final Creator<ArticleItem> CREATOR = new Creator<ArticleItem>() {
            @Override
            public ArticleItem createFromParcel(Parcel in) {
                return new ArticleItem(in);
            }

            @Override
            public ArticleItem[] newArray(int size) {
                return new ArticleItem[size];
            }
        };

        public int getType() {
            return type;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setHandler(Handler handler) {
            this.handler = handler;
        }

        public void setGeoCoder(GeoCoder geoCoder) {
            this.geoCoder = geoCoder;
        }

        private int type;
        private String imageUrl;
        private double longitude;
        private Handler handler;
        private String title;
        private String location;
        private String videoUrl;
        private boolean selected;
        private double latitude;
        private String locationName;
        private int videoDuration;
        private String description;
        private GeoCoder geoCoder;

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setVideoDuration(int videoDuration) {
            this.videoDuration = videoDuration;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public Handler getHandler() {
            return handler;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads locationName, which addVideo fills with the video URL.
         */
        public String getVideoUrl() {
            return locationName;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * The local media path is kept in description, the field getLocalPath returns.
         */
        public void setVideoPath(String localPath) {
            setDescription(localPath);
        }

        /**
         * The uploaded media URL goes to title, the fallback used by image loading and video
         * playback.
         */
        public void setUploadedUrl(String uploadedUrl) {
            setTitle(uploadedUrl);
        }

        /**
         * Stored in the videoUrl field, which getVideoCover returns.
         */
        public void setUploadedVideoUrl(String uploadedCoverUrl) {
            setVideoUrl(uploadedCoverUrl);
        }

        public String getTitle() {
            return title;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getVideoCover() {
            return videoUrl;
        }

        public double getLatitude() {
            return latitude;
        }

        public int getVideoDuration() {
            return videoDuration;
        }

        /**
         * Returns description, where addImage, addVideo and setVideoPath store the local file
         * path.
         */
        public String getLocalPath() {
            return description;
        }

        /**
         * Returns location, the caption set by addImage, not the description field.
         */
        public String getDescription() {
            return location;
        }

        public boolean isSelected() {
            return selected;
        }

        public GeoCoder getGeoCoder() {
            return geoCoder;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(imageUrl);
            dest.writeDouble(longitude);
            dest.writeString(title);
            dest.writeString(location);
            dest.writeString(videoUrl);
            dest.writeByte((byte) (selected ? 1 : 0));
            dest.writeDouble(latitude);
            dest.writeString(locationName);
            dest.writeInt(videoDuration);
            dest.writeString(description);
        }
    }
}
