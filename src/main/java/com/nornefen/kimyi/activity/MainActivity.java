/*
 * Runs the main screen: bottom tabs that page fragments in a ViewPager, a sliding panel holding an
 * embedded video player above a vertical link list, and ad placements chosen by a stored ad type.
 * onCreate wires the views, tabs and player, then starts a server-message request and a
 * ConfigTask. That task downloads, parses and stores the link catalog, reloads it from the
 * database and refreshes the tab pages. Pages hand lists to applyLinkList, which fills
 * currentLinks and plays through playLinkAt and playLink; PlayerEvents then drives the seek bar,
 * play icons and auto-advance. A one-second HeartbeatHandler records a play once a link has run
 * past a minute.
 */
package com.nornefen.kimyi.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.nornefen.kimyi.R;
import com.nornefen.kimyi.ads.ActivityAds;
import com.nornefen.kimyi.ads.AdBanner;
import com.nornefen.kimyi.ads.AdsInitializer;
import com.nornefen.kimyi.ads.InterstitialAdManager;
import com.nornefen.kimyi.db.FavoriteDao;
import com.nornefen.kimyi.db.Group;
import com.nornefen.kimyi.db.GroupDb;
import com.nornefen.kimyi.db.IdTitleList;
import com.nornefen.kimyi.db.LinkTable;
import com.nornefen.kimyi.db.PlayTimeDao;
import com.nornefen.kimyi.db.SpecialItem;
import com.nornefen.kimyi.db.SpecialItemList;
import com.nornefen.kimyi.db.SpecialTable;
import com.nornefen.kimyi.db.TbLink;
import com.nornefen.kimyi.db.TbLinkArray;
import com.nornefen.kimyi.dialog.ExitDialog;
import com.nornefen.kimyi.dialog.ResultDialog;
import com.nornefen.kimyi.dialog.ReviewDialog;
import com.nornefen.kimyi.dialog.TubeNoticeDialog;
import com.nornefen.kimyi.http.HttpTask;
import com.nornefen.kimyi.http.TaskManager;
import com.nornefen.kimyi.fragment.BasePopupFragment;
import com.nornefen.kimyi.fragment.FavFragment;
import com.nornefen.kimyi.fragment.GenreFragment;
import com.nornefen.kimyi.fragment.GenrePopupFragment;
import com.nornefen.kimyi.fragment.HitFragment;
import com.nornefen.kimyi.fragment.HomeFragment;
import com.nornefen.kimyi.fragment.PageData;
import com.nornefen.kimyi.fragment.SearchPopupFragment;
import com.nornefen.kimyi.fragment.SetupPopupFragment;
import com.nornefen.kimyi.system.BackService;
import com.nornefen.kimyi.system.MyLib;
import com.nornefen.kimyi.system.StateReceiver;
import com.nornefen.kimyi.ui.HorzLinkAdapter;
import com.nornefen.kimyi.ui.LinkVertAdapter;
import com.nornefen.kimyi.ui.PlayerControlView;
import com.nornefen.kimyi.ui.TubePlayer2;
import com.nornefen.kimyi.ui.WaitDialog;
import com.nornefen.kimyi.util.ApiResponse;
import com.nornefen.kimyi.util.AppConfig2;
import com.nornefen.kimyi.util.AppPrefs;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.util.Prefs;
import com.nornefen.kimyi.xwlib.XwLog;
import com.nornefen.kimyi.xwlib.XwNet;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String LOG_TAG = "MainActivity";

    /**
     * The two kinds that playerStateToKind reduces every raw player state to; lastPlayerState is
     * compared against them so the play and pause icons change only when the kind changes.
     */
    private static int STATE_PAUSED  = 1;
    private static int STATE_PLAYING = 2;

    // 광고
    AdBanner bannerAd;
    /**
     * interstitialAd is the start-up full-screen ad, shown as soon as it loads. exitAd is loaded
     * after that attempt and shown before a chosen link plays, with pendingIndex holding the link
     * until the ad closes.
     */
    InterstitialAdManager interstitialAd;
    InterstitialAdManager exitAd;
    ActivityAds adLifecycle;

    // 플레이어
    TubePlayer2 player;

    // 대화
    WaitDialog waitDialog;

    // 컨트롤
    PlayerControlView playerControl;
    SeekBar   seekBar;
    TextView  curPosText;
    TextView  durationText;
    TextView  controlTitle;     // 곡 타이틀
    Button    controlPlayButton;    // 플레이 버튼
    Button    controlMaxButton;     // 풀 스크린 버튼
    Button    controlHideButton;    // 플레이어 컨트롤 버튼
    Animation controlHideAnim;      // 플레이어 컨트롤 숨기기
    PlayerEvents playerListener;

    // 링크
    LinkVertAdapter linkAdapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    // 브로드캐스트
    StateReceiver stateReceiver;

    // 페이지
    BasePopupFragment currentPage;

    // 태스크
    TaskManager  taskManager;

    // 다이얼로그
    ExitDialog   exitDialog;
    ReviewDialog reviewDialog;

    // 슬라이드 패널
    SlidingUpPanelLayout slidingPanel;
    FrameLayout pageContainer;

    /**
     * tabCount is 4 or 3 depending on hasFourTabs; tabButtons, tabPages and TabAdapter.getCount
     * all use it as their length, so all three must stay in step.
     */
    int tabCount;
    PageData[] tabPages;

    // 페이지 뷰어
    ViewPager pager;
    TabAdapter pagerAdapter;

    // 하단 툴바 버튼 - 3 ~ 4
    Button[] tabButtons;

    // 타이머 핸들러
    HeartbeatHandler heartbeat;

    // sub툴바
    ViewGroup subToolbar;

    // 재생 박스
    LinearLayout playBox;
    View playBoxTopLine;
    ViewGroup playBoxText;
    ViewGroup playBoxControl;
    ViewGroup playBoxPlay;

    Button playBoxButton;
    FrameLayout playerContainer;
    TextView   playBoxTitle;
    TextView   subTitle;

    // 변수 (1: 축소, 2: 확장)
    int layoutMode = 0;

    /**
     * Holds the last settled state, COLLAPSED or EXPANDED; the ANCHORED branch of panelListener
     * reads it to move the panel to the opposite settled state.
     */
    SlidingUpPanelLayout.PanelState panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;

    // 광고 후 재생할 인덱스
    int  pendingIndex = -1;

    // 전체 링크
    public TbLinkArray allLinks      = new TbLinkArray(); //  전체 링크(원본)

    /**
     * reloadLinksFromDb copies every entry of allLinks into this list and sorts it by id, so each
     * special item's aid can be found with findByIdSorted.
     */
    public TbLinkArray filteredLinks = new TbLinkArray();

    // 스페셜 구분별 리스트
    public TbLinkArray group1Links   = new TbLinkArray ();
    /**
     * The three special lists are filled from specials by spType 1, 2 and 3; each holds fresh
     * copies of links, not the allLinks objects.
     */
    public TbLinkArray group2Links   = new TbLinkArray ();
    public TbLinkArray group3Links   = new TbLinkArray ();

    /**
     * Every play index (currentIndex, pendingIndex, positions from the list adapter) refers to
     * this list. applyLinkList clears and refills its contents rather than assigning a new list,
     * and linkAdapter was built around this same object.
     */
    public TbLinkArray currentLinks =  new TbLinkArray ();  //  이걸 화면에 표시함.
    public TbLinkArray cachedLinks  =  new TbLinkArray ();

    public TbLinkArray recentLinks  =  new TbLinkArray ();

    /**
     * Group id and title pairs; getTitle maps a link's grp to the genre name shown with it, and
     * parseRadioList skips links whose group gives an empty title.
     */
    public IdTitleList    groups   = new IdTitleList ();

    SpecialItemList        specials = new SpecialItemList ();

    boolean    adLoaded     = false;
    String     lastMessage  = "";
    String     lastSubtitle = "";

    /**
     * Set once parseUpdateResponse decides a new list must be downloaded; ConfigTask writes to the
     * database only when this flag and the parse result are both true.
     */
    boolean radioListUpdated = false;  // 리스트 업데이트 여부
    String  radioError = "";           // 에러 메시지
    String  radioListJson  = "";       // Json 결과.
    String  userKey = "";

    int unusedInt1  = 0;
    int unusedInt2  = 0;

    /**
     * Set by refreshTabs after each catalog load, whether or not the pages were refreshed.
     */
    boolean needsRefresh  = false;

    /**
     * Stays 0 until the first playing report for the current link; trackPlayProgress requires it
     * to be above 0 before measuring elapsed time.
     */
    long lastPlayTime = 0L;   // 재생 상태를 마지막으로 받은 시간
    /**
     * True once today's play of the current link has been recorded or was found already recorded,
     * which stops the heartbeat from checking again for that link.
     */
    boolean playCounted = false;

    /**
     * controlsVisible tracks whether the overlay is shown, controlsHeld is true while a finger is
     * down on the player, and seeking is true while the seek bar thumb is dragged.
     */
    boolean controlsVisible = false;
    boolean controlsHeld = false;
    boolean seeking = false;
    long    hideDeadline    = 0L;    // 컨트롤 숨김 예약 시각
    /**
     * True only between the start of the hide animation and its end or cancel; animListener reads
     * it to decide whether the controls are actually hidden.
     */
    boolean hideAnimRunning = false;

    /**
     * -1 means no link is chosen; expandPanel, advancePlaylist, rewindPlaylist and
     * togglePlayerFromPlaybox all do nothing in that state.
     */
    int currentIndex = -1;

    /**
     * When true, advancePlaylist wraps from the last link back to index 0; when false it stops
     * playback at the end of the list.
     */
    boolean loopPlaylist = true;
    int lastPlayerState = STATE_PAUSED;

    /**
     * Page id and group id of the list now in currentLinks. applyLinkList compares new values
     * against these to decide whether to replace the list, and source 5 makes unfavoriting remove
     * the link from the list.
     */
    int currentSource    = 0;
    int currentSubSource = 0;
    /**
     * Toggled only by setFullscreen; onBackPressed leaves fullscreen before doing anything else.
     */
    boolean fullscreen = false;
    /**
     * Read once in onCreate from the music-tab setting, before setupTabs builds the buttons and
     * pages from it.
     */
    boolean hasFourTabs = true;

    // ============================================================
    //   시작
    // ============================================================
    ViewGroup bannerContainer = null;

    /**
     * Views are looked up before setupTabs and setupPlayer, because setupPlayer adds the player to
     * playerContainer and setLayoutMode at the end resizes playBox and playerContainer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 화면이 꺼지지 않게 설정
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AppUtils.init(this);

        new MyLib().hashCode();

        // 4탭 모드 여부
        hasFourTabs = Prefs.isMusicTabEnabled(this);
        // Clears the stored last-played id at each launch; onPlaybackStarted stores a real id
        // again when a link plays.
        Prefs.setLastPlayId(this, -1);

        // Created before fetchRadioList and fetchRemoteConfig, both of which show it.
        waitDialog= new WaitDialog();

        // 태스크 관리자
        taskManager= new TaskManager (this);

        // 즐겨찾기 변경 수신
        stateReceiver = new StateReceiver ();
        stateReceiver.register(this);
        stateReceiver.setListener(stateListener);

        // 새버전인가?
        int newVersion = AppUtils.getVersionCode(this);
        // On a changed version code the stored user key is blanked; parseRadioList stores a fresh
        // one after the next successful list parse.
        if (newVersion != Prefs.getSavedVersion(this)) {
            Prefs.setUserKey(this, "");
            Prefs.setSavedVersion(this, newVersion);
        }


        // 참조 설정
        slidingPanel  = (SlidingUpPanelLayout)findViewById (R.id.slRoot);
        slidingPanel.addPanelSlideListener(panelListener);       // 패널 콜백 등록.
        // With touch off the panel can't be dragged, so it moves only through expandPanel,
        // collapsePanel and setPanelState.
        slidingPanel.setTouchEnabled(false);

        // FrameLayout 의 참조 변수 설정.
        pageContainer = (FrameLayout)findViewById (R.id.vgPageContainer);

        // 서브 툴바
        subToolbar    = (ViewGroup)findViewById (R.id.subToolbar);

        // 플레이 박스
        playBox         = (LinearLayout)findViewById (R.id.llPlayBox);
        playBoxTopLine  = (View)findViewById (R.id.vPlayboxTopLine);
        playBoxText     = (ViewGroup)findViewById (R.id.vgPlayBoxText);
        playBoxControl  = (ViewGroup)findViewById (R.id.vgPlayboxControl);
        playBoxPlay     = (ViewGroup)findViewById (R.id.vgPlayboxPlay);
        playBoxButton   = (Button)findViewById (R.id.btnPlayboxPlay);

        // Taps on the play area go to clickListener, which toggles play and pause, while taps
        // elsewhere on the play box reach the listener below and expand the panel.
        playBoxPlay.setOnClickListener (clickListener);
        playerContainer = (FrameLayout)findViewById (R.id.vgPlayerContainer);
        playBoxTitle    = (TextView)findViewById (R.id.tvPlayBoxTitle);
        subTitle        = (TextView)findViewById (R.id.tvSubTitle);

        slidingPanel.setTouchEnabled(false);

        // 플레이 박스 클릭 시 패널 확장
        playBox.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                expandPanel();
            }
        });


        // 탭 초기화
        setupTabs ();

        // 플레이어 세팅
        setupPlayer ();

        recyclerView = (RecyclerView)findViewById(R.id.rvItem);
        layoutManager   = new LinearLayoutManager (this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator ());

        // The adapter receives currentLinks itself, so applyLinkList only has to refill that list
        // and notify.
        linkAdapter = new LinkVertAdapter (this, currentLinks, true);
        linkAdapter.setListener(itemListener);
        recyclerView.setAdapter(linkAdapter);

        // 상단 툴바 버튼
        ((Button)findViewById (R.id.btnDrawer)).setOnClickListener(clickListener);
        findViewById (R.id.btnSearch).setOnClickListener(clickListener);

        // 하단
        findViewById (R.id.btnCollapse).setOnClickListener (clickListener);
        findViewById (R.id.btnFullscreen).setOnClickListener (clickListener);
        int adType = AppPrefs.getAdType(this);

        // Ad type 2 sets up the banner; type 1 sets up nothing here; any other type creates the
        // ActivityAds helper that onResume, onPause and onDestroy forward to.
        if (adType == 1) {
        } else if (adType == 2) {
            AdsInitializer.initialize(this);
            // bannerContainer is still null during onCreate, so the layout's banner area is looked
            // up and kept for releaseBannerAd.
            ViewGroup bannerArea = bannerContainer != null ? bannerContainer
                    : (ViewGroup) findViewById(R.id.llBanner);
            bannerContainer = bannerArea;

            String unitId = AppPrefs.getBannerUnitId(this);
            // An empty banner unit id hides the banner area and leaves bannerAd null, so the
            // lifecycle calls for it are skipped.
            if (unitId.length() > 0) {
                bannerArea.setVisibility(View.VISIBLE);
                bannerAd = new AdBanner();
                bannerAd.load(this, bannerArea, unitId);
            } else {
                bannerArea.setVisibility(View.GONE);
            }
        } else {
            adLifecycle = new ActivityAds(this);
        }

        // 타이머 생성.
        heartbeat = new HeartbeatHandler();

        // 첫 탭 강조
        highlightTab(0);

        // 서버 메시지 요청
        fetchRadioList();
        // 링크 리스트 갱신
        fetchRemoteConfig();

        // Despite its name, this call only schedules ads; the one-second timer itself is started
        // in onResume.
        startHeartbeat();
        // Applies the small play-box sizes to match the panel's initial COLLAPSED state.
        setLayoutMode (1);
    }

    // ============================================================
    //   패널 조절
    // ============================================================
    void expandPanel() {
        // Expands only from COLLAPSED. With no link chosen it shows the initial-song toast and
        // stays collapsed, so the large player is never opened empty.
        SlidingUpPanelLayout.PanelState state = slidingPanel.getPanelState();
        if (state == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            if (currentIndex < 0) {
                Resources r = getResources();
                CharSequence cs = r.getText(R.string.init_song_title);
                Toast.makeText(this, cs, Toast.LENGTH_LONG).show();
                return;
            }
            setPanelState (SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    void collapsePanel() {
        // Hides the controls and cancels both the running hide animation and any queued hide
        // message before collapsing, so nothing acts on the overlay after the panel closes.
        SlidingUpPanelLayout.PanelState state = slidingPanel.getPanelState();
        if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
            setControlsVisible(false);  // 컨트롤 버튼을 숨김.
            setPanelState (SlidingUpPanelLayout.PanelState.COLLAPSED);
            cancelControlHide();        // 모니터링 중지
            hideHandler.removeMessages(0);         // 모니터링 중지
        }
    }


    // ============================================================
    //     시스템 이벤트 : Start(~Stop()) 및 Resume/Pause
    // ============================================================
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // start queues the first tick one second out; each tick then queues the next from
        // trackPlayProgress.
        super.onResume();
        if (heartbeat != null) {
            heartbeat.start ();
        }

        if (adLifecycle != null) {
            adLifecycle.resume(this);
        }
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    public void onPause() {

        if (adLifecycle != null) {
            adLifecycle.pause(this);
        }
        if (bannerAd != null) {
            bannerAd.pause();
        }

        super.onPause();
    }


    @Override
    public void onStop() {
        // Playback is paused whenever the activity leaves the screen, and the heartbeat stops so
        // no play time is counted meanwhile.
        player.pause ();

        if (heartbeat != null) {
            heartbeat.stop ();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // 다이얼로그 해제.
        if (waitDialog != null) {
            waitDialog.close();
        }
        if (taskManager != null) {
            taskManager.cancelAll ();
        }
        if (stateReceiver != null) {
            stateReceiver.unregister(this);
        }

        // 타이머 제거
        if (heartbeat != null) {
            heartbeat.removeMessages (0);
            // Nulled after its messages are removed; trackPlayProgress checks for null before
            // queuing another tick.
            heartbeat = null;
        }

        if (adLifecycle != null) {
            adLifecycle.destroy(this);
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: leave fullscreen, else collapse an expanded panel, else close
        // the popup page, else show the review or exit dialog.
        if (fullscreen) {
            setFullscreen (false);
        } else {
            SlidingUpPanelLayout panel = slidingPanel;
            if (panel != null && panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                collapsePanel ();
            }
            else {
                if (currentPage != null) {
                    popPage ();
                }
                else {
                    handleBackExit();
                }
            }
        }
    }

    // ============================================================
    //    하단 툴바 탭 (3 ~ 4개)
    // ============================================================
    void setupTabs () {
        // In three-tab mode btnTab4 fills slot 2 and btnTab3 is hidden; clickListener maps btnTab4
        // to tab 3 in that case so button and page slots still match.
        if (hasFourTabs) {
            tabCount= 4;
            tabButtons = new Button [tabCount];
            tabButtons [0] = (Button)findViewById (R.id.btnTab1);
            tabButtons [1] = (Button)findViewById (R.id.btnTab2);
            tabButtons [2] = (Button)findViewById (R.id.btnTab3);
            tabButtons [3] = (Button)findViewById (R.id.btnTab4);
        }
        else {
            // 탭 3개 인경우.
            tabCount= 3;
            tabButtons = new Button [tabCount];
            tabButtons [0] = (Button)findViewById (R.id.btnTab1);
            tabButtons [1] = (Button)findViewById (R.id.btnTab2);
            tabButtons [2] = (Button)findViewById (R.id.btnTab4);

            Button btnDummy = (Button)findViewById (R.id.btnTab3);
            btnDummy.setVisibility (View.GONE);
        }

        for (int i=0; i<tabCount; i++) {
            // 수행할 콜백 등록
            tabButtons [i].setOnClickListener (clickListener);
        }

        pager = (ViewPager)findViewById (R.id.vPager);
        pager.addOnPageChangeListener (pageListener);   // 페이지 콜백 등록

        // A limit of 10 is above the four pages at most, so ViewPager keeps every tab page
        // attached instead of recreating them.
        pager.setOffscreenPageLimit (10);

        // 페이지 어댑터
        pagerAdapter = new TabAdapter (getSupportFragmentManager ());
        pager.setAdapter (pagerAdapter);

        // TabAdapter.getItem returns these exact instances, and refreshTabs, onPlaybackStarted and
        // onLinkStateChanged call into them directly.
        tabPages = new PageData [tabCount];


        if (hasFourTabs) {
            String tabTitle0 = tabButtons[0].getText().toString();
            String tabTitle1 = tabButtons[1].getText().toString();
            tabButtons[2].getText().toString();
            tabButtons[3].getText().toString();
            // Pages 0 and 1 are the Hit and Home fragments, and the first two button labels are
            // swapped to follow that page order.
            tabPages[0] = HitFragment.newInstance();
            tabPages[1] = HomeFragment.newInstance();

            // swap
            tabButtons[0].setText(tabTitle1);
            tabButtons[1].setText(tabTitle0);

            tabPages[2] = GenreFragment.newInstance();
            tabPages[3] = FavFragment.newInstance();
        }

        // 음악 표시 없음
        else {
            String tabTitle0 = tabButtons[0].getText().toString();
            String tabTitle1 = tabButtons[1].getText().toString();
            tabButtons[2].getText().toString();

            tabPages[0] = HitFragment.newInstance();
            tabPages[1] = HomeFragment.newInstance();
            tabPages[2] = FavFragment.newInstance();

            // swap
            tabButtons[0].setText(tabTitle1);
            tabButtons[1].setText(tabTitle0);
        }
    }


    void onPageSelected(int pos) {
        highlightTab (pos);
    }

    // 탭 선택강조.
    void highlightTab (int selected) {
        // Runs for every tab so exactly one button shows the selected drawable and text color; an
        // out-of-range value leaves all tabs in the normal style.
        int textSelColor = getResources().getColor (R.color.main_tab_text_sel);
        int textNorColor = getResources().getColor (R.color.main_tab_text);
        for (int i=0; i<tabCount; i++) {
            // 선택한텝:강조 탭.
            int sel  = (i==selected)? 1 : 0 ;
            int res  = (sel == 1) ? R.drawable.main_tab_sel : R.drawable.main_tab_nor;
            int text = (sel == 1) ? textSelColor : textNorColor;

            tabButtons[i].setBackgroundResource(res);
            tabButtons[i].setTextColor (text);
        }
    }


    // ============================================================
    //    플레이어 초기화
    // ============================================================
    void setupPlayer () {
        // 이벤트
        playerListener = new PlayerEvents();

        // 플레이어 생성
        player = new TubePlayer2 (this.getApplicationContext());
        // The player is built on the application context. An empty URL only shows a toast; setup
        // still continues with that URL.
        String url = Prefs.getPlayerUrl(this);

        FrameLayout.LayoutParams playerParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        if (url.length() == 0) {
            Toast.makeText (this, "unknown url...", Toast.LENGTH_LONG).show ();
        }

        // The player is added before the control view, and FrameLayout draws later children on
        // top, so the controls overlay the video.
        playerContainer.addView(player, playerParams);

        // 플레이어 생성
        player.setListener(playerListener);
        player.setupPlayer(this, url);

        player.setClickable( true );

        // 컨트롤바 관련
        playerControl = new PlayerControlView(this);  // 플레이어 선언.
        playerControl.inflateControls(this);
        playerContainer.addView(playerControl);
        // Starts GONE; after this setControlsVisible switches it between VISIBLE and INVISIBLE.
        playerControl.setVisibility(View.GONE);


        // 하단 버튼 컨트롤러 initialise
        seekBar= (SeekBar)playerControl.findViewById (R.id.sbPos);
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter( Color.RED, PorterDuff.Mode.SRC_IN );

        curPosText  = (TextView)playerControl.findViewById (R.id.tvCurPos);
        durationText= (TextView)playerControl.findViewById (R.id.tvDuration);

        curPosText.setText ("00:00");
        durationText.setText ("00:00");

        controlTitle= (TextView)playerControl.findViewById (R.id.tvControlTitle);

        controlPlayButton = (Button)playerControl.findViewById (R.id.btnControlPlay);
        controlPlayButton.setOnClickListener (clickListener);

        controlMaxButton  = (Button)playerControl.findViewById (R.id.btnControlMax);
        controlMaxButton.setOnClickListener (clickListener);

        controlHideButton = (Button)playerControl.findViewById (R.id.btnControlHide);
        controlHideButton.setOnClickListener (clickListener);

        Button prevButton = (Button)playerControl.findViewById (R.id.btnControlPrev);
        prevButton.setOnClickListener (clickListener);

        Button nextButton = (Button)playerControl.findViewById (R.id.btnControlNext);
        nextButton.setOnClickListener (clickListener);

        // 컨트롤 숨김 애니메이션
        controlHideAnim = AnimationUtils.loadAnimation(this, R.anim.control_hide);
        controlHideAnim.setAnimationListener( animListener );

        // 터치 처리를 위한 리스너
        player.setOnTouchListener (touchListener);
    }

    // ============================================================
    //     백키 처리 - 나가기/끝내기 등
    // ============================================================
    void exitApp (){
        // Closes the wait dialog and cancels pending HTTP tasks before finishing, so no callback
        // reaches a finished activity.
        waitDialog.close ();
        taskManager.cancelAll ();
        finish ();
    }

    /**
     * The review dialog is shown only when reviews are enabled, not yet done, and the stored
     * request time is over 604800000 ms old; showReviewDialog resets that time, so it recurs at
     * most once per that period until done.
     */
    void handleBackExit () {
        // 리뷰 요청 후 7일이 지났으면 리뷰 창 표시
        if (Prefs.isReviewEnabled(this)) {
            if (! Prefs.isReviewDone(this)) {
                if (AppUtils.isExpired(this, Prefs.getReviewRequestTime(this), 604800000L)) {
                    showReviewDialog();
                    return ;
                }
            }
        }

        // 일반 처리
        int exitType = AppPrefs.getExitType(this);
        if (exitType == 4) {
        }

        showExitDialog();
    }

    // 일반 종료 창.
    private void showExitDialog() {
        // Any earlier exit dialog is dismissed first so only one exists. A result of msgId 1 exits
        // the app; any other result just closes the dialog.
        dismissExitDialog();
        ResultDialog.ResultListener exitListener = new  ResultDialog.ResultListener () {
            @Override
            public void onResult(ResultDialog sender, int msgId, int state) {
                dismissExitDialog ();
                if (msgId == 1) {
                    exitApp ();
                }
            }
        };

        exitDialog = new ExitDialog (this);
        exitDialog.setListener (exitListener);
        exitDialog.show ();
    }

    void dismissExitDialog () {
        if (exitDialog != null) {
            // Dismiss errors are ignored and the field is cleared either way, so a later show
            // always starts from a fresh dialog.
            try {
                exitDialog.dismiss ();
            }
            catch (Exception ex) {
            }
            exitDialog = null;
        }
    }


    // 리뷰 처리
    private void showReviewDialog() {
        // msgId 1 exits; 12 marks the review done and exits; 11 opens the stored review URL and
        // marks it done but keeps the app open; other values only close the dialog.
        dismissReviewDialog ();
        ResultDialog.ResultListener exitListener = new  ResultDialog.ResultListener () {
            @Override
            public void onResult(ResultDialog sender, int msgId, int state) {
                dismissReviewDialog ();
                if (msgId == 1) {
                    exitApp ();
                }
                else if (msgId == 12) {
                    Prefs.setReviewDone (MainActivity.this, true);
                    exitApp ();
                }
                else if (msgId == 11) {
                    String url = Prefs.getReviewUrl (MainActivity.this);
                    AppUtils.openUrl (MainActivity.this, url);
                    Prefs.setReviewDone (MainActivity.this, true);
                }
            }
        };

        reviewDialog = new ReviewDialog (this);
        reviewDialog.setListener (exitListener);
        reviewDialog.show ();

        // 요청 시간 기록
        Prefs.setReviewRequestTime (this, AppUtils.now());
    }

    void dismissReviewDialog () {
        if (reviewDialog != null) {
            try {
                reviewDialog.dismiss ();
            }
            catch (Exception ex) {
            }
            reviewDialog = null;
        }
    }


    // 서버 메시지 요청.
    void fetchRadioList () {
        // Starts task kind 3 through taskManager; radioCallback passes on only results equal to 3,
        // and only those reach onRadioResponse.
        taskManager.createTask(3, radioCallback).execute ();
        waitDialog.show(this);
    }

    /**
     * The message is stored even when empty, while onCustomEvent runs only for a non-empty one.
     * Both this request and ConfigTask show the shared wait dialog and each hides it on
     * completion.
     */
    void onRadioResponse(String response) {
        waitDialog.hide();
        ApiResponse result = ApiResponse.parse(response);
        if (result != null && result.resCode == 0) {
            Prefs.setServerMessage(this, result.message);
            if (result.message.length() > 0) {
                onCustomEvent(result.message, result.detail);
            }
        }
    }

    // 링크 리스트 갱신 태스크 실행
    void fetchRemoteConfig () {
        new ConfigTask (this).execute ();
        waitDialog.show(this);
    }


    /**
     * Runs on ConfigTask's background thread. A non-zero res_code stores res_msg and fails; update
     * 0 succeeds without downloading, leaving radioListUpdated false so nothing is saved;
     * otherwise the zip at list_url is downloaded, its first entry read as UTF-8 and parsed.
     */
    boolean parseUpdateResponse (String response) {
        String  list_url;
        try {
            JSONObject result = new JSONObject(response);

            int     res_code  = result.getInt("res_code");
            String  res_msg   = result.getString("res_msg");
            if (res_code != 0) {
                radioError = res_msg;  // 실패
                return false;
            }

            int update = result.getInt("update");
            if (update == 0) {
                return  true;   // 변경없음
            }

            list_url  = result.getString("list_url");   // zip 파일.
        }
        catch (Exception ex) {
            // Any missing field or malformed JSON is reported with the generic communication error
            // text.
            radioError = getResources().getString (R.string.err_comm);
            return  false;
        }

        // Marked before the download; ConfigTask still needs a true result before it saves, so a
        // failed download or parse writes nothing.
        radioListUpdated  = true;

        String zippath = AppUtils.getFilePath (this, "rlist");
        // The previous zip is removed before downloading to the same path.
        AppUtils.deleteFile(zippath);          // 기존 삭제

        boolean downloadResult = XwNet.downloadFile (list_url, zippath);
        if (!downloadResult) {            // 에러 발생시.
            return  false;
        }

        // 파일을 스트림에 넣기.
        FileInputStream fis = null;
        ZipInputStream zis = null;
        String  results = "";
        try {
            fis = new FileInputStream(zippath);
            zis = new ZipInputStream (fis);
            StringBuffer data = new StringBuffer();
            char[] buffer = new char[1024];
            int size = 0;

            ZipEntry zipEntry = null;
            // Only the first entry of the archive is read; an archive with no entries fails the
            // update.
            zipEntry = zis.getNextEntry();
            if (zipEntry == null) {
                return false;
            }

            BufferedReader reader = new BufferedReader (new InputStreamReader(zis, "utf-8"));
            // Reads up to 1024 chars per call until read returns -1 at the end of the entry.
            while ((size = reader.read (buffer))> 0) {
                data.append (buffer, 0 , size);
            }

            reader.close ();

            results = data.toString ();
        }
        catch (Exception ex) {
            return false;
        }
        finally {
            try {
                // Closing the ZipInputStream also closes the FileInputStream it wraps.
                if (zis != null) zis.close ();
            }
            catch (Exception ex) {
            }
        }

        // 압축파일 삭제.
        AppUtils.deleteFile(zippath);

        // The zip is deleted only on this success path; an early return leaves it until the delete
        // at the start of the next update.
        radioListJson  = results;

        // 데이터를 파싱하지 못한 경우라면.
        if (! parseRadioList (radioListJson )) {
            return false;
        }

        radioListUpdated  = true;  // 업데이트 완료.
        return true;
    }


    /**
     * groups, specials and allLinks are cleared first, so a failure part-way leaves them partly
     * filled; ConfigTask reloads all three from the database afterward anyway. Groups and links
     * pass a version window: min <= version and (max <= 0 or version <= max).
     */
    boolean  parseRadioList (String content) {
        userKey   = "";

        groups.clear();
        specials.clear ();
        allLinks.clear ();

        try {
            JSONObject json = new JSONObject (content);
            int appVersion  = AppUtils.getVersionCode(this);
            userKey= json.getString ("ukey");

            // 그룹 데이터를 생성한다.
            JSONArray grps  = json.getJSONArray("grp");
            for (int i=0; i<grps.length (); i++) {
                JSONObject g = grps.getJSONObject(i);

                Group group = new Group ();

                int    min   = g.getInt ("min");
                int    max   = g.getInt ("max");

                // Example with version 30: min 25, max 0 keeps the group; min 25, max 28 drops it;
                // min 31 drops it.
                if (min <= appVersion
                        && (max <= 0 || appVersion <= max)  ) {
                    group.id     = g.getInt ("id");
                    group.title  = g.getString ("name");
                    group.skey   = g.getString ("skey");
                    group.mtype  = g.getInt ("mtype");
                    group.smode  = g.getInt ("smode");

                    // 그룹 추가.
                    groups.add (group);
                }
            }

            // Special 데이터 읽어오기.
            JSONArray  spcs   = json.getJSONArray("spc");
            // Special items carry no version window, so every entry is kept.
            for (int i=0; i<spcs.length (); i++) {
                JSONObject  s = spcs.getJSONObject (i);
                SpecialItem sp= new SpecialItem ();

                sp.id  = s.getInt ("id");
                sp.aid  = s.getInt ("ad");
                sp.link  = s.getInt ("ld");
                sp.spType  = s.getInt ("st");
                sp.homeRank  = s.getInt ("rk");

                // 스페셜 데이터 추가
                specials.add (sp);
            }

            // 링크 데이터 읽어오기.
            JSONArray links  = json.getJSONArray("list");


            // Groups are parsed first because each link needs its group title; a link whose group
            // was dropped gets an empty title and is skipped.
            for (int i=0; i<links.length (); i++) {
                JSONObject    e = links.getJSONObject (i);
                TbLink        t = new TbLink ();


                int min   = e.getInt ("min");
                int max   = e.getInt ("max");
                if (min <= appVersion
                        && (max <= 0 || appVersion <= max)  ) {

                    t.id  = e.getInt ("id");
                    t.grp  = e.getInt ("grp");
                    t.linkId  = e.getInt ("ld");

                    t.icon  = e.getString ("icon");
                    t.title  = e.getString ("title");
                    t.mtype  = e.getInt ("mtype");

                    t.ptype  = e.getInt ("ptype");
                    t.stype  = e.getInt ("stype");

                    t.link  = e.getString ("link");
                    t.time  = e.getString ("time");
                    t.score  = e.getInt ("score");

                    t.min  = e.getInt ("min");
                    t.max  = e.getInt ("max");
                    t.cmode  = e.getInt ("cmode");

                    // Stores a lower-case copy of the title next to the original.
                    t.lowerTitle
                            = t.title.toLowerCase ();

                    // 그룹 없으면 스킵
                    String groupTitle = groups.getTitle( t.grp);
                    if (! groupTitle.isEmpty() ) {
                        t.genre = groupTitle;
                        allLinks.add(t);
                    }


                }
            }
        }
        catch (Exception ex) {
            XwLog.trace(LOG_TAG, "doRadioListDownload() exception : " + ex.getMessage ());
            AppUtils.showMessage(this, "", getResources().getString (R.string.msg_receive_error));
            return false;
        }

        // The user key is stored only after the whole parse succeeds.
        Prefs.setUserKey(this, userKey);
        return  true;
    }


    /**
     * Runs on the background thread after every catalog request, successful or not. Order matters:
     * groups, specials and links load first, stored favorites are merged in, genre titles and
     * order numbers are set, then filteredLinks is filled and sorted so specials can be found by
     * id.
     */
    void reloadLinksFromDb () {

        groups.clear ();
        specials.clear ();
        allLinks.clear ();

        // 그룹을 읽고, 스페셜을 읽고,
        GroupDb.loadAll(this, groups);

        SpecialTable.loadAll(this, specials);

        LinkTable.loadAll(this, allLinks);

        FavoriteDao.loadFavorites(this, allLinks);

        // 그룹 이름을 설정하자.
        for (int i=0; i<allLinks.size (); i++) {
            TbLink e = allLinks.get(i);
            e.genre = groups.getTitle (e.grp);
        }
        allLinks.renumberOrder ();


        for (int i=0; i<allLinks.size (); i++) {
            TbLink e = allLinks.get(i);
            filteredLinks.add (e);
        }


        filteredLinks.sortById();
        for (int i=0; i<specials.size (); i++) {
            SpecialItem special = specials.get (i);
            TbLink si = filteredLinks.findByIdSorted (special.aid);
            if (si != null) {
                // 새로운 아이템으로 복사
                TbLink ei = new TbLink ();
                ei.copyFrom(si);

                // spType picks the list: 1, 2 or 3. Any other value drops the item. special.aid is the
                // link id that is looked up.
                if (special.spType == 1) {
                    group1Links.add(ei);
                } else if (special.spType == 2) {
                    group2Links.add (ei);
                }

                else if (special.spType == 3) {
                    group3Links.add (ei);

                }
            }
        }


        // 순번 변경
        group1Links.renumberOrder ();
        group2Links.renumberOrder ();
        group3Links.renumberOrder ();


        // Only the second special list gets moveSpecialToTop after renumbering.
        group2Links.moveSpecialToTop ();

    }

    void saveLinksToDb () {
        // Each table is replaced wholesale with the freshly parsed lists; called only after a new
        // list parsed successfully.
        GroupDb.replaceAll (this, groups);

        SpecialTable.replaceAll(this, specials);

        LinkTable.replaceAll(this, allLinks);

    }

    // 링크 리스트를 reload후, 탭 페이지를 갱신함.
    void refreshTabs (boolean updated) {
        // Runs on the UI thread. updated is the task result, which is also true when the server
        // reported no change, so pages refresh in that case too; they are skipped only on failure.
        waitDialog.hide();
        if (updated) {
            for (int i=0; i<tabCount; i++) {
                tabPages[i].refresh();
            }
        }
        needsRefresh = true;
    }

    /**
     * An interval below 5000 falls back to 10*60*1000 = 600000. With ad type 2, the interstitial
     * loads only when its unit id is set and that interval has passed since the last ad time;
     * otherwise the exit ad loads at once.
     */
    void startHeartbeat () {
        int adType = AppPrefs.getAdType(this);
        int minToShowNum = AppPrefs.getAdInterval(this);
        String slotInterstitial = AppPrefs.getInterstitialUnitId(this);

        if (minToShowNum < 5000) {
            minToShowNum = 10 * 60 * 1000;
        }

        if (adType == 2) {
            if (! slotInterstitial.isEmpty()
                    && AppUtils.isTimePassed(AppUtils.now(), AppPrefs.getLastAdTime(this), minToShowNum)) {
                // interstitialAd 전면.
                interstitialAd = new InterstitialAdManager ();
                interstitialAd.init (this, slotInterstitial, false);
                interstitialAd.setListener(adLoadListener);
                interstitialAd.load (this);
            }
            else {
                loadExitAd ();
            }
        }
        else if (adType == 6) {
            String slotLayer = AppPrefs.getLayerUnitId(this);
            if (! slotLayer.isEmpty()) {
            }
        }
        else {
            // Every type other than 2 and 6 goes here; loadExitAd then only sets adLoaded, since
            // it loads an ad only for type 2.
            loadExitAd ();
        }
    }

    void loadExitAd () {

        // Set for every ad type, even when no ad is loaded below.
        adLoaded = true;

        int adType = AppPrefs.getAdType(this);
        if (adType == 2) {
            String slotBanner = AppPrefs.getPlayAdUnitId(this);
            if (slotBanner.length() > 0) {
                exitAd = new InterstitialAdManager ();
                exitAd.init (this, slotBanner, true);
                exitAd.setListener(exitAdListener);
                exitAd.load (this);
            }
        }
    }

    /**
     * The exit ad is loaded after the start-up interstitial is shown or fails, so both ads are
     * never loading at the same moment.
     */
    InterstitialAdManager.InterstitialListener adLoadListener = new InterstitialAdManager.InterstitialListener() {
        @Override
        public void onAdLoaded() {
            interstitialAd.show(MainActivity.this);
            loadExitAd ();
        }

        @Override
        public void onAdFailed() {
            loadExitAd ();
        }

        @Override
        public void onAdClosed() {
        }
    };

    /**
     * Closing the exit ad plays the link that playLinkAt parked in pendingIndex.
     */
    InterstitialAdManager.InterstitialListener exitAdListener = new InterstitialAdManager.InterstitialListener() {
        @Override
        public void onAdClosed() {
            // 광고가 닫히면 대기 중인 곡 재생
            playPendingLink ();
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailed() {
        }
    };

    void playPendingLink () {
        // Calls playLink, not playLinkAt, so the notice and ad checks are not repeated; the index
        // is cleared after use so a later close plays nothing.
        if (pendingIndex >= 0) {
            playLink (pendingIndex);
            pendingIndex = -1;
        }
    }
    void releaseBannerAd () {
        // Called from every playLink; the first call removes the banner view, hides the container
        // and destroys the ad, and later calls do nothing because bannerAd is null.
        if (bannerAd != null) {
            AdView view = bannerAd.getView();
            if (view != null) {
                bannerContainer.removeView(view);
            }
            bannerContainer.setVisibility(View.GONE);
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    // ============================================================
    //        하위 클래스
    // ============================================================
    public class ConfigTask extends AsyncTask <Void, Integer, Boolean> {
        Context context;

        /**
         * Reached through onPostExecute on the UI thread, after loadConfig has finished on the
         * background thread.
         */
        protected void onConfigLoaded (Boolean result) {
            refreshTabs (result.booleanValue ());
        }

        /**
         * A null HTTP response fails without parsing. reloadLinksFromDb runs whatever the result,
         * so the lists always come from the database, including when offline.
         */
        protected Boolean loadConfig(Void... voids)
        {
            String url = Prefs.getUpdateUrl(MainActivity.this);
            String response = HttpTask.getList (MainActivity.this, url );

            boolean result = false;
            if (response != null) {
                result = true;
            }

            if (result) {
                result = parseUpdateResponse (response);
                // A failed download or parse saves nothing, so the stored lists stay as they were.
                if (result && radioListUpdated) {
                    saveLinksToDb ();
                }
            }

            reloadLinksFromDb ();
            return result;
        }
        @Override
        protected void onPostExecute (Boolean result) {
            onConfigLoaded (result);
        }

        @Override
        protected Boolean doInBackground(Void... voids){
            return  loadConfig (voids);
        }

        public ConfigTask(Context ctx)
        {
            context = ctx;
        }
    }


    // 현재 리스트를 교체하고, 선택 위치가 있으면 재생
    public void applyLinkList (int pageId, int groupId, TbLinkArray list, int pos, int linkId, boolean force) {

        // 현재 pageId, groupId와 비교하여 완전 다른 리스트인 경우만 추가
        boolean isChanged = force
                || (  pageId != currentSource
                ||     groupId != currentSubSource
                || list.size() != currentLinks.size ());

        // isChanged above replaces the list on force or a differing page, group or size; e.g. same
        // page 2, group 7 and 30 links keeps the list and only pos is acted on. The number display
        // changes only on a page switch: on for page 1 with the music tab enabled, off otherwise.
        if (pageId != currentSource) {
            if (pageId == 1 && Prefs.isMusicTabEnabled(this)) {
                // 이번에 1번으로 갈아타는 경우라면.
                linkAdapter.setShowNumbers (true);
            }
            else {
                linkAdapter.setShowNumbers (false);
            }
        }

        currentSource = pageId;
        currentSubSource = groupId;

        // 변경된 경우만 변경.
        if (isChanged) {
            // Only the contents of currentLinks are replaced; the TbLink objects are the ones from
            // the given list.
            currentLinks.clear();
            for (int i=0; i<list.size (); i++) {
                TbLink e= list.get(i);
                currentLinks.add(e);
            }
        }

        // 선택 위치가 지정된 경우 해당 링크 재생
        if (pos >= 0 && pos < currentLinks.size ()) {
            playLinkAt (pos, true);
        }
        else {
            // 플레이 중단.(Player 및 멤버변수 복귀.)
            stopPlayback ();
        }
    }

    // 장르 팝업 페이지 표시
    public void playSourceLink (int id, String title) {
        // Pushes a GenrePopupFragment for the given id and title as a popup page; nothing plays
        // here.
        GenrePopupFragment popup = GenrePopupFragment.newInstance(id, title);
        pushPage (popup);
    }

    /**
     * Checks run in order: player ready, index in range, ptype 99 opens its link in a browser,
     * network available. With check set, an unaccepted notice shows a dialog that plays on msgId
     * 1, and a due, loaded exit ad is shown first with the index parked in pendingIndex.
     */
    void playLinkAt (final int index, boolean check) {
        if (! player.isReady ()) {
            Resources res = getResources();
            CharSequence cs = res.getString (R.string.player_not_ready);
            Toast.makeText(this, cs, Toast.LENGTH_LONG).show ();
            return;
        }

        if (index < 0 || index >= currentLinks.size ()) {
            return ;
        }

        TbLink link = currentLinks.get(index);

        // 광고의 경우 링크 열기
        if (link.ptype == 99) {
            AppUtils.openUrl(this, link.link);
            return;
        }

        // 네트워크 체크.
        if (! AppUtils.isNetworkAvailable(this)) {
            // Without a network the call returns silently.
            return;
        }

        if (check) {

            // 공지 확인.
            if ( ! Prefs.isNoticeAccepted(this)) {
                ResultDialog.ResultListener simpleListener = new ResultDialog.ResultListener() {
                    @Override
                    public void onResult(ResultDialog sender, int msgId, int state) {
                        if (msgId == 1) {
                            playLink (index);
                        }
                        // The notice dialog is dismissed for every result; only msgId 1 goes on to
                        // play.
                        sender.dismiss ();
                    }
                };

                TubeNoticeDialog dialog = new TubeNoticeDialog (this);
                dialog.setListener(simpleListener);
                dialog.show();
                return ;
            }

            // Exit 광고를 띄울 시간?
            String exitAdId = AppPrefs.getPlayAdUnitId(this);
            // The interval is used as read here, without the minimum that startHeartbeat applies.
            int numSec = AppPrefs.getAdInterval(this);
            if (exitAdId.length() > 0 && numSec > 0 && exitAd != null) {
                boolean isTime = AppUtils.isTimePassed(AppUtils.now(), AppPrefs.getLastAdTime(
                        this), numSec);
                if (isTime) {
                    boolean isLoaded = exitAd.isLoaded(this);
                    if (isLoaded) {
                        // 광고 표시 후, 플레이 처리.
                        pendingIndex = index;
                        exitAd.show(this);
                    }
                    else {
                        playLink (index);
                    }
                }
                else {
                    playLink (index);
                }
            }
            else {
                playLink (index);
            }
        }
        else {
            playLink (index);
        }
    }

    /**
     * Does no range check on index, so callers pass an index already checked against currentLinks.
     * Besides loading the video it sets currentIndex, resets play tracking, updates both titles
     * and the selected flags, and broadcasts the id.
     */
    void playLink (int index) {
        if (! player.isReady ()) {
            Resources res = getResources();
            CharSequence cs = res.getString (R.string.player_not_ready);
            Toast.makeText(this, cs, Toast.LENGTH_LONG).show ();
            return;
        }

        TbLink link = currentLinks.get(index);

        // 광고의 경우 링크 열기
        if (link.ptype == 99) {
            AppUtils.openUrl(this, link.link);
            return;
        }


        // 배너광고 해제.
        releaseBannerAd ();

        // 실제 플레이어에게 전달.
        player.loadVideo(link.link);

        currentIndex = index;


        // 재생 기록 여부
        playCounted = PlayTimeDao.playedToday(this, link.id);
        lastPlayTime= 0L;


        // 타이틀
        playBoxTitle.setText (link.title);
        controlTitle.setText (link.title);

        // 선택 표시
        for (int i=0; i<currentLinks.size (); i++) {
            TbLink e = currentLinks.get(i);
            if (i == index) {
                e.selected = true;
            }
            else {
                e.selected = false;
            }
        }
        onPlaybackStarted (link.id);
    }

    /**
     * Only playback state is reset; titles and selected flags stay. With currentIndex at -1 the
     * next and previous buttons and the play-box toggle do nothing.
     */
    void stopPlayback ()  {
        if (player == null) {
            return ;
        }
        if (player.isPlaying()) {
            player.pause();
        }

        currentIndex = -1;
        lastPlayTime = 0L;
        playCounted = false;
    }


    // 재생 중인 링크 ID를 저장하고 각 리스트의 선택 표시를 갱신
    void onPlaybackStarted(int linkId) {
        // The id is kept in preferences and in the static selectedId of both adapter classes, so
        // every adapter instance of those classes sees the same selection.
        Prefs.setLastPlayId(this, linkId);

        // 전체 업데이트.
        HorzLinkAdapter.selectedId  = linkId;
        LinkVertAdapter.selectedId  = linkId;

        for (int i=0; i<tabCount; i++) {
            tabPages[i].setSelectedId (linkId);
        }

        if (currentPage != null) {
            currentPage.setSelectedId (linkId);
        }

        // 리스트의 Row를 SELECT
        linkAdapter.notifyDataSetChanged ();
    }

    // ============================================================
    //   패널 조절
    // ============================================================
    void setPanelState (SlidingUpPanelLayout.PanelState state) {
        // Layout mode is set before the panel moves; panelListener also sets it but checks
        // layoutMode first, so it isn't applied twice.
        if (state == SlidingUpPanelLayout.PanelState.EXPANDED)   {
            setLayoutMode (2);
        }
        else if (state == SlidingUpPanelLayout.PanelState.COLLAPSED)  {
            setLayoutMode (1);
        }
        slidingPanel.setPanelState(state);
    }

    /**
     * Mode 2 sizes the play box at 16:9 of the screen width, e.g. 1080 gives 1080*9/16 = 607, with
     * the player filling it. Mode 1 uses the small dimensions from resources. Any other value only
     * stores the mode.
     */
    void setLayoutMode ( int mode) {
        if (mode == 2) {

            // sub툴바
            subToolbar.setVisibility(View.GONE);

            // 텍스트 표시
            playBoxText.setVisibility (View.VISIBLE);

            // 컨트롤 비표시
            playBoxControl.setVisibility (View.GONE);

            // 탑 라인 없음
            playBoxTopLine.setVisibility (View.GONE);

            // 16:9 비율
            int WIDTH  = AppUtils.getScreenWidth(this);
            int HEIGHT = WIDTH *9/16;

            LinearLayout.LayoutParams p1= (LinearLayout.LayoutParams)playBox.getLayoutParams();
            p1.height = HEIGHT;
            playBox.setLayoutParams(p1);

            LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            p2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p2.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // 좌, 상, 우, 하 여백
            p2.setMargins(0,0,0,0);

            playerContainer.setLayoutParams(p2);
        }

        else if (mode == 1) {
            subToolbar.setVisibility(View.GONE);
            playBoxText.setVisibility (View.VISIBLE);
            playBoxControl.setVisibility (View.VISIBLE);
            playBoxTopLine.setVisibility (View.VISIBLE);

            int playerWidth = (int)getResources().getDimension (R.dimen.playbox_small_player_width);
            int playerHeight= (int)getResources().getDimension (R.dimen.playbox_small_player_height);
            int playerMarginLeft = (int)getResources().getDimension (R.dimen.playbox_small_player_left_margin);

            LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) playBox.getLayoutParams();
            p1.height= (int)getResources().getDimension (R.dimen.playbox_height);
            playBox.setLayoutParams(p1);

            LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            p2.width = playerWidth;
            p2.height= playerHeight;

            // 좌, 상, 우, 하 여백
            p2.setMargins(playerMarginLeft, 0, 0, 0);

            playerContainer.setLayoutParams(p2);
        }

        layoutMode = mode;
    }

    /**
     * Receives message 0 three seconds after scheduleControlHide and starts the hide animation
     * through showControlsAnimated.
     */
    class HideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            showControlsAnimated ();
        }
    };

    HideHandler hideHandler = new HideHandler ();

    /**
     * Hiding uses INVISIBLE, not GONE. The hide button is removed in fullscreen and the max button
     * icon follows the current fullscreen state.
     */
    void setControlsVisible( boolean visible )
    {
        if (visible) {
            playerControl.setVisibility (View.VISIBLE);
            controlHideButton.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
            controlMaxButton.setBackgroundResource(fullscreen ? R.drawable.cbar_fullscreen_exit
                    : R.drawable.cbar_fullscreen_enter);
        }
        else {
            playerControl.setVisibility (View.INVISIBLE);
        }
        controlsVisible = visible;
    }

    // 터치 중에는 계속 표시, 떼면 숨김 예약.
    void onControlTouch (boolean touchOn) {
        // A down event keeps the controls up and cancels any pending hide. The next other event
        // clears controlsHeld and schedules the hide, and events after that return early until the
        // next down.
        if (touchOn) {
            controlsHeld = true;
            hideDeadline = 0L;

            // 버튼 표시
            setControlsVisible (true);

            // 모니터링 중지
            cancelControlHide();
            hideHandler.removeMessages(0);
        }
        else {
            if (! controlsHeld) {
                return;
            }
            controlsHeld = false;

            // 3초후에 지우기.
            scheduleControlHide ();
        }
    }


    /**
     * Earlier hide messages are removed first, so only one hide is ever queued.
     */
    void scheduleControlHide ()
    {
        hideDeadline = AppUtils.now();

        hideHandler.removeMessages(0);                         // 모니터링 중지
        hideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    // 컨트롤이 표시 중이면 숨김 시간을 다시 3초 연장.
    void resetHideTimer ()
    {
        // The hide is pushed back only when the controls are showing and no finger holds them.
        if (controlsHeld) {
            return;
        }
        if (controlsVisible) {
            scheduleControlHide ();
        }
    }


    // 좌측 상단의 드로워를 눌렀을 때, 설정 페이지 표시
    void openDrawerPage () {
        openSettingsPage ();
    }

    void openSearchPage () {
        openSearchPopup ();
    }

    void collapseSlidingPanel () {
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Ignored in fullscreen, where this button is also hidden; otherwise it collapses the panel.
     */
    void hideControls () {
        // 플레이어 컨트롤 숨김
        if (fullscreen) {
            return;
        }
        collapsePanel ();
    }

    void toggleFullscreen () {
        setFullscreen (!fullscreen);
    }

    void togglePlayPause() {
        int state = playerStateToKind( player.getState() );
        // The STATE_PAUSED kind leads to play() here and to the play icons in dispatchState. The
        // STATE_PLAYING kind leads to pause().
        if (state == STATE_PAUSED) {
            player.play();
        } else {
            player.pause();
        }
        // Every control button press pushes the three-second hide back.
        resetHideTimer ();
    }

    void playPrevious () {  // 일반 컨트롤 버튼을 눌렀을때,
        rewindPlaylist ();
        resetHideTimer ();
    }

    void playNext () {  // 일반 컨트롤 버튼을 눌렀을때,
        advancePlaylist ();
        resetHideTimer ();
    }

    /**
     * Searches forward up to 10 steps, skipping links with ptype 99 or 98, and wraps with modulo:
     * with 5 links and currentIndex 4 the first candidate is (4+1)%5 = 0. Found links play with
     * check false, so no notice or ad gate.
     */
    void advancePlaylist () {
        if (currentIndex < 0) {
            return ;
        }
        // Without looping, the last link ends playback instead of wrapping.
        if ( !loopPlaylist && currentIndex == currentLinks.size () - 1) {
            stopPlayback ();
            return;
        }
        int nextIndex = currentIndex;
        if (currentLinks.size () > 0) {
            // 배너 아닌 링크 찾기
            for (int i=0; i<10; i++) {
                nextIndex = (nextIndex + 1) % currentLinks.size ();
                TbLink link = currentLinks.get(nextIndex);
                if (link.ptype != 99 && link.ptype != 98) {
                    playLinkAt (nextIndex, false);
                    return;
                }

                // 끝나면 종료
                if ( !loopPlaylist && nextIndex == currentLinks.size ()-1) {
                    stopPlayback ();
                    return;
                }
            }
        }
        stopPlayback ();
    }

    /**
     * Steps backward up to 10 times with wrap-around whatever loopPlaylist says: with 5 links at
     * index 0, (0+5-1)%5 = 4.
     */
    void rewindPlaylist () {
        if (currentIndex < 0) {
            return ;
        }
        int prevIndex = currentIndex;
        if (currentLinks.size () > 0) {
            // 배너 아닌 링크 찾기
            for (int i=0; i<10; i++) {
                prevIndex = ( prevIndex + currentLinks.size () - 1) % currentLinks.size ();
                TbLink link = currentLinks.get(prevIndex);
                if (link.ptype != 99 && link.ptype != 98) {
                    playLinkAt (prevIndex, false);
                    return;
                }
            }
        }
        stopPlayback ();
    }
    // ============================================================
    //    Listener  ; drawer, search
    // ============================================================
    View.OnClickListener clickListener = new View.OnClickListener () {
        // Each handled button returns, so the panel-collapse call at the end is reached only by
        // the search and collapse buttons.
        @Override
        public void onClick(View target) {
            int id = target.getId ();
            if (id == R.id.btnDrawer) {
                openDrawerPage ();
                return ;
            }
            else if (id == R.id.btnSearch) {
                openSearchPage();
            }
            else if (id == R.id.btnCollapse) {
            }
            else if (id == R.id.btnFullscreen) {
                toggleFullscreen ();
                return ;
            }
            else if (id == R.id.btnControlPlay) {
                togglePlayPause();
                return ;
            }
            else if (id == R.id.btnControlPrev) {
                playPrevious ();
                return ;
            }
            else if (id == R.id.btnControlNext) {
                playNext ();
                return ;
            }
            else if (id == R.id.btnControlMax) {
                toggleFullscreen ();
                return ;
            }
            else if (id == R.id.btnControlHide) {
                hideControls ();
                return ;
            }
            else if (id == R.id.vgPlayboxPlay) {
                togglePlayerFromPlaybox ();
                return ;
            }


            else if (id == R.id.btnTab1) {
                selectTab (1);
                return ;
            }
            else if (id == R.id.btnTab2) {
                selectTab (2);
                return ;
            }
            else if (id == R.id.btnTab3) {
                selectTab (3);
                return ;
            }
            else if (id == R.id.btnTab4) {
                // selectTab counts from 1; in three-tab mode btnTab4 stands in the third slot.
                if (hasFourTabs) {
                    selectTab (4);
                }
                else {
                    selectTab (3);
                }
                return ;
            }
            else {
                return ;
            }

            // 검색, 접기 버튼은 재생 패널을 접음.
            collapseSlidingPanel ();
        }
    };

    // 즐찾 표시
    void onLinkStateChanged( int linkId, boolean favState) {
        // Spreads a favorite change to every tab page, the popup page, the displayed list and
        // allLinks. The adapter is notified only in expanded layout mode.
        for (int i=0; i<tabCount; i++) {
            tabPages[i].updateFavorite (linkId, favState);
        }
        if (currentPage != null) {
            currentPage.updateFavorite (linkId, favState);
        }

        TbLink target = currentLinks.findById(linkId);
        if (target != null) {
            target.favorite = favState;
            if (layoutMode==2) {
                linkAdapter.notifyDataSetChanged ();
            }
        }

        if (target != null) {
            // On source 5, clearing a favorite removes the link from currentLinks.
            if (currentSource == 5 && ! target.favorite) {
                int index = currentLinks.indexOfId(target.id);
                if (index >= 0) {
                    // 즐겨찾기 리스트에서 삭제.
                    currentLinks.remove (index);
                    if (layoutMode==2) {
                        linkAdapter.notifyDataSetChanged ();
                    }
                }
            }
        }

        // 전체 업데이트
        TbLink entity = allLinks.findById(linkId);
        // BackService is started with code 1 when set and 2 when cleared, only when the stored
        // state actually differs, so a repeated broadcast sends nothing.
        if (entity != null && entity.favorite != favState) {
            entity.favorite = favState;

            int code = favState ? 1 : 2;
            BackService.startWithIds(this, entity.id, code);
        }
    }


    // 리스너 ; player, etc...
    ViewPager.OnPageChangeListener  pageListener = new ViewPager.OnPageChangeListener() {
        // Forwards the page change to MainActivity.onPageSelected, which highlights the matching
        // tab; swiping and selectTab both end up here.
        @Override
        public void onPageSelected(int position) {
            MainActivity.this.onPageSelected (position);
        }
        @Override
        public void onPageScrolled(int position, float fraction, int scrolled) {        }
        @Override
        public void onPageScrollStateChanged(int state) {        }
    };

    /**
     * Settled states keep layoutMode and panelState in step with the panel. ANCHORED snaps to the
     * opposite of the last settled state, e.g. anchoring after COLLAPSED expands. Starting a drag
     * from a settled state refreshes the list and scrolls to the current link.
     */
    SlidingUpPanelLayout.PanelSlideListener panelListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            XwLog.debug(LOG_TAG, "onPanelStateChanged() : " + panelStateName (previousState) + " -> " + panelStateName (newState));
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {  // 닫기
                if (layoutMode == 2) {
                    setLayoutMode (1);
                }
                panelState = newState;

                // 드래그로 닫힌 경우.
                if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    // Called after a drag ends in COLLAPSED or EXPANDED; only the expanded case
                    // shows the controls.
                    onDraggingStarted ();
                }
            }
            else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {  // 열기
                if (layoutMode == 1) {
                    setLayoutMode (2);
                }
                panelState = newState;

                // 드래그로 열린 경우.
                if (previousState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                    onDraggingStarted ();
                }
            }
            else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {

                if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                else if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }

            else if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                if (previousState == SlidingUpPanelLayout.PanelState.COLLAPSED
                        || previousState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    refreshAndScroll ();
                }
            }
        }

    };


    /**
     * Favorite changes broadcast by toggleFavorite, or from elsewhere, arrive here and update
     * every list through onLinkStateChanged.
     */
    StateReceiver.FavoriteListener stateListener = new StateReceiver.FavoriteListener() {
        @Override
        public void onFavoriteChanged(int linkId, boolean favState) {
            onLinkStateChanged (linkId, favState);
        }
    };

    /**
     * Only a result of 3 reaches onRadioResponse; any other result leaves the response unused.
     */
    HttpTask.Callback radioCallback = new HttpTask.Callback () {
        @Override
        public void onResult(HttpTask task, int result, String response) {
            if (result == 3) {
                onRadioResponse (response);
            }
        }
    };


    // ============================================================
    // 탭 페이지 어댑터
    // ============================================================
    private class TabAdapter extends FragmentPagerAdapter {

        /**
         * Returns the prebuilt fragments from tabPages rather than creating pages, so the same
         * instances receive refresh and selection calls.
         */
        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return tabPages [pos];
        }

        @Override
        public int getCount() {
            return tabCount;
        }

    }

    /**
     * Only states 2 and -1 and unlisted values give STATE_PAUSED; states 1, 0 and 3 give
     * STATE_PLAYING. togglePlayPause and dispatchState act on this kind, not on the raw state.
     */
    int playerStateToKind(int state) {
        int ret = STATE_PAUSED;
        if (state == 1) {
            ret = STATE_PLAYING;
        } else if (state == 0) {
            ret = STATE_PLAYING;
        } else if (state == 3) {
            ret = STATE_PLAYING;
        } else if (state == 2) {
            ret = STATE_PAUSED;
        } else if (state == -1) {
            ret = STATE_PAUSED;
        }
        return ret;
    }


    // ============= push, pop ===============================
    void pushPage (BasePopupFragment frag) {
        // The slide direction picks the animation pair. commitAllowingStateLoss lets the push run
        // even after state has been saved. currentPage keeps only the latest page, so
        // onBackPressed and popPage act on that one.
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();

        if (frag.getSlideDirection()== AppConfig2.SLIDE_RIGHT) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        else {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
        }
        transaction.add(R.id.vgPageContainer, frag);

        // 뒤로가기를 위해 백스택에 추가
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();

        currentPage = frag;
    }


    void openSearchPopup () {
        pushPage(SearchPopupFragment.newInstance ());
    }

    /**
     * currentPage is cleared at once; the fragment itself is removed only after its slide-out
     * animation ends.
     */
    public void popPage () {
        if (currentPage != null) {
            popPageFragment(currentPage);
            currentPage = null;
        }
    }


    // 설정 페이지
    void openSettingsPage() {
        pushPage (SetupPopupFragment.newInstance());
    }


    /**
     * Slides the page's view out over 300 ms, then removes the fragment in a new transaction;
     * errors from that removal are ignored.
     */
    void popPageFragment(final BasePopupFragment frag) {
        Animation anim = null;
        if (frag.getSlideDirection ()== AppConfig2.SLIDE_RIGHT) {
            anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        }
        else {
            anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        }
        anim.setDuration(300);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                try {

                    FragmentTransaction transaction =
                            getSupportFragmentManager().beginTransaction();
                    transaction.remove(frag);
                    transaction.commitAllowingStateLoss();

                } catch (Exception ex) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        if (frag.getView() != null) {
            frag.getView().startAnimation(anim);
        }
    }


    // ============================================================
    // 여긴 콜백 시작.
    // ============================================================
    String formatTime (int position) {
        // Treats the value as seconds: 3725 gives h=1, e=125, m=2, s=5, so "1:02:05", while 125
        // gives "02:05" with no hour field.
        int     h = position / 3600;
        int     e = position - h*3600;
        int     m = e / 60;
        int     s = e - m*60;

        String ret = (h > 0)
                ? String.format ("%d:%02d:%02d", h, m, s)
                : String.format ("%02d:%02d", m, s);
        return ret;
    }

    /**
     * Ad rows open their link; other rows re-apply the current list with the same page, group and
     * size, so isChanged stays false and only pos is played, with the notice and ad checks.
     */
    void onItemClicked( int pos ) {
        TbLink e = currentLinks.get(pos);
        if (e.ptype == 99) {
            AppUtils.openUrl(this, e.link);
            return;
        }

        applyLinkList (currentSource, currentSubSource, currentLinks, pos, e.id, false);
    }

    /**
     * Ignored while the user drags the thumb, so player updates don't move it away from the
     * finger.
     */
    void updateSeekPosition( int position ) {
        if (!seeking) {
            seekBar.setProgress(position);

            String text = formatTime (position );
            curPosText.setText(text);
        }
    }

    // SeeK 컨트롤 초기 설정.
    void setDuration( int duration ) {
        // The seek bar range equals the duration, so progress and seekTo use the same units.
        seekBar.setMax( duration );
        String text = formatTime( duration );
        durationText.setText( text );
    }

    // 탭메뉴 선택 (tabId는 1부터)
    void selectTab( int tabId ) {
        // tabId counts from 1 and the pager from 0; choosing the current tab does nothing, and
        // pageListener highlights the new one.
        if ((tabId-1) == pager.getCurrentItem()) {
            return;
        }
        pager.setCurrentItem(tabId-1);
    }


    // 재생컨트롤을 위한.
    void  togglePlayerFromPlaybox () {
        // Works like togglePlayPause but does nothing when no link is chosen and leaves the
        // control hide timer alone.
        if (currentIndex < 0) {
            return;
        }

        int state = playerStateToKind( player.getState() );
        if (state == STATE_PAUSED) {
            player.play();
        } else {
            player.pause();
        }
    }

    // ============================================================
    //  플레이어 이벤트
    // ============================================================
    class  PlayerEvents extends TubePlayer2.EventDispatcher{

        /**
         * Player callbacks for duration, state, readiness and position feed the seek bar, the play
         * icons and auto-advance.
         */
        @Override
        public void dispatchError(String errorMessage) {
        }

        @Override
        public void dispatchDuration(int duration) {
            setDuration(duration);
        }

        /**
         * Raw state 1 refreshes duration, position and lastPlayTime, and state 0 moves on through
         * advancePlaylist. Icons follow the reduced kind, so 0 and 3 count as playing there as
         * well.
         */
        @Override
        public void dispatchState(int state, int duration, int position) {
            int caseState= playerStateToKind (state);

            // 재생 중
            if (state == 1) {
                if (currentIndex >= 0) {
                    // Refreshed on every playing report, so trackPlayProgress measures from the
                    // latest report, not from when the link started.
                    lastPlayTime = AppUtils.now();
                }
                setDuration( duration );
                updateSeekPosition( position );
            }

            // 재생 완료시
            else if (state == 0) {
                advancePlaylist ();
            }

            // 상태변경시 버튼 변경
            if (caseState != lastPlayerState) {

                // The icons change only when the kind changes. lastPlayerState starts as
                // STATE_PAUSED, so the first report that maps to STATE_PLAYING switches to the
                // pause icons.
                if (caseState == STATE_PAUSED) {
                    controlPlayButton.setBackgroundResource (R.drawable.cbar_play);
                    playBoxButton.setBackgroundResource (R.drawable.btn_play);
                }
                else {
                    controlPlayButton.setBackgroundResource (R.drawable.cbar_pause);
                    playBoxButton.setBackgroundResource (R.drawable.btn_pause);
                }
                lastPlayerState = caseState;
            }
        }

        @Override
        public void dispatchReady() {
            Log.d (LOG_TAG, "MainActivity : onMsgPlayerReady");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void dispatchPosition(int position) {
            updateSeekPosition (position);
        }
    }


    // ============================================================
    // 드래그 콜백
    // ============================================================
    SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        // Progress text updates on any change, including player-driven ones. While the thumb is
        // held, seeking blocks player updates; on release the player seeks to the chosen value.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            String text = formatTime( progress );
            curPosText.setText( text );
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            resetHideTimer ();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            int position = seekBar.getProgress();
            player.seekTo( position );
            resetHideTimer ();
        }
    };


    /**
     * Acts only with the panel expanded and the touched view a TubePlayer2. A down holds the
     * controls and any other action releases them. Returning false leaves the event for the player
     * as well.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (TubePlayer2.class.isInstance(v)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        onControlTouch(true);
                    else
                        onControlTouch(false);
                }
            }
            return false;
        }
    };


    // recyclerView
    void refreshAndScroll () {
        // The list is always refreshed; scrolling to the current link happens only in expanded
        // layout mode with a link chosen.
        notifyListChanged ();
        // 선택된 아이템이 있으면 해당으로 스크롤.
        if (currentIndex >= 0
                && layoutMode == 2) {

            layoutManager.scrollToPositionWithOffset (currentIndex, 0);
        }
    }

    // 드래그가 끝나면
    void onDraggingStarted () {
        // In expanded state the controls are shown and a three-second hide is queued; in collapsed
        // state nothing changes.
        SlidingUpPanelLayout.PanelState state = slidingPanel.getPanelState();
        if (state == SlidingUpPanelLayout.PanelState.COLLAPSED) {
        }
        else if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
            setControlsVisible (true);
            scheduleControlHide ();
        }
    }

    void notifyListChanged () {
        linkAdapter.notifyDataSetChanged();
    }

    // ============================================================
    //   컨트롤 숨김 애니메이션
    // ============================================================
    void showControlsAnimated () {
        // Starts the hide animation; while the thumb is dragged it does nothing, so the controls
        // stay up until the next scheduled hide.
        if (seeking) {
            return ;
        }
        hideAnimRunning = true;
        playerControl.startAnimation (controlHideAnim);
    }
    void cancelControlHide () {
        if (hideAnimRunning) {
            // Cleared before cancel, whose onAnimationEnd then leaves the controls shown.
            hideAnimRunning = false;
            controlHideAnim.cancel ();
        }
    }
    /**
     * The flag is true only when the animation ended on its own, so the controls are hidden; after
     * cancelControlHide it is false and they stay shown.
     */
    void onAnimationDone (boolean cancelMsg) {
        if (cancelMsg) {
            setControlsVisible (false);
        }
        hideAnimRunning = false;
    }
    /**
     * Each end of the hide animation reports whether it ran to completion, using hideAnimRunning.
     */
    Animation.AnimationListener animListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onAnimationDone (hideAnimRunning);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    // ============================================================
    //     1초 주기 타이머
    // ============================================================
    class HeartbeatHandler extends Handler {
        /**
         * handleMessage calls trackPlayProgress only while running, and that method queues the
         * next tick, so one message circulates each second. stop clears the flag and the queued
         * message.
         */
        boolean running = false;

        @Override
        public void handleMessage(Message msg) {
            if (running) {
                trackPlayProgress ();
            }
        }
        public void start() {
            running = true;
            sendEmptyMessageDelayed(0, 1000);
        }
        public void stop() {
            running = false;
            removeMessages(0);
        }
    }

    /**
     * Entering sets the window fullscreen flag, forces landscape, hides the list and lets the play
     * box fill the screen. Leaving forces portrait and restores the list and the expanded-mode
     * play box.
     */
    void setFullscreen( boolean en ) {

        LinearLayout.LayoutParams p1= (LinearLayout.LayoutParams)playBox.getLayoutParams();

        if (en) {
            Window win = this.getWindow ();

            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // recycler는 안 보이게, 플레이 박스 100%
            recyclerView.setVisibility (View.GONE);

            p1.height = ViewGroup.LayoutParams.MATCH_PARENT;
            playBox.setLayoutParams(p1);
            controlMaxButton.setBackgroundResource(R.drawable.cbar_fullscreen_exit);
        }
        else {
            Window win = this.getWindow();
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            recyclerView.setVisibility (View.VISIBLE);

            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // sub툴바
            subToolbar.setVisibility(View.GONE);

            // 텍스트 표시
            playBoxText.setVisibility (View.VISIBLE);

            // 컨트롤 비표시
            playBoxControl.setVisibility (View.GONE);

            // The shorter side gives the portrait width whatever orientation the screen reports
            // now: 1920x1080 gives 1080, so the height is 1080*9/16 = 607.
            int width = Math.min (AppUtils.getScreenWidth(this), AppUtils.getScreenHeight(this));
            int HEIGHT = width *9/16;   // 16:9

            LinearLayout.LayoutParams p2= (LinearLayout.LayoutParams)playBox.getLayoutParams();
            p2.height =  HEIGHT;
            playBox.setLayoutParams(p2);

            controlMaxButton.setBackgroundResource(R.drawable.cbar_fullscreen_enter);
        }
        controlHideButton.setVisibility(en ? View.GONE : View.VISIBLE);

        fullscreen = en;
    }


    /**
     * Used only for the debug log of panel changes; any other state gives an empty string.
     */
    String panelStateName (SlidingUpPanelLayout.PanelState state) {
        String name = "";
        if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
            name = "EXPANDED";
        }
        else if (state == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            name = "COLLAPSED";
        }
        else if (state == SlidingUpPanelLayout.PanelState.ANCHORED) {
            name = "ANCHORED";
        }
        else if (state == SlidingUpPanelLayout.PanelState.HIDDEN) {
            name = "HIDDEN";
        }
        else if (state == SlidingUpPanelLayout.PanelState.DRAGGING) {
            name = "DRAGGING";
        }
        return  name;
    }

    /** Listener - favorite , click */
    LinkVertAdapter.LinkVertListener itemListener = new LinkVertAdapter.LinkVertListener() {

        // Row taps go to onItemClicked and favorite taps to toggleFavorite, both with the adapter
        // position in currentLinks.
        @Override
        public void onItemClick(int pos) {
            onItemClicked( pos );
        }

        @Override
        public void onFavClick( int pos ) {
            toggleFavorite( pos );
        }
    };


    // 1분 이상 재생되면 하루 한 번 재생 기록
    void trackPlayProgress () {
        // Records a play at most once a day per link: a link must be chosen and playing, not yet
        // counted, and over 60000 ms past its latest playing report. BackService gets code 3 and
        // PlayTimeDao the time.
        if (currentIndex >= 0
                && ! playCounted
                && lastPlayTime > 0
                && player != null
                && player.isPlaying ()
                && currentIndex < currentLinks.size ()
                && (int)(AppUtils.now () - lastPlayTime) > 60*1000) {
            TbLink item = currentLinks.get(currentIndex);

            // already played today ?
            boolean  isPlayed = PlayTimeDao.playedToday (this, item.id);
            if (! isPlayed) {
                BackService.startWithIds (this, item.id, 3);
                PlayTimeDao.recordPlay (this, item.id, AppUtils.now());
            }
            // Set even when today's play already existed, so the check isn't repeated for this
            // link.
            playCounted = true;
        }
        if (heartbeat != null) {
            // Queued on every tick whatever happened above, which keeps the one-second cycle going
            // while the heartbeat exists.
            heartbeat.sendEmptyMessageDelayed(0, 1000);
        }
    }



    void onCustomEvent (String type, String message) {
    }


    // ============================================================
    //         즐겨찾기.
    // ============================================================
    void toggleFavorite (int position) {
        // Only the database write and broadcast happen here; the in-memory flags change when the
        // broadcast comes back through stateListener to onLinkStateChanged.
        TbLink e = currentLinks.get(position);

        boolean isFav = ! e.favorite;
        FavoriteDao.setFavorite (this, e.id, isFav);
        StateReceiver.sendFavoriteChange (this, e.id, isFav);
    }
}
