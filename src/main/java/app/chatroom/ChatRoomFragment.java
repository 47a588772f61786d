/*
 * Hosts the chat screen. A shared chat WebView fills the background, and native widgets sit over
 * it: a text, voice and file input bar, plus an upper panel with a five-tab pager of account views
 * and a status bar that lists orders. The fragment drives the page by loading scripts from
 * ChatScripts, and the page reports back through the ChatCallback methods (commands, room state,
 * load progress, file choosers). Trade updates are queued through addMsg and drained on the
 * handler. Room, tab and load flags are kept in the saved Bundle and in chat shared preferences,
 * so a new view can restore the last state.
 */
package app.chatroom;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.core2.DeviceSecurity;
import app.core2.MediaUtils;
import app.core2.UriPathResolver;
import app.quote7.DataItem;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.login.PermissionHelper;
import app.login.StateListener;
import app.msgtype.TradeConnection;
import app.msgtype.TradeStorage;
import app.portfolio.ui.OrderListView;
import app.portfolio.ui.PortfolioPagerAdapter;
import app.tfa.TfaUtils;
import app.trade2.TradeUtil;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.chat.ImageTools.ImageEditorPopup;
import com.talrotia.android.iq.chat.UpperPanel.UpperPanelViewPager;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuIconManager;
import com.talrotia.library.utilities.MenuStruct;
import com.ettrade.ssplus.android.mib.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the keyboard detector (global layout listener) and as the StateListener that
 * receives keyboard show and hide changes, which onGlobalLayout passes to onStateChanged.
 */
public class ChatRoomFragment extends BaseFragment implements View.OnClickListener, StateListener, ViewTreeObserver.OnGlobalLayoutListener, ChatWebView.ChatCallback {
    View fragmentView, contentView;
    FrameLayout rootContainer;
    ChatWebView chatWebView;
    RelativeLayout loadingLayout;

    FrameLayout barLayout;
    IconTextView bar_backBtn;

    public LinearLayout inputLayout;
    ImageView sendBtn, fileUploadBtn, voiceRecordBtn;
    EditText inputText;

    // Voice recorder
    AudioRecorder voiceRecorder;
    /**
     * Overlay shown while a voice clip is recorded. voiceStateText shows the start, cancel or sent
     * hint inside it.
     */
    RelativeLayout micRecordLayout;
    ImageView voiceStateLoadImage;
    TextView voiceStateText;

    /**
     * Public so collaborators can reach the pager and the order status bar. The status bar is
     * visible on tab 1 and hidden on other tabs while the content panel is open.
     */
    public UpperPanelViewPager viewPager;
    public LinearLayout statusBar;
    private LinearLayout upperPanel, contentPanel;
    private TabPagerStrip tabStrip;
    private ImageView upperPanelArrow;
    PortfolioPagerAdapter adapter;
    MainActivity mainActivity;
    String clientId;
    int unreadCount;
    private int currentViewPagerPosition = 0;

