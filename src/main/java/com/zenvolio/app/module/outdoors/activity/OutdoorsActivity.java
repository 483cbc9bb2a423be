/*
 * Hosts a module tab fragment for one interest and turns title-bar icon taps into actions chosen
 * by the current module's type. onCreate filters the interest's modules on a background task and
 * attaches the fragment only once they are ready. Types 9, 10 and 11 open filter popups built on
 * one pattern: the menu view is inflated and wired on first use, and a new PopupWindow is built
 * around it unless the kept one already holds it. OK or Clear then sends the joined selections or
 * null to the fragment as its keyword. Type 2 opens a map picker whose result is saved per user
 * and passed to the fragment, and types 10 and 11 also open publish or write screens.
 */
package com.zenvolio.app.module.outdoors.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvolio.app.app.AppApplication;
import com.zenvolio.app.fragment.ModuleTabFragment;
import com.zenvolio.app.module.outdoors.bean.OutdoorFilterItem;
import com.zenvolio.app.module.outdoors.util.FilterFactory;
import com.zenvolio.app.module.shopping.adapter.FilterGroupAdapter;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.MapShowActivity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.restful.api.request.account.ArticleModule;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.util.PendingStore;
import com.zenvolio.core.util.PrefsUtil;
import com.zenvolio.core.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class OutdoorsActivity extends TitleBarActivity {

	private ModuleTabFragment moduleFragment;
	/**
	 * Replaced by filterModules on the background thread and handed to the fragment in
	 * onPostExecute.
	 */
	private ArrayList<ArticleModule> articleModules;
	private PopupWindow interestPopup;
	private List<OutdoorFilterItem> interestItems;
	private View areaMenuView;
	private PopupWindow areaPopup;
	private PopupWindow activityPopup;
	private List<OutdoorFilterItem> activityItems;
	private FilterGroupAdapter activityAdapter;
	private View activityMenuView;
	private ArrayList<OutdoorFilterItem> areaItems;
	private FilterGroupAdapter interestAdapter;
	private FilterGroupAdapter areaAdapter;
	private View interestMenuView;

	/**
	 * The interest id travels as the int extra "id", which onCreate reads back with -1 as default
	 * and forwards in the fragment's arguments.
	 */
	public static Intent newIntent(Activity activity, int interestId){
		Intent intent = new Intent(activity, OutdoorsActivity.class);
		intent.putExtra("id", interestId);
		return intent;
	}

	private void loadActivityItems() {
		activityItems = FilterFactory.allFilters(this);
	}

	private void showActivityFilterPopup(int width) {
		final View rightBtn = findViewById(R.id.rightIcon);
		activityPopup.setAnimationStyle(R.style.PopupAnimation);
		// Callers pass -1 for the width, the value of ViewGroup.LayoutParams.MATCH_PARENT, so with
		// a 100 px icon xoff = (int) -(-1 - 70) = 71.
		int xoff = (int) -(width-rightBtn.getWidth()*0.7);
		activityPopup.showAsDropDown(rightBtn, xoff, -ScreenUtils.dpToPx(1));
		setTitle2("筛选");
		// Dismissing restores the interest name that onCreate put in the title, undoing the filter
		// title set just above.
		activityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setTitle2(AppApplication.getMyUser(interestId).getInterestName());
			}
		});
	}

	/**
	 * The first call inflates the filter layout, wires Clear and OK, and fills a new adapter;
	 * later calls reuse that view and, unless the kept popup already holds it, wrap it in a new
	 * PopupWindow before showing.
	 */
	private void toggleInterestFilter(int width, int height) {
		if (interestPopup != null && interestMenuView == interestPopup.getContentView()) {
			interestPopup.dismiss();
		} else if (interestMenuView == null) {
			interestMenuView = layoutInflater.inflate(R.layout.layout_menu_together_filter,
					null, false);
			final ListView tagsList = (ListView) interestMenuView.findViewById(R.id.filter_list);
			final TextView clear = (TextView) interestMenuView.findViewById(R.id.clear);
			TextView ok = (TextView) interestMenuView.findViewById(R.id.ok);
			// Clear passes true to clearSelections and resets the keyword, whereas a touch
			// dismissal passes false and leaves the keyword as it was.
			clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					interestPopup.dismiss();
					if (interestAdapter != null) {
						interestAdapter.clearSelections(true);
						moduleFragment.setKeyword(null);
					}
					// Stays disabled after clearing; this view is also handed to the adapter's
					// constructor below.
					clear.setEnabled(false);
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					interestPopup.dismiss();
					if (interestAdapter != null) {
						moduleFragment.setKeyword(interestAdapter.joinFilters());
					}
				}
			});
			interestAdapter = new FilterGroupAdapter(this, clear);
			if (interestItems == null) {
				loadInterestItems();
			}
			interestAdapter.setFilterItems(interestItems);
			tagsList.setAdapter(interestAdapter);

			createInterestPopup(interestMenuView, width, height);
		} else {
			createInterestPopup(interestMenuView, width, height);
		}

		showInterestFilterPopup(width);
	}

	/**
	 * A background drawable is set, which PopupWindow needs to dismiss on outside touches on older
	 * Android versions. Touches on the content view that no child consumes, such as the space
	 * around the list, cancel unconfirmed selections, dismiss the popup and null the field;
	 * returning false lets the touch carry on.
	 */
	private void createActivityPopup(View contentView,int width,int height) {
		activityPopup = new PopupWindow(contentView, width,height,
				true);

		activityPopup.setBackgroundDrawable(new BitmapDrawable());
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (activityPopup != null && activityPopup.isShowing()) {
					if (activityAdapter != null) {
						activityAdapter.clearSelections(false);
					}
					activityPopup.dismiss();
					// With the field null, the next toggle skips its first branch and wraps the
					// kept menu view in a new window.
					activityPopup = null;
				}
				return false;
			}
		});
	}

	/**
	 * Keeps only modules whose type is 16 or lower and not 6, in a fresh list, so onPostExecute
	 * never receives null; types [2, 6, 9, 20] become [2, 9], and null or empty input gives an
	 * empty list.
	 */
	private void filterModules(List<ArticleModule> articleModules) {
		this.articleModules = new ArrayList<>();
		if (articleModules != null && articleModules.size() > 0) {
			for(ArticleModule module : articleModules){
				if(module.getModuleType() > 16){
					continue;
				} else if (module.getModuleType() == 6) {
					continue;
				}

				this.articleModules.add(module);
			}
		}
	}

	private void loadInterestItems() {
		interestItems = FilterFactory.typeFilters11(this);
	}

	/**
	 * Same construction and touch-to-cancel handling as createActivityPopup, applied to the
	 * interest popup.
	 */
	private void createInterestPopup(View contentView,int width,int height) {
		interestPopup = new PopupWindow(contentView, width,height,
				true);

		interestPopup.setBackgroundDrawable(new BitmapDrawable());
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (interestPopup != null && interestPopup.isShowing()) {
					if (interestAdapter != null) {
						interestAdapter.clearSelections(false);
					}
					interestPopup.dismiss();
					interestPopup = null;
				}
				return false;
			}
		});
	}

	private void showInterestFilterPopup(int width) {
		final View rightBtn = findViewById(R.id.rightIcon);
		interestPopup.setAnimationStyle(R.style.PopupAnimation);
		int xoff = (int) -(width-rightBtn.getWidth()*0.7);
		interestPopup.showAsDropDown(rightBtn, xoff, -ScreenUtils.dpToPx(1));
		setTitle2("筛选");
		interestPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setTitle2(AppApplication.getMyUser(interestId).getInterestName());
			}
		});
	}

	/**
	 * Same flow as toggleInterestFilter, with the full filter set from FilterFactory.allFilters.
	 */
	private void toggleActivityFilter(int width,int height) {
		if (activityPopup != null && activityMenuView == activityPopup.getContentView()) {
			activityPopup.dismiss();
		} else if (activityMenuView == null) {
			activityMenuView = layoutInflater.inflate(R.layout.layout_menu_together_filter,
					null, false);
			final ListView tagsList = (ListView) activityMenuView.findViewById(R.id.filter_list);
			final TextView clear = (TextView) activityMenuView.findViewById(R.id.clear);
			TextView ok = (TextView) activityMenuView.findViewById(R.id.ok);
			clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activityPopup.dismiss();
					if (activityAdapter != null) {
						activityAdapter.clearSelections(true);
						moduleFragment.setKeyword(null);
					}
					clear.setEnabled(false);
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activityPopup.dismiss();
					if (activityAdapter != null) {
						moduleFragment.setKeyword(activityAdapter.joinFilters());
					}
				}
			});
			activityAdapter = new FilterGroupAdapter(this, clear);
			if (activityItems == null) {
				loadActivityItems();
			}
			activityAdapter.setFilterItems(activityItems);
			tagsList.setAdapter(activityAdapter);

			createActivityPopup(activityMenuView, width, height);
		} else {
			createActivityPopup(activityMenuView, width, height);
		}

		showActivityFilterPopup(width);
	}

	private void createAreaPopup(View contentView,int width,int height) {
		areaPopup = new PopupWindow(contentView, width,height,
				true);

		areaPopup.setBackgroundDrawable(new BitmapDrawable());
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (areaPopup != null && areaPopup.isShowing()) {
					if (areaAdapter != null) {
						areaAdapter.clearSelections(false);
					}
					areaPopup.dismiss();
					areaPopup = null;
				}
				return false;
			}
		});
	}

	private void loadAreaFilters() {
		areaItems = FilterFactory.typeFilters10(this);
	}

	/**
	 * The second icon serves only type 10 (area filter) and type 11 (interest filter); a missing
	 * module, type 0 or any other type does nothing.
	 */
	@Override
	public void onRightIcon2Click() {
		ArticleModule module = moduleFragment.getCurrentModule();
		if(module == null || module.getModuleType() == 0){
			return;
		} else if(module.getModuleType() == 10) {
			toggleAreaFilter(-1, -1);
		} else if(module.getModuleType() == 11){
			toggleInterestFilter(-1, -1);
		}
	}

	private void showAreaFilterPopup(int width) {
		final View rightBtn = findViewById(R.id.rightIcon);
		areaPopup.setAnimationStyle(R.style.PopupAnimation);
		int xoff = (int) -(width-rightBtn.getWidth()*0.7);
		areaPopup.showAsDropDown(rightBtn, xoff, -ScreenUtils.dpToPx(1));
		setTitle2("筛选");
		areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setTitle2(AppApplication.getMyUser(interestId).getInterestName());
			}
		});
	}

	/**
	 * Same flow as the other two toggles, using the area filter items.
	 */
	private void toggleAreaFilter(int width,int height) {
		if (areaPopup != null && areaMenuView == areaPopup.getContentView()) {
			areaPopup.dismiss();
		} else if (areaMenuView == null) {
			areaMenuView = layoutInflater.inflate(R.layout.layout_menu_together_filter,
					null, false);
			final ListView tagsList = (ListView) areaMenuView.findViewById(R.id.filter_list);
			final TextView clear = (TextView) areaMenuView.findViewById(R.id.clear);
			TextView ok = (TextView) areaMenuView.findViewById(R.id.ok);
			clear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					areaPopup.dismiss();
					if (areaAdapter != null) {
						areaAdapter.clearSelections(true);
						moduleFragment.setKeyword(null);
					}
					clear.setEnabled(false);
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					areaPopup.dismiss();
					if (areaAdapter != null) {
						moduleFragment.setKeyword(areaAdapter.joinFilters());
					}
				}
			});
			areaAdapter = new FilterGroupAdapter(this, clear);
			if (areaItems == null) {
				loadAreaFilters();
			}
			areaAdapter.setFilterItems(areaItems);
			tagsList.setAdapter(areaAdapter);

			createAreaPopup(areaMenuView, width, height);
		} else {
			createAreaPopup(areaMenuView, width, height);
		}

		showAreaFilterPopup(width);
	}


	/**
	 * The first icon maps type 2 to the map picker (request 1), 9 to the activity filter, 10 to
	 * the publish screen (request 2) and 11 to the note writer, which returns no result; other
	 * types do nothing.
	 */
	@Override
	public void onRightIconClick() {
		super.onRightIconClick();
		ArticleModule module = moduleFragment.getCurrentModule();
		if (module == null || module.getModuleType() == 0) {
			return;
		}
		
		if (module.getModuleType() == 2) {
			Intent intent = new Intent(this, MapShowActivity.class);
			intent.putExtra("type", 3);
			startActivityForResult(intent, 1);
		}else if (module.getModuleType() == 9) {
			toggleActivityFilter(-1, -1);
		}else if (module.getModuleType() == 10) {
			// When restartApp returns true, the publish screen is not opened.
			if (PendingStore.restartApp(this)) {
				return;
			}

			Intent intent = new Intent(this, TogetherPublishActivity.class);
			startActivityForResult(intent,2);
		} else if(module.getModuleType() == 11){
			if (PendingStore.restartApp(this)) {
				return;
			}

			Intent intent = new Intent(this, NoteInfoWriteActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Only RESULT_OK results are handled; request codes match those set in onRightIconClick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				String location = data.getStringExtra("location");
				if (TextUtils.isEmpty(location)) {
					return;
				}
                // Missing coordinates read as 0, and any value at or below zero ends handling, as
                // does an empty location name.
                double lat = data.getDoubleExtra("lat", 0D);
                double lng = data.getDoubleExtra("lng", 0D);
				if (lat <= 0 || lng <= 0) {
					return;
				}

				// Stops if the picked location equals the one already stored for this user.
				String old = PrefsUtil.getString3("location"+AppApplication.getMyUser(interestId).getId(), "");
				if (location.equals(old)) {
					return;
				}
				// Location name and coordinates are stored under keys suffixed with the user id,
				// so each user keeps its own; the coordinates are narrowed to float for storage
				// while the fragment gets the full doubles.
				setRightTextOnly(location);
				PrefsUtil.putString3("location"+AppApplication.getMyUser(interestId).getId(), location);
				PrefsUtil.putFloat2("lat"+AppApplication.getMyUser(interestId).getId(), (float) lat);
				PrefsUtil.putFloat2("lng"+AppApplication.getMyUser(interestId).getId(), (float) lng);
				moduleFragment.setLocation(lat, lng);
				break;
			// A confirmed publish clears the area selections and resets the keyword, so the
			// fragment shows unfiltered content.
			case 2:
				if (areaAdapter != null) {
					areaAdapter.clearSelections(true);
				}
				moduleFragment.setKeyword(null);
				break;
			}
		}
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle2(AppApplication.getMyUser(getInterestId2()).getInterestName());
		setContentView(R.layout.activity_personal_page);

		// The fragment is configured with type 2 and the launching interest id but is not attached
		// until its modules are ready.
		moduleFragment = new ModuleTabFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		bundle.putInt("id", getIntent().getIntExtra("id", -1));
		moduleFragment.setArguments(bundle);
		CommonUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				// Runs off the main thread; articleModules is read in onPostExecute, which runs on
				// the main thread after this returns.
				filterModules(AppApplication.getMyUser(interestId).getInterest().getModules());
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				moduleFragment.setModules(articleModules);
				// Attached only after setModules, so the fragment starts with its module list.
				getSupportFragmentManager().beginTransaction().replace(R.id.container,
					moduleFragment, "new ModulesFragment()").commit();
			}

		}, new Object[0]);
	}

}
