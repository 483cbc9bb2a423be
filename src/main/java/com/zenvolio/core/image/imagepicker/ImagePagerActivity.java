/*
 * Shows a swipeable pager of images in one of two modes. View-only mode is chosen when the intent
 * has no selected-image JSON: it shows remote or local images with a thumbnail placeholder, a
 * long-press menu and a button that downloads the original. Picker mode browses ImageItems read
 * from preferences and lets the user toggle selection and original-size flags. The adapter hands
 * each ImagePagerFragment the shared path arrays and flags through arguments. Each fragment loads
 * once, through Glide or a tiling view for oversized local files. The selectedImages and
 * originalImages maps change on clicks, and updateDoneButton writes them back into the result
 * intent.
 */
package com.zenvolio.core.image.imagepicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.ResourceIds;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.chat.activity.ConversationChooseActivity;
import com.zenvolio.core.config.FileSaveDir;
import com.zenvolio.core.config.FunctionConfig;
import com.zenvolio.core.database.handler.CommonHandler;
import com.zenvolio.core.feed.activity.FeedPublishActivity;
import com.zenvolio.core.fragment.BaseFragment;
import com.zenvolio.core.network.restful.api.ApiRequest;
import com.zenvolio.core.network.restful.api.MyResponseErrorListener;
import com.zenvolio.core.network.restful.api.MyResponseListener;
import com.zenvolio.core.network.restful.api.request.account.CollectAddParam;
import com.zenvolio.core.network.restful.api.request.account.CollectAddResponse;
import com.zenvolio.core.util.BitmapUtils;
import com.zenvolio.core.util.BroadcastSender;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.FileUtils;
import com.zenvolio.core.util.GsonUtil;
import com.zenvolio.core.util.LogUtil2;
import com.zenvolio.core.util.NetworkUtils;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ScreenUtils;
import com.zenvolio.core.view.dialog.ListDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图界面
 */
public class ImagePagerActivity extends TitleBarActivity {

	private HackyViewPager viewPager;
	private Button doneButton;
	/**
	 * Passed to every page as "no_long_click", which turns off the long-press menu and makes pages
	 * load as soon as their view exists. It also stops onPageSelected from starting loads.
	 */
	public boolean noEvent;

	/**
	 * True when the intent carries no selected-image JSON; switches the screen to view-only mode
	 * with a fullscreen theme.
	 */
	private boolean justShow;
	/**
	 * Full-size paths or URLs. The page count falls back to its length when imageItems is null,
	 * and pages read their entry by position.
	 */
	private String[] imagesPath;
	/**
	 * Thumbnail paths, indexed like imagesPath, shown in the placeholder layout while the large
	 * image loads.
	 */
	private String[] smallImagesPath;
	private boolean canAddToFavorites;//是否可以收藏

	/**
	 * Hides the feed-share and collect menu items. It is only overwritten when the intent has the
	 * key, so it otherwise keeps false.
	 */
	private boolean fromOtherChatWorld;

	/**
	 * Bumped each time the index label is shown. Each delayed hide captures the value, so only the
	 * most recent show's timer hides the label.
	 */
	private int indexShowCount;
	private TextView indexView;
	private int pageIndex;
	private TextView originalCheckBox;

	/**
	 * Image id to path, in insertion order. It is null in view-only mode and is serialized back
	 * into the result intent.
	 */
	private LinkedHashMap<Long, String> selectedImages;
	/**
	 * Ids flagged for original-size sending; initIntentData leaves it as an empty map when no JSON
	 * is given, never null.
	 */
	private LinkedHashMap<Long, String> originalImages;

	private int maxSelectCount;

	/**
	 * Cleared after the first onPageSelected so that call can be told apart from later swipes.
	 */
	private boolean firstPage = true;

	/**
	 * Picker-mode items decoded from preferences; null when the image-data extra is false or the
	 * stored JSON is empty.
	 */
	private ArrayList<ImageItem> imageItems;
	private ImagePagerAdapter adapter;

	/**
	 * One page of the pager. Its arguments carry the path arrays, its position and the mode flags
	 * set by ImagePagerAdapter.getItem.
	 */
	public static class ImagePagerFragment extends BaseFragment {
		private PhotoView photoView;//尺寸较小的图片显示
		/**
		 * Thumbnail view inside smallImageLayout, hidden once the full image is ready.
		 */
		private PhotoView smallPhotoView;
		private ProgressBar progressBar;
		private Animation fadeInAnimation;
		private Animation fadeOutAnimation;
		private Handler handler;
		/**
		 * Last full bitmap from Glide, or the drawing cache of the tiling view after a long press.
		 * The save item falls back to it when no local file is known.
		 */
		private Bitmap bitmap;
		private boolean justShow;
		private boolean canAddToFavorites;
		private boolean noLongClick;
		/**
		 * Stays true until any load callback runs, whether it succeeds or fails. The 500 ms check
		 * in loadImageOnce shows the progress bar only while it is still true.
		 */
		private boolean loaded = true;
		/**
		 * Lets the body of loadImageOnce run once per fragment instance, even though both
		 * onViewCreated and onPageSelected call it.
		 */
		private boolean loadPending = true;
		private View smallImageLayout;
		private boolean fromOtherChatWorld;

