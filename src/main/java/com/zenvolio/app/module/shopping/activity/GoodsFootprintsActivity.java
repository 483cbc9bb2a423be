/*
 * Shows a paged list of goods the user has viewed, fetched from the server by the interest id and
 * role id carried in the intent. Pull-to-refresh asks for page 1 and replaces the list through
 * showGoods. Reaching the last item asks for the next page and appends it through appendGoods.
 * Both paths leave the field page holding the number of the next page to fetch. The LoadingFooter
 * state gates paging: only Idle lets a new page load start, and any page shorter than 10 items
 * sets TheEnd. onRightIconClick builds a confirmation dialog whose confirm button clears the
 * footprints on the server and, on success, empties the list.
 */
package com.zenvolio.app.module.shopping.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zenvolio.app.activity.BaseListActivity;
import com.zenvolio.app.module.shopping.bean.GoodsFootprints;
import com.zenvolio.app.module.shopping.util.ShoppingCartUtils;
import com.zenvolio.app.network.restful.api.request.business.ClearFootParam;
import com.zenvolio.app.network.restful.api.request.business.FootprintsParam;
import com.zenvolio.app.network.restful.api.request.business.FootprintsResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.adapter.DataListAdapter;
import com.zenvolio.core.image.glide.transform.ImageTransformation;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.ApiResponse;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.EmptyViewFactory;
import com.zenvolio.core.view.LoadingFooter;
import com.zenvolio.core.view.dialog.TextDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品足迹
 */
public class GoodsFootprintsActivity extends BaseListActivity implements AdapterView.OnItemClickListener {
	/**
	 * Its state is the paging gate: Idle allows the next page load, Loading blocks repeats, and
	 * TheEnd stops paging.
	 */
	private LoadingFooter loadingFooter;
	private View emptyView;
	private DataListAdapter<GoodsFootprints> adapter;
	/**
	 * Both ids stay -1 when the intent lacks the extra, and they are then sent to the server as
	 * "-1".
	 */
	private long footprintInterestId;
	private long roleId;
	/**
	 * Number of the next page to request: set to 2 after a refresh, then raised by one for each
	 * appended page.
	 */
	private int page;
	/**
	 * Built once in onCreate and shared by every row's image load.
	 */
	private ImageTransformation imageTransform;

	/**
	 * The extra keys must match the ones onCreate reads back, spelled as they stand.
	 */
	public static Intent createIntent(Activity act, long interestId, long roleId) {
		Intent intent = new Intent(act, GoodsFootprintsActivity.class);
		intent.putExtra("intrest_id", interestId);
		intent.putExtra("role_id", roleId);
		return intent;
	}

