/*
 * Shows one stored article as a scrollable page: a header image, the title, a byline, the date
 * with a reading time, keyword tags and the body rendered in a WebView, plus a floating action
 * sheet of page actions. onCreateView binds the views into a holder. Each onStart reloads the
 * article from the "article_id" argument and calls bindArticle, then loadContent. loadContent
 * renders the stored content and, for summary-only articles, fetches the full text and renders the
 * body again. In magazine mode the body colors come from a palette of the loaded header image, so
 * the body can be drawn once plainly and again after the image arrives. Reading signals go back to
 * the data source: the read flag on pause, and on destroy the learning priority and the scroll
 * position.
 */
package com.calberio.paperboy.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.calberio.paperboy.R;
import com.calberio.paperboy.activities.PictureActivity;
import com.calberio.paperboy.activities.PurchaseActivity;
import com.calberio.paperboy.listeners.HtmlCallback;
import com.calberio.paperboy.customviews.MorphingFab;
import com.calberio.paperboy.customviews.ObservableScrollView;
import com.calberio.paperboy.customviews.PaperToast;
import com.calberio.paperboy.customviews.SwipeBackLayout;
import com.calberio.paperboy.dataobjs.ContentFormatInfo;
import com.calberio.paperboy.dataobjs.ProcessedHtml;
import com.calberio.paperboy.dataobjs.TextToTranslate;
import com.calberio.paperboy.dataobjs.TranslatedText;
import com.calberio.paperboy.dataobjs.UserProfile;
import com.calberio.paperboy.dataobjs.holder.ArticlePageViewHolder;
import com.calberio.paperboy.dataobjs.server.MercuryResponse;
import com.calberio.paperboy.datatypes.PaperBoyConstants;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.datatypes.PaperboyEnums;
import com.calberio.paperboy.datatypes.MediaOperations;
import com.calberio.paperboy.events.EventType;
import com.calberio.paperboy.events.MessageEvent;
import com.calberio.paperboy.logging.AppLogger;
import com.calberio.paperboy.realm.ArticleInRealm;
import com.calberio.paperboy.realm.SettingsOverrideInRealm;
import com.calberio.paperboy.realm.StringInRealm;
import com.calberio.paperboy.service.ReadOutService;
import com.calberio.paperboy.utils.ColorUtils;
import com.calberio.paperboy.utils.CommonUtils;
import com.calberio.paperboy.utils.FeedlyCategories;
import com.calberio.paperboy.utils.GlideHelper;
import com.calberio.paperboy.utils.GradientDrawableFactory;
import com.calberio.paperboy.utils.HtmlParseTask;
import com.calberio.paperboy.utils.HtmlUtils;
import com.calberio.paperboy.utils.NetworkUtils;
import com.calberio.paperboy.utils.OfflineAdHelper;
import com.calberio.paperboy.utils.Preferences;
import com.calberio.paperboy.utils.RemoteConfigManager;
import com.calberio.paperboy.utils.ServerClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gordonwong.materialsheetfab.MaterialSheetFab;

import java.util.Locale;

import jonathanfinerty.once.Amount;
import jonathanfinerty.once.Once;

