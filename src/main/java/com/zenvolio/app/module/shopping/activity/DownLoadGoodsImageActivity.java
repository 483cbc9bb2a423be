/*
 * Lets the user pick images of one goods item and save them to the device. loadImages fetches the
 * remote image paths and puts a locally generated QR code of the goods share URL first in the
 * grid. Each cell's select button and the title-bar right button toggle the shared selected flags,
 * and updateSelectAllButton keeps the right label in step. The download button copies the selected
 * items into a pending list; each local save, finished download or failed download removes its
 * item, and when the list empties, showSaveFinishedDialog runs. Running download handlers are kept
 * in handlers so that onDestroy can cancel them.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.network.restful.api.request.business.DownLoadImagesParam;
import com.zenvolio.app.network.restful.api.request.business.DownLoadImagesResponse;
import com.zenvolio.app.util.BarcodeLauncher;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.GoodsIdCodec;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.TextDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DownLoadGoodsImageActivity extends TitleBarActivity implements
        AdapterView.OnItemClickListener {
    private GoodsImageAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Handler of the most recently started download; the handler for each download is kept in
     * handlers.
     */
    private HttpHandler<File> handler;
    /**
     * Downloads still running; each callback removes its own entry, and onDestroy cancels whatever
     * is left.
     */
    private List<HttpHandler> handlers = new ArrayList<HttpHandler>();
    private long goodsId;
    private TextDialog finishDialog;
    private long roleId;
    private long intrestId;

    public static Intent newIntent(Activity activity, long roleId,long intrestId, long goodId) {
        Intent intent = new Intent(activity, DownLoadGoodsImageActivity.class);
        intent.putExtra("good_id", goodId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("intrest_id", intrestId);
        return intent;
    }

    /**
     * Cached child views of one grid cell; the progress bar, failure icon and layout start hidden,
     * and no code in this activity shows them.
     */
    private class GoodsImageViewHolder {
        private RelativeLayout layout;
        private ProgressBar progressBar;
        private ImageView selectBtn;
        private ImageView imageView;
        private View maskView;
        private ImageView uploadFailIcon;

        public GoodsImageViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageView);
            selectBtn= (ImageView) view.findViewById(R.id.selectBtn);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_rate);
            progressBar.setVisibility(View.GONE);
            layout= (RelativeLayout) view.findViewById(R.id.layout);
            uploadFailIcon= (ImageView) view.findViewById(R.id.upload_fail);
            uploadFailIcon.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
            maskView = view.findViewById(R.id.view);
        }
    }

    class GoodsImageAdapter extends DataListAdapter<GoodsImageItem> {
        public GoodsImageAdapter(Context context, List<GoodsImageItem> items) {
            super(context, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view recycling: a recycled cell keeps its holder, and every bound value
            // below, including the click listener, is reset for the new item.
            if (convertView == null) {
                convertView = DownLoadGoodsImageActivity.this.layoutInflater.inflate(R.layout.list_item_me_photo, null);
                convertView.setTag(new GoodsImageViewHolder(convertView));
            }
            final GoodsImageViewHolder holder = (GoodsImageViewHolder) convertView.getTag();
            final GoodsImageItem item = getItem(position);
            if(item.selected){
                holder.maskView.setVisibility(View.VISIBLE);
            }else{
                holder.maskView.setVisibility(View.GONE);
            }
            holder.selectBtn.setSelected(item.selected);
            // The listener closes over this position's item, and rebinding a recycled view
            // replaces it; a toggle updates the mask directly instead of calling
            // notifyDataSetChanged.
            holder.selectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.selected=!item.selected;
                    holder.selectBtn.setSelected(item.selected);
                    if(item.selected){
                        holder.maskView.setVisibility(View.VISIBLE);
                    }else{
                        holder.maskView.setVisibility(View.GONE);
                    }
                    updateSelectAllButton();
                }
            });
            // Local items (the QR code) load from the file saved by loadImages and are skipped
            // when path is null or empty; remote items load a thumbnail URL built from their path.
            if(item.isLocal){
                LogUtil2.logInfo("image.image", item.path);
                if(!TextUtils.isEmpty(item.path)){
                    Glide.with(context).load(new File(item.path)).into(holder.imageView);
                }
            }else{
                Glide.with(context).load(BarcodeLauncher.thumbnailUrl(item.path, 91.64f, 91.64f)).into(holder.imageView);
            }
            return convertView;
        }
    }

    /**
     * One grid entry: path is a file path for the local QR item and a remote URL otherwise; index
     * is set only when a download starts, counting from 1 among the selected items, and is used in
     * the failure message.
     */
    private class GoodsImageItem{
        private String path;
        private boolean selected;
        private boolean isLocal;
        private int index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle2(getString(R.string.goods_img_title));

        setContentView(R.layout.activity_down_load_goods_image);
        // Missing extras default to -1; all three ids go into the image request, and goodsId is
        // also used in save paths.
        intrestId = getIntent().getLongExtra("intrest_id", -1);
        roleId = getIntent().getLongExtra("role_id", -1);
        goodsId = getIntent().getLongExtra("good_id", -1);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // Content stays hidden until the image request answers, whether or not it succeeds.
        findViewById(R.id.content).setVisibility(View.GONE);
        // Clicks on the download button arrive in onClick below.
        findViewById(R.id.btn_down).setOnClickListener(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.download_alert));

        adapter = new GoodsImageAdapter(this, new ArrayList<GoodsImageItem>());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        loadImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels downloads still in flight; finished or failed ones have already removed
        // themselves from the list.
        for (HttpHandler handler : handlers) {
            handler.cancel();
        }
    }

    @Override
    public void onRightIconClick() {
        super.onRightIconClick();
        // The current label decides the direction: while it reads the select-all text, every item
        // is selected, and any other label clears every selection.
        if ("全选".equals(getRightText())) {
            for (GoodsImageItem item : adapter.getItems()) {
                item.selected = true;
            }
            setRightTextOnly("取消全选");
        } else {
            for (GoodsImageItem item : adapter.getItems()) {
                item.selected = false;
            }
            setRightTextOnly("全选");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_down:
                // Snapshot of the selection in grid order; itemList is the pending set that every
                // download callback shares and removes from on completion.
                List<GoodsImageItem> downLoadItems = getSelectedItems();
                final List<GoodsImageItem> itemList = new ArrayList<GoodsImageItem>();
                itemList.addAll(downLoadItems);
                if(downLoadItems.size()>0){
                    progressDialog.show();
                    // Example: three selected items, the first being the QR code, get index 1 to
                    // 3; the QR item leaves itemList at once, and the dialog runs after the second
                    // of the two downloads ends, whether each one succeeds or fails.
                    for (int i = 0; i < downLoadItems.size(); i++) {
                        GoodsImageItem item = downLoadItems.get(i);
                        item.index=i+1;
                        downloadImage(item, itemList);
                    }
                }else{
                    BarcodeLauncher.showMessage(DownLoadGoodsImageActivity.this, getString(R.string.none_sel_img));
                }
                break;
        }
    }

    /**
     * 下载图文信息图片
     */
    private void downloadImage(final GoodsImageItem item,final List<GoodsImageItem> items) {
        if(item.isLocal){
            // Local items need no network. They go to the media scanner at their existing path and
            // count as done immediately. If every selected item is local, the dialog shows inside
            // the loop.
            BarcodeLauncher.notifyMediaScanner(this,item.path);
            items.remove(item);
            if(items.size()==0){
                showSaveFinishedDialog();
            }
            LogUtil2.logInfo("onSuccess", "" + items.size());
        }else{
            final String savePath = FileSaveDir.SAVE_IMAGE + "goods/" + goodsId + "/" + item.path.replace("http://", "").replace("/", "_").replace(".", "") + ".png";
            // The callbacks need their own handler to remove it from handlers, but it exists only
            // once download returns, so it is passed through this one-slot array filled right
            // afterwards.
            final HttpHandler[] own = new HttpHandler[1];
            handler = new HttpUtils().download(item.path,savePath, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                    items.remove(item);
                    BarcodeLauncher.notifyMediaScanner(DownLoadGoodsImageActivity.this,savePath);
                    LogUtil2.logInfo("onSuccess", "" + items.size());
                    if (items.size() == 0) {
                        showSaveFinishedDialog();
                    }
                    handlers.remove(own[0]);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A failed image still counts as finished, so a failure does not keep the
                    // progress dialog open; the message uses the index set in onClick, which
                    // counts from 1.
                    BarcodeLauncher.showMessage(DownLoadGoodsImageActivity.this,"第"+item.index+"张图片下载失败");
                    items.remove(item);
                    if(items.size()==0){
                        showSaveFinishedDialog();
                    }
                    handlers.remove(own[0]);
                }
            });
            own[0] = handler;
            handlers.add(handler);
        }
    }

    /**
     * 保存完成提示
     */
    private void showSaveFinishedDialog(){
        // Reached once the pending list empties; the progress dialog is dismissed first, and the
        // confirm button closes the activity.
        progressDialog.dismiss();
        finishDialog= new TextDialog().create(this);
        // The title names the folder the images were saved in, matching the goods/<goodsId> part
        // of the download paths.
        finishDialog.setTitle(getString(R.string.img_save_phone_alert) + FileSaveDir.SAVE_IMAGE + "goods/" + goodsId + getString(R.string.folder));
        finishDialog.addButton(getString(R.string.sure),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDialog.dismiss();
                DownLoadGoodsImageActivity.this.finish();
            }
        });
    }

    /**
     * 加载图片信息
     */
    private void loadImages() {
        // Requests the image paths for this interest, role and goods id; only a success response
        // fills the grid.
        DownLoadImagesParam param = new DownLoadImagesParam();
        param.setIid(intrestId);
        param.setRid(roleId);
        param.setGoodsId(goodsId);
        ApiRequest apiRequest = new ApiRequest(param, new MyResponseListener<DownLoadImagesResponse>(this) {
            @Override
            public void onResponse(DownLoadImagesResponse response) {
                super.onResponse(response);
                findViewById(R.id.content).setVisibility(View.VISIBLE);
                if (response.isSuccess()) {
                    List<String> imagesList = response.getRet();
                    List<GoodsImageItem> imageItems= new ArrayList<GoodsImageItem>();
                    // The first item is a locally generated QR code for the goods
                    try{
                        GoodsImageItem qrItem=new GoodsImageItem();
                        qrItem.isLocal=true;
                        Hashtable hints = new Hashtable();
                        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
                        hints.put(EncodeHintType.MARGIN, 1);
                        // The QR content is the goods share URL built from the encoded goods id
                        // and the current user role.
                        String url = GoodsDetailActivity.buildShareUrl(GoodsIdCodec.encode(goodsId, AppApplication.getUserRole(getInterestId()).getId()), AppApplication.getUserRole(getInterestId()));
                        // A square a quarter of the screen width wide, with the highest error
                        // correction level and a one-module margin.
                        Bitmap bitmap = new BarcodeEncoder().encodeBitmap(url, BarcodeFormat.QR_CODE, ScreenUtils.getScreenWidth() / 4, ScreenUtils.getScreenWidth() / 4, hints);
                        String fileFolder="goods/" + goodsId + "/";
                        String fileName="qccode.png";
                        // Stored as goods/<goodsId>/qccode.png; the returned path is what getView,
                        // the preview and the download step use.
                        qrItem.path= BitmapUtils.saveImage(FileSaveDir.SAVE_IMAGE, fileFolder+ fileName, bitmap);
                        imageItems.add(qrItem);
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    for(String path:imagesList){
                        GoodsImageItem item=new GoodsImageItem();
                        item.path=path;
                        item.selected=false;
                        imageItems.add(item);
                    }
                    // No item starts selected, so the right button begins with the select-all
                    // label.
                    setRightTextOnly("全选");
                    adapter.setItems(imageItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new MyResponseErrorListener(this));
        sendRequest(apiRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both arrays cover every item, including the local QR code, so position maps straight
        // onto them; the QR path also goes through thumbnailUrl.
        String[] picArray = new String[adapter.getItems().size()];
        String[] thumberArray=new String[adapter.getItems().size()];
        for (int i = 0; i < adapter.getItems().size(); i++) {
            picArray[i] = adapter.getItems().get(i).path;
            thumberArray[i] = BarcodeLauncher.thumbnailUrl(adapter.getItems().get(i).path, 91.64f, 91.64f);
        }
        BarcodeLauncher.showImagePreview(this, thumberArray, picArray, position);
    }

    /**
     * 获取已经选择的图片列表
     */
    private List<GoodsImageItem> getSelectedItems() {
        // Returns the selected items in grid order, which sets the numbering used in download
        // failure messages.
        List<GoodsImageItem> items = new ArrayList<GoodsImageItem>();
        for (GoodsImageItem item : adapter.getItems()) {
            if (item.selected) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Shows the clear-all label only when every item is selected, stopping at the first unselected
     * one; otherwise it shows the select-all label that onRightIconClick compares against.
     */
    private void updateSelectAllButton() {
        boolean flag = true;
        for (GoodsImageItem item : adapter.getItems()) {
            if (!item.selected) {
                flag = false;
                break;
            }
        }
        if (flag) {
            setRightTextOnly("取消全选");
        } else {
            setRightTextOnly("全选");
        }
    }
}
