/*
 * Runs the launch screen: it sends device details to the server, stores the returned version and
 * sponsor settings in preferences, and then opens MainActivity. Opening waits for two gates: the
 * version response (versionChecked) and a 3-second timer or a tap on the splash image
 * (delayPassed). Whichever of the two finishes second triggers openMainActivity. When the response
 * asks for an interstitial, the timer is dropped and the ad listener opens MainActivity once the
 * ad closes or fails. Older installed versions go through a forced or optional update dialog,
 * which can open the market URL or download and install an APK, and the finishing flag keeps
 * MainActivity from being launched twice.
 */
package com.nornefen.kimyi.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.nornefen.kimyi.R;
import com.nornefen.kimyi.ads.InterstitialAdManager;
import com.nornefen.kimyi.util.AppPrefs;
import com.nornefen.kimyi.util.Prefs;
import com.nornefen.kimyi.util.AppUtils;
import com.nornefen.kimyi.http.HttpTask;
import com.nornefen.kimyi.http.TaskManager;
import com.nornefen.kimyi.system.MyLib;
import com.nornefen.kimyi.ui.WaitDialog;
import com.nornefen.kimyi.xwlib.XwNet;

import java.io.File;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity 
{
	TaskManager apiClient;
	WaitDialog loadingDialog;
	ImageView loadingImage;
	Animation loadingAnimation;
	ImageView splashImage;
	
	/**
	 * Set once the version response is accepted or an optional update prompt is passed; together
	 * with delayPassed it decides when MainActivity may open.
	 */
	boolean versionChecked = false;
	/**
	 * Set when the 3-second timer fires or the splash is tapped before the version check has
	 * finished.
	 */
	boolean delayPassed = false;
	/**
	 * Makes openMainActivity take effect only once; it is also set on back press so that a pending
	 * timer cannot launch MainActivity afterwards.
	 */
	boolean finishing = false;
	
	/**
	 * Receives the server's sp_sptype value in handleVersionResponse.
	 */
	int spType = 1;
	/**
	 * True when the response asks for an interstitial: sponsor load type and sponsor type are both
	 * 2 and the sp_am_pop1 id is not empty.
	 */
	boolean adRequired = false;
	/**
	 * True from the ad load request until the ad closes or fails; back presses are ignored
	 * meanwhile.
	 */
	boolean adLoading = false;
	InterstitialAdManager adLoader;

	/**
	 * Message 0, posted 3000 ms after onCreate, is the timer gate: it opens MainActivity if the
	 * version check has already finished, otherwise it records that the wait is over so that
	 * handleVersionResponse opens it.
	 */
	Handler delayHandler = new Handler()
	{
        public void handleMessage(Message msg)
        {
        	if (versionChecked) 
        		openMainActivity();
        	else
        		delayPassed = true;
        }
	};

	View.OnClickListener splashClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			// A tap acts like the timer firing early, except that once an interstitial is required
			// the tap is ignored and the ad flow decides when to leave.
			if (v.getId() == R.id.ivSplash) 
			{
				if (versionChecked) 
				{
					if (adRequired) 
						return;
					openMainActivity();				
				}
				else delayPassed = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// MyLib 인스턴스 생성으로 라이브러리 초기화를 수행
		new MyLib().hashCode();

		// 현재 디바이스가 지원 가능한지 판단
		if (!AppUtils.isSupportedDevice(this)) 
		{
			// Finishes early without setting up the rest, which is why onDestroy null-checks its
			// fields.
			finish();
			String msg = getResources().getString(R.string.not_supported_device);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return;
		}
		
		FirebaseApp.initializeApp(this);
		
		// Clears the last interstitial time on each launch; it is written again only when an
		// interstitial closes.
		AppPrefs.setAdShownTime(this, 0L);		
		apiClient = new TaskManager(this);

		loadingDialog = new WaitDialog();
		
		splashImage = (ImageView) findViewById(R.id.ivSplash);
		splashImage.setOnClickListener(splashClickListener);
		splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Records the first launch time only once, while the stored value is still 0.
		if (Prefs.getFirstRunTime(this) == 0) 
		{
			//최초의 호출시간을 적용				
			Prefs.setFirstRunTime(this, AppUtils.getCurrentTime());
		}
		
		delayHandler.sendEmptyMessageDelayed(0, 3000);
							
		loadingImage = (ImageView) findViewById(R.id.ivLoading);
		loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		loadingImage.startAnimation(loadingAnimation);

		// Sends the version request; its reply reaches handleVersionResponse through
		// requestCallback.
		requestVersionInfo();
	}

    @Override
    public void onBackPressed() 
	{
		// Leaving is blocked while the interstitial is loading or showing, so the ad callbacks
		// decide when to continue.
		if (adLoading) 
		{
			//광고로딩중일때는 탈퇴를 하지 못하도록 한다.
			return;
		}		
			
    	// Marks finishing and drops the pending timer so MainActivity is not launched after the
    	// user backs out.
    	finishing = true;
    	delayHandler.removeMessages(0);
        super.onBackPressed();
    }

	/**
	 * Releases what onCreate set up; the null checks cover the early return for unsupported
	 * devices, where these fields were never assigned.
	 */
	@Override
	public void onDestroy() 
	{
		// 로딩창을 종료
		if (loadingDialog != null) 
			loadingDialog.close();

		// 실행중인 작업이 남아있다면 취소를 함.
		if (apiClient != null) 
			apiClient.cancelAll();
		
		// 로딩애니메이션 종료
		if (loadingAnimation != null) 
		{
			loadingAnimation.cancel();
			loadingAnimation = null;
		}

		super.onDestroy();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}

	private void openMainActivity() 
	{
		// Reached from the timer, a tap, the version response, the update dialog and the ad
		// callbacks; the finishing flag lets only the first call take effect, and removing message
		// 0 stops the timer from firing afterwards.
		if (finishing) return;
		
		loadingDialog.close();
		delayHandler.removeMessages(0);
		finishing = true;		
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);	
		finish();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}

	boolean checkStoragePermission()
	{
		// Runtime permissions exist only from API 23, so on older versions the install-time
		// permission already applies.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) 
			return true;
		
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=     
			PackageManager.PERMISSION_GRANTED) 
		{
			// Requests the permission with request code 1 and returns false, so the caller stops
			// without downloading in this call.
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			return false;
		}
	
		return true;
	}
	
	/**
	 * Builds the request as task id 1, which requestCallback uses to route the reply to
	 * handleVersionResponse.
	 */
	void requestVersionInfo()
	{
		// 어플리케이션 버전확인을 위한 서버통신 시작
		HttpTask client = apiClient.createTask(1, requestCallback);
		// The parameters identify the device by its encoded device id and MAC address and describe
		// its language, country, OS version and model.
		client.addParam("user_id", AppUtils.encodeParam(AppUtils.getDeviceId(this)));
		client.addParam("mac", AppUtils.getMacAddress(this));
		client.addParam("lang", AppUtils.getLanguage(this));
		client.addParam("country", AppUtils.getCountry(this));
		client.addParam("os_ver", AppUtils.getOsVersion());
		client.addParam("model", AppUtils.getModel());
		client.execute();
	}
	
	/**
	 * Parses the server's JSON reply and stores its settings before choosing the next step; every
	 * failure path hides the loading dialog and shows an error dialog whose only button closes the
	 * activity, leaving versionChecked false.
	 */
	void handleVersionResponse(String responseText)
	{
		// 버전 정보를 파싱한다.
		int newestVersionCode = 0;
		
		try 
		{
			// An empty or null body is treated as a network failure.
			if (responseText == null || responseText.length() == 0) 
			{
				loadingDialog.hide();
				String err = getResources().getString(R.string.err_network);
				showErrorDialog(err);
				return;
			}
		
			// A missing key or a body that is not JSON throws and lands in the catch block below
			// with a generic communication error.
			JSONObject json = new JSONObject(responseText);
			
			int resCode = json.getInt("res_code");
			String resMsg = json.getString("res_msg");
			// A non-zero res_code shows the server's own res_msg text.
			if (resCode != 0) 
			{
				loadingDialog.hide();
				showErrorDialog(resMsg);
				return;
			}
		
            String strKey = json.getString("user_key");
			
			int appVerCode = json.getInt("app_ver_code");			
			String appVerName = json.getString("app_ver_name");
			int minVerCode = json.getInt("min_ver_code");
			json.getInt("pop_ver_code");
			json.getInt("first_login");
			int updateType = json.getInt("update_type");
			
			String marketUrl = json.getString("market_url");

			int rmode = json.getInt("rmode");
			boolean hitSend = json.getInt("hit_send") == 1;

			// 스폰서의 종류
			String spType = json.getString("sp_type");			
			// The local String spType shadows the int field of the same name, so the field
			// receives sp_sptype (spLoad) through this further down.
			int spLoad = json.getInt("sp_sptype");
			String spExtType = json.getString("sp_ext");
			String spAmId = json.getString("sp_am_id");
			String spAmBan1 = json.getString("sp_am_ban1");
			String spAmBan2 = json.getString("sp_am_ban2");
			String spAmPop1 = json.getString("sp_am_pop1");
			String spAmPop2 = json.getString("sp_am_pop2");
			String spAmNat1 = json.getString("sp_am_nat1");
			String spAmNat2 = json.getString("sp_am_nat2");

			String spAnPop1 = json.getString("sp_an_pop1");
			String spAnPop2 = json.getString("sp_an_pop2");

			String spBaIds1 = json.getString("sp_ba_gkey1");
			
			String spPoIds1 = json.getString("sp_po_gkey1");

			// 팝업팝언더창 (pitv는 sec단위임을 msec단위로 변환한다)
			int interval = json.getInt("sp_pitv") * 1000; 
            // interval holds sp_pitv converted from seconds to milliseconds, for example 30
            // becomes 30000; the flags here read 1 as true and any other number as false.
            boolean grouping = json.getInt("group") == 1;
            boolean updateAlways = json.getInt("allup") == 1;
            boolean reviewable = json.getInt("review") == 1;
            int utype = json.getInt("utype");
			int dpmode = json.getInt("dpmode");
			
			// sp_type and sp_ext arrive as text codes and are mapped to numeric sponsor types by
			// AppUtils.toSponsorType.
			int sponsorType = AppUtils.toSponsorType(spType);
			int sponsorExtType = AppUtils.toSponsorType(spExtType);
            String val1 = json.getString("val1");
			newestVersionCode = appVerCode;			

	    	this.spType = spLoad;
            // The user key is stored in decoded form.
            Prefs.setUserKey(this, AppUtils.decodeKey(strKey));
			Prefs.setAppVersionCode(this, newestVersionCode);
			Prefs.setAppVersionName(this, appVerName);
			Prefs.setMarketUrl(this, marketUrl);
            Prefs.setUserType(this, utype);
            Prefs.setUpdateType(this, updateType);
            Prefs.setGroup(this, grouping);

			AppPrefs.setRMode(this, rmode);
			
			Prefs.setHitSend(this, hitSend);
			Prefs.setReview(this, reviewable);
			Prefs.setVal1(this, val1);
            Prefs.setDpMode(this, dpmode);
			
			AppPrefs.setSponsorType(this, sponsorType);
			AppPrefs.setSponsorExtType(this, sponsorExtType);
			AppPrefs.setSponsorLoadType(this, spLoad);
				
			AppPrefs.setAmId(this, spAmId);
			AppPrefs.setAmBanner1(this, spAmBan1);
			AppPrefs.setAmBanner2(this, spAmBan2);
			AppPrefs.setAmPopup1(this, spAmPop1);
			AppPrefs.setAmPopup2(this, spAmPop2);
			AppPrefs.setAmNative1(this, spAmNat1);
			AppPrefs.setAmNative2(this, spAmNat2);
			
			AppPrefs.setBaGroupKey1(this, spBaIds1);
			AppPrefs.setPoGroupKey1(this, spPoIds1);
			AppPrefs.setAnPopup1(this, spAnPop1);
			AppPrefs.setAnPopup2(this, spAnPop2);
			
			// 팝업 팝언더의 간격
            AppPrefs.setPopupInterval(this, interval);
			
			// 전면광고를 호출해야 하는 경우 ADMOB API의 수행이 완료될때까지 대기한다.
			if (spLoad == 2 && sponsorType == 2) 
			{
				// The splash waits for an interstitial only when an sp_am_pop1 id is present;
				// otherwise the ad shown time stays reset to 0.
				if (!spAmPop1.isEmpty()) 
					adRequired = true;
				else
					AppPrefs.setAdShownTime(this, 0L);					
			}
			else 
				AppPrefs.setAdShownTime(this, 0L);
			
			// 버전코드가 하한선보다 낮다면...필수 업뎃 수행
			if (AppUtils.getVersionCode(this) < minVerCode) 
			{
				// An installed version below min_ver_code opens the blocking update dialog and
				// never sets versionChecked, so the launch cannot continue.
				loadingDialog.hide();
				showForceUpdateDialog();
				return;
			}
			
			// 적용할 버전이 새로운 버전이라면 업데이트를 수행!!!
			if (AppUtils.getVersionCode(this) < appVerCode) 
			{
				// A newer app_ver_code offers the optional update; allup = 1 makes the prompt show
				// every time instead of once a week, and showUpdateDialog continues the launch
				// itself.
				loadingDialog.hide();
				showUpdateDialog(appVerCode, updateAlways);
				return;
			}
		}
		catch (Exception e) 
		{
			Log.e("SplashActivity","version exception : " + responseText);
			loadingDialog.hide();
			String msg = getResources().getString(R.string.err_comm);
			showErrorDialog(msg);
			return;
		}				

		// Reached only when no update dialog is shown.
		versionChecked = true;
		
		// 전면광고를 요청시
		if (adRequired) 
		{
			// From here the interstitial decides when MainActivity opens.
			startAdFlow();
		}
		else
		{
			loadingDialog.hide();
			
			// If the timer has not fired yet, the timer opens MainActivity when it does.
			if (delayPassed) 
				openMainActivity();
		}
	}
	
	/**
	 * Shows a modal dialog with a single exit button; it is not cancelable, so back or an outside
	 * touch cannot dismiss it.
	 */
	void showErrorDialog(String text)
    {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(text);
		ab.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
            	dialog.dismiss();
            	finish();
            } 
        });
		ab.setCancelable(false);
		AlertDialog ad = ab.create();
		ad.show();		
    }	
    	
	void showUpdateDialog(int newestVersionCode, boolean forceUpdate)
	{
		// Uses the popup version and time saved below so that, unless forceUpdate is set, the
		// optional prompt appears at most once per version in seven days.
		long systemTime = AppUtils.now(); 
		int profileVersion = Prefs.getPopupVersionCode(this);
		long lastPopupTime = Prefs.getUpdatePopupTime(this);
		
		// 7 * 24 * 3600 * 1000 is 604,800,000, which still fits in an int before it is subtracted
		// from the long time; for example, a prompt for version 12 shown at time T is skipped
		// until T + 604,800,000 for that same version.
		if (forceUpdate == false 
			&& profileVersion == newestVersionCode
			&& lastPopupTime >= systemTime - 7 * 24 * 3600 * 1000) 	// 한번 띄운 후에는 7일동안 안나타나게 한다
		{
			// Skipping the prompt continues the launch exactly as the close button does.
			versionChecked = true;
	    	
			if (adRequired) 
				startAdFlow();
			else 
			{
				if (delayPassed) 
					openMainActivity();			
			}
			
			return;
		}
	
		// 이번 클라이언트가 사용한 버전정보를 Preference에 저장함
		Prefs.setPopupVersionCode(this, newestVersionCode);
		// Saved before the dialog appears, so the week counts from when it was shown, whichever
		// button is chosen.
		Prefs.setUpdatePopupTime(this, systemTime);
		
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(getResources().getString(R.string.new_version_msg));
		ab.setNegativeButton(R.string.btn_close, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	dialog.dismiss();
				versionChecked = true;
				
				if (adRequired) 
					startAdFlow();
				else 
				{
					if (delayPassed) 
						openMainActivity();			
				}
	        }
	    });
		ab.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	// Update type 2 downloads the APK from the stored market URL itself; any other
	        	// type opens that URL and closes the splash.
	        	if (Prefs.getUpdateType(SplashActivity.this) == 2) 
	        		downloadUpdate();
	        	else 
	        	{
		        	AppUtils.openUrl(SplashActivity.this, Prefs.getMarketUrl(SplashActivity.this));
		        	finish();
	        	}
	        } 
	    });
		ab.setCancelable(false);
		AlertDialog ad = ab.create();
		ad.show();		
	}
	
	void downloadUpdate()
	{
		// 저장권한이 없다면
		if (!checkStoragePermission()) 
			return;

		String url = Prefs.getMarketUrl(this);
			
        // The file name is the URL's last path segment, so .../files/app.apk gives app.apk; with
        // no '/' lastIndexOf returns -1 and the whole URL is used.
        int idx = url.lastIndexOf('/');        
        String fileName = url.substring(idx + 1, url.length());
       
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + fileName;
        File file = new File(filePath);
        // A previous file with the same name is removed before the download.
        if (file.exists()) 
        	file.delete();
        
        ApkDownloadTask downloader = new ApkDownloadTask();
        // Passes the URL and target path as params[0] and params[1] of ApkDownloadTask.
        downloader.execute(url, filePath);
	}			

	/**
	 * Removes the timer first so that only the ad listener, not delayHandler, can open
	 * MainActivity; if no interstitial unit id is stored, it goes straight to MainActivity.
	 */
	void startAdFlow()
	{
		//전면광고의 수행을 게시한다.
		delayHandler.removeMessages(0);
	
        String adId = AppPrefs.getInterstitialUnitId(this); 
        if (adId.isEmpty()) 
        {
        	loadingDialog.hide();
        	
        	openMainActivity();
        	return;
        }
        	    	
		adLoader = new InterstitialAdManager();
		adLoader.init(this, adId, false);
			
		//전면 광고를 호출한다.	
		adLoader.setListener(adListener);
		adLoader.load(this);
		// Set after the load starts and cleared by onAdClosed or onAdFailed.
		adLoading = true;
	}

	/**
	 * Both buttons either start the update or close the activity; there is no option to continue
	 * with the installed version.
	 */
	void showForceUpdateDialog()
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(getResources().getString(R.string.low_version_msg));
		ab.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	dialog.dismiss();

	        	if (Prefs.getUpdateType(SplashActivity.this) == 2) 
	        		downloadUpdate();
	        	else 
	        	{
		        	AppUtils.openUrl(SplashActivity.this, Prefs.getMarketUrl(SplashActivity.this));
        			finish();
	        	}
	        } 
	    });

		ab.setNegativeButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	dialog.dismiss();
        		finish();
	        } 
	    });
		ab.setCancelable(false);
		AlertDialog ad = ab.create();
		ad.show();		
	}
	
	
    /**
     * Downloads on a background thread, then on the UI thread either launches the package
     * installer for the saved file or shows an error dialog.
     */
    class ApkDownloadTask extends AsyncTask<String, Integer, Boolean>
    {
    	String url;
    	String filePath;

    	@Override
    	protected Boolean doInBackground(String... params) 
    	{
			url = params[0];
    		filePath = params[1];
    		
    		// Both branches return a non-null Boolean, so the check in onDownloadFinished sees
    		// true or false.
    		boolean ok = XwNet.downloadFile(url, filePath);    		
    		if (!ok) 
				return Boolean.FALSE;
			else 
				return Boolean.TRUE;
    	}
    	
        @Override
        protected void onPostExecute(Boolean result) 
        {
        	onDownloadFinished(result);
        }
        
        protected void onDownloadFinished(Boolean result)
		{
			// 파일의 다운로드가 성공하였습니다.
			if (result) 
			{
    			Intent intent = new Intent(Intent.ACTION_VIEW);

    			// Opens the installer with the APK MIME type on a file Uri of the downloaded path,
    			// then the splash finishes.
    			intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intent);
    			finish();
    			return;				
			}
			
			// On failure, the error dialog's exit button closes the activity.
			showErrorDialog("업데이트 하지 못했습니다.\n잠시후 다시 시도해 주세요.");
		}    	
    }
    
	HttpTask.Callback requestCallback = new HttpTask.Callback()
	{
		public void onResult(HttpTask task, int taskId, String message)
		{
			// Only task id 1, the version request, is handled; other ids are ignored.
			if (taskId == 1) 
			{
				handleVersionResponse(message);
			}
		}
	};

	Handler emptyHandler = new Handler()
	{
        public void handleMessage(Message msg)
        {
        	
        }
	};	
	
	/**
	 * Completes the ad flow: a loaded ad is shown at once, and a close or a failure both clear
	 * adLoading and open MainActivity; only a closed ad records the shown time.
	 */
	InterstitialAdManager.InterstitialListener adListener = new InterstitialAdManager.InterstitialListener() 
	{
		public void onAdLoaded()
		{
			loadingDialog.hide();
			
			adLoader.show(SplashActivity.this);
		}
		
		public void onAdClosed()
		{
			adLoading = false;
			//광고를 보여주기 시작한 시간을 저장한다.
			AppPrefs.setAdShownTime(SplashActivity.this, AppUtils.getCurrentTime());
			openMainActivity();
		}

		public void onAdFailed()
		{
			loadingDialog.hide();
			
			adLoading = false;
			openMainActivity();
		}
	};
}