	// 清空足迹
	private void clearFootprints() {
		// The list is emptied only after the server reports success, so a failed or rejected clear
		// leaves the list and the clear action as they were.
		ClearFootParam param = new ClearFootParam();
		param.setIid(String.valueOf(footprintInterestId));
		param.setRid(String.valueOf(roleId));
		sendRequest(new ApiRequest(param, new MyResponseListener<ApiResponse>(this) {

			@Override
			public void onResponse(ApiResponse apiResponse) {
				super.onResponse(apiResponse);
				if (apiResponse.isSuccess()) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					setRightTextVisible(false);
				}
			}
		}, new MyResponseErrorListener(this)));

	}

	/**
	 * The footer is judged on the size of this page alone, not on the total. For example, a
	 * refresh sets page to 2, and the first append then raises it to 3.
	 */
	private void appendGoods(List<GoodsFootprints> goods) {
		adapter.addItems(goods);
		adapter.notifyDataSetChanged();
		updateFooter(goods);
		page++;
	}

	/**
	 * The page argument shadows the field. The page size of 10 must match the threshold in
	 * updateFooter. progress is passed through as sendRequest's last argument. refresh decides
	 * both which indicator to stop and whether to replace or append.
	 */
	private void loadFootprints(boolean progress, final boolean refresh, final int page) {
		FootprintsParam param = new FootprintsParam();
		param.setIid(String.valueOf(footprintInterestId));
		param.setRid(String.valueOf(roleId));
		param.setPageSize(10);
		param.setPageNumber(page);
		sendRequest(new ApiRequest(param, new MyResponseListener<FootprintsResponse>(this) {

			@Override
			public void onResponse(FootprintsResponse apiResponse) {
				super.onResponse(apiResponse);
				// This stops whichever indicator started the request before the success check, so
				// a rejected response still ends the spinner. The footer's Idle here is later
				// overridden by updateFooter when items are appended.
				if (refresh) {
					listView.onRefreshComplete();
				} else {
					loadingFooter.setState(LoadingFooter.State.Idle);
				}
				// On a non-success response nothing but the indicators changes, and an Idle footer
				// lets the next scroll retry the same page.
				if (apiResponse.isSuccess()) {
					if (refresh) {
						showGoods(apiResponse.getGoods_info());
					} else {
						appendGoods(apiResponse.getGoods_info());
					}
				}
			}
		}, new MyResponseErrorListener(this) {
			// On a network error the indicator is reset the same way, so paging can be retried.
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				if (refresh) {
					listView.onRefreshComplete();
				} else {
					loadingFooter.setState(LoadingFooter.State.Idle);
				}
			};
		}), progress);
	}

	/**
	 * The clear action is offered only when there are items. The empty view is attached only once
	 * the first page has arrived, so before that an empty list shows no empty-state view. page
	 * becomes 2 because page 1 was just loaded.
	 */
	private void showGoods(List<GoodsFootprints> goods) {
		if (goods.size() != 0) {
			setRightTextOnly(getString(R.string.clear_spoor));
		} else {
			setRightTextVisible(false);
		}
		listView.setEmptyView(emptyView);
		adapter.setItems(goods);
		adapter.notifyDataSetChanged();
		updateFooter(goods);
		page = 2;
	}

	/**
	 * For example, 7 items give TheEnd, passed with 300 as its second argument. Exactly 10 items
	 * give Idle, so the next scroll requests another page, and an empty page then yields TheEnd.
	 */
	private void updateFooter(List<GoodsFootprints> goods) {
		if (goods.size() < 10) {
			loadingFooter.setState(LoadingFooter.State.TheEnd, 300);
		} else {
			loadingFooter.setState(LoadingFooter.State.Idle);
		}
	}

	@Override
	public void onRightIconClick() {
		super.onRightIconClick();
		final TextDialog dialog = new TextDialog().create(this);
		dialog.setHead(getString(R.string.clear_spoor));
		dialog.setTitle(getString(R.string.clear_spoor_alert));
		dialog.addButton(getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.addButton(getString(R.string.clear_spoor), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				clearFootprints();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle2(getString(R.string.my_spoor_title));

		// -1 is used when an extra is missing.
		footprintInterestId = getIntent().getLongExtra("intrest_id", -1);
		roleId = getIntent().getLongExtra("role_id", -1);

		loadingFooter = new LoadingFooter(this);
		// The footer starts at TheEnd, so scrolling does nothing until the first refresh response
		// sets it to Idle.
		loadingFooter.setState(LoadingFooter.State.TheEnd);
		listView.getRefreshableView().addFooterView(loadingFooter.getView());
		listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.gray1));
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The state switches to Loading before the request, so repeated callbacks while
				// the last item stays visible do not send duplicate requests.
				if (loadingFooter.getState() == LoadingFooter.State.Idle) {
					loadingFooter.setState(LoadingFooter.State.Loading);
					loadFootprints(false, false, page);
				}
			}
		});
		adapter = new FootprintsAdapter(this, new ArrayList<GoodsFootprints>());
		listView.setAdapter(adapter);

		emptyView = EmptyViewFactory.createEmptyView(getLayoutInflater(), R.drawable.empty_ic_shopping_footprint,
				getString(R.string.empty_good_foot));
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFootprints(false, true, 1);
			}
		});

		imageTransform = new ImageTransformation(Glide.get((Context) this).getBitmapPool(), (int) getResources().getDimension(R.dimen.good_ru_16px));
		// The first load shows progress and acts as a refresh of page 1.
		loadFootprints(true, true, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The item is read through the list's own adapter, which covers the footer row too. Status
		// 1 opens the detail page. Any other status, or a null item, shows the sold-out toast.
		// Exceptions from starting the activity are swallowed.
		GoodsFootprints goods = (GoodsFootprints) adapterView.getAdapter().getItem(position);
		if (goods != null && goods.getStatus() == 1) {
			try {
				startActivity(GoodsDetailActivity.createIntent(this, goods.getId()));
			} catch (Exception e) {
			}
		} else {
			CommonUtils.showToast(this, getString(R.string.goods_soldout));
		}
	}

	/**
	 * This adapter binds each footprint to a recycled row view.
	 */
	class FootprintsAdapter extends DataListAdapter<GoodsFootprints> {
		public FootprintsAdapter(Context context, List<GoodsFootprints> goods) {
			super(context, goods);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_goods_info_foot, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			GoodsFootprints goods = getItem(position);
			// The holder is created on the first inflate and read back from the view's tag on
			// reuse.
			holder = (ViewHolder) convertView.getTag();
			holder.nameView.setText(goods.getName());
			holder.countView.setText("销量：" + goods.getSale_count());
			// With permission, the row shows real price and commission; otherwise it shows
			// original price and real price. Every amount is formatted to two decimals, so 12.5
			// becomes 12.50.
			if (ShoppingCartUtils.hasPermissionForUser(interestId)) {
				holder.priceView.setText("售价：￥" + String.format("%.2f", goods.getRealPrice()));
				holder.costView.setText("佣金：￥" + String.format("%.2f", goods.getCommission()));
			} else {
				holder.priceView.setText("原价：￥" + String.format("%.2f", goods.getPrice()));
				holder.costView.setText("现价：￥" + String.format("%.2f", goods.getRealPrice()));
			}
			// Status 2 greys the text and fully desaturates the image. The else branch must reset
			// both, because a recycled row may still carry the grey state.
			if (goods.getStatus() == 2) {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.shopping_gray_text));
				holder.costView.setTextColor(context.getResources().getColor(R.color.shopping_gray_text));
				// 申明颜色矩阵对象,ColorMatrix是用来进行颜色计算的数组
				android.graphics.ColorMatrix colorMatrix = new android.graphics.ColorMatrix();
				// 参数为1.0F的时候为原图，参数为0.0F的时候为灰度图
				colorMatrix.setSaturation(0.0F);
				holder.goodsImage.setColorFilter(new ColorMatrixColorFilter(colorMatrix));// 设置上颜色滤镜
			} else {
				holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
				holder.costView.setTextColor(context.getResources().getColor(R.color.shopping_red));
				holder.goodsImage.clearColorFilter();
			}
			// The image is requested as an 80 by 80 thumbnail and rounded by the shared transform.
			Glide.with((Activity) context).load(CommonUtils.getThumbnailUrl(goods.getImage(), 80, 80)).placeholder(R.drawable.placeholder_rounded_corners_16px).bitmapTransform(imageTransform)
					.into(holder.goodsImage);

			// Type 2 and type 4 each show their own badge. Every other type hides it, which clears
			// a badge left on a recycled row.
			if (goods.getType() == 2) {
				holder.hotIcon.setVisibility(View.VISIBLE);
				holder.hotIcon.setImageResource(R.drawable.panic_running);
			} else if (goods.getType() == 4) {
				holder.hotIcon.setVisibility(View.VISIBLE);
				holder.hotIcon.setImageResource(R.drawable.ic_group_buy);
			} else {
				holder.hotIcon.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView goodsImage;
			TextView priceView;
			TextView nameView;
			TextView costView;
			TextView countView;
			ImageView hotIcon;
			View statusView;

			/**
			 * The child views are looked up once per inflated row. The seller tool view is hidden
			 * on every row.
			 */
			ViewHolder(View convertView) {
				goodsImage = (ImageView) convertView.findViewById(R.id.goods_img);
				nameView = (TextView) convertView.findViewById(R.id.goods_name);
				priceView = (TextView) convertView.findViewById(R.id.goods_price);
				costView = (TextView) convertView.findViewById(R.id.goods_cost);
				countView = (TextView) convertView.findViewById(R.id.goods_count);
				hotIcon = (ImageView) convertView.findViewById(R.id.iv_hot_running);
				statusView = convertView.findViewById(R.id.status);
				convertView.findViewById(R.id.seller_tool).setVisibility(View.GONE);
			}
		}
	}
}
