/*
 * Binds one room-type card: photo, image count, name, size, guest limit, bed, price and a book
 * button. bind reads a BnbRoomBean and wires three taps. The photo opens the room's gallery, and
 * the underlined link opens a calendar dialog. The book button opens order confirmation with the
 * check-in and check-out dates held by the BnbDetailFragment.
 */
package com.zenvolio.app.module.base.bnb.holder;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvolio.app.module.base.bnb.activity.BnbCalendarDialogActivity;
import com.zenvolio.app.module.base.bnb.bean.BnbRoomBean;
import com.zenvolio.app.module.base.bnb.detail.BnbDetailFragment;
import com.zenvolio.app.module.base.order.activity.BnbOrderConfirmActivity;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.PressedColorChangeImageView;

public class HouseTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private PressedColorChangeImageView imageView;
    private TextView countView, nameView, checkView, areaView, guestView, bedView, priceView, bookView;

    public HouseTypeHolder(View itemView) {
        super(itemView);
        imageView = (PressedColorChangeImageView) itemView.findViewById(R.id.bg_layout);
        countView = (TextView) itemView.findViewById(R.id.totleNum);
        nameView = (TextView) itemView.findViewById(R.id.houseName);
        checkView = (TextView) itemView.findViewById(R.id.checkHouse);
        areaView = (TextView) itemView.findViewById(R.id.ereaTv);
        guestView = (TextView) itemView.findViewById(R.id.maxChinIn);
        bedView = (TextView) itemView.findViewById(R.id.bedTypeTv);
        priceView = (TextView) itemView.findViewById(R.id.price);
        bookView = (TextView) itemView.findViewById(R.id.bookHouse);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing is switched
        // back on in the next line.
        checkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        checkView.getPaint().setAntiAlias(true);
    }

    public static RecyclerView.ViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.holder_bnb_house_type_item, parent, false);
        return new HouseTypeHolder(view);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Maps bed codes 1 to 5 to fixed labels. Any other code returns an empty string, so the bed
     * text then starts at the width part.
     */
    private String bedTypeName(int type) {
        String typeName = "";
        switch (type) {
            case 1:
                typeName = "单人床";
                break;
            case 2:
                typeName = "双人床";
                break;
            case 3:
                typeName = "榻榻米";
                break;
            case 4:
                typeName = "圆床";
                break;
            case 5:
                typeName = "土炕";
                break;
        }
        return typeName;
    }

    public void bind(final BnbRoomBean room, final BnbDetailFragment fragment) {
        // A null room leaves the card showing whatever the previous bind set.
        if (room != null) {
            // Requests the photo at screen width by 0.76 of it, so 1080 gives 1080 by 820.
            String imageUrl = BarcodeLauncher.getSizedImageUrl(room.getImage(), ScreenUtils.getScreenWidth(),
                    (int) (ScreenUtils.getScreenWidth() * 0.76));
            Glide.with(fragment).load(imageUrl).placeholder(R.color.default_img).centerCrop().into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开图册
                    if (room.getImageList() != null && room.getImageList().size() > 0) {
                        // The gallery opens at the first image, and only when the room has images.
                        BarcodeLauncher.showImageGallery(fragment.getActivity(), room.getImageList(), room.getImageList(), 0, false);
                    }
                }
            });
            // The count falls back to 0 when the image list is null.
            countView.setText((room.getImageList() != null ? room.getImageList().size() : 0) + "张");
            nameView.setText(room.getName());
            // Without a room layout, the size and guest fields are cleared and the bed field shows
            // only the type label.
            if (room.getRoomLayout() != null) {
                areaView.setText(room.getRoomLayout().getRoomSize());
                guestView.setText(String.valueOf(room.getRoomLayout().getMaxNum()));
                bedView.setText(bedTypeName(room.getBedType()) + "/宽" + room.getRoomLayout().getBedWidth());
            } else {
                areaView.setText("");
                guestView.setText("");
                bedView.setText(bedTypeName(room.getBedType()));
            }
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //房间日历弹框
                    BnbCalendarDialogActivity.startCalendar(room.getBnbId(), room.getId(), fragment, 2);
                }
            });

            priceView.setText(String.valueOf(room.getBasePrice()));
            // The book button is enabled only when getNum is positive.
            if (room.getNum() > 0) {
                bookView.setEnabled(true);
                bookView.setText("立即预定");
            } else {
                bookView.setEnabled(false);
                bookView.setText("满房");
            }
            bookView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order confirmation opens only when PendingStore.restartApp returns false. It
                    // passes 1 and room.getNum() together with the dates the fragment holds at tap
                    // time.
                    if (!PendingStore.restartApp(fragment.getContext())) {
                        BnbOrderConfirmActivity.startForRoom(fragment.getContext(), room.getId(), fragment.getCheckIn(),
                                fragment.getCheckOut(), 1, room.getNum());
                    }
                }
            });
        }
    }
}