import me.grantland.widget.AutofitTextView;
import me.zhanghai.android.effortlesspermissions.AfterPermissionDenied;
import me.zhanghai.android.effortlesspermissions.EffortlessPermissions;
import me.zhanghai.android.effortlesspermissions.OpenAppDetailsDialogFragment;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticlePageFragment extends CustomFragment implements ObservableScrollView.ScrollCallbacks {

	/**
	 * Reloaded from the data source in every onStart. It is null when the argument is missing or
	 * the id is unknown, and in that case onStart returns before binding anything.
	 */
	private ArticleInRealm article;
	/**
	 * Set only when Glide delivers a BitmapDrawable. The magazine-mode palette path requires it,
	 * so until then the body is rendered with the plain theme colors.
	 */
	private Bitmap articleImage;
	private ArticlePageViewHolder viewHolder;
	/**
	 * Latches to true: setUserVisibleHint copies the hint only while this is still false, so once
	 * the page has been shown, later hides don't clear it. onPause and onDestroy check it, so
	 * pages that were created but never seen are neither marked read nor scored.
	 */
	private boolean userVisible = false;
	private Handler handler;
	private Preferences prefs;
	private ObservableScrollView scrollView;
	private View transparentView;
	private HtmlParseTask htmlProcessingTask;
	/**
	 * Reference distance for the toolbar show/hide hysteresis in onScrolled. It is reset to
	 * Integer.MAX_VALUE on each resume.
	 */
	private float lastScrollY;

	/**
	 * Decided once in onCreate from network availability. It gates both automatic image loading
	 * inside the WebView and the full-text fetch in loadContent.
	 */
	private boolean loadImages;
	private View loadingView;
	private MaterialSheetFab fabSheet;

	private AdView adView;

	/**
	 * True from the moment translation requests are sent until the user asks for the original
	 * back. onTranslateClicked toggles on it.
	 */
	boolean translating = false;

	/**
	 * Holds the image URL between the snackbar click and downloadImage, because the permission
	 * helper calls downloadImage again with no arguments after a grant.
	 */
	private String downloadUrl;

	/**
	 * Permission set that downloadImage checks and requests before saving into the public
	 * Downloads folder.
	 */
	private static final String[] WRITE_PERMISSIONS = {
			"android.permission.WRITE_EXTERNAL_STORAGE"
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(!userVisible) {
			userVisible = isVisibleToUser;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		articleImage = null;
		// Each new page starts with the host's toolbar hidden; onScrolled shows it again when the
		// user scrolls back up.
		PaperBoyContext.getEventBus().post(new MessageEvent(EventType.HIDE_TOOLBAR));
		handler = new Handler();
		prefs = Preferences.getInstance();
		// Sampled once per fragment instance. If connectivity changes while the page lives, image
		// loading and the full-text fetch still follow this value.
		loadImages = NetworkUtils.isNetworkAvailable(getContext());


		Answers.getInstance().logContentView(new ContentViewEvent());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.article_item_page, container, false);

		scrollView = v.findViewById(R.id.scroll_view);
		// The scroll callbacks drive onScrolled (title fade and toolbar), and the bottom listener
		// feeds learning priority through onBottomReached.
		scrollView.setCallbacks(this);
		scrollView.setOnBottomReachedListener(createBottomReachedListener());
		transparentView = v.findViewById(R.id.transView);
		loadingView = v.findViewById(R.id.loading);

		ViewCompat.setNestedScrollingEnabled(scrollView, true);
		// bindViews must run first, because applyOverlay, applyTypefaces and setupFabSheet all
		// read viewHolder.
		bindViews(v);
		applyOverlay(viewHolder);

		applyTypefaces();
		setupFabSheet(v);
		setupSwipeBack(v);
		return v;
	}

	private void setupSwipeBack(View v) {
		SwipeBackLayout layout = v.findViewById(R.id.swipe_layout);
		layout.setEnableFlingBack(false);
		layout.setDragEdge(SwipeBackLayout.DragEdge.BOTTOM);
	}


	@Override
	public void onStart() {
		super.onStart();
		// Fetching here rather than in onCreate means each return to the page binds the article's
		// current stored state.
		if(getArguments()!=null) {

			String articleId = getArguments().getString("article_id");
			article = dataSource.getArticle(articleId);
		}

		// With no article nothing is bound, so the loading view stays as the layout left it, since
		// only bindArticle hides it.
		if(article==null) return;

		if(prefs.getBoolean(R.string.pref_tags, true)) {
			// onStart runs again on each return to the same view, so the tags of the last start
			// go first.
			viewHolder.keywords.removeAll();
			for(StringInRealm s : article.getKeywords()) {
				Tag tag = new Tag(s.getString());
				tag.tagTextColor = getResources().getColor(android.R.color.white);
				tag.layoutColor = getResources().getColor(R.color.teal_blue);
				viewHolder.keywords.addTag(tag);
			}
			// Tapping a tag opens showFilterDialog prefilled with that tag's text.
			viewHolder.keywords.setOnTagClickListener(createTagClickListener());
		}


		Intent intent = getActivity().getIntent();

		// Set when the activity was opened from a notification's share action. Every page of this
		// activity reads the same intent, so the id check limits the share sheet to the page for
		// that article.
		if(intent.getBooleanExtra("paperboy.NOTIFICATION_SHARE_ACTION", false)) {
			if (intent.getStringExtra("article_id").equals(article.getArticleId()))
				CommonUtils.shareArticle(getActivity(), article);
		}


		// bindArticle fills the header and sets up gestures, ads and translation; loadContent then
		// renders the body, so the header is in place before the WebView loads.
		bindArticle();

		loadContent();

		//show ads
		if(getArguments()!=null && getArguments().getBoolean("show_ad")) {
			PaperBoyContext.getEventBus().post(new MessageEvent(EventType.SHOW_AD));
		}
	}

	/**
	 * Touch handling for the full-screen transparent overlay above the header. A double tap opens
	 * the header image in PictureActivity, and a single tap opens the media link when the play
	 * button is visible.
	 */
	public void setupSwipeGestures() {

		final GestureDetector tapGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown claims the gesture; without it the detector would not
				// receive the following events it needs to recognise taps and double taps.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if(!TextUtils.isEmpty(article.getImageLink())) {
					Intent intent = new Intent(getContext(), PictureActivity.class);
					intent.putExtra("PIC", article.getImageLink());
					startActivity(intent);
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {

				// The play icon is visible only when updatePlayButton found a media link; the link
				// is still checked for emptiness before it is launched.
				if(viewHolder.play.getVisibility()==TextView.VISIBLE) {
					String uri = article.getMediaLink();
					if(!TextUtils.isEmpty(uri)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(intent);
					}
				}
				return true;
			}
		});
		transparentView.setOnTouchListener((v, event) -> tapGestureDetector.onTouchEvent(event));
	}

	/**
	 * Unlike the overlay, the body's onDown returns false, so the listener does not consume the
	 * touch and the WebView still scrolls and follows links while the detector watches for a
	 * double tap.
	 */
	public void setupSummaryGestures() {

		final GestureDetector tapGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {

				Preferences prefs = Preferences.getInstance();

				// The double-tap action comes from preferences: BACK leaves the page, OPEN loads
				// the article link, and NOTHING or any other value does nothing but still reports
				// the tap as handled.
				String doubleTapAction = prefs.getString(R.string.pref_double_tap_action, getString(R.string.doubleTapDefault));
				if(doubleTapAction.equals("BACK")) {
					getActivity().onBackPressed();
				}
				else if(doubleTapAction.equals("OPEN")) {
					// Custom Tabs are used on Jelly Bean MR2 and newer when the browser selection
					// is the default "0"; otherwise a plain ACTION_VIEW intent goes to whichever
					// app handles the link.
					if (CommonUtils.isJellyBeanMr2() && prefs.getString(R.string.pref_browser_selection, "0").equals("0")) {
						openCustomTab(article.getLink());
					} else {
						openUrl(article.getLink());
					}
				}
				else if(doubleTapAction.equals("NOTHING")) {

				}
				return true;
			}


		});

		viewHolder.summary.setOnTouchListener((v, event) -> tapGestureDetector.onTouchEvent(event));


	}

	/**
	 * A double tap on the title toggles the article's reading-list membership; onDown returns true
	 * so the title consumes its touches.
	 */
	public void setupTitleGestures(View view) {

		final GestureDetector tapGestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				toggleReadingList();
				return true;
			}
		});

		view.setOnTouchListener((v, event) -> tapGestureDetector.onTouchEvent(event));
	}


	@Override
	public void onResume() {
		super.onResume();
		// The WebView is resumed and paused together with the fragment.
		viewHolder.summary.onResume();
		// Registration is paired with unregister in onPause, so handleBusEvents receives events
		// only while the page is in the foreground.
		PaperBoyContext.getEventBus().register(this);
		// Integer.MAX_VALUE makes the first onScrolled after resuming take the hide branch,
		// because MAX_VALUE minus any on-screen distance is more than 10.
		lastScrollY = Integer.MAX_VALUE;

		if(adView!=null) {
			adView.resume();
		}

	}

	@Override
	public void onPause() {
		// setArticleUnread(id, false) marks the article read only if the page was ever visible, then
		// refreshes widgets.
		if(userVisible) markAsRead();
		if(adView!=null) {
			adView.pause();
		}
		// Any body load still in progress is stopped before the WebView is paused.
		viewHolder.summary.stopLoading();
		viewHolder.summary.onPause();
		PaperBoyContext.getEventBus().unregister(this);

		super.onPause();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		if (v instanceof WebView) {
			WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			if (result != null) {
				int type = result.getType();
				// Only image hits at a web address offer a download; an inline picture (a data:
				// address) has nothing the download manager can fetch. The snackbar stays until the
				// user acts on it.
				if ((type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) && URLUtil.isNetworkUrl(result.getExtra())) {

					final String url = result.getExtra();
					Snackbar.make(getView().findViewById(R.id.root),"Download image ? ", Snackbar.LENGTH_INDEFINITE)
							.setAction(android.R.string.yes, view -> onImageDownloadClicked(url, view))
							.show();

				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are forwarded so EffortlessPermissions can invoke the method annotated for
		// request code 1, on grant or on denial.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EffortlessPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	private void onImageDownloadClicked(String url, View view) {
		downloadUrl = url;
		downloadImage();

	}

	// Run again by the permission helper once the permission is granted, so the URL is kept in
	// downloadUrl.
	@AfterPermissionGranted(1)
	private void downloadImage() {
		String url = downloadUrl;
		// There are three outcomes. With permission the download is queued. If the user has
		// permanently denied it, a dialog points to the app settings. Otherwise the permission is
		// requested with request code 1, whose grant runs this method again.
		if (EffortlessPermissions.hasPermissions(this, WRITE_PERMISSIONS))
		{
			DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

			DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
			// Saved in public Downloads under the URL's last path segment, or a name made from the
			// URL when its path has none.
			String name = Uri.parse(url).getLastPathSegment();
			req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name != null ? name : URLUtil.guessFileName(url, null, null));
			// The system notification shows progress and stays after the download completes.
			req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			downloadManager.enqueue(req);

		} else if (EffortlessPermissions.somePermissionPermanentlyDenied(this, WRITE_PERMISSIONS)) {

			OpenAppDetailsDialogFragment.show(R.string.save_file_permission_permanently_denied_message, R.string.open_settings, this);

		} else {
			EffortlessPermissions.requestPermissions(this, R.string.save_file_permission_request_message, 1, WRITE_PERMISSIONS);
		}
	}

	@AfterPermissionDenied(1)
	private void onSaveFilePermissionDenied() {
		PaperToast.showResToast(getActivity(), R.string.save_file_permission_denied, Toast.LENGTH_SHORT);
	}

	private TagView.OnTagClickListener createTagClickListener() {
		return (tag, position) -> showFilterDialog(tag, position);
	}

	/**
	 * Turns a keyword tag into a stored filter. The dialog is prefilled with the tag text, and its
	 * radio group picks FILTER_COLLATE or FILTER_QUARANTINE.
	 */
	private void showFilterDialog(Tag tag, int position) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.dialog_add_filter, null);



		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setView(view);

		TextView input = view.findViewById(R.id.input);
		input.setText(tag.text);

		RadioGroup rg = view.findViewById(R.id.radioGroup);
		b.setPositiveButton(android.R.string.ok, (dialog, which) -> onFilterConfirmed(input, rg, dialog, which));

		b.setNegativeButton(getString(android.R.string.cancel), null);

		b.show();

		final TextView filterTypeHint = view.findViewById(R.id.filterTypeHint);

		// The hint listener is attached after show(); the hint changes only when the checked
		// option changes, so it starts with the layout's own text.
		rg.setOnCheckedChangeListener((group, checkedId) -> onFilterTypeChanged(filterTypeHint, group, checkedId));
	}

	/**
	 * Maps the checked radio id to its hint string; ids other than the two options leave the hint
	 * unchanged.
	 */
	private static void onFilterTypeChanged(TextView filterTypeHint, RadioGroup group, int checkedId) {
		switch(checkedId) {
			case R.id.radioF:
				filterTypeHint.setText(R.string.filter_hint);
				break;

			case R.id.radioQ:
				filterTypeHint.setText(R.string.quarantine_hint);
				break;
		}
	}

	/**
	 * Empty handler: the positive button only closes the dialog.
	 */
	private static void onMessageDialogPositive(DialogInterface dialog, int which) {

	}

	private void openPurchase(DialogInterface dialog, int which) {
		startActivity(new Intent(getContext(), PurchaseActivity.class));
	}

	private void onFilterConfirmed(TextView input, RadioGroup group, DialogInterface dialog, int which) {
		String filterTerm = input.getText().toString();

		// With an empty term, or with no option checked, no filter is stored; the confirmation
		// snackbar and announcement below run in every case.
		if(!TextUtils.isEmpty(filterTerm)) {
			switch (group.getCheckedRadioButtonId()) {
				case R.id.radioF:
					dataSource.addFilter(filterTerm, PaperboyEnums.FILTER_COLLATE);
					break;

				case R.id.radioQ:
					dataSource.addFilter(filterTerm, PaperboyEnums.FILTER_QUARANTINE);
					break;
			}
		}
		Snackbar.make(getView().findViewById(R.id.root), R.string.filter_added, Snackbar.LENGTH_SHORT)
				.show();
		CommonUtils.announceForAccessibility(getView(), getString(R.string.filter_added));

	}

	/**
	 * Receives the result of the text-to-speech data check that checkTtsData starts with request
	 * code 101.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == 101) {
			// RESULT_OK returns with no action. Any other code that is not CHECK_VOICE_DATA_PASS
			// asks the system to install voice data, and shows an info dialog when no activity can
			// do that.
			if (resultCode == Activity.RESULT_OK) {
				return;
			} else if(resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS){
				try {
					Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
				}catch (ActivityNotFoundException ex) {
					new InfoDialogFragment()
							.setInfo(getString(R.string.tts_unavailable), getString(R.string.tts_unavailable_desc), null)
							.show(getFragmentManager(), "dialog_tag");
				}
			}
			else {

				CommonUtils.announceForAccessibility(getView().findViewById(R.id.rootContainer), getString(R.string.preparing_media_player));

				// On a pass, ReadOutService is started with an INIT operation plus the title, the
				// stored content and the feed language, so it can speak this article.
				Bundle bundle = new Bundle();
				bundle.putSerializable("OPERATION", MediaOperations.INIT);
				bundle.putString("article_title", article.getTitle());
				bundle.putString("article_fulltext", article.getContent());
				bundle.putString("article_lang", dataSource.getFeedLanguage(article.getSubsId()));
				Intent startIntent = new Intent(getActivity(), ReadOutService.class);
				startIntent.putExtras(bundle);
				getActivity().startService(startIntent);
			}
		}
	}

	private ObservableScrollView.OnBottomReachedListener createBottomReachedListener() {
		return () -> onBottomReached();
	}

	/**
	 * Reaching the bottom passes 1.0 to the feed's learning priority, a stronger signal than the
	 * 0.2 passed from onDestroy.
	 */
	private void onBottomReached() {
		if(article !=null) {
			dataSource.addLearningPriority(article.getSubsId(), 1.0f);
		}

	}

	/**
	 * Ads show only when remote config enables them. A pref_image_ratio of "0" selects the top ad
	 * view and any other value selects the bottom one, and only the selected view is loaded.
	 */
	private void setupAds() {
		if(RemoteConfigManager.getInstance().isArticleAdEnabled()) {
			String imageAdRatio = prefs.getString(R.string.pref_image_ratio, "0");
			int adViewId = R.id.adViewBottom;

			if (imageAdRatio.equals("0")) {
				adViewId = R.id.adViewTop;
			}

			adView = getView().findViewById(adViewId);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setAdListener(createAdListener(adView));

		} else {
			getView().findViewById(R.id.adViewBottom).setVisibility(View.GONE);
			getView().findViewById(R.id.adViewTop).setVisibility(View.GONE);
		}
	}

	private AdListener createAdListener(AdView adView) {
		return new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The ad view is made visible only once an ad has actually loaded.
				adView.setVisibility(View.VISIBLE);
				AppLogger.logDebug("Ad loaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// On failure, OfflineAdHelper fills the native text ad container instead.
				LinearLayout containerLayout = getView().findViewById(R.id.nativeTxtAdContainer);

				OfflineAdHelper helper = new OfflineAdHelper();
				helper.showOfflineAd(getActivity(), containerLayout);
			}
		};
	}

	private void showPubDate() {
		if(TextUtils.isEmpty(article.getPubDate()+"")) {
			viewHolder.pubDate.setVisibility(TextView.GONE);
		}
		else {
			// getRelativeTimeSpanString turns the millisecond timestamp into a phrase relative to
			// now, such as "2 hours ago".
			String timeWindow = DateUtils.getRelativeTimeSpanString(article.getPubDate()).toString();
			viewHolder.pubDate.setText(timeWindow);
			viewHolder.pubDate.setVisibility(TextView.VISIBLE);
		}
	}

	private void markAsRead() {
		if(article!=null) {
			dataSource.setArticleUnread(article.getArticleId(), false);
			// Widgets are refreshed after the read flag changes so they reflect the new state.
			CommonUtils.updateWidgets(getActivity());
		}
	}

	/**
	 * Flips the saved state based on the article's current flag, then confirms with a snackbar and
	 * an accessibility announcement of the same message.
	 */
	private void toggleReadingList() {

		if(article.isSaved()) {
			dataSource.setArticleSaved(article.getArticleId(), false);
			Snackbar.make(getView().findViewById(R.id.rootContainer), R.string.reading_list_remove, Snackbar.LENGTH_LONG)
					.show();
			CommonUtils.announceForAccessibility(getView().findViewById(R.id.rootContainer), getString(R.string.reading_list_remove));
		}
		else {
			dataSource.setArticleSaved(article.getArticleId(), true);
			Snackbar.make(getView().findViewById(R.id.rootContainer), R.string.reading_list_add, Snackbar.LENGTH_LONG)
					.show();
			CommonUtils.announceForAccessibility(getView().findViewById(R.id.rootContainer), getString(R.string.reading_list_add));
		}
	}


	/**
	 * Starts the system TTS data check, whose result arrives in onActivityResult with request code
	 * 101; devices with no TTS engine get an info dialog instead.
	 */
	private void checkTtsData() {

		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		try {
			startActivityForResult(checkIntent, 101);
		} catch (ActivityNotFoundException ex) {
			new InfoDialogFragment()
					.setInfo(getString(R.string.tts_unavailable), getString(R.string.tts_unavailable_desc), null)
					.show(getFragmentManager(), "dialog_tag");
		}

	}


	/**
	 * Handles the full-text response: non-empty content goes to HtmlParseTask, whose result
	 * reaches createFullTextCallback.
	 */
	private Callback<MercuryResponse> createMercuryCallback() {
		return new Callback<MercuryResponse>() {
              @Override
              public void onResponse(Call<MercuryResponse> call, Response<MercuryResponse> response) {
				  try {
					  // Status codes from 400 to 600, empty content and a missing body all end in
					  // the catch below, which re-renders the stored summary if the fragment is
					  // still attached; a transport failure in onFailure does the same.
					  if(400<= response.code() && response.code()<=600){
					  	throw new Exception();
					  }
					  if(!TextUtils.isEmpty(response.body().getContent())) {
					  	htmlProcessingTask = new HtmlParseTask();
						htmlProcessingTask.execute(new ProcessedHtml(response.body().getContent(), createFullTextCallback()));
					  } else
					  	throw new Exception();
				  } catch (Exception ex) {
					if(isAdded())
						refreshSummary();
				  }
			  }

			  @Override
			  public void onFailure(Call<MercuryResponse> call, Throwable t) {
				  if(isAdded())
				  	refreshSummary();
			  }
		};
	}

	private void loadContent() {
		// Stored content is shown first, so the page has a body while the full text is fetched.
		refreshSummary();
		// Load full text if content not available
		if(loadImages && FeedlyCategories.isSummaryOnly(article.getContent())) {
			new ServerClient(getContext()).parseArticleAsync(article.getLink(), createMercuryCallback());
		}
	}

	private void bindArticle() {
		loadingView.setVisibility(View.GONE);
		viewHolder.rootContainer.setVisibility(View.VISIBLE);

		// Html.fromHtml strips markup and decodes entities in the stored title.
		viewHolder.title.setText(Html.fromHtml(article.getTitle()));
		// The byline is the author, or the feed name when there is no author, followed by " | "
		// and the feed name; for example, author Ann in feed Daily gives "Ann | Daily".
		viewHolder.publisher.setText(TextUtils.isEmpty(article.getAuthor())?article.getSubsName():article.getAuthor());
		viewHolder.publisher.append(" | "+article.getSubsName());

		viewHolder.rootContainer.setTag(article);

		applyRtlDirection();
		// showPubDate must come before setReadTime, which appends the reading time to the date
		// text it finds.
		showPubDate();
		setReadTime();
		setupImage();
		updatePlayButton();
		setupSwipeGestures();
		setupSummaryGestures();
		setupAds();
		setupTranslation();

		// The tap overlay is sized to the full display, matching the header container that
		// setupImage sizes the same way.
		transparentView.setLayoutParams(new RelativeLayout.LayoutParams(PaperBoyContext.getDisplayWidth(), PaperBoyContext.getDisplayHeight()));

	}

	private void setupTranslation() {

		UserProfile userProfile = new UserProfile();

		//        Translation UI
		if(!prefs.getBoolean(R.string.pref_translation, true)) return;
		// The prompt appears only when translation is enabled and the feed language differs,
		// ignoring case, from the target language (default "en"). For example, a "de" feed with
		// target "en" shows a prompt built from the display names of both locales.
		String feedLang = dataSource.getFeedLanguage(article.getSubsId());
		if (!feedLang.equalsIgnoreCase(prefs.getString(R.string.pref_target_lang, "en"))) {

			getView().findViewById(R.id.translate_layout).setVisibility(View.VISIBLE);
			viewHolder.translateMsg.setText(getString(R.string.translate_prompt,
					new Locale(feedLang).getDisplayLanguage(),
					new Locale(prefs.getString(R.string.pref_target_lang, "en")).getDisplayLanguage()));
			((TextView) getView().findViewById(R.id.action_translate)).setOnClickListener(v -> onTranslateClicked(userProfile, feedLang, v));
		}
	}

	private void onTranslateClicked(UserProfile userProfile, String feedLang, View v) {
		// Non-premium users see the upgrade dialog, and nothing else happens.
		if(!userProfile.premium) {
			createMessageDialog("This feature is available in premium version. ").show();
			return;
		}
		Answers.getInstance().logCustom(new CustomEvent("Translate article")
				.putCustomAttribute("Char count", Integer.valueOf(article.getContent().toString().length())));
		RemoteConfigManager config = RemoteConfigManager.getInstance();
		// A second click restores the original title, content and prompt. translating is set as
		// soon as requests are sent, not when they answer.
		if(translating) {
			viewHolder.title.setText(Html.fromHtml(article.getTitle()));
			if(isMagazineMode() && article.isShowInUnreadList() && articleImage!=null)  {
				showSummaryWithPalette(article.getContent());
			} else {
				showSummary(article.getContent());
			}
			translating = false;
			viewHolder.translateMsg.setText(getString(R.string.translate_prompt,
					new Locale(feedLang).getDisplayLanguage(),
					new Locale(prefs.getString(R.string.pref_target_lang, "en")).getDisplayLanguage()));
		} else {
			// Once counts the markDone calls under TRANSLATE_COUNT, and beenDone with
			// Amount.exactly(limit) becomes true when that count equals the remote limit. With a
			// limit of 3, the first three translations run and the fourth click shows the limit
			// dialog.
			if (!Once.beenDone("TRANSLATE_COUNT", Amount.exactly(config.getTranslationLimit()))) {

				translateArticle();
				translating = true;
				Once.markDone("TRANSLATE_COUNT");

			} else {
				Answers.getInstance().logCustom(new CustomEvent("Reached translation limit")
						.putCustomAttribute("Paid user", userProfile.premium?"true":"false"));
				createMessageDialog(getResources().getString(R.string.trans_limit_reached)).show();
			}
		}
	}

	/**
	 * Builds the dialog without showing it; non-premium users also get an Upgrade button that
	 * opens PurchaseActivity.
	 */
	private AlertDialog.Builder createMessageDialog(String message) {
		UserProfile userProfile = new UserProfile();
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle("");
		b.setMessage(message);
		b.setPositiveButton(android.R.string.yes, (dialog, which) -> onMessageDialogPositive(dialog, which));

		if(!userProfile.premium)
			b.setNegativeButton("Upgrade", (dialog, which) -> openPurchase(dialog, which));

		return b;
	}

	private void setupFabSheet(View v) {
		View sheetView = v.findViewById(R.id.fab_sheet);
		View overlay = v.findViewById(R.id.overlay);
		int sheetColor = getResources().getColor(R.color.gray_black);
		int fabColor = ColorUtils.getAccentColor(getActivity());

		// Create material sheet FAB
		fabSheet = new MaterialSheetFab<>(viewHolder.fab, sheetView, overlay, sheetColor, fabColor);

		// Each action view gets its own listener, and all of them route to onActionClicked, which
		// switches on the view id.
		v.findViewById(R.id.action_website).setOnClickListener(createActionClickListener());
		v.findViewById(R.id.action_pocket).setOnClickListener(createActionClickListener());
		v.findViewById(R.id.action_readlater).setOnClickListener(createActionClickListener());
		v.findViewById(R.id.action_readout).setOnClickListener(createActionClickListener());
		v.findViewById(R.id.action_share).setOnClickListener(createActionClickListener());
		v.findViewById(R.id.action_display).setOnClickListener(createActionClickListener());
		v.findViewById(R.id.action_translate).setOnClickListener(createActionClickListener());
	}

	@SuppressLint("NewApi")
	private void applyRtlDirection() {
		// Only the title is switched to RTL here; the body's direction travels through
		// ContentFormatInfo. The API check guards setTextDirection, which needs Jelly Bean MR1.
		if (CommonUtils.isJellyBeanMr1()) {
			if (article.getDirection().equalsIgnoreCase("rtl")) {
				viewHolder.title.setTextDirection(View.TEXT_DIRECTION_RTL);
			}
		}
	}

	private HtmlCallback createFullTextCallback() {
		return new HtmlCallback() {
			@Override
			public void onSuccess(ProcessedHtml result) {
				// The parsed full text is written back to the stored article before the body is
				// re-rendered; failures only log, leaving the summary in place.
				dataSource.updateArticleContent(article.getArticleId(), result);
				refreshSummary();
			}

			@Override
			public void onFailure() {
				AppLogger.logDebug("FULL ARTICLE ERROR");
			}
		};
	}

	private void refreshSummary() {
		// Image loading in the body follows loadImages on every render.
		viewHolder.summary.getSettings().setLoadsImagesAutomatically(loadImages);

		if(isMagazineMode() && article.isShowInUnreadList() && articleImage!=null)  {
			showSummaryWithPalette(article.getContent());
		} else {
			showSummary(article.getContent());
		}

		// The position comes from saveScrollPosition in onDestroy. The scroll is posted one second
		// later, after the body has had time to render, so the stored offset can be reached.
		final int lastReadPos = article.getScrollPosition();

		if(lastReadPos>0) {
			Snackbar.make(getView().findViewById(R.id.rootContainer), R.string.last_read_position, Snackbar.LENGTH_SHORT)
					.show();

			scrollView.postDelayed(() -> scrollToPosition(lastReadPos), 1000L);
		}
	}

	private void scrollToPosition(int pos) {
		scrollView.smoothScrollTo(0, pos);
	}

	public void showSummary(String text) {
		// Registering the body enables the long-press image download in onCreateContextMenu.
		registerForContextMenu(viewHolder.summary);
		viewHolder.summary.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		ContentFormatInfo formatInfo = new ContentFormatInfo();

		formatInfo.setContent(text);

		// Font family, size and alignment come from the user's preferences, and the text direction
		// comes from the article itself.
		formatInfo.setFontFamily(prefs.getString(R.string.pref_font_family, "SANS"));
		formatInfo.setFontSize(prefs.getString(R.string.pref_article_font_size, "16px"));
		formatInfo.setTextAlign(prefs.getString(R.string.pref_text_align, "JUSTIFY"));
		formatInfo.setTextDirection(article.getDirection());

		// Theme 0 follows CommonUtils.isDarkTheme, themes 1 to 4 use fixed colors, and any other
		// value leaves the colors unset in formatInfo.
		switch(PaperBoyContext.getActiveTheme()) {
			case 0: {
				if (CommonUtils.isDarkTheme(getActivity())) {
					formatInfo.setFontColor("silver");
					formatInfo.setBgColor("#303030");
					formatInfo.setLinkColor("#01A3AE");

				} else {
					formatInfo.setFontColor("#555F61");
					formatInfo.setBgColor("#fafafa");
					formatInfo.setLinkColor("#01A3AE");
				}
			}break;

			case 1:
			{
				formatInfo.setFontColor("#555F61");
				formatInfo.setBgColor("#fafafa");
				formatInfo.setLinkColor("#01A3AE");
			}break;

			case 2:
			{
				formatInfo.setFontColor("silver");
				formatInfo.setBgColor("#303030");
				formatInfo.setLinkColor("#01A3AE");
			}break;

			case 3:
			{
				formatInfo.setFontColor("silver");
				formatInfo.setBgColor("#000000");
				formatInfo.setLinkColor("#01A3AE");
			}break;

			case 4:
			{
				formatInfo.setFontColor("555F61");
				formatInfo.setBgColor("#f2f1ed");
				formatInfo.setLinkColor("#01A3AE");
			}break;
		}

		// HtmlUtils.applyArticleStyle builds the styled page from formatInfo and shows it through
		// the holder's views.
		HtmlUtils.applyArticleStyle(formatInfo, viewHolder);
	}

	private void showSummaryWithPalette(String text) {
		// Palette generation runs asynchronously and calls summaryWithPalette when it completes;
		// that method checks isAdded because the page may be gone by then.
		new Palette.Builder(articleImage).generate(palette -> summaryWithPalette(text, palette));

	}

	private void summaryWithPalette(String text, Palette palette) {
		if(isAdded()) {
			int bkgColor;
			int fontColor;
			int linkColor;

			try {
				// The dominant swatch supplies the background, body text and link colors. When
				// there is none, the exception is caught and the platform's light colors are used.
				Palette.Swatch baseColor = palette.getDominantSwatch();
				bkgColor = baseColor.getRgb();
				fontColor = baseColor.getBodyTextColor();
				linkColor = baseColor.getTitleTextColor();

			} catch (Exception ex) {
				bkgColor = getResources().getColor(android.R.color.background_light);
				fontColor = getResources().getColor(android.R.color.primary_text_light);
				linkColor = getResources().getColor(android.R.color.tertiary_text_light);
			}

			// Masking with 0xFFFFFF drops the alpha byte, and parsing the six-digit hex makes the
			// color fully opaque; for example, 0x80336699 becomes "#336699", which parses to
			// 0xFF336699.
			int canvasColor = Color.parseColor(String.format("#%06X", 0xFFFFFF & bkgColor));
			int textColor = Color.parseColor(String.format("#%06X", 0xFFFFFF & fontColor));
			int tintColor = Color.parseColor(String.format("#%06X", 0xFFFFFF & linkColor));

			//apply colors
			viewHolder.imageOverlay.setBackgroundDrawable(GradientDrawableFactory.createGradientDrawable(0xEE000000, 8, 80));
			viewHolder.summaryBkg.setBackgroundColor(canvasColor);
			viewHolder.pubDate.setTextColor(textColor);
			viewHolder.publisher.setTextColor(textColor);

			ContentFormatInfo formatInfo = new ContentFormatInfo();
			formatInfo.setContent(text);
			formatInfo.setFontFamily(prefs.getString(R.string.pref_font_family, "SANS"));
			formatInfo.setFontSize(prefs.getString(R.string.pref_article_font_size, "16px"));
			formatInfo.setFontColor(String.format("#%06X", 0xFFFFFF & textColor));
			// The HTML background is left empty and the WebView is made transparent below, so the
			// palette color on summaryBkg shows behind the text.
			formatInfo.setBgColor("");
			formatInfo.setLinkColor(String.format("#%06X", 0xFFFFFF & tintColor));
			formatInfo.setTextAlign(prefs.getString(R.string.pref_text_align, "JUSTIFY"));
			formatInfo.setTextDirection(article.getDirection());

			HtmlUtils.applyArticleStyle(formatInfo, viewHolder);

			viewHolder.summary.setBackgroundColor(Color.TRANSPARENT);
		}
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void openCustomTab(String url) {

		// Opens the link in a Custom Tab with a teal_blue toolbar and slide animations for both
		// opening and closing.
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		// modify toolbar color
		builder.setToolbarColor(getResources().getColor(R.color.teal_blue));

		// define animation to play when open custom tabs
		builder.setStartAnimations(getContext(), R.anim.slide_in,  R.anim.slide_out);

		// define animation to play when close custom tab
		builder.setExitAnimations(getContext(), android.R.anim.slide_in_left, android.R.anim.slide_out_right);


		CustomTabsIntent customTabsIntent = builder.build();
		customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
	}

	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}


	private void setupImage() {
//		LOAD IMAGE ACCORDING TO SETTING
		SettingsOverrideInRealm override = dataSource.getSettingsOverride(article.getSubsId());


		if(override == null) {
			override = new SettingsOverrideInRealm();
			override.loadDefaultConfig(article.getArticleId());
		}

		boolean loadImage = override.shouldLoadImage();

		viewHolder.imageContainer.setLayoutParams(new LinearLayout.LayoutParams(PaperBoyContext.getDisplayWidth(),
				PaperBoyContext.getDisplayHeight()));
		// The previous drawable is cleared because onStart rebinds and the view may still hold an
		// earlier image.
		viewHolder.image.setImageDrawable(null);
		viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if(loadImage) {
			// A color derived from the article id fills the header, either while the image loads
			// or for good when images are off, so the same article always gets the same color.
			viewHolder.image.setBackgroundColor(ColorUtils.colorForText(article.getArticleId()));
			GlideHelper.with(this)
					.load(article.getImageLink())
					.transition(DrawableTransitionOptions.withCrossFade())
					.listener(createImageListener())
					.into(viewHolder.image);

		} else {

			viewHolder.image.setBackgroundColor(ColorUtils.colorForText(article.getArticleId()));
		}
	}

	/**
	 * Returning false from both callbacks lets Glide still apply its normal result to the view,
	 * including the crossfade.
	 */
	private RequestListener<Drawable> createImageListener() {
		return new RequestListener<Drawable>() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				// A failed load replaces the id-derived color with a random one.
				viewHolder.image.setBackgroundColor(ColorUtils.randomColor());
				return false;
			}

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

				if(resource instanceof BitmapDrawable) {
					BitmapDrawable drawable = (BitmapDrawable)resource;
					if( drawable.getBitmap() != null) {
						// The bitmap is kept for the palette. A palette render is triggered here
						// because the first refreshSummary may have run before the image existed.
						articleImage = drawable.getBitmap();
					}
					if(isMagazineMode() && article.isShowInUnreadList() && articleImage!=null)   {
						showSummaryWithPalette(article.getContent());
					}
				}


				viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				desaturateIfRead();

				return false;
			}
		};
	}

	/**
	 * In a dark theme, magazine mode needs pref_magazine_mode on and pref_magazine_override off;
	 * in a light theme, only pref_magazine_mode counts.
	 */
	private boolean isMagazineMode() {
		boolean magazineMode = prefs.getBoolean(R.string.pref_magazine_mode, false);
		return CommonUtils.isDarkTheme(getActivity()) ? magazineMode & !prefs.getBoolean(R.string.pref_magazine_override, false) : magazineMode;
	}


	/**
	 * Read articles show their header in grayscale, since saturation 0 removes all color.
	 */
	private void desaturateIfRead() {
		if(!article.isUnread() && viewHolder.image !=null){
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);

			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			viewHolder.image.setColorFilter(filter);
		}
	}

	private void applyTypefaces() {
		viewHolder.title.setTypeface(PaperBoyContext.getCondensedFont());
		viewHolder.pubDate.setTypeface(PaperBoyContext.getRegularFont());
	}

	private void bindViews(View view) {
		viewHolder = new ArticlePageViewHolder();
		viewHolder.root = view.findViewById(R.id.root);
		viewHolder.title = (AutofitTextView) view.findViewById(R.id.headline);
		viewHolder.publisher = (TextView) view.findViewById(R.id.publisher);
		viewHolder.pubDate = (TextView) view.findViewById(R.id.pubDateTime);
		viewHolder.image = (ImageView) view.findViewById(R.id.image);
		viewHolder.summary = (WebView) view.findViewById(R.id.articleSummary);
		viewHolder.rootContainer = view.findViewById(R.id.rootContainer);
		viewHolder.imageContainer = (RelativeLayout) view.findViewById(R.id.imageContainer);
		viewHolder.play = (ImageView) view.findViewById(R.id.playVideo);
		viewHolder.summaryBkg = (LinearLayout) view.findViewById(R.id.bkg);
		viewHolder.imageOverlay = (ImageView) view.findViewById(R.id.imageOverlay);
		viewHolder.fab = (MorphingFab) view.findViewById(R.id.fab);
		viewHolder.summaryLoading = (ProgressBar) view.findViewById(R.id.summaryLoading);
		viewHolder.keywords = (TagView) view.findViewById(R.id.keywords);

		viewHolder.translateAction = (TextView) view.findViewById(R.id.action_translate);
		viewHolder.translateMsg = (TextView) view.findViewById(R.id.translate_msg);

		// Link taps in the body leave the WebView through createWebClient, and JavaScript is
		// enabled for the article HTML.
		viewHolder.summary.setWebViewClient(createWebClient());
		viewHolder.summary.setWebChromeClient(createVideoChromeClient());
		viewHolder.summary.getSettings().setJavaScriptEnabled(true);
		// Auto-fitting of the title text size follows the pref_autofit_flag preference.
		viewHolder.title.setSizeToFit(prefs.getBoolean(R.string.pref_autofit_flag, false));
		setupTitleGestures(viewHolder.title);

	}

	private WebChromeClient createVideoChromeClient() {
		return new WebChromeClient() {
		    @Override
			public Bitmap getDefaultVideoPoster() {
			    // Supplies a one-pixel RGB_565 bitmap as the poster for video elements in the
			    // body.
			    return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		    }
		};
	}

	private WebViewClient createWebClient() {
		return new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {

					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);

				} catch (Exception e) { /* Fail silently. */ }
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The body's loading spinner is hidden once the page has finished loading.
				if(viewHolder.summaryLoading !=null)
					viewHolder.summaryLoading.setVisibility(View.GONE);
			}
		};
	}

	private View.OnClickListener createActionClickListener() {
		return v -> onActionClicked(v);
	}

	private void onActionClicked(View v) {

		switch(v.getId()) {
			case R.id.action_website:
				if (CommonUtils.isJellyBeanMr2() && prefs.getString(R.string.pref_browser_selection, "0").equals("0")) {
					openCustomTab(article.getLink());
				} else {
					openUrl(article.getLink());
				}
				break;

			case R.id.action_pocket:
				// shareToReadItLater returns false when the target app is missing, which triggers
				// the snackbar and announcement.
				if(!CommonUtils.shareToReadItLater(getActivity(), article)){
					Snackbar.make(getView().findViewById(R.id.rootContainer), R.string.pocket_not_installed, Snackbar.LENGTH_SHORT)
							.show();
					CommonUtils.announceForAccessibility(getView().findViewById(R.id.rootContainer), getString(R.string.pocket_not_installed));
				}

				break;

			case R.id.action_readlater:
				toggleReadingList();
				break;

			case R.id.action_readout:
				checkTtsData();
				break;

			case R.id.action_share:
				CommonUtils.shareArticle(getActivity(), article);
				break;

			case R.id.action_display:
				PaperBoyContext.getEventBus().post(new MessageEvent(EventType.DISPLAY_TEXT_SETTINGS));
				break;
		}

		// After any action, including ids with no case, the sheet is hidden.
		fabSheet.hideSheet();
	}

	private void applyOverlay(ArticlePageViewHolder holder) {
		holder.imageOverlay.setBackgroundDrawable(GradientDrawableFactory.createGradientDrawable(0xEE000000, 8, 80));
	}

	private void setReadTime() {
		if(!TextUtils.isEmpty(article.getContent())) {
			// Integer division of the content length by READING_SPEED gives whole minutes, rounded
			// down: a length under READING_SPEED gives 0 and "< 1 min", and a length of 2.5 times
			// READING_SPEED gives "2 mins".
			int readTime = article.getContent().length()/PaperBoyConstants.READING_SPEED;
			String originalText = viewHolder.pubDate.getText().toString();

			if(readTime<1) {
				viewHolder.pubDate.setText(originalText+" :  < 1 min read ");
			}
			else if(readTime==1) {
				viewHolder.pubDate.setText(originalText+" :  1 min read ");
			}
			else {
				viewHolder.pubDate.setText(originalText+" : "+ readTime +" mins read ");
			}
		}
	}

	//scroll listener for fading effect
	@Override
	public void onScrolled() {
		try {
			// scrollDiff is how far the title's top still lies below the current scroll offset; it
			// shrinks as the user scrolls down.
			float scrollDiff = viewHolder.title.getTop() - scrollView.getScrollY();
			// The title fades out over the last third of that distance. With the title top at 300,
			// scrollY 250 gives a diff of 50 and alpha 0.5, scrollY 300 or more gives 0, and at
			// scrollY 200 or less the value is 1 or more.
			float alpha = (float) Math.max(0.0, 3.0 * scrollDiff / viewHolder.title.getTop());
			viewHolder.title.setAlpha(alpha);

			// A growing diff (scrolling up) or an overscroll above the top shows the toolbar and
			// FAB at once. Hiding needs the diff to fall more than 10 px below the last reference,
			// so small jitters don't toggle them.
			if(lastScrollY<scrollDiff || scrollView.getScrollY()<0) {
				PaperBoyContext.getEventBus().post(new MessageEvent(EventType.SHOW_TOOLBAR));
				viewHolder.fab.show();
				lastScrollY = scrollDiff;

			} else {
				if(lastScrollY-scrollDiff>10) {
					PaperBoyContext.getEventBus().post(new MessageEvent(EventType.HIDE_TOOLBAR));
					viewHolder.fab.hide();
					lastScrollY = scrollDiff;
				}
			}
		} catch (Exception ex) {
			// Any exception during the fade is logged rather than thrown out of the scroll
			// callback.
			PaperBoyContext.logException(ex);
		}
	}


	private void updatePlayButton() {
		// The play icon's visibility is what onSingleTapUp checks before opening the media link.
		if(!TextUtils.isEmpty(article.getMediaLink())) {
			viewHolder.play.setVisibility(ImageView.VISIBLE);
		} else {
			viewHolder.play.setVisibility(ImageView.GONE);
		}
	}

	/**
	 * Sends two independent requests to the target language, one for the title and one for the
	 * body. Each callback updates only its own part, so the two can arrive in either order.
	 */
	public void translateArticle() {
		String target = prefs.getString(R.string.pref_target_lang, "en");
		viewHolder.translateMsg.setText(getString(R.string.translate_progress, new Locale(target).getDisplayLanguage()));

		ServerClient serverClient = new ServerClient(getActivity());

		serverClient.translateText(new TextToTranslate(article.getTitle(), target), new Callback<TranslatedText>() {
			@Override
			public void onResponse(Call<TranslatedText> call, Response<TranslatedText> response) {
				TranslatedText trans = response.body();
				if (trans != null) {
					// The translated title is HTML-unescaped before display, so "&amp;" becomes
					// "&".
					viewHolder.title.setText(StringEscapeUtils.unescapeHtml4(trans.getData().getTranslations().get(0).getTranslatedText()));
				}
			}

			@Override
			public void onFailure(Call<TranslatedText> call, Throwable t) {

			}
		});

		serverClient.translateText(new TextToTranslate(article.getContent(), target), new Callback<TranslatedText>() {
			@Override
			public void onResponse(Call<TranslatedText> call, Response<TranslatedText> response) {
				TranslatedText trans = response.body();
				if (trans != null) {
					// Only the first translation in the response is used.
					String text = trans.getData().getTranslations().get(0).getTranslatedText();

					if(isMagazineMode() && article.isShowInUnreadList() && articleImage!=null)  {

						showSummaryWithPalette(text);
					} else {
						showSummary(text);
					}
				}

				// The prompt switches to offering the original once the body response arrives,
				// even when that response carried no body.
				viewHolder.translateMsg.setText("Show original text ? ");
			}

			@Override
			public void onFailure(Call<TranslatedText> call, Throwable t) {
				// A failed body translation removes the translate action, so the prompt text is
				// the last thing shown for it.
				viewHolder.translateMsg.setText("Translation failed");
				viewHolder.translateAction.setVisibility(View.GONE);
			}
		});
	}


	@Override
	public void onDestroy() {
		if(userVisible && article!=null) {
			// Viewed pages pass 0.2 to the feed score, against 1.0 in onBottomReached when the bottom
			// is reached.
			dataSource.addLearningPriority(article.getSubsId(), 0.2f);
			// The saved offset is what refreshSummary restores on the next visit.
			dataSource.saveScrollPosition(article.getArticleId(), scrollView.getScrollY());
		}
		handler.removeCallbacksAndMessages(null);

		if(htmlProcessingTask !=null) {
			// Any running full-text parse is cancelled, with interruption allowed, as the page is
			// destroyed.
			htmlProcessingTask.cancel(true);
		}

		if(adView!=null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleBusEvents(MessageEvent event) {

		switch (event.getType()) {

			case SHOW_SNACKBAR:
				PaperToast.showTextToast(getContext(), event.getText(), Toast.LENGTH_SHORT);
				break;

		}

	}
}