		/**
		 * Download of the original image; onDestroy cancels it, and loadCurrentImage checks it
		 * before starting another.
		 */
		private HttpHandler<File> downloader;

		/**
		 * Attached to the fade-out by hideProgress, which only starts the animation, so the bar
		 * becomes GONE when the fade ends.
		 */
		private Animation.AnimationListener progressHideListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		};

		/**
		 * Builds the long-press menu for one path. The items depend on the scheme and the flags,
		 * and every item dismisses the dialog and restores the immersive UI.
		 */
		private void showMoreDialog(final String path) {
			final ListDialog dialog = new ListDialog().create(getActivity());
			if (path.startsWith("http://")) {
				dialog.addItem("发送给朋友", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareToChat(path);
						dialog.dismiss();
						activity.setImmersiveUi();
					}
				});
			}

			// Feed sharing is left out for other chat worlds and for interests where
			// FunctionConfig forbids it.
			if (!fromOtherChatWorld&&!FunctionConfig.isForbiddenFeedShare(activity.getInterestId2())) {
				dialog.addItem("分享到动态", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] paths = new String[]{path};
						Intent intent = new Intent(getActivity(), FeedPublishActivity.class);
						intent.putExtra("paths", paths);
						intent.putExtra("from", "from_image_pager");
						startActivity(intent);
						dialog.dismiss();
						activity.setImmersiveUi();
					}
				});
			}

			dialog.addItem("保存到手机", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The name has no zero padding on month, day or hour: 5 March at 14:07:09
					// gives "35-140709.jpg".
					SimpleDateFormat sdf = new SimpleDateFormat("Md-Hmmss");
					final String fileName = sdf.format(System
							.currentTimeMillis()) + ".jpg";
					String actualPath = path;
					// For remote URLs, look for the locally cached file, first under the resolved
					// URL and then under the raw one.
					if (path.startsWith("http://")) {
						actualPath = CommonHandler.getLocalPathByServerUrl2(CommonUtils.resolveUrl(path));
						if (TextUtils.isEmpty(actualPath)) {
							actualPath = CommonHandler.getLocalPathByServerUrl2(path);
						}
					}

					// With a local file, the copy runs on a background task. Without one, the
					// in-memory bitmap is saved on the calling thread.
					if (!TextUtils.isEmpty(actualPath)) {
						final String sourcePath = actualPath.replace("file://", "");

						AsyncTask<Object, Object, Boolean> saveTask = new AsyncTask<Object, Object, Boolean>() {
							@Override
							protected Boolean doInBackground(Object[] params) {
								return copyImage(params);
							}

							protected Boolean copyImage(Object[] params) {
								return FileUtils.copyFile(sourcePath, FileSaveDir.SAVE_IMAGE + fileName);
							}

							@Override
							protected void onPostExecute(Boolean aBoolean) {
								onSaveResult(aBoolean);
							}

							// Runs on the main thread after the copy. A successful copy is
							// media-scanned so the gallery lists it, and the dialog closes only
							// once the result is known.
							protected void onSaveResult(Boolean aBoolean) {
								if (aBoolean) {
									CommonUtils.scanFile(getActivity(), FileSaveDir.SAVE_IMAGE + fileName);
									Toast.makeText(getActivity(), "图片已保存到" + FileSaveDir.SAVE_IMAGE, Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getActivity(), "保存图片失败", Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
								activity.setImmersiveUi();
								super.onPostExecute(aBoolean);
							}
						};
						CommonUtils.executeTask(saveTask);
					} else {
						if (bitmap != null) {
							if (BitmapUtils.saveImage(
									FileSaveDir.SAVE_IMAGE, fileName, bitmap) != null) {
								CommonUtils.scanFile(getActivity(), FileSaveDir.SAVE_IMAGE + fileName);
								Toast.makeText(getActivity(),
										"图片已保存到" + FileSaveDir.SAVE_IMAGE, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), "保存图片失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							// No bitmap yet while the thumbnail layout is still showing means the
							// full image is still loading, so the user is asked to wait rather
							// than told it failed.
							if (smallImageLayout.getVisibility() != View.GONE) {
								Toast.makeText(getActivity(), "请等待图片加载完成后再试", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), "保存图片失败", Toast.LENGTH_SHORT).show();
							}
						}
						dialog.dismiss();
						activity.setImmersiveUi();
					}
				}
			});
			// Collecting needs a remote URL, permission from the caller and the current chat
			// world.
			if (!fromOtherChatWorld && canAddToFavorites && path.startsWith("http://")) {
				dialog.addItem("收藏", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						collectImage(path, BaseApplication.getCurrentUserRole(activity.getInterestId2()).getId());
						dialog.dismiss();
						activity.setImmersiveUi();
					}
				});
			}

			// Closing the dialog with back or an outside tap skips every item handler, so the
			// immersive UI is restored here too.
			dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.setImmersiveUi();
				}
			});
		}

		private void loadWithGlide(final String path, final int picWidth, final int picHeight, final boolean isOriginal) {
			final DiskCacheStrategy diskCacheStrategy = path.startsWith("file://") ? DiskCacheStrategy.NONE : DiskCacheStrategy.ALL;
			Glide.with(this)
					.load(path)
					.asBitmap()
					.diskCacheStrategy(diskCacheStrategy)
					.override(picWidth, picHeight)
					.into(new SimpleTarget<Bitmap>(picWidth, picHeight) {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> bitmapGlideAnimation) {
							// Clearing the flag stops the pending 500 ms check from showing the
							// progress bar.
							loaded = false;
							ImagePagerFragment.this.bitmap = bitmap;
							smallImageLayout.setVisibility(View.GONE);
							if (ImagePagerFragment.this.bitmap != null) {
								photoView.setImageBitmap(ImagePagerFragment.this.bitmap);
								// Fades the image in only when no progress bar was shown and this
								// is not an original-image reload, so replacing a visible picture
								// does not blink.
								if (progressBar.getVisibility()==View.GONE&&!isOriginal) {
									AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
									alpha.setDuration(200);
									photoView.setAnimation(alpha);
								}
							}
							hideProgress();
						}

						@Override
						public void onLoadFailed(Exception e, Drawable drawable) {
							loaded = false;
							hideProgress();
						}
					});
		}

		/**
		 * Posts a collect request with type 2. The content is JSON {"imageUrl": path}, and the
		 * same path is used as the unique key. Success shows a toast and broadcasts a profile
		 * update; failures are only logged.
		 */
		private void collectImage(String path, long currentRoleId) {
			CollectAddParam collectAddParam = new CollectAddParam(BaseApplication.getAccessToken());
			collectAddParam.setApiType(2);
			Map<String, String> dataMap = new HashMap<>();
			dataMap.put("imageUrl", path);
			collectAddParam.setApiCollectContent(new JSONObject(dataMap).toString());
			collectAddParam.setApiCollectCreatorId(currentRoleId);
			collectAddParam.setApiUniqKey(path);
			sendRequest(new ApiRequest(
					collectAddParam,
					new MyResponseListener<CollectAddResponse>(getActivity()) {
						// super.onResponse runs first so the base listener's own handling happens
						// before the success check.
						public void handleResponse(CollectAddResponse collectAddResponse) {
							super.onResponse(collectAddResponse);
							if (!collectAddResponse.isSuccess()) {
								LogUtil2.logError(tag, "msg = " + collectAddResponse.getMsg() + " code = " + collectAddResponse.getErrorCode());
							} else {
								CommonUtils.showToast(getActivity(), "已保存到我的收藏");
								BroadcastSender.sendProfileUpdate();
							}
						}

						@Override
						public void onResponse(CollectAddResponse collectAddResponse) {
							handleResponse(collectAddResponse);
						}
					},
					new MyResponseErrorListener(getActivity()) {
						@Override
						public void onErrorResponse(VolleyError error) {
							super.onErrorResponse(error);
							LogUtil2.logError(tag, "error = " + error.getMessage());
						}
					}
			));
		}

		/**
		 * Shows a local image through the tiling view, which decodes regions on demand. loadImage
		 * uses this path for images too large to load whole. largeUrl is the original path or URL,
		 * used for the long-press menu.
		 */
		private void loadWithSubsampling(final String path, final String largeUrl) {
			String actualPath = path.replace("file://", "");
			final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) rootView.findViewById(ResourceIds.Id.sub_image_view);
			imageView.setDoubleTapZoomScale(1.0f);
			imageView.setQuickScaleEnabled(true);
			imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
				@Override
				public void onReady() {

				}

				@Override
				public void onImageLoaded() {
					// The tiling view becomes the only visible image, so photoView and the
					// thumbnail are hidden.
					loaded = false;
					photoView.setVisibility(View.GONE);
					smallImageLayout.setVisibility(View.GONE);
					hideProgress();
				}

				@Override
				public void onPreviewLoadError(Exception e) {
					loaded = false;
					Toast.makeText(rootView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
					hideProgress();
				}

				@Override
				public void onImageLoadError(Exception e) {
					loaded = false;
					Toast.makeText(rootView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
					hideProgress();
				}

				@Override
				public void onTileLoadError(Exception e) {
					loaded = false;
					Toast.makeText(rootView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
					hideProgress();
				}
			});

			// In view-only mode a tap closes the screen. A long press snapshots the view's drawing
			// cache into bitmap so the save item has something to fall back on. The listener
			// returns false, so the long press is not consumed.
			if (justShow) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});

				if (!noLongClick) {
					imageView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							imageView.setDrawingCacheEnabled(true);
							bitmap = imageView.getDrawingCache();
							showMoreDialog(largeUrl);
							return false;
						}
					});
				}
			}
			imageView.setVisibility(View.VISIBLE);
			imageView.setImage(ImageSource.uri(actualPath));
		}

		/**
		 * fixPath is what gets decoded; oriPath is only handed on as the menu path for the tiling
		 * view.
		 */
		private void loadImage(String fixPath, String oriPath, int picWidth, int picHeight, boolean isOriginal) {
			if (shouldUsePhotoView(fixPath)) {
				loadWithGlide(fixPath, picWidth, picHeight, isOriginal);
			} else {
				loadWithSubsampling(fixPath, oriPath);
			}
		}

		private void shareToChat(String path) {
			Intent intent = new Intent(getActivity(), ConversationChooseActivity.class);
			// Type 6 and the image URL tell ConversationChooseActivity what is being shared.
			intent.putExtra("type", 6);
			intent.putExtra("imageUrl", path);
			activity.startActivity(intent);
		}

		/**
		 * Only local files are measured; remote URLs always use Glide. Over 1.5 times the screen's
		 * pixel count goes to the tiling view: on a 1080x1920 screen the limit is 3,110,400, so a
		 * 3000x4000 photo (12,000,000) is tiled and a 1200x1600 one (1,920,000) is not.
		 */
		private boolean shouldUsePhotoView(String path) {
			LogUtil2.logError(tag, "shouldLoadWithPhotoView path=" + path);
			if (path.startsWith("file://") || new File(path).exists()) {
				path = path.replace("file://", "");

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decoding fills outWidth and outHeight without allocating pixels. If
				// decoding fails both are -1, the product is 1, and Glide is used.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);

				DisplayMetrics screenPxSize = CommonUtils.getScreenMetrics(getActivity());
				if (options.outHeight * options.outWidth > screenPxSize.widthPixels * screenPxSize.heightPixels * 1.5f) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Runs its body once per fragment. In view-only mode it shows the thumbnail, then picks a
		 * local file or a thumbnail URL sized from the view and network. In picker mode it loads
		 * the ImageItem file directly.
		 */
		private void loadImageOnce() {
			if (loadPending) {
				loadPending = false;
			} else {
				return;
			}

			Bundle arguments = getArguments();
			final int position = arguments.getInt("position");
			final String[] largePathArray = arguments.getStringArray("images_path");
			final String[] smallPathArray = arguments.getStringArray("small_images_path");
			if (largePathArray == null) {
				LogUtil2.logError(tag, "large = null");
			} else if (largePathArray[position] == null) {
				LogUtil2.logError(tag, "large[" + position + "] = null");
				return;
			}

			if (smallPathArray == null) {
				LogUtil2.logError(tag, "small = null");
			} else if (smallPathArray[position] == null) {
				LogUtil2.logError(tag, "small[" + position + "] = null");
			} else {
				LogUtil2.logError(tag, "small = " + smallPathArray[position]);
			}

			if (largePathArray != null && largePathArray[position] != null) {
				LogUtil2.logError(tag, "large = " + largePathArray[position]);
			} else {
				LogUtil2.logError(tag, "large[" + position + "] = null");
			}

			// When the thumbnail and the large path are the same, the thumbnail is dropped so the
			// same image is not fetched twice.
			if (smallPathArray != null && smallPathArray[position] != null &&
					largePathArray != null && largePathArray[position] != null &&
					smallPathArray[position].equals(largePathArray[position])) {
				smallPathArray[position] = null;
				LogUtil2.logError(tag, "传递的小图和大图地址相同，自动设置小图地址为null，不加载小图");
			}

			if (justShow) {
				if (largePathArray == null) return;

				if (smallPathArray != null && smallPathArray[position] != null) {
					smallImageLayout.setVisibility(View.VISIBLE);
					Glide.with(this).load(smallPathArray[position]).diskCacheStrategy(DiskCacheStrategy.ALL).into(smallPhotoView);
				}

				// The work is posted to the root view so it runs after layout, when
				// photoView.getWidth() and getHeight() hold real sizes.
				View rootView = getView();
				if (rootView != null) {
					rootView.post(new Runnable() {
						@Override
						public void run() {
							String actualUrl = null;

							if (largePathArray[position].startsWith("/")) {
								actualUrl = "file://" + largePathArray[position];
							} else if (largePathArray[position].startsWith("file://")) {
								actualUrl = largePathArray[position];
							}

							if (actualUrl == null) {
								actualUrl = CommonHandler.getLocalPathByServerUrl2(CommonUtils.resolveUrl(largePathArray[position]));
								if (actualUrl != null) {
									actualUrl = "file://" + actualUrl;
								}else {
									actualUrl = CommonHandler.getLocalPathByServerUrl2(largePathArray[position]);
									if (actualUrl!=null) {
										actualUrl = "file://" + actualUrl;
									}
								}
							}
							// On Wi-Fi or for a local file, the view size is clamped to 720..1080
							// by 1280..1920: 600x1000 becomes 720x1280. On a fast mobile network
							// it is raised to at least 540x960 and then capped at 720x1280:
							// 480x800 becomes 540x960. On a slow network it is only capped.
							int suggestWidth = 720;
							int suggestHeight = 1280;

							int width = photoView.getWidth();
							int height = photoView.getHeight();

							if (NetworkUtils.isWifi() || actualUrl != null) {
								suggestWidth = width < 720 ? 720 : width;
								suggestHeight = height < 1280 ? 1280 : height;
								suggestWidth = suggestWidth > 1080 ? 1080 : suggestWidth;
								suggestHeight = suggestHeight > 1920 ? 1920 : suggestHeight;
							} else {
								if (NetworkUtils.isFastNetwork()) {
									width = width < 540 ? 540 : width;
									height = height < 960 ? 960 : height;

									suggestWidth = width <= 720 ? width : 720;
									suggestHeight = height <= 1280 ? height : 1280;
								} else {
									suggestWidth = width <= 720 ? width : 720;
									suggestHeight = height <= 1280 ? height : 1280;
								}
							}

							// A remote image with no local copy is fetched as a server thumbnail
							// sized to the suggestion rather than at full size.
							if (actualUrl == null) {
								actualUrl = CommonUtils.getThumbnailUrl(largePathArray[position], suggestWidth, suggestHeight);
								LogUtil2.logError(tag, "transform large = " + actualUrl);
							}

							loadImage(actualUrl, largePathArray[position], suggestWidth, suggestHeight, false);
						}
					});
				}
				// The bar appears only if loading takes more than 500 ms, so quick loads never
				// show it.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (loaded) {
							showProgress();
						}
					}
				}, 500);
			} else {
				// Picker mode shows local files straight from the activity's items, with no disk
				// cache.
				ArrayList<ImageItem> imageItems = ((ImagePagerActivity) getActivity()).getImageItems();
				Glide.with(this)
						.load(new File(imageItems.get(position).getPath()))
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(photoView);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflates through the inherited layoutInflater and stores the view in the inherited
			// rootView field, which the load callbacks use for toasts.
			rootView = layoutInflater.inflate(ResourceIds.LayoutRes.fragment_image_pager_display, null);
			handler = new Handler();
			photoView = (PhotoView) rootView.findViewById(ResourceIds.Id.photoView);
			smallPhotoView = (PhotoView) rootView.findViewById(ResourceIds.Id.photoViewSmall);
			progressBar = (ProgressBar) rootView.findViewById(ResourceIds.Id.progressBar);
			smallImageLayout = rootView.findViewById(ResourceIds.Id.rl_small_image);
			fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), ResourceIds.AnimRes.progress_fade_in);
			fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), ResourceIds.AnimRes.progress_fade_out);

			Bundle arguments = getArguments();
			final int position = arguments.getInt("position");
			canAddToFavorites = arguments.getBoolean("can_add_to_favorites");
			noLongClick = arguments.getBoolean("no_long_click");
			fromOtherChatWorld = arguments.getBoolean("is_from_other_chat_world");
			final String[] imagesPath = arguments.getStringArray("images_path");
			// An empty path is used when no path array was passed, so the long-press menu still
			// gets a non-null string.
			String iPath = imagesPath == null ? "" : imagesPath[position];
			justShow = arguments.getBoolean("just_show");
			if (justShow) {
				photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						getActivity().finish();
					}
				});

				smallPhotoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						getActivity().finish();
					}
				});

				if (!noLongClick) {
					final String path = iPath;
					smallPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showMoreDialog(path);
							return true;
						}
					});

					photoView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showMoreDialog(path);
							return true;
						}
					});
				}
			}

			return rootView;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			if (downloader != null) {
				downloader.cancel();
			}
		}


		@Override
		public void onStop() {
			super.onStop();

			progressBar.clearAnimation();
			progressBar.setVisibility(View.GONE);
		}

		/**
		 * Loads at once if this is the current page, on Wi-Fi, in picker mode or with long press
		 * disabled. Otherwise, for example a neighbouring page on mobile data, it waits for
		 * onPageSelected in the activity.
		 */
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			int position = getArguments().getInt("position");
			HackyViewPager viewPager = ((ImagePagerActivity) getActivity()).getViewPager();
			if (viewPager.getCurrentItem() == position
					|| NetworkUtils.isWifi()
					|| !justShow||noLongClick) {
				loadImageOnce();
			}
		}

		public void showProgress() {
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.startAnimation(fadeInAnimation);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The fade-out listener is set after the animation starts; it is in place before the
		 * animation ends, and it sets the bar to GONE then.
		 */
		public void hideProgress() {
			if (progressBar.getVisibility() != View.GONE) {
				progressBar.startAnimation(fadeOutAnimation);
				fadeOutAnimation.setAnimationListener(progressHideListener);
			}
		}

		/**
		 * Loads the current page's original image at full size. A cached local copy is used
		 * directly and the original button is hidden. Otherwise the file is downloaded, recorded
		 * in the URL-to-local-path table and then shown. Non-HTTP paths load directly.
		 */
		public void loadCurrentImage() {
			Bundle arguments = getArguments();
			final String[] imagesPath = arguments.getStringArray("images_path");
			final int position = arguments.getInt("position");
			final String path = imagesPath[position];
			final String fixPath = CommonUtils.resolveUrl(path);
			if (fixPath.startsWith("http:")) {
				String localCachePath = CommonHandler.getLocalPathByServerUrl2(fixPath);
				if (localCachePath != null) {
					loadImage(localCachePath, path, Integer.MIN_VALUE, Integer.MIN_VALUE, true);
					if (getActivity() instanceof ImagePagerActivity) {
						((ImagePagerActivity) getActivity()).updateOriginalButton(false);
					}
				} else {
					String saveDirPath = FileSaveDir.IMAGE + fixPath.replace("http://", "").replace("/", "_").replace(".", "_") + ".ori";
					// A new download starts only when there is none yet or the last one has finished.
					// Otherwise the running one is left alone.
					if (downloader == null || downloader.isFinished()) {
						downloader = new HttpUtils().download(fixPath, saveDirPath, true, false, new RequestCallBack<File>() {
							@Override
							public void onStart() {
								super.onStart();
								if (getActivity() instanceof ImagePagerActivity) {
									((ImagePagerActivity) getActivity()).setTitleText("正在加载..");
								}
							}

							@Override
							public void onLoading(long total, long current, boolean deviceSupportRange) {
								super.onLoading(total, current, deviceSupportRange);
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								Toast.makeText(rootView.getContext(), "加载失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								String localPath = responseInfo.result.getAbsolutePath();
								// Recording the mapping lets later cache lookups in
								// updateOriginalButton, the save item and loadImageOnce find this
								// file.
								CommonHandler.setupServerUrlLocalPathRelationship2(fixPath, localPath);
								loadImage(localPath, path, Integer.MIN_VALUE, Integer.MIN_VALUE, true);
								if (getActivity() instanceof ImagePagerActivity) {
									((ImagePagerActivity) getActivity()).setTitleText("已完成");
									// The "done" title stays for one second before the button is
									// hidden. The activity is checked again because the user may
									// have left by then.
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											if (getActivity() != null && !getActivity().isFinishing()) {
												((ImagePagerActivity) getActivity()).updateOriginalButton(false);
											}
										}
									}, 1000);
								}
							}
						});
					}
				}

			} else {
				loadImage(fixPath, path, Integer.MIN_VALUE, Integer.MIN_VALUE, true);
			}
		}
	}

	public ArrayList<ImageItem> getImageItems() {

		return imageItems;
	}

	public HackyViewPager getViewPager() {
		return viewPager;
	}



	/**
	 * Keeps a map from position to live fragment, so the activity can call loadImageOnce and
	 * loadCurrentImage on the page being shown. getItem adds entries and destroyItem removes them.
	 */
	public class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private Map<Integer, ImagePagerFragment> fragmentMap = new HashMap<>();

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Picker mode counts the ImageItems; view-only mode counts the path array.
			return imageItems != null ? imageItems.size() : imagesPath.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Every page gets the same full arrays plus its own position, and reads its entry by
			// that index.
			ImagePagerFragment fragment = new ImagePagerFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("just_show", justShow);
			bundle.putInt("position", position);
			bundle.putStringArray("images_path", imagesPath);
			bundle.putStringArray("small_images_path", smallImagesPath);
			bundle.putBoolean("can_add_to_favorites", canAddToFavorites);
			bundle.putBoolean("no_long_click", noEvent);
			bundle.putBoolean("is_from_other_chat_world", fromOtherChatWorld);
			fragment.setArguments(bundle);
			fragmentMap.put(position, fragment);
			return fragment;
		}

		public ImagePagerFragment getFragment(int position) {
			return fragmentMap.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			fragmentMap.remove(position);
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Shares the TextView used by the original button. The click listener is cleared so status
	 * text shown during a download cannot restart it.
	 */
	public void setTitleText(String text) {
		TextView tv = (TextView) findViewById(ResourceIds.Id.tv);
		tv.setText(text);
		tv.setOnClickListener(null);
	}

	/**
	 * Shows the "view original" button only when asked to, in view-only mode, and when the current
	 * page has no cached local file under either the resolved or the raw URL. Clicking loads the
	 * original in the current page's fragment.
	 */
	public void updateOriginalButton(boolean visible) {
		TextView textView = (TextView) findViewById(ResourceIds.Id.tv);
		String path = "";
		if (viewPager != null && imagesPath != null) {
			path = CommonHandler.getLocalPathByServerUrl2(CommonUtils.resolveUrl(imagesPath[viewPager.getCurrentItem()]));
			if (TextUtils.isEmpty(path)) {
				path = CommonHandler.getLocalPathByServerUrl2(imagesPath[viewPager.getCurrentItem()]);
			}
		}
		if (visible && justShow && TextUtils.isEmpty(path)) {
			textView.setText("查看原图");
			textView.setVisibility(View.VISIBLE);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.getFragment(viewPager.getCurrentItem()).loadCurrentImage();
				}
			});
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * 格式化单位
	 */
	public static String formatSize(long size) {
		String showSize = "";
		float kiloByte = size / 1024f;
		if (kiloByte < 1000) {
			showSize = formatFloat(kiloByte) + "K";
		} else {
			float megaByte = kiloByte / 1024f;
			showSize = formatFloat(megaByte) + "M";
		}
		return showSize;
	}

	/**
	 * 截断保留一位小数
	 */
	private static String formatFloat(float f) {
		String str = String.valueOf(f);
		int len = str.length();
		if (str.contains(".") && len > str.indexOf(".") + 2)
			str = str.substring(0, str.indexOf(".") + 2);
		return str;
	}

	/**
	 * Reads all intent extras into fields. justShow is set only when the selected-image JSON is
	 * missing, and imageItems comes from the preferences key rather than from the intent.
	 */
	private void initIntentData() {
		maxSelectCount = getIntent().getIntExtra("extra_multiple_select_max_count", 0);
		smallImagesPath = getIntent().getStringArrayExtra("extra_small_images_path");
		imagesPath = getIntent().getStringArrayExtra("extra_images_path");
		noEvent = getIntent().getBooleanExtra("extra_no_event", false);
		pageIndex = getIntent().getIntExtra("extra_page_index", 0);
		canAddToFavorites = getIntent().getBooleanExtra("extra_can_add_to_favorites", false);
		if (getIntent().getExtras().containsKey("extra_is_from_other_chat_world")) {
			fromOtherChatWorld = getIntent().getBooleanExtra("extra_is_from_other_chat_world", false);
		}

		String selectedImagesJson = getIntent().getStringExtra("extra_selected_image_data");
		String originalImagesJson = getIntent().getStringExtra("extra_original_image_data");
		if (selectedImagesJson != null) {
			selectedImages = new Gson().fromJson(selectedImagesJson, new TypeToken<LinkedHashMap<Long, String>>() {
			}.getType());
		} else {
			justShow = true;
		}

		if (!TextUtils.isEmpty(originalImagesJson)) {
			originalImages = new Gson().fromJson(originalImagesJson, new TypeToken<LinkedHashMap<Long, String>>() {
			}.getType());
		} else {
			originalImages = new LinkedHashMap<>();
		}

		boolean isImageData = getIntent().getBooleanExtra("extra_image_data", false);
		if (isImageData) {
			Gson gson = new Gson();
			Type type = new TypeToken<ArrayList<ImageItem>>() {
			}.getType();
			String json = PrefsUtil.getString("image_picker_activity_shared_preferences_image_data", "");
			if (!TextUtils.isEmpty(json)) {
				imageItems = gson.fromJson(json, type);
			}
		}
	}

	/**
	 * initIntentData and setTheme run before super.onCreate because the theme must be set before
	 * the window's views are created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initIntentData();
		if (justShow) {
			setStatusBarTint(false);
			setTheme(ResourceIds.Styles.FullscreenTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutRes.activity_image_view_pager);
		originalCheckBox = (TextView) findViewById(ResourceIds.Id.selectCheckBox);
		if (justShow) {
			setRootFitsSystemWindows(false);
			setContentVisible(false);
			updateOriginalButton(true);
		}
		// Multi-select gets a check icon in picker mode. Single-select shows a confirm text
		// instead and hides the bottom bar in both modes.
		if (getIntent().getBooleanExtra("extra_is_multiple", false)) {
			if(!justShow){
				setRightIconResource(ResourceIds.DrawableRes2.skin_check_box_selector3);
			}
		}else{
			if (!justShow) {
				setRightTextOnly("确定");
			}
			findViewById(ResourceIds.Id.bottomBar).setVisibility(View.GONE);
		}
		if (imageItems != null) {
			setTitle2((pageIndex + 1) + "/" + imageItems.size());
		} else {
			setTitle2((pageIndex + 1) + "/" + imagesPath.length);
		}

		// Adding is refused once the limit is reached, but removing is always allowed: with a
		// limit of 9 and 9 chosen, tapping an unselected page shows a toast, while tapping a
		// selected one deselects it.
		if (!justShow) {
			getRightIcon().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedImages.size() >= maxSelectCount && !v.isSelected()) {
						Toast.makeText(ImagePagerActivity.this, "最多只能选择" + maxSelectCount + "张", Toast.LENGTH_SHORT).show();
					} else {
						ImageItem imageItem = imageItems.get(viewPager.getCurrentItem());
						if (!getRightIcon().isSelected()) {
							selectedImages.put(imageItem.getId(), imageItem.getPath());
						} else {
							selectedImages.remove(imageItem.getId());
						}
						getRightIcon().setSelected(!getRightIcon().isSelected());
						updateDoneButton();
					}
				}
			});

			originalCheckBox.setOnClickListener(this);
			doneButton = (Button) findViewById(ResourceIds.Id.doneBtn);
			doneButton.setOnClickListener(this);

			updateDoneButton();
		} else {
			// setCurrentItem does not fire onPageSelected when the item is already 0, so page 0
			// shows its index label here; other start pages get it from the listener.
			indexView = (TextView) findViewById(ResourceIds.Id.index);
			if (pageIndex == 0 && imagesPath.length != 1) {
				indexView.setText((pageIndex + 1) + "/" + imagesPath.length);
				indexShowCount++;
				showIndexView();
			}
			final int showCount = indexShowCount;
			indexView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (showCount == indexShowCount) {
						hideIndexView();
					}
				}
			}, 2000);
		}

		viewPager = (HackyViewPager) findViewById(ResourceIds.Id.viewPager);
		// Keeps one page on each side alive, so neighbours are created early but may defer loading
		// in onViewCreated.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(ScreenUtils.dpToPx(16f));
		adapter = new ImagePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(final int position) {
				// The original button is offered only for paths containing "http".
				if (imagesPath == null || TextUtils.isEmpty(imagesPath[position])) {
					updateOriginalButton(false);
				} else {
					if (imagesPath[position].contains("http")) {
						updateOriginalButton(true);
					} else {
						updateOriginalButton(false);
					}
				}

				updateCheckBoxes(position);

				if (!justShow) {
					if (imageItems != null) {
						setTitle2((position + 1) + "/" + imageItems.size());
					}
				} else {
					if (imagesPath.length != 1) {
						indexShowCount++;
						indexView.setText((position + 1) + "/" + imagesPath.length);
						showIndexView();
						final int showCount = indexShowCount;
						indexView.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (showCount == indexShowCount) {
									hideIndexView();
								}
							}
						}, 2000);
					}
				}

				// When the pager starts past page 0, the first callback comes from setCurrentItem
				// and is skipped; onViewCreated loads that page because it is current. Later
				// swipes on mobile data load the newly selected page here.
				if ((!firstPage || pageIndex == 0)
						&& !NetworkUtils.isWifi()
						&& justShow
						&& !noEvent
						) {
					ImagePagerFragment fragment = adapter.getFragment(viewPager.getCurrentItem());
					if (fragment != null)
						fragment.loadImageOnce();
				}

				firstPage = false;
			}
		});
		viewPager.setCurrentItem(pageIndex);
		updateCheckBoxes(pageIndex);

		// Page 0 gets no onPageSelected on start, so the button is set here. An empty path array
		// throws on index 0 and ends up in the catch, which hides the button.
		if (pageIndex == 0 && justShow) {
			try {
				if (imagesPath == null || TextUtils.isEmpty(imagesPath[0])) {
					updateOriginalButton(false);
				} else {
					if (imagesPath[0].contains("http")) {
						updateOriginalButton(true);
					} else {
						updateOriginalButton(false);
					}
				}
			} catch (Exception e) {
				updateOriginalButton(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(justShow){
			setImmersiveUi();
		}
	}

	/**
	 * In single-select picker mode, returns the current item's path with RESULT_OK.
	 */
	@Override
	public void onRightIconClick() {
		if(!justShow&&!getIntent().getBooleanExtra("extra_is_multiple",false)){
			ImageItem imageItem = imageItems.get(viewPager.getCurrentItem());
			String imagePath = imageItem.getPath();
			Intent data = getIntent().putExtra("extra_single_image_path", imagePath);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * The original checkbox toggles the current item in originalImages. The done button returns
	 * the selection only when it is non-empty, and other views go to the base class.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ResourceIds.Id.selectCheckBox) {
			v.setSelected(!v.isSelected());
			ImageItem imageItem = imageItems.get(viewPager.getCurrentItem());
			if (v.isSelected()) {
				originalImages.put(imageItem.getId(), imageItem.getPath());
			} else {
				originalImages.remove(imageItem.getId());
			}
			updateDoneButton();
		} else if (viewId == ResourceIds.Id.doneBtn) {
			if (selectedImages.size() == 0) {
				Toast.makeText(this, "你还没有选择图片", Toast.LENGTH_SHORT).show();
			} else {
				String images = GsonUtil.toJson(selectedImages);
				// putExtra returns the same intent, so the result carries all the original extras
				// plus the updated selection.
				Intent data = getIntent().putExtra("extra_selected_image_data", images);
				setResult(RESULT_OK, data);
				finish();
			}
		} else {
			super.onClick(v);
		}
	}


	/**
	 * Syncs the check icon and the original checkbox with the two maps for this page, and labels
	 * the checkbox with the current file's size. A missing file has length 0 and shows "0.0K".
	 */
	private void updateCheckBoxes(int position) {//init checkbox
		if (!justShow && selectedImages != null) {
			boolean isInclude = false;
			for (Map.Entry<Long, String> entry : selectedImages.entrySet()) {
				if (imageItems.get(position).getId() == entry.getKey()) {
					getRightIcon().setSelected(true);
					isInclude = true;
					break;
				}
			}
			if (!isInclude) {
				getRightIcon().setSelected(false);
			}

			boolean isOriginalIncluded = false;
			for (Map.Entry<Long, String> entry : originalImages.entrySet()) {
				if (imageItems.get(position).getId() == entry.getKey()) {
					originalCheckBox.setSelected(true);
					isOriginalIncluded = true;
					break;
				}
			}
			if (!isOriginalIncluded) {
				originalCheckBox.setSelected(false);
			}
			long length = new File(imageItems.get(viewPager.getCurrentItem()).getPath()).length();
			originalCheckBox.setText("原图（ " + formatSize(length) + "）");
		}
	}

	private void showIndexView() {
		if (indexView == null || indexView.getVisibility() == View.VISIBLE) return;
		// The first show waits 600 ms before fading in; later shows start at once. Each fade lasts
		// 300 ms.
		long delay = indexShowCount == 1 ? 600 : 0;
		indexView.postDelayed(new Runnable() {
			@Override
			public void run() {
				indexView.setVisibility(View.VISIBLE);
				ObjectAnimator oa = ObjectAnimator.ofFloat(indexView, "alpha", 0f, 1f);
				oa.setDuration(300);
				oa.start();
			}
		}, delay);
	}

	private void hideIndexView() {
		// Fades out over 300 ms and sets the label to GONE only when the fade ends, so
		// showIndexView's visibility check sees it as visible until then.
		if (indexView == null || indexView.getVisibility() == View.GONE) return;
		ObjectAnimator oa = ObjectAnimator.ofFloat(indexView, "alpha", 1f, 0f);
		oa.setDuration(300);
		oa.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				indexView.setVisibility(View.GONE);
			}
		});
		oa.start();
	}

	/**
	 * Besides refreshing the "count/max" label, it stores both maps in the result with code 1 on
	 * every change. Leaving with back therefore still hands the current state to the caller.
	 */
	private void updateDoneButton() {
		doneButton.setText("完成 (" + selectedImages.size() + "/" + maxSelectCount + ")");
		String images = GsonUtil.toJson(selectedImages);
		String originals = GsonUtil.toJson(originalImages);
		Intent data = getIntent().putExtra("extra_selected_image_data", images);
		data.putExtra("extra_original_image_data", originals);
		setResult(1, data);
	}
}
