/*
 * Bottom tab bar laid out as a horizontal LinearLayout of TabChildView items, each inflated from a
 * layout and filled from a TabRes. Items are added with addTabItem or setTabItem, and one shared
 * click listener handles every tab. For tabs flagged startLogin it may stop the click when
 * PendingStore.restartApp returns true; the main_tab26 tab opens LiveRecorderActivity; every other
 * tab moves the single selection and notifies OnItemSelect. selectView holds the one selected tab
 * and is shared by click handling, setItemSelect and TabChildView.setChecked.
 */
package com.zenvolio.core.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.network.restful.api.request.account.InterestMenuItem;
import com.zenvolio.core.video.live.LiveRecorderActivity;

import java.util.List;

public class TabBottomTool extends LinearLayout {

    /**
     * Notified only from user clicks; setItemSelect and setChecked change the selection without
     * calling it.
     */
    private OnItemSelect listner;
    private View selectView;
    private Context context;

    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TabChildView _v = (TabChildView) v;
            // If the tab needs login and restartApp returns true, the click ends here and the
            // selection does not change.
            if (_v.res.isStartLogin()){
                if (PendingStore.restartApp(context)){
                    return;
                }
            }
            // The main_tab26 tab opens the recorder screen and leaves the current selection as it
            // is.
            if (_v.getId() == ResourceIds.Id.main_tab26){
                Intent it = new Intent(context, LiveRecorderActivity.class);
                context.startActivity(it);
            }else{
                if (selectView != null){
                    selectView.setSelected(false);
                }
                _v.setSelected(true);
                selectView = _v;
                if (listner != null){
                    listner.onItemSelectListener(_v);
                }
            }
        }
    };
    private LayoutInflater inflater;

    public TabBottomTool(Context context) {
        this(context,null);
    }

    public TabBottomTool(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void addTabItem(TabRes res){
        addTabItem(res,getChildCount());
    }

    public void addTabItem(TabRes res, int index){
        // The item is inflated without a parent, so layout params from the item layout are not
        // applied and are built here instead. The cast requires the layout's root to be a
        // TabChildView.
        TabChildView v = (TabChildView) inflater.inflate(ResourceIds.LayoutRes.main_item_tab, null);
        LayoutParams params;
        // A width of 0 with a weight splits the bar by weight: 1.4 for a big tab and 1 for the
        // others. For example, four normal tabs and one big tab give the big tab 1.4 / 5.4 of the
        // width, about 26%.
        if (res.isBig){
            params = new LayoutParams(0, getResources().getDimensionPixelOffset(ResourceIds.Dimens.main_big_bottom_bar_height), 1.4f);
            v.setBackgroundResource(ResourceIds.DrawableRes2.main_tab_shadow_circularity);
        }else{
            params = new LayoutParams(0, getResources().getDimensionPixelOffset(ResourceIds.Dimens.main_bottom_bar_view_height), 1f);
            v.setBackgroundResource(ResourceIds.DrawableRes2.main_tab_shadow_beeline);
            v.setPadding(0, ScreenUtils.dp2px(7.34f), 0,ScreenUtils.dp2px(5.67f));
        }
        v.init(this,res,index);
        addView(v, params);

        // The id comes from TabRes, and the click handler compares it with main_tab26.
        v.setId(res.getId());
        v.setOnClickListener(mTabClickListener);
    }

    public View getSelectView(){
        return selectView;
    }

    public void setItemSelect(int index){
        // An index at or past the child count is ignored. Selection moves without notifying the
        // listener.
        if (index < getChildCount()){
            View v = getChildAt(index);
            if (selectView != null){
                selectView.setSelected(false);
            }
            v.setSelected(true);
            selectView = v;
        }
    }

    public void setListner(OnItemSelect listner) {
        this.listner = listner;
    }

    /**
     * Replaces every tab; a null list leaves the bar empty. Each list position is passed as the
     * tab's index, which matches the order in which addView appends the tabs.
     */
    public void setTabItem(List<TabRes> list){
        removeAllViews();
        if (list != null){
            for (int i = 0;i < list.size(); i++){
                addTabItem(list.get(i),i);
            }
        }
    }

    public interface OnItemSelect{

        void onItemSelectListener(TabChildView v);

    }

    /**
     * Tab item that remembers its TabRes, its owning bar and its position, so that setChecked can
     * go through the bar's selection.
     */
    public static class TabChildView extends LinearLayout{

        private TabRes res;
        private ImageView img;
        private TextView title,unreadTv;
        private TabBottomTool rootView;
        private int index;
        public TabChildView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public String getName(){
            // Returns an empty string before init has supplied a TabRes.
            return res != null ? res.getText() : "";
        }

        public TextView getUnreadTv() {
            return unreadTv;
        }

        /**
         * Must run after inflation, because it looks up tab_img, tab_title and unread_tv among
         * this view's children.
         */
        public void init(TabBottomTool rootView, TabRes res, int index){
            this.res = res;
            img = (ImageView) findViewById(ResourceIds.Id.tab_img);
            title = (TextView) findViewById(ResourceIds.Id.tab_title);
            title.setText(res.text);
            // Big tabs show the resource at 53.34dp through setImageResource and hide the title.
            // Normal tabs set the same resource as the image's background.
            if (res.isBig){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
                params.width = ScreenUtils.dp2px(53.34f);
                params.height = ScreenUtils.dp2px(53.34f);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                img.setImageResource(res.img);
                title.setVisibility(GONE);
            }else{
                img.setBackgroundResource(res.img);
            }
            unreadTv = (TextView) findViewById(ResourceIds.Id.unread_tv);
            this.rootView = rootView;
            this.index = index;
        }

        /**
         * Checking goes through setItemSelect so the previously selected tab is cleared.
         * Unchecking only acts if this tab currently holds the selection.
         */
        public void setChecked(boolean checked) {
            if (checked){
                if (rootView.getSelectView() != this){
                    rootView.setItemSelect(index);
                }
            }else if (rootView.getSelectView() == this){
                setSelected(false);
                rootView.selectView = null;
            }
        }

        /**
         * Forwards only to the icon and title, without calling super, so the item's own selected
         * state never changes. State selectors on those two children decide the look.
         */
        @Override
        public void setSelected(boolean selected) {
            img.setSelected(selected);
            title.setSelected(selected);
        }
    }

    /**
     * Plain data for one tab: img is a drawable resource id, id becomes the view id, and
     * startLogin gates the click through PendingStore.
     */
    public static class TabRes{

        private int img;
        private String text;
        private boolean isBig;
        private boolean startLogin;
        private int id;
        private InterestMenuItem item;

        public TabRes(){}

        public TabRes(int img, String text){
            this.img = img;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public int getImg(){
            return img;
        }

        public InterestMenuItem getItem() {
            return item;
        }

        public String getText(){
            return text;
        }

        public boolean isBig(){
            return isBig;
        }

        public boolean isStartLogin() {
            return startLogin;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImg(int img) {
            this.img = img;
        }

        public void setIsBig(boolean isBig) {
            this.isBig = isBig;
        }

        public void setItem(InterestMenuItem item) {
            this.item = item;
        }

        public void setStartLogin(boolean startLogin) {
            this.startLogin = startLogin;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

}
