/*
 * Drives the bnb detail list in one of three modes. Each mode has its own ordered list of header
 * row types, built once by setDetail. Modes 2 and 3 follow their headers with one row per room or
 * package, plus one trailing progress row while hasMore is set. getItemCount, getItemViewType and
 * onBindViewHolder all rely on the same layout: header rows first, then data rows indexed by
 * position minus the header count. onCreateViewHolder maps each view-type int to a holder class,
 * and binding is then dispatched on that holder's class.
 */
package com.zenvolio.app.module.base.bnb.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenvolio.app.module.base.bnb.bean.BnbDetailBean;
import com.zenvolio.app.module.base.bnb.bean.BnbPackBean;
import com.zenvolio.app.module.base.bnb.bean.BnbRoomBean;
import com.zenvolio.app.module.base.bnb.detail.BnbDetailFragment;
import com.zenvolio.app.module.base.bnb.holder.AdvPagerHolder;
import com.zenvolio.app.module.base.bnb.holder.BnbCheckInHolder;
import com.zenvolio.app.module.base.bnb.holder.BnbItemAdvPager;
import com.zenvolio.app.module.base.bnb.holder.BnbPopTypeHolder;
import com.zenvolio.app.module.base.bnb.holder.BnbStayTimeHolder;
import com.zenvolio.app.module.base.bnb.holder.BnbUserInfoHolder;
import com.zenvolio.app.module.base.bnb.holder.FacilityHolder;
import com.zenvolio.app.module.base.bnb.holder.FeatureHolder;
import com.zenvolio.app.module.base.bnb.holder.HouseTypeHolder;
import com.zenvolio.app.module.base.bnb.holder.IntroHolder;
import com.zenvolio.app.module.base.bnb.holder.PackageHolder;
import com.zenvolio.app.module.base.bnb.holder.ProgressHolder;
import com.zenvolio.app3023.R;

import java.util.ArrayList;
import java.util.List;

