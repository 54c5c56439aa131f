/*
 * Hosts an ad page in a WebView with JavaScript on, and moves it between the NORMAL, EXPANDED,
 * EXPANDED_TO_URL and RESIZED display states. The page drives changes through mraid URLs, which
 * handleMraidUrl passes to AdBridge with an MraidUrlCallback; the view reports back through
 * AdBridge calls for size and position, state, close and visibility. Before an expand, a URL
 * expand or the first resize, the current size is captured in originalLayoutParams. closeView and
 * closeWebView restore that size, put the view back into parentContainer when leaving EXPANDED or
 * RESIZED, and return to NORMAL. Orientation locks save the activity's requested orientation once
 * in savedOrientation, and closing re-applies it.
 */
package rm.com.android.sdk.ads.webview;

import static rm.com.android.sdk.core.DebugLog.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.core.StringUtils;
import rm.com.android.sdk.a.cache.ImageDownloader.PageDownloadTask;
import rm.com.android.sdk.report.info.DeviceInformation;

public class AdWebView extends WebView {
  /**
   * Container that closeView and closeWebView re-add the view to, with originalLayoutParams, when
   * leaving EXPANDED or RESIZED.
   */
  private final ViewGroup parentContainer;
  Activity activity;
  final AdEventListener listener;
  final AdPlacement placement;
  final Rm.AdUnit adUnit;
  String adUnitId;
  private String trackingId;
  /**
   * Second view created by expandWithUrl; while it is non-null, closeWebView removes and notifies
   * it instead of detaching this view.
   */
  AdWebView expandedView;

  /**
   * Set by AdWebViewClient on the first non-mraid navigation; while it is true, later navigations
   * are consumed without calling onNavigate.
   */
  boolean urlNavigating;
  final boolean userInitiated;
  CloseListener closeListener;

  /**
   * Current display state. dispatchKeyEventPreIme, applyOrientation and both close methods branch
   * on it.
   */
  AdState state;

  /**
   * Last visibility sent to the bridge, so onVisibilityChanged reports only real changes.
   */
  private boolean visible;
  /**
   * Display size in pixels, refreshed by updateScreenSize; expand and UrlLoadCallback use it as
   * the full-screen size.
   */
  float screenWidth;
  float screenHeight;
  /**
   * Size captured before expanding or resizing and restored on close; both close methods read its
   * width and height, so it must be set before they run.
   */
  private ViewGroup.LayoutParams originalLayoutParams;

  /**
   * Requested orientation of the activity before the first lock, or null when nothing is saved;
   * applyOrientation with restore set re-locks it and clears it.
   */
  private Integer savedOrientation;
  /**
   * Created and enabled by expand; disabled when a close leaves a non-normal state.
   */
  private OrientationEventListener orientationListener;
  int currentOrientation;

  /**
   * When true, expand and UrlLoadCallback build no close button.
   */
  boolean hasPendingClose;
  /**
   * Latest close button; setupCloseButton and createCloseLayout each replace it, and closeWebView
   * hides whichever is current.
   */
  ImageView closeButton;

  private final int cancelCode = 1234;

  /**
   * True until resize captures originalLayoutParams. Closing and every rejected resize set it
   * back, so the next resize captures the size afresh.
   */
  private boolean firstResize = true;

  /**
   * Passed to applyOrientation when closing: UNSPECIFIED, which restores savedOrientation.
   */
  private final int orientation;

  /**
   * Download for expandWithUrl; a new one starts only when none exists or the last one has
   * finished.
   */
  private PageDownloadTask urlFetchTask;