    /**
     * Static, so a height read from the page once is reused by every later instance. It holds the
     * status bar height in pixels plus the tab strip height and is zero until measured.
     */
    public static int upperPanelTopOffset;
    public static int statusBarHeight;
    /**
     * Orders for the resolved account only. refreshOrderList clears and refills this list each
     * time it runs.
     */
    public List<Order> orders = new ArrayList<>();
    boolean isVoiceRecording = false;
    boolean imageViewMode = false;
    public boolean is180ToChat = false;

    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name carries a per-second timestamp, so two captures in the same second get the same
        // file name.
        String imageFileName = "JPEG_" + timeStamp;
        // The directory is the app storage path plus imageDirPath. It is created when missing, but
        // the returned File itself is not created; the camera app writes it.
        File storageDir = new File(TradeUtil.getStoragePath(1, getActivity()) + imageDirPath);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = new File(storageDir, imageFileName + ".jpg");
        return image;
    }

    /**
     * Used on Android Q and later instead of a file path. It inserts an empty MediaStore image
     * row, on external storage when it is mounted and on internal storage otherwise, and returns
     * the row's URI for the camera to write into. ContentResolver.insert can return null, in which
     * case launchImageChooser offers no camera option.
     */
    private Uri createImageUri() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Uri imageUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            return imageUri;
        } else {
            Uri imageUri = getContext().getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
            return imageUri;
        }
    }

    /**
     * FIFO queue of incoming messages, filled by addMsg and emptied by getMsg. Every access takes
     * the write lock of msgLock, so producers on other threads can add while the handler drains.
     */
    protected List<Object> msgList = new ArrayList<Object>();
    private final ReentrantReadWriteLock msgLock = new ReentrantReadWriteLock();
    /**
     * Created with Handler's default constructor, so it is bound to the Looper of the thread that
     * builds the fragment, and handleMsg runs there.
     */
    public MessageHandler messageHandler = new MessageHandler(this);
    private Uri mCameraUri = null;

    /**
     * Appended to the storage root in createImageFile to form the camera photo directory.
     */
    private String imageDirPath = "/MQ3/image";

    /**
     * Holds the fragment through a WeakReference so queued Android messages do not keep a
     * destroyed fragment alive.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<ChatRoomFragment> fragmentRef;

        private MessageHandler(ChatRoomFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message what) {

            // One posted message drains the whole queue. Later posts from addMsg may therefore
            // find it empty, which makes the loop a no-op.
            ChatRoomFragment fragment = fragmentRef.get();
            Object msg = fragment.getMsg();
            while (msg != null) {
                long startTime = SystemClock.uptimeMillis();
                long endTime = what.getWhen();

                try {
                    // An exception from one queued message is printed and the loop continues with
                    // the next message instead of stopping the drain.
                    fragment.handleMsg(msg);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
                startTime = SystemClock.uptimeMillis();
                endTime = what.getWhen();

                msg = fragment.getMsg();
            }
        }
    }

    /**
     * Reacts to a trade update by rebuilding the order status bar, but only while the fragment is
     * shown. A hidden fragment refreshes again in onHiddenChanged when it becomes visible.
     */
    private void onTradeUpdate(UpdateResponse response) {
        if (!isHidden()) {
            refreshOrderList();
        }
    }

    /**
     * Wires every interactive control. It must run after bindInputViews, bindUpperPanelViews,
     * setupViewPager and the creation of voiceRecorder, because it uses all of them.
     */
    private void setupListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentViewPagerPosition = position;
                viewPager.setCurrentPosition(currentViewPagerPosition);
                // childFM is the page fragment that _refresh, refreshChildUi, viewStock and
                // setUpperPanelExpanded forward work to. Until a page is selected here it can
                // still be null.
                childFM = (RefreshContentFragment) adapter.getFragment(position);
                tabStrip.setCurrentItem(position);
                // Only tab 1 keeps the order status bar visible. setUpperPanelExpanded applies the
                // same rule when the panel opens.
                statusBar.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With any text, even spaces, only the send button shows. With an empty field the
                // upload and voice buttons come back. onClick still ignores whitespace-only text.
                if (s.toString().length() > 0) {
                    sendBtn.setVisibility(View.VISIBLE);
                    fileUploadBtn.setVisibility(View.GONE);
                    voiceRecordBtn.setVisibility(View.GONE);
                } else {
                    sendBtn.setVisibility(View.GONE);
                    fileUploadBtn.setVisibility(View.VISIBLE);
                    voiceRecordBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the field has focus the window resizes for the keyboard so the input bar
                // stays above it; otherwise it pans.
                if (hasFocus) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });

        bar_backBtn.setOnClickListener(this);
        upperPanelArrow.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        fileUploadBtn.setOnClickListener(this);

        // Recording starts on a long press, which fires after ACTION_DOWN has already hidden
        // micRecordLayout, so the overlay appears only once the press is long enough.
        voiceRecordBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (PermissionHelper.isPermissionGranted(getActivity(), PermissionHelper.audioPermission)) {
                    micRecordLayout.setVisibility(View.VISIBLE);
                    voiceStateText.setText(AppFacade.getFormattedString(R.string.chat_record_start));
                    voiceRecorder.startRecording();
                    isVoiceRecording = true;
                } else {
                    // The audio permission is requested with PermissionHelper.requestCodeCamera,
                    // so its denial handling sits in that branch of onRequestPermissionsResult. A
                    // grant does not start recording; the user has to long-press again.
                    requestPermissions(new String[]{PermissionHelper.audioPermission}, PermissionHelper.requestCodeCamera);
                }
                // Returning false leaves the event unconsumed so the touch listener keeps getting
                // MOVE and UP for the same gesture.
                return false;
            }
        });

        // Returns false for every action, so the long-click detection of the view still works
        // alongside this listener.
        voiceRecordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Sliding outside the button switches the hint to cancel. Releasing outside
                // cancels the recording, and stopRecording still runs afterwards when recording
                // was active.
                switch (event.getAction()) {
                    // A fresh press hides any overlay left from an earlier gesture before the long
                    // press shows it again.
                    case MotionEvent.ACTION_DOWN:
                        micRecordLayout.setVisibility(View.GONE);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (isOutsideView(v, x, y)) {
                            voiceStateText.setText(AppFacade.getFormattedString(R.string.chat_record_cancel));
                        } else {
                            voiceStateText.setText(AppFacade.getFormattedString(R.string.chat_record_start));
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (isOutsideView(v, x, y)) {
                            voiceRecorder.cancelRecording();
                        }
                        if (isVoiceRecording) {
                            voiceStateText.setText(AppFacade.getFormattedString(R.string.chat_record_sent));
                            micRecordLayout.setVisibility(View.GONE);
                            voiceRecorder.stopRecording();
                            isVoiceRecording = false;
                        }
                        break;
                }
                return false;
            }
        });

        // When the recorder reports a saved file, its path is parsed as a URI and sent to the
        // current room as a multimedia message.
        voiceRecorder.setListener(new AudioRecorder.RecordingListener() {
            @Override
            public void onRecordingSaved(String voicePath) {
                Uri uri = Uri.parse(voicePath);
                sendFileMessage(uri, getContext());
            }
        });
    }

    /**
     * Reads the whole file into a Base64 string in memory and hands it, with its MIME type and
     * name, to a script loaded into the WebView. The message goes to whatever roomId holds at send
     * time.
     */
    private void sendFileMessage(Uri uri, Context context) {
        String fileType = MediaUtils.getMimeType(context, uri);
        String base64Str = MediaUtils.readUriAsBase64(context, uri);
        String fileName = MediaUtils.getFileName(context, uri);

        chatWebView.loadUrl(ChatScripts.buildSendMultimediaScript(roomId, base64Str, fileType, fileName, "Test Audio"));
    }

    // check if the touch point is outside a view
    private boolean isOutsideView(View v, int x, int y) {
        // Coordinates are relative to the view, and the edges count as inside. For a 100 by 40
        // button, x = 100 is inside and x = 101 or x = -1 is outside.
        return x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight();
    }

    /**
     * Finds the input bar, loading overlay and recording overlay views in the inflated layout and
     * applies their sizes and tint.
     */
    private void bindInputViews(View fragment) {
        rootContainer = (FrameLayout) fragment.findViewById(R.id.chatRoom_root);
        barLayout = (FrameLayout) fragment.findViewById(R.id.chatRoom_bar);
        inputLayout = (LinearLayout) fragment.findViewById(R.id.chatRoom_input);
        bar_backBtn = (IconTextView) fragment.findViewById(R.id.chatRoom_back);
        loadingLayout = (RelativeLayout) fragment.findViewById(R.id.chatRoom_fullScreenLoading);
        // Setting even a null click listener makes the view clickable, so the full-screen loading
        // overlay absorbs taps instead of passing them to the WebView beneath it.
        loadingLayout.setOnClickListener(null);
        inputText = (EditText) fragment.findViewById(R.id.chatRoom_textInput);
        sendBtn = (ImageView) fragment.findViewById(R.id.chatRoom_msgSend);
        fileUploadBtn = (ImageView) fragment.findViewById(R.id.chatRoom_fileUpload);
        voiceRecordBtn = (ImageView) fragment.findViewById(R.id.chatRoom_recordVoice);
        // SRC_ATOP tints the button background gray while keeping its shape.
        voiceRecordBtn.getBackground().setColorFilter(new PorterDuffColorFilter(AppFacade.resolveColor(R.color.gray), PorterDuff.Mode.SRC_ATOP));

        micRecordLayout = (RelativeLayout) fragment.findViewById(R.id.chatRoom_record_rl);
        voiceStateLoadImage = (ImageView) fragment.findViewById(R.id.chatRoom_record_loading);
        // The spinner animation starts once at bind time and keeps running whether or not the
        // recording overlay is visible.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotating);
        voiceStateLoadImage.startAnimation(animation);

        voiceStateText = (TextView) fragment.findViewById(R.id.chatRoom_record_state);

        AppFacade.setTextSize(bar_backBtn, 20);
        AppFacade.setTextSize(inputText, 18);
        AppFacade.setViewSize(sendBtn, 36, 36);
        AppFacade.setViewSize(fileUploadBtn, 36, 36);
        AppFacade.setViewSize(voiceRecordBtn, 36, 36);
        AppFacade.setTextSize(voiceStateText, 16);
    }

    /**
     * Binds the upper panel and styles its tab strip. If a status bar height is already known from
     * an earlier instance, it also applies that height as the panel's top margin.
     */
    private void bindUpperPanelViews(View fragment) {
        upperPanel = (LinearLayout) fragment.findViewById(R.id.chatRoom_UpperPanel);
        contentPanel = (LinearLayout) fragment.findViewById(R.id.chatRoom_Panel_content);
        tabStrip = (TabPagerStrip) fragment.findViewById(R.id.chatRoom_Panel_tab);
        viewPager = (UpperPanelViewPager) fragment.findViewById(R.id.chatRoom_Panel_Viewpager);
        upperPanelArrow = (ImageView) fragment.findViewById(R.id.chatRoom_Panel_arrow);
        statusBar = (LinearLayout) fragment.findViewById(R.id.chatRoom_Panel_statusBar);

        tabStrip.setUnSelectBgColor(AppFacade.resolveColor(R.color.upper_panel_tab_pager_bg));
        tabStrip.setSelectBgColor(AppFacade.resolveColor(R.color.upper_panel_tab_pager_bg));
        tabStrip.setTextSelectColor(AppFacade.resolveColor(R.color.white));
        tabStrip.setTextUnselectColor(Color.parseColor("#D0E6FF"));
        tabStrip.setIndicatorColor(AppFacade.resolveColor(R.color.white));
        tabStrip.setmHeight(30);
        // The strip gets a fixed item count of 4 in English and 5 in other languages.
        if (SettingHelper.checkLan(SettingHelper.ENG)) tabStrip.setFixCount(4);
        else tabStrip.setFixCount(5);

        // statusBarHeight is in dp. It is converted to pixels for the margin, and
        // upperPanelTopOffset adds the strip height to that pixel value.
        if (statusBarHeight != 0) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) upperPanel.getLayoutParams();
            upperPanelTopOffset = DeviceSecurity.dpToPx(getActivity(), statusBarHeight) + tabStrip.getmHeight();
            lp.setMargins(0, DeviceSecurity.dpToPx(getActivity(), statusBarHeight), 0, 0);
        }

        // Set up view size & style
        AppFacade.setTextSize(fragment.findViewById(R.id.quotation_market_value), 14);
        AppFacade.setTextSize(fragment.findViewById(R.id.quotation_stock_ccy), 14);
        AppFacade.setViewSize(upperPanelArrow, 30, 15);
    }

    /**
     * Sets up five tabs in the order portfolio, order detail, trade data, account info and quote
     * price. Tab 1 is the one tied to the status bar, and viewStock jumps to tab 4.
     */
    private void setupViewPager() {

        String[] titles = {
                AppFacade.getFormattedString(R.string.chat_title_portfolio),
                AppFacade.getFormattedString(R.string.chat_title_orderDetail),
                AppFacade.getFormattedString(R.string.chat_title_tradeData),
                AppFacade.getFormattedString(R.string.chat_title_accountInfo),
                AppFacade.getFormattedString(R.string.chat_title_quotePrice)
        };
        adapter = new PortfolioPagerAdapter(getChildFragmentManager(), this);
        viewPager.setAdapter(adapter);
        // Keeps two pages on each side of the current one alive, so switching to nearby tabs does
        // not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentPosition(currentViewPagerPosition);

        tabStrip.setTitles(viewPager, titles);
        tabStrip.setCurrentItem(currentViewPagerPosition);
        tabStrip.setmTabItemWidthShouldWrap(true);
    }

    /**
     * The activity is stored in a field, not in the arguments, so it is lost when the system
     * recreates the fragment. onCreateView restores it from getActivity in the saved-state branch.
     */
    public static ChatRoomFragment newInstance(Activity activity, String clientId) {
        ChatRoomFragment frag = new ChatRoomFragment();
        frag.mainActivity = ((MainActivity) activity);

        Bundle args = new Bundle();
        // Read back in onCreateView under the same key.
        args.putString("curClientId", clientId);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Keyboard detection state. keyboardVisible remembers the last reported state so
     * onGlobalLayout reports only changes.
     */
    boolean keyboardVisible;
    final Rect visibleFrame = new Rect();
    /**
     * A hidden height of at least 148 dp is treated as the keyboard being open.
     */
    final int keyboardThresholdDp = 100 + 48;
    final int keyboardMinVisibilityDp;
    {
        final int MinVisibilityDp = 100;
        keyboardMinVisibilityDp = MinVisibilityDp;
    }

    @Override
    public void onGlobalLayout() {
        final int heightDiff;

        // Converts the dp threshold to pixels for the current screen. At density 3.0, 148 dp
        // becomes 444 px.
        int visibilityGrossThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, keyboardThresholdDp,
                contentView.getResources().getDisplayMetrics());

        contentView.getWindowVisibleDisplayFrame(visibleFrame);

        int rootViewHeight = contentView.getRootView().getHeight();
        // Hidden height is the root view height minus the visible frame height. For example, a
        // 2400 px root with a visible frame from 80 to 1400 gives 2400 - 1320 = 1080 px, which is
        // at least 444, so the keyboard counts as shown.
        int hiddenHeight = rootViewHeight - (visibleFrame.bottom - visibleFrame.top);
        // This value is passed on as the vertical offset that onStateChanged uses to shift the
        // chat area.
        heightDiff = AppFacade.getScreenDpi() - visibleFrame.bottom;

        // Without this check every layout pass would call onStateChanged, even when nothing
        // changed.
        boolean current = hiddenHeight >= visibilityGrossThreshold;
        if (current == keyboardVisible) return;

        keyboardVisible = current;
        onStateChanged(current, false, heightDiff);
    }

    /**
     * Consumes Back by returning to the main menu instead of letting the activity pop the
     * fragment.
     */
    @Override
    public boolean onBackPressed() {

        Logger.debug("DevonOther", "ChatRoomFragment onBackPressed---------");
        mainActivity.switchToMenu(-1);
        return true;
    }

    /**
     * Request code for a direct image pick. onActivityResult's first branch sends that result
     * straight to the room.
     */
    int imageRequestCode = 777;

    /**
     * Builds a system chooser whose main option is a document picker for any openable file. A
     * camera capture option is added only when a camera app resolves and an output URI could be
     * made: a MediaStore URI on Android Q and later, or a FileProvider URI for a new file on older
     * versions.
     */
    public void launchImageChooser() {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        //camera stuff
        Uri cameraUri = null;
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Without a camera app, cameraUri stays null and the chooser offers only the file picker.
        if (pictureIntent.resolveActivity(AppFacade.getCurrentActivity().getPackageManager()) != null) {
            //Create a file to store the result
            if (currentApiVersion >= Build.VERSION_CODES.Q) {
                cameraUri = createImageUri();
            } else {
                File photoFile = null;
                try {
                    // A failure while creating the file is swallowed. photoFile then stays null
                    // and no camera option is added.
                    photoFile = createImageFile();
                    pictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (Exception ex) {
                }
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    // The authority is the package name plus ".fileprovider" and has to match a
                    // provider declared for the app, or getUriForFile throws.
                    cameraUri = FileProvider.getUriForFile(AppFacade.getCurrentActivity(), getContext().getPackageName() + ".fileprovider", photoFile);
                }
            }
        }

        // Always overwritten, even with null, so a camera URI from an earlier launch cannot be
        // mistaken for this capture's result in onActivityResult.
        mCameraUri = cameraUri;
        if (cameraUri != null) {
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            // Temporarily grant permissions to write to the Uri.
            pictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // A camera intent without an output target is dropped, so extraIntents ends up empty.
            pictureIntent = null;
        }

        //file browser
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted, and only items that can be opened as a stream are listed.
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");

        // EXTRA_INITIAL_INTENTS places the camera option next to the file picker in the chooser.
        Intent[] extraIntents = pictureIntent != null ? new Intent[]{pictureIntent} : new Intent[0];

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, AppFacade.getFormattedString(R.string.chooser_file_title));
        chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                extraIntents);

        // The result arrives in onActivityResult under FILE_CHOOSER_REQUEST.
        startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST);
    }

    /**
     * "file:" plus the pre-Q photo file path. onActivityResult returns it to the WebView when the
     * camera result has no data.
     */
    private String mCameraPhotoPath;

    /**
     * Pending WebView file-chooser callbacks: the single-URI form from onOpenFileChooser and the
     * array form from onShowFileChooser. Each is set to null once answered, and their nullness
     * decides which branch onActivityResult takes.
     */
    private ValueCallback<Uri> mUploadMessageLowApi;
    private ValueCallback<Uri[]> mUploadMessageApi;
    /**
     * Load progress, as a percentage, at which onProgress treats the page as ready enough to set
     * up the native views.
     */
    int progressThreshold = 80;

    /**
     * Request code shared by every chooser launch from launchImageChooser.
     */
    private static final int FILE_CHOOSER_REQUEST = 3214;

    /**
     * Attaches onGlobalLayout to the first child of the activity content frame. That view is found
     * once and cached in contentView for later calls and for unregisterLayoutListener.
     */
    public void registerLayoutListener() {
        if (contentView == null)
            contentView = ((ViewGroup) mainActivity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Three result paths. Code 777 sends the picked file straight to the room.
     * FILE_CHOOSER_REQUEST with no pending WebView callback previews the image before sending.
     * FILE_CHOOSER_REQUEST with a pending callback hands the URIs back to the WebView's
     * file chooser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Reads the MIME type, Base64 content and name from the returned URI and sends them
        // straight to the current room, without the preview popup.
        if (requestCode == imageRequestCode && resultCode != Activity.RESULT_CANCELED) {
            Uri uri = intent.getData();
            if (uri != null) {
                String fileType = MediaUtils.getMimeType(getContext(), uri);
                String base64Str = MediaUtils.readUriAsBase64(getContext(), uri);
                String fileName = MediaUtils.getFileName(getContext(), uri);

                Logger.debug("Devon", "ChatRoom Upload Image fileType : " + fileType + " fileName : " + fileName);
                chatWebView.loadUrl(ChatScripts.buildSendMultimediaScript(roomId, base64Str, fileType, fileName, "Test Image"));
            } else {
                Logger.debug("Devon", "Upload Fail.");
            }
        } else if (requestCode == FILE_CHOOSER_REQUEST) {
            // No WebView callback is waiting, so the chooser was opened by the native upload
            // button, and the picked image goes through the preview popup.
            if (mUploadMessageLowApi == null && mUploadMessageApi == null) {
                if (resultCode != Activity.RESULT_CANCELED) {
                    Uri uri = null;

                    // A picked document comes back as intent data. A camera capture writes to
                    // EXTRA_OUTPUT and usually returns no data, so the URI saved at launch is used
                    // instead.
                    if (intent != null && intent.getData() != null) uri = intent.getData();
                    else if (mCameraUri != null) uri = mCameraUri;

                    if (uri != null) {
                        String fileName = "";

                        try {
                            // If the name lookup throws, the file is still previewed with an empty
                            // name.
                            fileName = MediaUtils.getFileName(getContext(), uri);
                        } catch (Exception exception) {
                        }
                        previewAndSendUri(uri, fileName);
                    }
                }

                return;
            }

            // Each branch hands a value to the pending callback and then clears it, so a later
            // chooser request starts from a clean state.
            if (mUploadMessageApi != null) {
                // Cancel or any other non-OK result is reported to the page as null.
                if (resultCode != Activity.RESULT_OK) {
                    mUploadMessageApi.onReceiveValue(null);
                    mUploadMessageApi = null;
                } else {
                    // A picked document, single or multiple, is converted by
                    // handleMultiFileResult.
                    if (intent != null && intent.getData() != null) {
                        handleMultiFileResult(requestCode, resultCode, intent);
                    } else {
                        // Camera case: the pre-Q file path is preferred when set, otherwise the
                        // MediaStore URI from Q and later. If neither exists the callback gets
                        // null.
                        Uri[] result = null;
                        if (mCameraPhotoPath != null) result = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        else if (mCameraUri != null) result = new Uri[]{mCameraUri};

                        mUploadMessageApi.onReceiveValue(result);
                        mUploadMessageApi = null;
                    }
                }
            } else {
                // Single-URI callback: a content URI is turned into a file path through
                // UriPathResolver. An empty path makes the callback get null, and a cancelled
                // chooser also yields null.
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) result = intent.getData();
                if (result != null) {
                    String path = UriPathResolver.getFilePath(getContext(), result);
                    if (TextUtils.isEmpty(path)) {
                        mUploadMessageLowApi.onReceiveValue(null);
                        mUploadMessageLowApi = null;
                        return;
                    } else {
                        result = Uri.parse(path);
                    }
                }
                mUploadMessageLowApi.onReceiveValue(result);
                mUploadMessageLowApi = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatRoom_back:
                mainActivity.switchToMenu(-1);
                break;

            case R.id.chatRoom_Panel_arrow:
                // Passes the current expanded state, and setUpperPanelExpanded(true) hides the
                // content panel, so each tap on the arrow toggles the panel.
                setUpperPanelExpanded(isPanelExpanded());

                break;

            case R.id.chatRoom_msgSend:
                // Blank or whitespace-only text is not sent, and the field keeps its contents.
                if (inputText.getText().toString().trim().equals("")) return;
                chatWebView.loadUrl(ChatScripts.buildSendTextScript(roomId, inputText.getText().toString()));

                // Clears the field, which through the text watcher brings back the upload and
                // voice buttons, then hides the keyboard and drops focus.
                inputText.setText(null);
                TfaUtils.hideKeyboard(getActivity(), inputText, null);
                inputText.clearFocus();
                break;

            case R.id.chatRoom_fileUpload:

                requestFilePick();

                break;
            default:
                break;
        }
    }

    /**
     * Converts a successful chooser result into the Uri array the WebView expects, then answers
     * and clears the pending callback. A result that is not OK, or has no intent, is reported as
     * null.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleMultiFileResult(int requestCode, int resultCode, Intent intent) {
        // Returns without touching anything unless this is a chooser result with an array callback
        // waiting.
        if (requestCode != FILE_CHOOSER_REQUEST || mUploadMessageApi == null) return;

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // Multiple selection arrives as ClipData. For example, three picked files give an
            // array of three URIs.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            // When the intent also has a data string, it replaces the ClipData array with a
            // one-element array.
            if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
        }

        mUploadMessageApi.onReceiveValue(results);
        mUploadMessageApi = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Subscribes for trade updates for the fragment's whole life. onDestroy unsubscribes with
        // the same key.
        TradeConnection.register("tradeUpdate", this);
        // A saved Bundle takes priority for the tab. Otherwise onCreateView reads the tab from
        // preferences.
        if (savedInstanceState != null)
            currentViewPagerPosition = savedInstanceState.getInt("currentViewPagerPosition");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // clientId comes from the arguments set by newInstance. resolveClientId may later swap it
        // for an account matched to the room name.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("curClientId"))
            clientId = bundle.getString("curClientId");

        // Chat preferences hold the values onDestroyView saves: isCurrentRoom,
        // currentViewPagerPosition and hadLoadWebView.
        SharedPreferences sp = ChatScripts.chatPrefs(AppFacade.getAppContext());
        // The stored tab is used only on a fresh creation. A saved Bundle's value was already
        // applied in onCreate.
        if (savedInstanceState == null)
            currentViewPagerPosition = sp.getInt("currentViewPagerPosition", 0);

        fragmentView = inflater.inflate(R.layout.chat_room_main, container, false);
        bindInputViews(fragmentView);
        bindUpperPanelViews(fragmentView);
        setupViewPager();
        voiceRecorder = new AudioRecorder(getActivity());
        setupListeners();

        // The WebView is a shared instance that outlives this view. It is attached here and
        // detached in onDestroyView by removing all children of rootContainer, because a view can
        // only have one parent at a time.
        chatWebView = ChatWebView.getInstance();
        ChatWebView.setCallback(this);

        chatWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 puts the WebView behind the bar, input and panel overlays in the same container.
        rootContainer.addView(chatWebView, 0);

        // handle loading screen state
        long delay = System.currentTimeMillis() - ChatWebView.loadStartTime;
        // The overlay stays up until 10 seconds have passed since the page began loading. With
        // 3000 ms already elapsed the delay is 7000 ms, and after 12000 ms elapsed it is 0.
        if (delay > 10000) delay = 0;
        else delay = 10000 - delay;

        // The overlay is hidden on this timer alone, whatever the page's load state.
        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, delay);

        // handle input bar state
        if (savedInstanceState != null && savedInstanceState.containsKey("isCurrentRoom")) {
            // After recreation by the system, room state and WebView history come from the Bundle
            // written in onSaveInstanceState.
            isCurrentRoom = savedInstanceState.getBoolean("isCurrentRoom");
            chatWebView.restoreState(savedInstanceState);
            mainActivity = (MainActivity) getActivity();
        } else {
            // On a fresh view, the last saved room state is applied only if the WebView was loaded
            // in an earlier view. Otherwise onProgress sets up the views once the page has loaded
            // far enough.
            isCurrentRoom = sp.getBoolean("isCurrentRoom", false);
            boolean hasLoad = sp.getBoolean("hadLoadWebView", false);
            // The order list and child tab are refreshed only in a room with a real account, where
            // "---" means no account.
            if (hasLoad) {
                setChatVisible(isCurrentRoom);
                if (isCurrentRoom && !resolveClientId().equals("---")) {
                    refreshOrderList();
                    refreshChildUi();
                }
                chatWebView.loadUrl(ChatScripts.buildSetLocaleScript(SettingHelper.getNotificationLanCode()));
            }
        }

        // Registered here and removed in onDestroyView and while hidden.
        registerLayoutListener();
        return fragmentView;
    }

    /**
     * Only MsgBase messages of type "tradeUpdate" are acted on, and the comparison ignores case.
     * Other types are dropped.
     */
    protected void handleMsg(Object msg) {
        String msgType = ((MsgBase) msg).getMsgType();
        if (msgType.equalsIgnoreCase("tradeUpdate")) {
            onTradeUpdate((UpdateResponse) msg);
        }
    }

    /**
     * Removes and returns the oldest queued message, or null when the queue is empty, which ends
     * the handler's drain loop.
     */
    private Object getMsg() {
        msgLock.writeLock().lock();
        Object result = null;
        try {
            // The write lock is used even for reading because removal changes the list.
            if (msgList.size() > 0) result = msgList.remove(0);
        } finally {
            msgLock.writeLock().unlock();
        }
        return result;

    }

    /**
     * Can be called from any thread. The message is queued under the lock, and one empty Android
     * message is then posted so the handler drains the queue on its own thread.
     */
    public void addMsg(Object msg) {
        msgLock.writeLock().lock();
        try {
            msgList.add(msg);
        } finally {
            msgLock.writeLock().unlock();
        }

        this.messageHandler.sendMessage(this.messageHandler.obtainMessage());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        TradeConnection.unregister("tradeUpdate", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saved so the next fresh view can restore room state and tab without a Bundle.
        // hadLoadWebView is set to true on every view teardown.
        ChatScripts.savePref(AppFacade.getAppContext(), "isCurrentRoom", isCurrentRoom);
        ChatScripts.savePref(AppFacade.getAppContext(), "currentViewPagerPosition", currentViewPagerPosition);
        ChatScripts.savePref(AppFacade.getAppContext(), "hadLoadWebView", Boolean.TRUE);
        // Detaches the shared WebView so the next view can add it again.
        rootContainer.removeAllViews();
        unregisterLayoutListener();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Switches between in-room mode and room-list mode. In a room the native input bar, status bar
     * and (for chat mode 0 with a real account) the upper panel are shown. Outside a room only the
     * title bar shows, and the panel is reset to the first tab and collapsed.
     */
    public void setChatVisible(boolean visible) {
        if (visible) {
            if (AppFacade.getCurrentActivity() != null)
                AppFacade.getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            barLayout.setVisibility(View.GONE);
            // Mode 0 with an account other than "---" is the only case in which the upper panel is
            // shown.
            if (ChatScripts.chatMode == 0 && !resolveClientId().equals("---"))
                upperPanel.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            statusBar.setVisibility(View.VISIBLE);

            // The status bar height is static and starts at zero, so the page is queried for it
            // only until one instance has measured it.
            if (statusBarHeight == 0) {
                chatWebView.evaluateJavascript(ChatScripts.readBarHeightScript(getContext()), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Logger.debug("Devon", "evaluateJavascript BarHeight: " + value);
                        // A blank result leaves the height at zero, so the next call queries
                        // again. A non-numeric value makes parseInt throw.
                        if (AppFacade.isBlankOrNull(value)) return;
                        // The page's value is taken as dp. For example 24 dp at density 3.0 gives
                        // a 72 px top margin, and upperPanelTopOffset is 72 plus the strip height.
                        statusBarHeight = Integer.parseInt(value);
                        if (statusBarHeight != 0) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) upperPanel.getLayoutParams();
                            upperPanelTopOffset = DeviceSecurity.dpToPx(getActivity(), statusBarHeight) + tabStrip.getmHeight();
                            lp.setMargins(0, DeviceSecurity.dpToPx(getActivity(), statusBarHeight), 0, 0);
                            upperPanel.requestLayout();
                        }
                    }
                });
            }
        } else {
            // Outside a room the window neither pans nor resizes for the keyboard.
            if (AppFacade.getCurrentActivity() != null)
                AppFacade.getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            barLayout.setVisibility(View.VISIBLE);
            upperPanel.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            // Resets the strip to the first tab.
            tabStrip.setCurrentItem(0);
            // Passing true collapses the content panel when it is open.
            if (isPanelExpanded())
                setUpperPanelExpanded(true);
        }
    }

    /**
     * The panel counts as expanded when its content area is visible. The arrow, scroll and
     * keyboard logic all derive their state from this check.
     */
    public boolean isPanelExpanded() {
        return contentPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Filters the stored orders to those whose account id equals the resolved client id, then
     * replaces the status bar's children with one list view of them. With no matching orders the
     * list view is still added, but it is empty.
     */
    public void refreshOrderList() {
        orders.clear();
        String clientid = resolveClientId();
        List<Order> tmp = TradeStorage.getOrders();
        for (Order order : tmp) {
            if (order.getAccId().equals(clientid)) orders.add(order);
        }

        if (statusBar.getChildCount() > 0)
            statusBar.removeAllViews();
        // Falls back to the application context when the fragment is detached, since trade updates
        // can arrive then.
        OrderListView v = new OrderListView(getActivity() == null ? AppFacade.getAppContext() : getActivity(), orders, AppFacade.resolveColor(R.color.gray));
        v.setBackgroundColor(AppFacade.resolveColor(R.color.gray));
        statusBar.addView(v);
    }

    /**
     * Forwards non-empty quote data to the current tab and to the quote store. An empty list does
     * nothing.
     */
    @Override
    public void _refresh(List<DataItem> dataList) {
        if (dataList.size() != 0) {
            // Refresh is enabled only for the duration of the two deliveries and then turned off
            // again.
            MainHelper.setRefreshEnabled(true);
            if (childFM != null) childFM._refresh(dataList);
            AppFacade.getQuoteStore().onDataLoaded(dataList);
            MainHelper.setRefreshEnabled(false);
        }
    }

    @Override
    public void _refreshUI(Message message) {
    }

    /**
     * Hiding pauses keyboard tracking, tells the page its screen is closed and updates the unread
     * badge on the main activity. Showing does the opposite and, inside a room, brings back the
     * input bar and panel and refreshes the orders.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.debug("DevonOther", "ChatRoomFragment onHiddenChanged---------" + hidden);
        super.onHiddenChanged(hidden);
        // A non-null logged-in user id replaces the stored client id each time visibility changes.
        clientId = AppConfig.userId == null ? clientId : AppConfig.userId;
        Logger.debug("DevonOther", "ChatRoomFragment onHiddenChanged UpdateClient --------- " + clientId);

        // Set to the opposite of hidden: true while the chat is shown.
        AppHelper.isPaused = !hidden;

        // The page is told about the screen change only once it has loaded, because the script
        // needs the page.
        if (hidden) {
            unregisterLayoutListener();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            if (ChatWebView.pageLoaded)
                chatWebView.loadUrl(ChatScripts.buildOpenScreenScript(false));

            // The badge shows unreadCount, last set by the page's "noOfNotice" command, and is
            // hidden at zero.
            if (unreadCount > 0) {
                mainActivity.chatNoticeCount.setText(String.valueOf(unreadCount));
                mainActivity.chatNoticeCount.setVisibility(View.VISIBLE);
            } else mainActivity.chatNoticeCount.setVisibility(View.GONE);
        } else {
            applyTitleBackground();
            registerLayoutListener();
            if (ChatWebView.pageLoaded)
                chatWebView.loadUrl(ChatScripts.buildOpenScreenScript(true));

            if (isCurrentRoom) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                // This check uses the raw clientId, whereas setChatVisible uses resolveClientId.
                if (ChatScripts.chatMode == 0 && !clientId.equals("---") && upperPanel.getVisibility() == View.GONE)
                    upperPanel.setVisibility(View.VISIBLE);
                inputLayout.setVisibility(View.VISIBLE);
                refreshOrderList();
            }
        }
    }

    /**
     * Entry point for both the native upload button and the WebView chooser. It does nothing when
     * no camera is reported, opens the chooser once storage permission is granted, and otherwise
     * asks for it.
     */
    public void requestFilePick() {
        if (DeviceSecurity.hasCamera()) {

            // Storage permission is requested with PermissionHelper.requestCodeLocation, so its
            // result is handled in that branch of onRequestPermissionsResult.
            if (PermissionHelper.isPermissionGranted(getActivity(), PermissionHelper.storagePermission)) {
                launchImageChooser();
            } else {

                requestPermissions(new String[]{PermissionHelper.storagePermission}, PermissionHelper.requestCodeLocation);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Audio permission branch, tied to the voice button's request code.
        if (requestCode == PermissionHelper.requestCodeCamera) {
            for (int i = 0; i < grantResults.length; i++) {
                // Handle the case where the user pressed "Don't ask again" such that it will not continuously asking for the permission through rationale.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // shouldShowRequestPermissionRationale returns false after a permanent denial.
                    // In that case a dialog offers the system settings page for this app instead
                    // of asking again.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        PermissionHelper.showPermissionDialog(getActivity(), permissions[i] + getString(R.string.permission_msg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User chose the "Settings" item, show the app settings UI...
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", AppFacade.getAppContext().getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, PermissionHelper.requestCodeCamera);
                            }
                        }, null);
                    }

                    // Stops at the first denied permission and does not look at the rest.
                    return;
                }
            }
        } else if (requestCode == PermissionHelper.requestCodeLocation) {
            // Storage branch. The chooser opens only if no entry in grantResults is a denial, so
            // an empty result array also leads to launchImageChooser.
            boolean allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {

                // Handle the case where the user pressed "Don't ask again" such that it will not continuously asking for the permission through rationale.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    allGranted = false;
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        PermissionHelper.showPermissionDialog(getActivity(), permissions[i] + getString(R.string.permission_msg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User chose the "Settings" item, show the app settings UI...
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, PermissionHelper.requestCodeLocation);

                            }
                        }, null);
                    }

                    // no web chooser is pending when the upload button started the request
                    if (mUploadMessageApi != null) {
                        mUploadMessageApi.onReceiveValue(null);
                        mUploadMessageApi = null;
                    }

                    break;
                }
            }

            // Reached with every permission granted, so the file request that was waiting on
            // storage access now proceeds.
            if (allGranted) launchImageChooser();
        }
    }

    /**
     * Safe before registration, since nothing happens while contentView is still null.
     */
    public void unregisterLayoutListener() {
        if (contentView != null)
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Set when a room URL is intercepted. onProgress clears it after refreshing the order list and
     * the current tab once.
     */
    boolean pendingRoomLoad = false;

    /**
     * Sends message code 8699 to the current tab, but only if that tab's fragment exists and is
     * visible.
     */
    public void refreshChildUi() {
        if (childFM != null && childFM.isVisible()) {
            Message message = new Message();
            message.what = 8699;
            childFM._refreshUI(message);
        }
    }

    /**
     * Opens the order ticket for a stock from the page. The account is included only when the
     * resolved client id is not empty.
     */
    public void openOrderTicket(String bidAsk, String stockCode, String exchangeCode, String price) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (!TradeUtil.isEmptyValue(resolveClientId()))
            bundle.putString("ACCOUNT", resolveClientId());
        bundle.putString("BID_ASK", bidAsk);
        bundle.putString("STOCK_CODE", stockCode);
        bundle.putBoolean("SET_NOMINAL_PRICE", false);
        bundle.putString("ORDER_ACTION", "N");
        bundle.putInt("SRC", 6);
        // Commas are removed before parsing, so "1,234.50" becomes 1234.5. A value that cannot be
        // parsed becomes 0.
        bundle.putDouble("PRICE", TradeUtil.parseDoubleOrDefault(TradeUtil.removeCommas(price), 0));
        bundle.putString("EXCHANGE_CODE", exchangeCode);
        intent.putExtras(bundle);
        AppFacade.getQuoteStore().startWithExtras(intent);
    }

    /**
     * Each completed page load gets the scroll script from ChatScripts injected into it.
     */
    @Override
    public void onPageLoaded() {
        chatWebView.evaluateJavascript(ChatScripts.readAddScrollScript(getContext()), null);
    }

    /**
     * Acts only on a loaded page: it logs the chat out through a script, clears the chat
     * preferences and releases the shared WebView. Before the page has loaded, nothing happens.
     */
    public void reloadRoomIfReady() {
        if (ChatWebView.pageLoaded) {
            chatWebView.loadUrl(ChatScripts.buildLogoutScript());
            ChatScripts.clearChatPrefs((AppFacade.getAppContext()));
            ChatWebView.release();
        }
    }

    @Override
    public void onInterceptRequest(final WebView view, String url) {
        // Takes the room id from the first intercepted room URL while no room is set. A URL ending
        // in #/room/42 gives roomId "42". Later room URLs are ignored until roomId is cleared
        // again.
        if (url.contains("#/room/") && roomId.equals("")) {
            roomId = (url.substring(url.indexOf("#/room/"))).replace("#/room/", "");
            pendingRoomLoad = true;
        }
    }

    /**
     * Dispatches a JSON command from the page by its "cmdId". A missing "cmdId", "params" or
     * parameter makes the org.json getters throw JSONException to the caller, and unknown ids are
     * ignored.
     */
    @Override
    public void onChatCommand(WebView view, JSONObject json) throws JSONException {

        final String cmdId = json.getString("cmdId");

        switch (cmdId) {
            case "openTicket":
                // The page's orderSide is passed as the bid or ask side of the ticket.
                final String exchangeId = json.getJSONObject("params").getString("exchangeId");
                final String stockCode = json.getJSONObject("params").getString("stockCode");
                final String price = json.getJSONObject("params").getString("price");
                final String bidAsk = json.getJSONObject("params").getString("orderSide");

                openOrderTicket(bidAsk, stockCode, exchangeId, price);
                break;

            case "toCorpAction":
                // Corporate action and eIPO navigation are each enabled only when
                // AppConfig.favoriteSymbols contains a fixed code. Otherwise a short toast is
                // shown.
                if (!AppConfig.favoriteSymbols.contains("10003")) {
                    Toast.makeText(getActivity(), "目前环境不支持Corporate", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("exchangeId", json.getJSONObject("params").getString("exchangeId"));
                    bundle3.putString("stockCode", json.getJSONObject("params").getString("stockCode"));
                    bundle3.putString("recordDate", json.getJSONObject("params").getString("recordDate"));
                    bundle3.putString("to", "Corporate");

                    // findMenuIndex returns -1 when the menu entry is missing, and that value is
                    // passed on as is.
                    mainActivity.handleNavigation(-1, null, 0, findMenuIndex(R.string.trade_corporate), bundle3);
                }
                break;

            case "toIPOPage":
                if (!AppConfig.favoriteSymbols.contains("10001")) {
                    Toast.makeText(getActivity(), "目前环境不支持eIPO", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("ipoId", json.getJSONObject("params").getString("ipoId"));
                    bundle2.putString("to", "eIPO");

                    mainActivity.handleNavigation(-1, null, 0, findMenuIndex(R.string.trade_trade_eipo), bundle2);
                }
                break;

            // Shows a stock in the quote tab (index 4). Nothing happens while the upper panel is
            // hidden. A collapsed panel is opened first, and then the tab gets message code 8688
            // with the exchange and stock in a Bundle.
            case "viewStock":
                if (upperPanel.getVisibility() == View.GONE) {
                    return;
                }
                if (childFM == null) {
                    viewPager.setCurrentItem(0);
                    is180ToChat = true;
                }

                Bundle bundle = new Bundle();
                bundle.putString("exchangeId", json.getJSONObject("params").getString("exchangeId"));
                bundle.putString("stockCode", json.getJSONObject("params").getString("stockCode"));

                Message msg2b = new Message();
                msg2b.what = 8688;
                msg2b.obj = bundle;

                // Same steps as setUpperPanelExpanded(false), but without its extra 8688 message,
                // because a message with the stock bundle follows.
                if (!isPanelExpanded()) {
                    upperPanelArrow.setBackgroundResource(R.drawable.chat_hide_arrow);
                    animateContentPanel(true);
                    if (currentViewPagerPosition != 1) {
                        statusBar.setVisibility(View.GONE);
                    }
                }

                tabStrip.setCurrentItem(4);
                childFM._refreshUI(msg2b);
                break;

            case "viewImage":
                // While the page shows an image full screen, the panel, input bar and main menu
                // are hidden. imageViewMode stops onProgress from showing them again.
                if (json.getJSONObject("params").getBoolean("onOpen")) {
                    upperPanel.setVisibility(View.GONE);
                    inputLayout.setVisibility(View.GONE);
                    mainActivity.setMenuVisible(false);
                    imageViewMode = true;
                } else {
                    if (ChatScripts.chatMode == 0 && !resolveClientId().equals("---"))
                        upperPanel.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.VISIBLE);
                    mainActivity.setMenuVisible(true);
                    imageViewMode = false;
                }
                break;

            // Going back to the room list clears the current room, so the next room URL or
            // setCurrentRoom command sets it again and resolveClientId goes back to the stored
            // client id.
            case "loadChatroomList":
                roomId = "";
                roomName = "";
                break;

            case "noOfNotice":
                // "params" is a number string here. A non-numeric value makes parseInt throw
                // NumberFormatException.
                unreadCount = Integer.parseInt(json.getString("params"));

                if (unreadCount > 0) {
                    mainActivity.chatNoticeCount.setText(String.valueOf(unreadCount));
                    mainActivity.chatNoticeCount.setVisibility(View.VISIBLE);
                } else {
                    mainActivity.chatNoticeCount.setVisibility(View.GONE);
                }
                break;

            case "setCurrentRoom":
                // Sets the room explicitly. The room name also drives the account lookup in
                // resolveClientId.
                roomId = json.getJSONObject("params").getString("roomId");
                roomName = json.getJSONObject("params").getString("roomName");
                break;
        }
    }

    /**
     * Returns the position of the given string resource among the trade menu's children, or -1 if
     * it is not found.
     */
    public int findMenuIndex(int targetResId) {
        MenuStruct menu = MenuIconManager.getSettledTradeMenu();
        for (int index = 0; index < menu.getChildsRes().length; ++index) {
            if (targetResId == menu.getChildsRes()[index]) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Room state. An empty roomId means no room is open; it is set by setCurrentRoom or
     * onInterceptRequest and cleared by loadChatroomList.
     */
    boolean isCurrentRoom = false;
    String roomId = "", roomName = "";

    @Override
    public void onRoomState(String result) {
        // Any result text containing "inRoom" counts as being inside a room. Anything else
        // switches to the room list view.
        if (result.contains("inRoom")) {
            isCurrentRoom = true;
            setChatVisible(true);
            if (!resolveClientId().equals("---")) {
                refreshOrderList();
                refreshChildUi();
            }
        } else {
            isCurrentRoom = false;
            setChatVisible(false);
        }
    }

    /**
     * Runs on each progress update at or above 80% until ChatWebView reports the page as loaded,
     * so it can run several times (for example at 80, 90 and 100). The pendingRoomLoad flag makes
     * the order refresh happen once.
     */
    @Override
    public void onProgress(WebView view, int newProgress) {
        // pageLoaded is a static flag on the shared WebView, so on a page that has already loaded
        // these updates do nothing.
        if (!ChatWebView.pageLoaded && newProgress >= progressThreshold) {
            if (!imageViewMode) {
                setChatVisible(isCurrentRoom);
            }
            if (isCurrentRoom && pendingRoomLoad) {
                refreshOrderList();
                refreshChildUi();
                pendingRoomLoad = false;
            }
        }
    }

    // Show image preview popup
    public void previewAndSendBitmap(Bitmap bitmap) {
        // Lets the user edit a bitmap in a bottom popup and then sends the edited image as a JPEG
        // under the fixed name "StockOnHand". The popup closes only after a send.
        ImageEditorPopup editorPopup = new ImageEditorPopup(getContext());
        editorPopup.setCallback(new ImageEditorPopup.EditorCallback() {
            @Override
            public void onError() {
                Toast.makeText(getContext(), "找不到图片", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSend(Bitmap editedBitmap) {
                String base64Str = MediaUtils.toBase64(editedBitmap);
                chatWebView.loadUrl(ChatScripts.buildSendMultimediaScript(roomId, base64Str, "image/jpeg", "StockOnHand", "Test Image"));
                editorPopup.dismiss();
            }
        });
        editorPopup.setOriginBitmap(bitmap);
        editorPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Loads the image from the URI into the editing popup. On send, the MIME type comes from the
     * original URI and the content from the edited bitmap.
     */
    public void previewAndSendUri(Uri uri, String fileName) {
        ImageEditorPopup editorPopup = new ImageEditorPopup(getContext());
        editorPopup.setCallback(new ImageEditorPopup.EditorCallback() {
            @Override
            public void onError() {
                Toast.makeText(getContext(), "找不到图片", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSend(Bitmap editedBitmap) {
                // The MIME type is looked up at send time, not when the popup opens.
                String fileType = MediaUtils.getMimeType(getContext(), uri);
                String base64Str = MediaUtils.toBase64(editedBitmap);
                chatWebView.loadUrl(ChatScripts.buildSendMultimediaScript(roomId, base64Str, fileType, fileName, "Test Image"));
                editorPopup.dismiss();
            }
        });
        editorPopup.loadImage(uri);
        editorPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * With no room name this returns the stored client id. Otherwise it returns the first account
     * id whose lowercase form contains the room name, and the stored id when none matches.
     */
    public String resolveClientId() {

        if (roomName.equals("")) {
            return clientId;
        } else {
            for (int i = 0; i < MainHelper.getAccountIds().size(); ++i) {
                // Only the account id is lowercased, so the room name must already be lowercase to
                // match. For example, room "abc1" matches account "ABC1-M" because "abc1-m"
                // contains "abc1".
                if (MainHelper.getAccountIds().get(i).toLowerCase().contains(roomName))
                    return MainHelper.getAccountIds().get(i);
            }
        }

        return clientId;
    }

    public void setInputText(String text) {
        inputText.setText(text);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Answers any earlier array callback with null before storing the new one, so at most one
     * callback is pending. The request then goes through the camera and permission checks of
     * requestFilePick.
     */
    @Override
    public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                   WebChromeClient.FileChooserParams fileChooserParams) {
        if (mUploadMessageApi != null) mUploadMessageApi.onReceiveValue(null);
        mUploadMessageApi = filePathCallback;

        requestFilePick();
    }

    /**
     * Skips the permission check that onShowFileChooser goes through and opens the chooser
     * directly.
     */
    @Override
    public void onOpenFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String final1) {
        mUploadMessageLowApi = filePathCallback;
        launchImageChooser();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.debug("DevonOther", "ChatRoomFragment onSaveInstanceState---------");
        // These keys are read back in onCreate and onCreateView when the fragment is recreated.
        outState.putBoolean("isCurrentRoom", isCurrentRoom);
        outState.putInt("currentViewPagerPosition", currentViewPagerPosition);

        // Saves the shared WebView's history into the same Bundle, and onCreateView restores it.
        chatWebView.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    /**
     * Handles keyboard changes. Showing the keyboard collapses an open panel and remembers that,
     * hides the main menu, and while typing into the page itself hides the native input bar and
     * shifts the chat area up by offsetY. Hiding the keyboard undoes each of these.
     */
    @Override
    public void onStateChanged(boolean isKeyboardShow, boolean isSoftNavigationShow, int offsetY) {
        Logger.debug("Devon", "inputBar visible = " + inputLayout.getVisibility());
        if (isKeyboardShow) {
            // hiddenByKeyboard marks a panel the keyboard collapsed, so only that panel is
            // reopened when the keyboard goes away.
            if (isPanelExpanded()) {
                setUpperPanelExpanded(true);
                hiddenByKeyboard = true;
            }
            mainActivity.setMenuVisible(false);

            // The native bar is hidden only when focus is inside the WebView, for example in a
            // page text field. Typing in the native field leaves it in place.
            if (isCurrentRoom && chatWebView.hasFocus()) {
                inputLayout.setVisibility(View.GONE);
                fragmentView.findViewById(R.id.chatRoom_part).setTranslationY(-offsetY);
            }
        } else {
            // A panel the user had already closed is not reopened, because the flag was set only
            // when the keyboard collapsed an open panel.
            if (hiddenByKeyboard && !isPanelExpanded()) {
                setUpperPanelExpanded(false);
                hiddenByKeyboard = false;
            }
            mainActivity.setMenuVisible(true);
            fragmentView.findViewById(R.id.chatRoom_part).setTranslationY(0);

            // Brings back the input bar hidden for in-page typing, with a fade-in, and returns the
            // window to pan mode.
            if (isCurrentRoom && inputLayout.getVisibility() == View.GONE) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                inputLayout.setVisibility(View.VISIBLE);
                inputLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
            }
        }
    }

    /**
     * Any scroll in the chat collapses an open panel.
     */
    @Override
    public void onScrollChange() {
        if (isPanelExpanded()) {
            setUpperPanelExpanded(true);
        }
    }

    /**
     * The parameter means the panel is currently expanded: true hides the content panel and shows
     * the status bar, and false shows it. When shown, the status bar is hidden unless tab 1 is
     * selected, and the tab gets message code 8688.
     */
    public void setUpperPanelExpanded(boolean isExpanded) {
        if (isExpanded) {
            upperPanelArrow.setBackgroundResource(R.drawable.chat_show_arrow);
            animateContentPanel(false);
            statusBar.setVisibility(View.VISIBLE);

        } else {
            upperPanelArrow.setBackgroundResource(R.drawable.chat_hide_arrow);
            animateContentPanel(true);
            // Tab 1 keeps the status bar while the panel is open, matching onPageSelected.
            if (currentViewPagerPosition != 1) {
                statusBar.setVisibility(View.GONE);
            }

            if (childFM != null) {
                Message message = new Message();
                message.what = 8688;
                childFM._refreshUI(message);
            }
        }
    }

    /**
     * Starts the slide animation and sets the final visibility right away. isPanelExpanded reads
     * that visibility, so it changes before the animation ends.
     */
    public void animateContentPanel(boolean isShow) {
        if (isShow) {
            contentPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.title_push_up_in));
            contentPanel.setVisibility(View.VISIBLE);
        } else {
            contentPanel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.content_push_down_out));
            contentPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Set when the keyboard collapsed the panel, and cleared when the keyboard hides and the panel
     * is reopened.
     */
    boolean hiddenByKeyboard;

    /**
     * Reads the title background color from the current theme attribute, falling back to white,
     * and applies it to the title bar.
     */
    public void applyTitleBackground() {
        TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.com_talrotia_title_bg});
        int bgcolor = a.getColor(0, Color.WHITE);
        barLayout.setBackgroundColor(bgcolor);
        // TypedArray objects are pooled, so each one must be recycled after use.
        a.recycle();
    }


}