public class BnbDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are final with literal initializers, so they are compile-time constants and can serve
     * as case labels in onCreateViewHolder; the values must stay distinct.
     */
    private final int typeImage = 1;
    private final int typeDetail = 2;
    private final int typeFacility = 3;
    private final int typeDesc = 4;
    private final int typeContent = 5;
    private final int typeRoomTitle = 6;
    private final int typeRoomStatus = 7;
    private final int typeRoomItem = 8;
    private final int typePackItem=9;
    private final int typePackInfo=10;
    private final int typeFooter=11;
    /**
     * Modes 1, 2 and 3 are handled; any other value gives an empty list because getItemCount
     * returns 0.
     */
    private int mode;
    /**
     * One flag shared by modes 2 and 3; when true it adds one trailing progress row. setDetail and
     * setMode reset it.
     */
    private boolean hasMore = false;
    /**
     * Header row types in display order: mainTypes is the whole list in mode 1, roomTypes heads
     * mode 2, and packTypes heads mode 3.
     */
    private List<Integer> mainTypes = new ArrayList<>();
    private List<Integer> roomTypes = new ArrayList<>();
    private List<Integer> packTypes = new ArrayList<>();
    private BnbDetailBean detail;
    private List<BnbRoomBean> rooms;
    private List<BnbPackBean> packs;
    private LayoutInflater inflater;
    private BnbPopTypeHolder.OnTypeSelectedListener listener;
    private BnbDetailFragment fragment;

    public BnbDetailAdapter(BnbDetailFragment fragment, int mode, BnbPopTypeHolder.OnTypeSelectedListener listener) {
        this.fragment = fragment;
        this.mode = mode;
        this.listener = listener;
        // The inflater comes from the fragment's activity, so the fragment must be attached when
        // the adapter is built.
        inflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public int getItemCount() {
        // Example for mode 2: with images, roomTypes is [image, detail, roomStatus], so 3 headers
        // plus 5 rooms plus 1 progress row gives 9.
        if (mode == 1) {
            return mainTypes.size();
        } else if (mode == 2) {
            int count;
            if (rooms != null) {
                count=roomTypes.size() + rooms.size();
            } else {
                count=roomTypes.size();
            }
            if(hasMore){
                count++;
            }
            return count;
        } else if (mode == 3) {
            int count;
            if (packs != null) {
                count = packTypes.size() + packs.size();
            } else {
                count = packTypes.size();
            }
            if(hasMore){
                count++;
            }
            return count;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mode == 1) {
            return mainTypes.get(position);
        } else if (mode == 2) {
            // Continuing the example, positions 0–2 are headers, 3–7 are room items and 8 is the
            // progress row; the progress check only matches the last position.
            if(position<roomTypes.size()) {
                return roomTypes.get(position);
            }else if(position==getItemCount()-1 && hasMore){
                return typePackInfo;
            }else {
                return typeRoomItem;
            }
        } else if (mode == 3) {
            if(position<packTypes.size()) {
                return packTypes.get(position);
            }else if(position==getItemCount()-1 && hasMore){
                return typePackInfo;
            }else {
                return typePackItem;
            }
        }else{
            // Not reached for a bound row, because any other mode reports a count of 0.
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The view-type names do not follow the holders they build, e.g. typeFacility builds
        // BnbUserInfoHolder and typeRoomTitle builds FacilityHolder, so go by this switch. An
        // unmatched type leaves the holder null.
        switch (viewType) {
            case typeImage:
                BnbItemAdvPager advView = (BnbItemAdvPager) inflater.inflate(R.layout.list_item_bnb_image_page, parent, false);
                holder = new AdvPagerHolder(advView);
                break;
            case typeDetail:
                holder = BnbPopTypeHolder.createHolder(inflater, parent, listener);
                break;
            case typeFacility:
                holder = BnbUserInfoHolder.createHolder(inflater, parent);
                break;
            case typeDesc:
                holder = IntroHolder.create(inflater, parent);
                break;
            case typeContent:
                holder = FeatureHolder.create(inflater, parent);
                break;
            case typeRoomTitle:
                holder = FacilityHolder.create(inflater, parent);
                break;
            case typeRoomStatus:
                holder = BnbStayTimeHolder.createHolder(inflater, parent);
                break;
            case typeRoomItem:
                holder = HouseTypeHolder.create(inflater, parent);
                break;
            case typePackItem:
                holder=PackageHolder.create(inflater, parent);
                break;
            case typePackInfo:
                holder=ProgressHolder.create(inflater, parent);
                break;
            case typeFooter:
                holder= BnbCheckInHolder.createHolder(inflater,parent);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, so each holder class must come from only one view type.
        // Data rows use position minus the header count, e.g. position 3 with 3 headers binds
        // rooms.get(0). The image and detail rows read detail, which exists whenever headers do.
        // ProgressHolder receives no bind call.
        if (holder instanceof AdvPagerHolder) {
            ((AdvPagerHolder) holder).bind(detail.getImageList(), position);
        } else if (holder instanceof BnbPopTypeHolder) {
            ((BnbPopTypeHolder) holder).selectType(mode);
        } else if (holder instanceof BnbUserInfoHolder) {
            ((BnbUserInfoHolder) holder).bind(detail, fragment);
        } else if (holder instanceof IntroHolder) {
            ((IntroHolder) holder).bind(detail);
        } else if (holder instanceof FeatureHolder) {
            ((FeatureHolder) holder).bind(detail, fragment);
        }else if(holder instanceof BnbStayTimeHolder){
            ((BnbStayTimeHolder) holder).bind(fragment);
        }else if(holder instanceof BnbCheckInHolder){
            ((BnbCheckInHolder) holder).bind(fragment);
        }else if(holder instanceof FacilityHolder){
            ((FacilityHolder) holder).bind(detail);
        }else if(holder instanceof HouseTypeHolder){
            ((HouseTypeHolder) holder).bind(rooms.get(position-roomTypes.size()),fragment);
        }else if(holder instanceof PackageHolder){
            ((PackageHolder) holder).bind(packs.get(position-packTypes.size()),fragment);
        }
    }

    /**
     * The header lists are built on the first non-null detail and cleared by a null one. Later calls swap the bean but
     * keep the row layout, even if images or texts changed. The image row appears only when images
     * exist. Mode 2 adds room status and mode 3 adds the check-in footer after the detail row.
     * Mode 1 adds rows for a non-empty name, desc or content, and for flag > 0.
     */
    public void setDetail(BnbDetailBean detail) {
        this.detail = detail;
        if(detail!=null) {
            // Checking mainTypes alone guards all three lists, because they are filled and cleared
            // together.
            if (mainTypes.size() == 0) {
                if (detail.getImageList() != null && detail.getImageList().size() > 0) {
                    // The image row heads all three modes when present, which shifts every later
                    // position by one.
                    mainTypes.add(typeImage);
                    roomTypes.add(typeImage);
                    packTypes.add(typeImage);
                }
                mainTypes.add(typeDetail);
                roomTypes.add(typeDetail);
                roomTypes.add(typeRoomStatus);

                packTypes.add(typeDetail);
                packTypes.add(typeFooter);

                if (!TextUtils.isEmpty(detail.getName())) {
                    mainTypes.add(typeFacility);
                }
                if (!TextUtils.isEmpty(detail.getDesc())) {
                    mainTypes.add(typeDesc);
                }
                if (!TextUtils.isEmpty(detail.getContent())) {
                    mainTypes.add(typeContent);
                }
                if (detail.getFlag() > 0) {
                    mainTypes.add(typeRoomTitle);
                }
            }
        } else {
            mainTypes.clear();
            roomTypes.clear();
            packTypes.clear();
        }
        // Drops any progress row left from earlier paging; notifyDataSetChanged then redraws every
        // row.
        hasMore=false;
        notifyDataSetChanged();
    }

    public void setRooms(List<BnbRoomBean> rooms, boolean hasMore) {
        // The caller's list is kept by reference, and a later appendRooms adds into that same
        // list. hasMore also changes the row count in mode 3.
        this.rooms = rooms;
        this.hasMore=hasMore;
        notifyDataSetChanged();
    }

    public void appendRooms(List<BnbRoomBean> rooms, boolean hasMore) {
        if (this.rooms != null) {
            this.rooms.addAll(rooms);
        } else {
            // With no list yet, the passed list is adopted as is rather than copied.
            this.rooms = rooms;
        }
        this.hasMore=hasMore;
        notifyDataSetChanged();
    }

    public void setPacks(List<BnbPackBean> packs, boolean hasMore) {
        // As with rooms, the list is kept by reference and later appends add into it.
        this.packs = packs;
        this.hasMore=hasMore;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    public void appendPacks(List<BnbPackBean> packs, boolean hasMore) {
        if (this.packs != null) {
            this.packs.addAll(packs);
        } else {
            this.packs = packs;
        }
        this.hasMore=hasMore;
        notifyDataSetChanged();
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setMode(int mode) {
        // Setting the current mode again does nothing. Switching clears hasMore, so the caller
        // must supply it again through a set or append call.
        if(this.mode!=mode) {
            this.mode = mode;
            hasMore=false;
            notifyDataSetChanged();
        }
    }
}