  @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
  public AdWebView(Activity activity, ViewGroup container, Rm.AdUnit type, String id, AdState state, String trackingId,
      CloseListener closeListener, boolean userInitiated, AdEventListener listener) {
    super(activity);
    this.listener = listener;

    // fromLabel gives null for any unit other than a banner or an interstitial. onPageFinished then
    // skips position injection and tracking.
    placement = AdPlacement.fromLabel(type.toCamelCase());
    adUnit = type;
    this.activity = activity;
    adUnitId = id;
    // Starts from the current visibility so that onVisibilityChanged notifies only on a real
    // change.
    visible = (getVisibility() == View.VISIBLE);
    this.state = state;

    this.parentContainer = container;

    this.trackingId = trackingId;
    this.closeListener = closeListener;
    this.userInitiated = userInitiated;

    orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    setScrollContainer(false);
    setHorizontalScrollBarEnabled(false);
    setVerticalScrollBarEnabled(false);
    getSettings().setJavaScriptEnabled(true);
    getSettings().setDomStorageEnabled(true);
    getSettings().setLoadsImagesAutomatically(true);
    getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    // Remote debugging of page content is enabled only for debuggable apps on KitKat or later.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      setWebContentsDebuggingEnabled(true);
    }
    getSettings().setSaveFormData(false);
    getSettings().setSavePassword(false);
    // File, content and file-URL cross access are turned off; the version checks guard setters
    // that newer API levels added.
    getSettings().setAllowFileAccess(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      getSettings().setAllowContentAccess(false);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      getSettings().setAllowFileAccessFromFileURLs(false);
      getSettings().setAllowUniversalAccessFromFileURLs(false);
    }
    // Read now so that screenWidth and screenHeight hold real values by the time onPageFinished
    // reports the default position.
    updateScreenSize();

    setWebChromeClient(new WebChromeClient());
    // The client gets the same userInitiated flag and trackingId, which it uses for navigation
    // reports and tracking.
    setWebViewClient(new AdWebViewClient(this, userInitiated, trackingId));
  }

  public AdWebView(Activity activity, ViewGroup container, Rm.AdUnit type, String trackingId, boolean userInitiated,
      AdEventListener listener) {
    // Shortcut for a fresh ad: unit id "default", NORMAL state and no close listener, so a back
    // key closes the view through closeWebView.
    this(activity, container, type, "default", AdState.NORMAL, trackingId, null, userInitiated, listener);
  }

  /**
   * Builds a full-size RelativeLayout holding a transparent close button with
   * ResizeCloseClickListener. As a side effect it fills closePos with where a button of the close
   * size sits inside adPos; for example, bottom-left in (100,200,400,500) with a button of w by h
   * gives (100, 500-h, 100+w, 500). resize checks closePos against the ad and the screen.
   */
  private View createCloseLayout(String closePosition, Rect adPos, Rect closePos) {
    closeButton = new ImageView(activity);
    closeButton.setBackgroundColor(Color.TRANSPARENT);
    closeButton.setOnClickListener(new ResizeCloseClickListener(this));

    RelativeLayout rl = new RelativeLayout(activity);
    rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT));
    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(StringUtils.CLOSE_BUTTON_WIDTH,
        StringUtils.CLOSE_BUTTON_HEIGHT);
    // The layout rules and getGravity map the same position strings, so the placed button and the
    // computed closePos agree.
    addCloseRule(rp, closePosition);
    rl.addView(closeButton, rp);

    int gravity = getGravity(closePosition);
    Gravity.apply(gravity, StringUtils.CLOSE_BUTTON_WIDTH, StringUtils.CLOSE_BUTTON_HEIGHT, adPos, closePos);
    return rl;
  }

  /**
   * Uses the display's pixel width and height.
   */
  final void updateScreenSize() {
    screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
  }

  /**
   * Takes pixel sizes, converts them and the view's on-screen x and y through pxToDp, truncates to
   * int, and passes the result to AdBridge.
   */
  @SuppressLint("NewApi")
  void setDimensions(int width, int height) {
    int[] location = getScreenLocation(this);
    AdBridge.setSizeAndPosition(this, (int) StringUtils.pxToDp(width, activity), (int) StringUtils.pxToDp(height,
        activity), (int) StringUtils.pxToDp(location[0], activity), (int) StringUtils.pxToDp(location[1], activity));
    log("w: " + width + " h: " + height + " x: " + location[0] + " y: " + location[1]);
  }

  /**
   * Detaching first lets the view be added to another parent; addView throws if the child still
   * has one.
   */
  private void removeFromParent(View view) {
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
  }

  /**
   * The icon is decoded from Base64 into a bitmap background, and the dp size constants are
   * converted to pixels. Attaching the button is posted to the main looper through
   * CloseButtonAttachRunnable, so this may be called off the UI thread.
   */
  void setupCloseButton(final WebView webView) {
    closeButton = new ImageView(activity);
    final byte[] imageBytes = Base64.decode(StringUtils.CLOSE_ICON, Base64.DEFAULT);
    final Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    closeButton.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), decodedImage));
    closeButton.setOnClickListener(new CloseButtonClickListener(this));

    final int width = StringUtils.dpToPx(activity, StringUtils.CLOSE_BUTTON_WIDTH);
    final int height = StringUtils.dpToPx(activity, StringUtils.CLOSE_BUTTON_HEIGHT);

    new Handler(Looper.getMainLooper()).post(new CloseButtonAttachRunnable(this, width, height));
  }

  private void addCloseRule(RelativeLayout.LayoutParams setClose, String closePosition) {
    // An empty, null or unrecognized position falls back to top-right, the same default getGravity
    // uses.
    if (TextUtils.isEmpty(closePosition)) {
      setClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      setClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    } else if (closePosition.equals("top-left")) {
      setClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      setClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    } else if (closePosition.equals("top-right")) {
      setClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      setClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    } else if (closePosition.equals("center")) {
      setClose.addRule(RelativeLayout.CENTER_IN_PARENT);
    } else if (closePosition.equals("bottom-left")) {
      setClose.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      setClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    } else if (closePosition.equals("bottom-right")) {
      setClose.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      setClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    } else if (closePosition.equals("top-center")) {
      setClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      setClose.addRule(RelativeLayout.CENTER_HORIZONTAL);
    } else if (closePosition.equals("bottom-center")) {
      setClose.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      setClose.addRule(RelativeLayout.CENTER_HORIZONTAL);
    } else {
      setClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      setClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }
  }

  /**
   * Reports the whole display as the ad size at the view's current position, and records the
   * configuration orientation.
   */
  final void syncScreenSize() {
    setDimensions(activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager()
        .getDefaultDisplay().getHeight());
    currentOrientation = getResources().getConfiguration().orientation;
  }

  @SuppressWarnings("incomplete-switch")
  @SuppressLint("InlinedApi")
  private void lockOrientation(int orientation) {
    // Only the first lock saves the activity's value, so a chain of locks still restores the
    // orientation from before the ad; the lock itself runs on the main thread.
    if (savedOrientation == null) {
      savedOrientation = activity.getRequestedOrientation();
    }
    new Handler(Looper.getMainLooper()).post(new OrientationLockRunnable(this, orientation));
  }

  void closeView(View view) {
    // Reset so that a later resize captures the size again.
    firstResize = true;

    if (view != null) {
      view.setVisibility(View.INVISIBLE);
    }
    removeFromParent(this);

    // Restores the captured size, then notifies the bridge that the view closed.
    setLayoutParams(originalLayoutParams);

    AdBridge.notifyClosed(this);
    if (state != AdState.NORMAL) {
      // EXPANDED_TO_URL is excluded because that content lives in expandedView, not in this view.
      if (state == AdState.EXPANDED || state == AdState.RESIZED) {
        parentContainer.addView(this, originalLayoutParams);
      }
      // The state must become NORMAL before applyOrientation, which does nothing while the state
      // is RESIZED or EXPANDED_TO_URL.
      state = AdState.NORMAL;
      if (orientationListener != null) {
        orientationListener.disable();
      }
      applyOrientation(orientation, true);
    }
    sendState("default");
    setDimensions(originalLayoutParams.width, originalLayoutParams.height);
  }

  /**
   * Close path used by the back key and WebViewCloseListener. The button is hidden and its
   * drawable cleared first. If a URL expansion exists, only expandedView is removed and notified;
   * otherwise webView is detached and given its original size. The state is then restored as in
   * closeView.
   */
  void closeWebView(WebView webView) {
    if (closeButton != null) {
      closeButton.setVisibility(View.INVISIBLE);
      closeButton.setImageDrawable(null);
    }

    if (expandedView != null) {
      removeFromParent(expandedView);
      AdBridge.notifyClosed(expandedView);
      expandedView = null;
    } else {
      removeFromParent(webView);
      webView.setLayoutParams(originalLayoutParams);
      AdBridge.notifyClosed(this);
    }

    if (state != AdState.NORMAL) {
      if (state == AdState.EXPANDED || state == AdState.RESIZED) {
        parentContainer.addView(webView, originalLayoutParams);
      }
      state = AdState.NORMAL;
      if (orientationListener != null) {
        orientationListener.disable();
      }
      applyOrientation(orientation, true);
    }
    sendState("default");
    setDimensions(originalLayoutParams.width, originalLayoutParams.height);
  }

  boolean isClickUrl(String url) {
    // For example, a URL ending in "#click" yields true, and AdWebViewClient passes that as
    // isClick to onNavigate.
    return url.endsWith("#click");
  }

  /**
   * Returns {x, y} in screen pixels.
   */
  int[] getScreenLocation(View view) {
    int location[] = new int[2];
    view.getLocationOnScreen(location);
    return location;
  }

  private int getGravity(String closePosition) {
    // Top-right is the result for null, empty or unknown positions.
    int gravity = Gravity.TOP | Gravity.RIGHT;

    if (!TextUtils.isEmpty(closePosition)) {
      if (closePosition.equals("top-left")) {
        gravity = Gravity.TOP | Gravity.LEFT;
      } else if (closePosition.equals("top-right")) {
        gravity = Gravity.TOP | Gravity.RIGHT;
      } else if (closePosition.equals("center")) {
        gravity = Gravity.CENTER;
      } else if (closePosition.equals("bottom-left")) {
        gravity = Gravity.BOTTOM | Gravity.LEFT;
      } else if (closePosition.equals("bottom-right")) {
        gravity = Gravity.BOTTOM | Gravity.RIGHT;
      } else if (closePosition.equals("top-center")) {
        gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      } else if (closePosition.equals("bottom-center")) {
        gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      }
    }

    return gravity;
  }

  /**
   * Maps the rotation string: "0"/"180" give landscape and "90"/"270" give portrait. Any other
   * value or any exception gives SCREEN_ORIENTATION_UNSPECIFIED.
   */
  private int getDeviceOrientation() {
    int deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    try {
      DeviceInformation device = DeviceInformation.getInstance(activity.getApplicationContext());
      String orientation = device.getOrientation();

      if ("0".equals(orientation) || "180".equals(orientation)) {
        deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
      } else if ("90".equals(orientation) || "270".equals(orientation)) {
        deviceOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      }
    } catch (Exception e) {
    }

    return deviceOrientation;
  }

  /**
   * Sizes and offsets arrive in dp and are converted to pixels. The target rectangle starts at the
   * view's on-screen position plus the offsets. Any rejection (too large for the display, close
   * button off the content root, or close button outside the ad) logs, resets firstResize and
   * returns without changing the state or the layout.
   */
  @SuppressWarnings("deprecation")
  void resize(int width, int height, int offsetX, int offsetY, String closePosition,
      boolean allowOffscreen) {
    log("resizing to : " + width + " x " + height);

    // Only the first resize captures the size, so a chain of resizes still closes back to the size
    // before any resize.
    if (firstResize) {
      originalLayoutParams = new RelativeLayout.LayoutParams(getWidth(), getHeight());
      firstResize = false;
    }

    int[] loc = new int[2];
    getLocationOnScreen(loc);

    int widthPx = StringUtils.dpToPx(activity, width);
    int heightPx = StringUtils.dpToPx(activity, height);
    int leftOffset = StringUtils.dpToPx(activity, offsetX);
    int topOffset = StringUtils.dpToPx(activity, offsetY);

    int adjustedX = loc[0] + leftOffset;
    int adjustedY = loc[1] + topOffset;

    // For example, a view at (0,300) with width 400, offset 900 and density 1 gives
    // (900,300,1300,300+height).
    Rect viewRect = new Rect(adjustedX, adjustedY, adjustedX + widthPx, adjustedY + heightPx);

    if (!allowOffscreen) {
      Rect screenRect =
          new Rect(0, 0, activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager()
              .getDefaultDisplay().getHeight());

      if (viewRect.width() > screenRect.width() || viewRect.height() > screenRect.height()) {
        log("ad cant appear inside screen");
        firstResize = true;
        return;
      }

      // Clamps the rectangle onto the screen. On a 1080-wide screen, left 900 with width 400
      // becomes max(0, min(900, 680)) = 680.
      viewRect.offsetTo(Math.max(screenRect.left, Math.min(viewRect.left, screenRect.right - viewRect.width())),
          Math.max(screenRect.top, Math.min(viewRect.top, screenRect.bottom - viewRect.height())));
    }

    Rect closeRect = new Rect();
    View closeView = createCloseLayout(closePosition, viewRect, closeRect);

    ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

    int[] rootLoc = new int[2];
    rootView.getLocationOnScreen(rootLoc);

    Rect rootRect = new Rect();
    rootRect.set(rootLoc[0], rootLoc[1], rootLoc[0] + rootView.getWidth(), rootLoc[1] + rootView.getHeight());

    // The close rectangle must lie inside the activity's content root, measured in screen
    // coordinates.
    if (!rootRect.contains(closeRect)) {
      log("close cant appear within screen");
      firstResize = true;
      return;
    }

    if (!viewRect.contains(closeRect)) {
      log("close cant appear within the resized ad");
      firstResize = true;
      return;
    }

    // The close layer goes inside the web view itself, so it covers the resized ad.
    addView(closeView, new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
        android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(viewRect.width(), viewRect.height());
    // Margins are relative to the content root; for example, a root at screen y 75 and a target
    // top of 300 give a topMargin of 225.
    p.leftMargin = viewRect.left - rootRect.left;
    p.topMargin = viewRect.top - rootRect.top;

    state = AdState.RESIZED;
    removeFromParent(this);
    // Re-adding through addContentView places the view over the activity content at the computed
    // margins.
    activity.addContentView(this, p);
  }

  public void applyOrientation(int viewOrientation, boolean viewRestore) {
    // Acts only when isOrientationAllowed passes and the state is EXPANDED or NORMAL. UNSPECIFIED
    // with restore set re-locks the saved orientation and clears it. UNSPECIFIED without restore
    // locks to the device's current orientation. Any other value is locked as given.
    if (isOrientationAllowed(viewOrientation) && (state == AdState.EXPANDED || state == AdState.NORMAL)) {
      if (viewOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
        if (viewRestore) {
          if (savedOrientation != null) {
            lockOrientation(savedOrientation);
            savedOrientation = null;
          }
        } else {
          try {
            lockOrientation(getDeviceOrientation());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      } else {
        lockOrientation(viewOrientation);
      }
    }
  }

  void handleMraidUrl(String url) {
    // The callback is bound to this view, so the bridge's results act on it.
    AdBridge.processMraidUrl(this, url, new MraidUrlCallback(this));
  }

  void setDefaultPosition(String adUnitId, String adUnit, int screenWidth, int screenHeight, int maxWidth,
      int maxHeight, int x, int y) {
    // Every pixel argument is converted to dp and truncated, so the page gets the screen size, the
    // maximum size and the position in dp.
    AdBridge.injectDefaultPosition(this, adUnitId, adUnit,
        (int) StringUtils.pxToDp(screenWidth, activity), (int) StringUtils.pxToDp(screenHeight, activity),
        (int) StringUtils.pxToDp(maxWidth, activity), (int) StringUtils.pxToDp(maxHeight, activity),
        (int) StringUtils.pxToDp(x, activity), (int) StringUtils.pxToDp(y, activity));
  }

  void expandWithUrl(String url, boolean isWithoutCloseButton) {
    // The new view starts in EXPANDED_TO_URL and closes through WebViewCloseListener. A back key
    // on it therefore calls closeWebView on this view, which removes the expanded view.
    expandedView = new AdWebView(activity, parentContainer, adUnit, "expanded", AdState.EXPANDED_TO_URL, trackingId,
        new WebViewCloseListener(this), true, listener);
    originalLayoutParams = new RelativeLayout.LayoutParams(getWidth(), getHeight());

    // A call made while a download is still running replaces expandedView but starts no new
    // download; the running task's callback loads into whichever expandedView exists when the
    // result arrives.
    if (urlFetchTask == null || urlFetchTask.getStatus() == AsyncTask.Status.FINISHED) {
      urlFetchTask = (PageDownloadTask) new PageDownloadTask(url, new UrlLoadCallback(this,
          isWithoutCloseButton)).execute();
    }
  }

  void expand(final boolean isWithoutCloseButton) {
    log("expanding to : " + (int) screenWidth + " x " + (int) screenHeight);
    // The view is detached and its size captured before ExpandRunnable re-shows it on the main
    // thread.
    state = AdState.EXPANDED;
    removeFromParent(this);
    setBackgroundColor(Color.TRANSPARENT);
    originalLayoutParams = new RelativeLayout.LayoutParams(getWidth(), getHeight());

    new Handler(Looper.getMainLooper()).post(new ExpandRunnable(this, this));

    // Screen size is re-read so that the full-screen size reported below matches the current
    // rotation.
    updateScreenSize();

    if (!isWithoutCloseButton && !hasPendingClose) {
      setupCloseButton(this);
    }
    setDimensions((int) screenWidth, (int) screenHeight);

    // Enabled here; a close that leaves a non-normal state disables it.
    orientationListener = new ExpandedOrientationListener(this, activity, SensorManager.SENSOR_DELAY_UI);
    orientationListener.enable();
  }

  @SuppressWarnings("deprecation")
  @SuppressLint("InlinedApi")
  boolean isOrientationAllowed(int orientation) {
    boolean allowed = true;

    if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
      if (activity == null) {
        allowed = false;
      } else {
        ActivityInfo activityInfo = null;
        try {
          activityInfo =
              activity.getPackageManager().getActivityInfo(new ComponentName(activity, activity.getClass()), 0);
        } catch (PackageManager.NameNotFoundException e) {
          return false;
        }

        int activityOrientation = activityInfo.screenOrientation;
        if (activityOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
          allowed = (activityOrientation == orientation);
        } else {
          allowed = StringUtils.hasFlag(activityInfo.configChanges, ActivityInfo.CONFIG_ORIENTATION);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            allowed =
                allowed && StringUtils.hasFlag(activityInfo.configChanges, ActivityInfo.CONFIG_SCREEN_SIZE);
          }
        }
      }
    }

    return allowed;
  }

  void sendState(String sendType) {
    // Both close methods send "default" through this.
    AdBridge.dispatchState(this, sendType);
  }

  @Override
  public boolean dispatchKeyEventPreIme(KeyEvent event) {
    log("rm WebView dispatchKeyEventPreIme(" + event + ")");
    // While not NORMAL, a back-key press closes banner ads and consumes the event; a view opened for
    // another one closes through its close listener. Everything else takes the normal pre-IME
    // dispatch.
    if (state != AdState.NORMAL && event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
          if (adUnit == Rm.AdUnit.BANNER) {
            if (closeListener != null) {
              closeListener.onClose();
            } else {
              closeWebView(this);
            }
            return true;
          }
          break;
      }
    }

    return super.dispatchKeyEventPreIme(event);
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    // The visibility passed in belongs to changedView, which can be this view or one of its
    // ancestors.
    super.onVisibilityChanged(changedView, visibility);

    boolean isVisible = (visibility == View.VISIBLE);
    if (isVisible != visible) {
      visible = isVisible;
      AdBridge.notifyVisibility(this, visible);
    }
  }
}
