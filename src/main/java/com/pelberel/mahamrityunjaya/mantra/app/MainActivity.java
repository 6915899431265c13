/*
 * Runs the app's main screen: a tabbed pager over a rotating background picture, four tappable
 * images (two bells, a conch and a flower) that animate and play sounds, a flower garland laid
 * across the screen, and a lyric highlighter that steps word by word through the mantra text.
 * onCreate wires the views, reads picture names from Info.json and posts BackgroundImagesRunnable
 * on bgImagesHandler to cycle them. startLyricsAnimation runs a worker thread that sleeps per word
 * using mantraWordTimeDiff and posts highlight and counter updates back to the UI thread,
 * coordinating through the volatile fields isLyricsAnimationStarted, isMediaPlayerPaused and
 * lyricsThread. hindiFullText, englishFullText and the two line lists are read here but never
 * filled in this class, so they must be set before playback starts. onDestroy unschedules the
 * picture cycle, stops the lyric worker and lamp task, and releases the sound players.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the four decorative images, and onClick dispatches on view
 * id. The static mainActivity field lets code reached without an instance find the live activity;
 * setRepeatCounterFinished reads viewPagerAdapter through it.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements OnClickListener{
	private final String TAG = "MainActivity"; 
	ImageView bell_1, bell_2, shankh, flower, backgroundImage, moveableLampFlame;
	/**
	 * Drawable resource names from the bg_images array of Info.json, in file order. onCreate shows
	 * element 0 directly, so if the file is missing or the array is empty that call throws and the
	 * onCreate catch skips every later setup step.
	 */
	ArrayList<String> bgImages = new ArrayList<String>();
	/**
	 * Created during construction on the main thread, so posted runnables run on the UI thread and
	 * may touch views directly.
	 */
	private Handler bgImagesHandler = new Handler();
	/**
	 * Re-posts itself after each run, so only removeCallbacks plus its isRunnableKilled flag, both
	 * set in onDestroy, end the cycle.
	 */
	private BackgroundImagesRunnable backgroundImagesRunnable = new BackgroundImagesRunnable();
	Context context;
	/**
	 * Index in bgImages of the picture on screen; starts at 0 to match the picture onCreate shows
	 * first.
	 */
	int currentBGImageIndex;
	ViewPager viewPager;
	PagerTabStrip pagerTabStrip;
	ViewPagerAdapter viewPagerAdapter;
	/**
	 * One player per sound image, so a bell and the conch can sound together; each is reset and
	 * reused on every tap and released in onDestroy.
	 */
	MediaPlayer bell1MP = new MediaPlayer(), bell2MP = new MediaPlayer(), shankhMP = new MediaPlayer();
	AppPreferences appPreferences;
	RelativeLayout frameParentLayout;
	FrameLayout fullonKiMalaLayout;
	boolean isAutoPlayMantra;
	/**
	 * Last created instance, assigned in onCreate.
	 */
	static MainActivity mainActivity;
	AdView mainScreenAdView;
	App app;
	protected static final String ApiKey = "YOUR_API_KEY";
	protected static final String ApiSecret = "YOUR_API_SECRET";
	protected static final int ApiID = 3;
	protected static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Static, so it outlives the activity; onCreate clears it before setMantraWordTime refills it,
	 * otherwise a second instance would append another ten delays to the same list.
	 */
	protected static ArrayList<Double> mantraWordTimeDiff = new ArrayList<>();
	private final int LAMP_CIRCLE_COMPLETE_TIME = 5000; 
	/**
	 * Volatile because the lyric worker reads it while the UI thread clears it. The worker sets it
	 * true when it begins and never clears it itself; startLyricsAnimation refuses to start a new
	 * worker while it is set.
	 */
	volatile boolean isLyricsAnimationStarted; 
	/**
	 * Pixel size given to the highlighted word by updateTextColor.
	 */
	int lyricsTextSize;

	TextView homeScreenHindiLyrics, homeScreenEnglishLyrics, homeScreenHindiLyricsCounter, homeScreenEnglishLyricsCounter;
	/**
	 * The full texts split on spaces after newlines become spaces; word i of each array is
	 * highlighted for mantraWordTimeDiff.get(i) seconds.
	 */
	String[] hindiLyricsArrFromSpace, englishLyricsArrFromSpace;
	/**
	 * One entry per displayed lyric line; the worker searches them in order for the current word,
	 * and setRepeatCounterFinished restores element 0.
	 */
	ArrayList<String> hindiLyricsArr = new ArrayList<String>();
	ArrayList<String> englishLyricsArr = new ArrayList<String>();
	String hindiFullText, englishFullText;
	AnimationDrawable lampFlameAnimation;
	/**
	 * Never set in this class; while true the lyric worker spins in place instead of advancing.
	 */
	volatile boolean isMediaPlayerPaused;
	// the lyric thread that the last play started
	volatile Thread lyricsThread;
	RelativeLayout moveableLampLayout;
	/**
	 * Set true in onCreate and again each time setRepeatCounterFinished runs.
	 */
	boolean loadIntertitialAd;
	/**
	 * onDestroy cancels it and sets its isStop flag only when it is non-null.
	 */
	StartLampAartiAnimation startLampAartiAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All setup shares one try block, so an exception at any step logs and skips every later
		// step, leaving the screen partly wired.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			context = this;
			mainActivity = this;
			app = (App)getApplicationContext();
			
			
			// Extras are null when the activity is started without any, which leaves
			// isAutoPlayMantra false.
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				try{
					isAutoPlayMantra = bundle.getBoolean("IsAutoPlayMantra", false);
				}catch(Exception e){}
			}
			// Must run before setMantraWordTime so the static list ends up with exactly ten
			// delays.
			mantraWordTimeDiff.clear();
			setMantraWordTime();
			appPreferences = new AppPreferences(context);
			viewPager = (ViewPager)findViewById(R.id.pager);
			moveableLampLayout = (RelativeLayout)findViewById(R.id.moveableLampLayout);
			frameParentLayout = (RelativeLayout)findViewById(R.id.frameParentLayout);
			fullonKiMalaLayout = (FrameLayout)findViewById(R.id.fullonKiMalaLayout);
			backgroundImage = (ImageView)findViewById(R.id.backgroundImage);
			
			bell_1 = (ImageView)findViewById(R.id.bell_1);
			bell_2 = (ImageView)findViewById(R.id.bell_2);
			shankh = (ImageView)findViewById(R.id.shankh);
			flower = (ImageView)findViewById(R.id.flower);
			moveableLampFlame = (ImageView)findViewById(R.id.moveableLampFlame);
			pagerTabStrip = (PagerTabStrip)findViewById(R.id.pagerTabStrip);
			mainScreenAdView = (AdView)findViewById(R.id.mainScreenAdView);
			loadIntertitialAd = true;
			viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), MainActivity.this);
			viewPager.setAdapter(viewPagerAdapter);
			viewPager.setCurrentItem(ViewPagerAdapter.HOME_PAGE);
			// Keeps fragments up to four pages either side of the current one alive, so the home
			// fragment reached through viewPagerAdapter.home is less likely to be destroyed while
			// another tab shows.
			viewPager.setOffscreenPageLimit(4);
			changePagerTabStripFont();
			bell_1.setOnClickListener(this);
			bell_2.setOnClickListener(this);
			flower.setOnClickListener(this);
			shankh.setOnClickListener(this);
			
			// The lamp stays hidden at start; startLampAnimation animates the layout but does not
			// change its visibility.
			moveableLampLayout.setVisibility(View.GONE);
			readAssetsJsonFileForBGImages();
			setBackgroundImageMargins();
			Utilities.loadGoogleBannerAds(mainScreenAdView, this);
			// The first picture appears at once and the cycle starts after getImageSwitchCount()
			// seconds; the value is multiplied by 1000 because postDelayed takes milliseconds, so
			// a stored 10 gives a 10000 ms delay.
			showBackgroundImages(bgImages.get(0));
			bgImagesHandler.postDelayed(backgroundImagesRunnable, appPreferences.getImageSwitchCount() * 1000);
			startAnimation();
			Utilities.showOnGoingNotification(context);
			// playMantra itself waits one second before clicking play.
			if(isAutoPlayMantra){
				playMantra();
			}
			lyricsTextSize = getResources().getDimensionPixelSize(R.dimen.mantra_text_size_in_home_screen);
			
			// The registration token is requested only until preferences record that it reached
			// the server.
			showPermissionRequestPopup();
			if(!appPreferences.isGCMKeySentToServer()){
				Utilities.getGCMRegistrationToken(this);
			}
			
			
			}catch(Exception e){
			Log.e(TAG, "onCreate(): "+e, e);
			}
		}
	
	/**
	 * Applies the MANGAL.TTF asset font to each TextView child of the tab strip, creating a new
	 * Typeface from the asset for every title view found.
	 */
	private void changePagerTabStripFont(){
		try{
			for(int i=0;i<pagerTabStrip.getChildCount(); i++){
		       View nextChild = pagerTabStrip.getChildAt(i);
		       if(nextChild instanceof TextView){
		           TextView textViewToConvert = (TextView)nextChild;
		           Typeface face = Typeface.createFromAsset(getAssets(), "MANGAL.TTF");
					textViewToConvert.setTypeface(face);
		       }
		   }
		}catch(Exception e){
			Log.e(TAG, "changePagerTabStripFont(): "+e, e);
		}
	}
	
	// seconds to wait after each word of the mantra
	private void setMantraWordTime(){
		// The lyric worker uses entries 0 to 8 as the pause after the word with the same index,
		// and the last entry only as a closing pause with no highlight, so both split texts need
		// at least nine words. Summed, one pass sleeps 1.2 + 1.35 + 2.0 × 5 + 2.8 + 3.0 + 1.8 =
		// 20.15 seconds.
		try{
			mantraWordTimeDiff.add(1.2);
			mantraWordTimeDiff.add(1.35);
			mantraWordTimeDiff.add(2.0);
			mantraWordTimeDiff.add(2.0);
			mantraWordTimeDiff.add(2.0);
			mantraWordTimeDiff.add(2.8);
			mantraWordTimeDiff.add(2.0);
			mantraWordTimeDiff.add(3.0);
			mantraWordTimeDiff.add(2.0);
			mantraWordTimeDiff.add(1.8);
		}catch(Exception e){
			Log.e(TAG, "setMantraWordTime(): "+e, e);
		}
	}
	
	/**
	 * Chooses between two margin sets from dimension resources according to whether Utilities
	 * reports a network connection. If the view has no layout params, MATCH_PARENT params are
	 * created; the cast requires the parent to be a RelativeLayout.
	 */
	private void setBackgroundImageMargins(){
		try{
			RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams)backgroundImage.getLayoutParams();
			if(imageLayoutParams == null){
				imageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			Resources resource = getResources();
			if(Utilities.isNetworkAvailable(this)){
				int topMargin = resource.getDimensionPixelSize(R.dimen.bg_image_margin_top_ads);
				int bottomMargin = resource.getDimensionPixelSize(R.dimen.bg_image_margin_bottom_ads);
				int leftMargin = resource.getDimensionPixelSize(R.dimen.bg_image_margin_left_ads);
				int rightMargin = resource.getDimensionPixelSize(R.dimen.bg_image_margin_right_ads);
				imageLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);		
			}else{
				int topMargin = resource.getDimensionPixelSize(R.dimen.bg_image_margin_top);
				int bottomMargin = resource.getDimensionPixelSize(R.dimen.bg_image_margin_bottom);
				int leftMargin = resource.getDimensionPixelSize(R.dimen.bg_image_margin_left);
				int rightMargin = resource.getDimensionPixelSize(R.dimen.bg_image_margin_right);
				imageLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
			}
			backgroundImage.setLayoutParams(imageLayoutParams);
		}catch(Exception e){
			Log.e(TAG, "onCreate(): "+e, e);
		}
	}
	
	/**
	 * One Animation object is shared by bell_1 and shankh and another by bell_2 and flower, so
	 * each pair moves in step.
	 */
	private void startAnimation(){
		try {
			// Load animations from xml
			Animation rightSlideAnim = AnimationUtils.loadAnimation(context, R.anim.right_slide);
			Animation leftSlideAnim = AnimationUtils.loadAnimation(context, R.anim.left_slide);

			// Start the animation
			bell_1.startAnimation(rightSlideAnim);
			shankh.startAnimation(rightSlideAnim);
			bell_2.startAnimation(leftSlideAnim);
			flower.startAnimation(leftSlideAnim);
		} catch (Exception e) {
			Log.e(TAG, "startAnimation(): "+e, e);
		}
	}
	
	//Auto play mantra
	private void playMantra(){
		// Defers the click by one second and then presses the home fragment's play control, so
		// autoplay takes the same path as a user tap. If home is still null or of another type,
		// the resulting exception is only logged.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					ViewPagerHomeFragment homeFragment = 	(ViewPagerHomeFragment)viewPagerAdapter.home;
					homeFragment.playOption.performClick();
				}catch(Exception e){
					Log.e(TAG, "run(): "+e, e);
				}
			}
		}, 1000);
	}
	
	 /**
	  * Moves the lamp along the path LampAnimation computes against backgroundImage, one lap per
	  * LAMP_CIRCLE_COMPLETE_TIME milliseconds at constant speed, repeating without end and keeping
	  * its last transform. The flame flickers through the AnimationDrawable set as
	  * moveableLampFlame's background; any other background type makes the cast throw, which is
	  * logged.
	  */
	 protected void startLampAnimation(){
		 try{
	    	moveableLampLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    	moveableLampFlame.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    	Animation anim = new LampAnimation(moveableLampLayout, backgroundImage);
	    	//animation should complete one loop in 5 sec
    		anim.setDuration(LAMP_CIRCLE_COMPLETE_TIME);
		    anim.setRepeatCount(Animation.INFINITE);
		    anim.setFillEnabled(true);
		    anim.setFillAfter(true);
		    anim.setInterpolator(new LinearInterpolator());
			moveableLampLayout.startAnimation(anim);
			
			lampFlameAnimation = (AnimationDrawable)moveableLampFlame.getBackground();
			lampFlameAnimation.start();
	    	
	    }catch(Exception e){
			Log.e(TAG, "startLampAnimation(): "+e, e);
		}
	 }
	
	@Override
	public void onClick(View v) {
		// The flower toggles the garland: when hidden, the first tap shows the layout, animates
		// the flower and builds the garland; when visible, the next tap removes every flower view
		// and hides it. During their animations the images have no listener, so taps are ignored.
		try{
			int viewID = v.getId();
			if(viewID == R.id.bell_1){
				startBellAnimation(bell_1);
				playBellOrShankhSound(R.raw.bell, bell1MP);
			}else if(viewID == R.id.flower){
				if(fullonKiMalaLayout.getVisibility() == View.GONE){
					fullonKiMalaLayout.setVisibility(View.VISIBLE);
					startShankhOrFlowerAnimation(flower);
					addFullonKiMala();
				}else if(fullonKiMalaLayout.getVisibility() == View.VISIBLE){
					fullonKiMalaLayout.removeAllViews();
					fullonKiMalaLayout.setVisibility(View.GONE);
				}
			}else if(viewID == R.id.shankh){
				startShankhOrFlowerAnimation(shankh);
				playBellOrShankhSound(R.raw.shankhsound, shankhMP);
			}if(viewID == R.id.bell_2){
				startBellAnimation(bell_2);
				playBellOrShankhSound(R.raw.bell, bell2MP);
			}
		}catch(Exception e){
			Log.e(TAG, "onClick(): "+e, e);
		}
	}
	
	/**
	 * Clears the view's click listener when the swing starts and restores this activity when it
	 * ends, so a tap mid-swing cannot restart the animation or the sound.
	 */
	private void startBellAnimation(final ImageView imageView){
		try{
			Animation bellAnimation = AnimationUtils.loadAnimation(this, R.anim.bell_animation);
			bellAnimation.setAnimationListener(new AnimationListener(){
			    @Override
			    public void onAnimationStart(Animation animation) {
			    	try{
			    		imageView.setOnClickListener(null);
			    	}catch(Exception e){
			    		Log.e(TAG, "onAnimationStart(): "+e, e);
			    	}
			    }
			    @Override
			    public void onAnimationRepeat(Animation animation) {
			        Log.d(TAG, "Animation repeated");
			    }
			    @Override
			    public void onAnimationEnd(Animation animation) {
			    	try{
			    		imageView.setOnClickListener(MainActivity.this);
			    	}catch(Exception e){
			    		Log.e(TAG, "onAnimationStart(): "+e, e);
			    	}
			    }
			});
			imageView.startAnimation(bellAnimation);
		}catch(Exception e){
			Log.e(TAG, "startBellAnimation(): "+e, e);
		}
	}
	
	/**
	 * Same listener guard as startBellAnimation, using the shared conch-and-flower animation.
	 */
	private void startShankhOrFlowerAnimation(final ImageView imageView){
		try{
			Animation shankhOrFlowerAnimation = AnimationUtils.loadAnimation(this, R.anim.shankh_and_flower_animation);
			shankhOrFlowerAnimation.setAnimationListener(new AnimationListener(){
			    @Override
			    public void onAnimationStart(Animation animation) {
			    	try{
			    		imageView.setOnClickListener(null);
			    	}catch(Exception e){
			    		Log.e(TAG, "onAnimationStart(): "+e, e);
			    	}
			    }
			    @Override
			    public void onAnimationRepeat(Animation animation) {
			        Log.d(TAG, "Animation repeated");
			    }
			    @Override
			    public void onAnimationEnd(Animation animation) {
			    	try{
			    		imageView.setOnClickListener(MainActivity.this);
			    	}catch(Exception e){
			    		Log.e(TAG, "onAnimationStart(): "+e, e);
			    	}
			    }
			});
			imageView.startAnimation(shankhOrFlowerAnimation);
		}catch(Exception e){
			Log.e(TAG, "startShankhOrFlowerAnimation(): "+e, e);
		}
	}
	
	private void addFullonKiMala(){
		// The first flower sits at (0,0); each loop pass adds a flower at the current offsets and
		// then moves the offsets for the next one, giving 50 flowers in all. Straight runs step
		// right by commanMargin; passes 22 to 29 step 1.85 times as far and bend down, then up, by
		// commonManrginTop minus a fraction of it that angleAVG sets. Example: screen width 1080
		// and flower width 60 give screenWidth 1050, 1050/50 = 21 and commanMargin 20, so straight
		// steps are 20 px and curve steps 37 px.
		try{
			Resources resources = getResources();
			int mallaWidth = resources.getDimensionPixelSize(R.dimen.flower_mala_width);
			ImageView flowerImage = new ImageView(this);
			flowerImage.setImageResource(R.drawable.ic_flower);
			FrameLayout.LayoutParams flowerParams = new FrameLayout.LayoutParams(mallaWidth, resources.getDimensionPixelSize(R.dimen.flower_mala_height));
			flowerParams.leftMargin = 0;
			flowerParams.topMargin = 0;
			int marginLeft = 0;
			int adjustTopMargin = 0, totalTopMargin = 0;
			fullonKiMalaLayout.addView(flowerImage, flowerParams);
			int screenWidth = Utilities.getScreenWidth(context) - (mallaWidth / 2);
			int total = 50;
			int half = total/2; 
			double commanMargin = (screenWidth/total)-1;
			// flowers between startAngle and endAngle form the curved bottom of the garland
			int startAngle = half-3;
			int endAngle = half+4;
			int mid = total/2; 
			int angleAVG = 4;
			// Read at tap time, after layout; with a height under 25 this is 0 and every flower
			// lands on one row. A height of 1000 gives 40 px per vertical step.
			int commonManrginTop = frameParentLayout.getHeight()/25;
			for(int i=1;i<total;i++){
				flowerImage = new ImageView(this);
				flowerImage.setImageResource(R.drawable.ic_flower);
				flowerParams = new FrameLayout.LayoutParams(mallaWidth, resources.getDimensionPixelSize(R.dimen.flower_mala_height));
				flowerParams.leftMargin = marginLeft;
				flowerParams.topMargin = totalTopMargin;
				fullonKiMalaLayout.addView(flowerImage, flowerParams);
				
				// With commonManrginTop 40, passes 22, 23 and 24 drop 30, 27 and 20 px as angleAVG
				// falls from 4 to 1. Pass 25 only moves right. Passes 26 to 29 rise 0, 20, 27 and
				// 30 px as angleAVG climbs again, and all seven add 154 to adjustTopMargin.
				if(i>=startAngle && i<=endAngle){
					marginLeft = (int)(marginLeft + (commanMargin*1.85));
					if(i>=startAngle && i<mid){
						adjustTopMargin += (commonManrginTop-(commonManrginTop/angleAVG));
						totalTopMargin += (commonManrginTop-(commonManrginTop/angleAVG));
						if(angleAVG>1){
							angleAVG--;	
						}
					}else if(i >= startAngle && i>mid){
						adjustTopMargin += (commonManrginTop-(commonManrginTop/angleAVG));
						totalTopMargin -= (commonManrginTop-(commonManrginTop/angleAVG));
						angleAVG++;
					}
				}else{
					// Passes 1 to 21 drop one full step. Passes 30 to 42 rise a full step plus
					// adjustTopMargin/25, which is 40 + 6 = 46 px in the example. Passes 43 to 49
					// rise one full step.
					marginLeft += (int)commanMargin;
					if(i<=25){
						totalTopMargin += commonManrginTop;
					}else if(i<43){
						totalTopMargin -= ((commonManrginTop+(adjustTopMargin/25)));
					}else{
						totalTopMargin -= commonManrginTop;
					}
				}
			}
			Animation animation =
		              AnimationUtils.loadAnimation(this, R.anim.slide_down);
			fullonKiMalaLayout.startAnimation(animation);
		}catch(Exception e){
			Log.e(TAG, "addFullonKiMala(): "+e, e);
		}
	}
	
	/**
	 * Read json file from asset for background images
	 */
	private void readAssetsJsonFileForBGImages(){
		// Joins every line of the asset without separators into one string, parses it as a JSON
		// object and appends each entry of its bg_images string array to bgImages. A missing key
		// or malformed JSON keeps whatever entries were added before the failure; the reader is
		// closed in finally either way.
		BufferedReader reader = null;
		try {
			reader = 
			        new BufferedReader(new InputStreamReader(getAssets().open("Info.json")));
 
			    // do reading, usually loop until end of file reading  
			    StringBuffer buffer = new StringBuffer();
			    String mLine;
			    while ((mLine = reader.readLine()) != null) {
			    	buffer.append(mLine);
			    }
			    String jsonString = buffer.toString();
			    if(!TextUtils.isEmpty(jsonString)){
			    	JSONObject object = new JSONObject(jsonString);
			    	JSONArray imageArray = object.getJSONArray("bg_images");
			    	int imageCount = imageArray.length();
			    	for(int i=0;i<imageCount;i++){
			    		bgImages.add(imageArray.getString(i));
			    	}
			    }		    	
			} catch (IOException e) {
			    //log the exception
				Log.e(TAG, "readAssetsJsonFileForBGImages(): "+e, e);
			}catch (Exception e) {
				Log.e(TAG, "readAssetsJsonFileForBGImages(): "+e, e);
			} finally {
			    if (reader != null) {
			         try {
			             reader.close();
			         } catch (IOException e) {
			         }catch (Exception e) {
			        	 Log.e(TAG, "readAssetsJsonFileForBGImages(): "+e, e);
			         }
			    }
			}
	}
	
	/**
	 * Each run advances to the next picture, shows it and re-posts itself with the delay read from
	 * preferences at that moment, so a changed interval applies from the next switch. If bgImages
	 * is empty, get throws, the catch logs it and nothing re-posts, so the cycle stops.
	 */
	class BackgroundImagesRunnable implements Runnable {
	    boolean isRunnableKilled = false;

	    @Override
	    public void run() {
	    	try{
	    		if(!isRunnableKilled){
	    			currentBGImageIndex = getBGImageIndex();
	    			showBackgroundImages(bgImages.get(currentBGImageIndex));
	    			bgImagesHandler.postDelayed(backgroundImagesRunnable, appPreferences.getImageSwitchCount() * 1000);
	    		}
	    	}catch (Exception e) {
	    		Log.e(TAG, "BackgroundImagesRunnable run(): "+e.toString(), e);
			}
	    }
	}
	
	/**
	 * Wraps to 0 after the last index: with three pictures the sequence is 1, 2, 0, 1 and so on.
	 * With an empty list, size() - 1 is -1, so the index is set to 0.
	 */
	private int getBGImageIndex(){
		try{
			if(currentBGImageIndex < (bgImages.size()-1)){
				currentBGImageIndex++;
			}else{
				currentBGImageIndex = 0;
			}
		}catch(Exception e){
			Log.e(TAG, "getBGImageIndex(): "+e.toString(), e);
		}
		return currentBGImageIndex;
	}
	
	private void showBackgroundImages(String imageName){
		// Two-pass decode: the first pass with inJustDecodeBounds only fills in the image size,
		// Utilities.calculateInSampleSize turns that size into a sample size, and the second pass
		// decodes the scaled bitmap. iss.reset() rewinds the raw-resource stream between passes;
		// otherwise the second decode would start where the first stopped reading.
		InputStream iss = null;
		try {
			iss = getResources().openRawResource(Utilities.getResourceID(context, imageName, "drawable"));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			Bitmap operationBitmap = BitmapFactory.decodeStream(iss, null, options);
			options.inSampleSize = Utilities.calculateInSampleSize(options, context);
			options.inJustDecodeBounds = false;
			iss.reset();
			 operationBitmap = BitmapFactory.decodeStream(iss, null, options);
			 backgroundImage.setImageBitmap(operationBitmap);
		} catch (Exception e) {
			Log.e(TAG, "showBackgroundImages(): "+e.toString(), e);
		} finally{
			try {
				if(iss != null){
					iss.close();
				}
			} catch (Exception e) {}
		}
	}
	
	@Override
	protected void onDestroy() {
		// After super.onDestroy, the picture cycle is unscheduled, the lyric worker is told to
		// stop by clearing isLyricsAnimationStarted (it exits at its next check, after its current
		// sleep), the lamp task is cancelled, and the three players are released.
		try{
			super.onDestroy();
			
			bgImagesHandler.removeCallbacks(backgroundImagesRunnable);
			backgroundImagesRunnable.isRunnableKilled = true;
			isLyricsAnimationStarted = false;
			if(startLampAartiAnimation != null){
				startLampAartiAnimation.cancel(true);
				startLampAartiAnimation.isStop = true;
			}
			
			if(bell1MP != null){
				bell1MP.release();
			}
			if(bell2MP != null){
				bell2MP.release();
			}
			if(shankhMP != null){
				shankhMP.release();
			}
		}catch(Exception e){
			Log.e(TAG, "onDestroy(): "+e.toString(), e);
		}
	}
	
	
	
	
	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; it opens ExitPopup, which is given this
		// activity.
		try{
			//on back pressed show the exit popup
			ExitPopup exitPopup = new ExitPopup(context, this);
			exitPopup.show();
		}catch(Exception e){
			Log.e(TAG, "onBackPressed(): "+e.toString(), e);
		}
	}
	
	/**
	 * 
	 * @param soundNumber - sound resource ID 
	 * @param mp - MediaPlayer for bell_1, bell_2 and shankh
	 */
	private void playBellOrShankhSound(final int soundNumber, MediaPlayer mp){
		// Builds an android.resource URI from the package name and raw id. The given player is
		// reset first because setDataSource is only allowed from the idle state, which reset
		// reaches even while a sound is still playing; preparation is synchronous on the UI
		// thread, followed by start.
		try{
			Uri songUri = Uri.parse("android.resource://"+context.getPackageName()+"/"+soundNumber);
			if(mp == null){
				mp = new MediaPlayer();	
			}else{
				try{
					mp.reset();
				}catch(Exception e){}	
			}
	        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        mp.setDataSource(context, songUri);
	        mp.prepare();
	        mp.start();			
		}catch(Exception e){
			Log.e(TAG, "playBellOrShankhSound(): "+e.toString(), e);
		}
	}
	
	private void showPermissionRequestPopup(){
		try{
			// Only on API 23 and above, and only while the phone-state permission is missing and
			// the request has not been marked complete, shows PermissionRequestPopup with request
			// code 111, which onRequestPermissionsResult matches.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
					&& !appPreferences.isPhonePermissionRequestCompleted()){
					PermissionRequestPopup permissionRequestPopup = new PermissionRequestPopup(this, 111);
					permissionRequestPopup.show();
				}
			}
		}catch(Exception e){
			Log.e(TAG, "showPermissionRequestPopup(): "+e.toString(), e);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		try{
			if(requestCode == 111){
				// Marks the request complete whether the user grants or denies, so the popup is
				// not offered again after an answer; an empty result array, which arrives when the
				// request is interrupted, leaves it unmarked.
				if(grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[0] == PackageManager.PERMISSION_DENIED)){
					appPreferences.savePhonePermissionRequestStatus(true);
				}
			}else{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}catch(Exception e){
			Log.e(TAG, "onRequestPermissionsResult(): "+e.toString(), e);
		}
	}

	 protected void startLyricsAnimation(){
		 	try{
		 		// Does nothing while a worker is marked as running. Newlines become spaces before
		 		// splitting so word positions run across all lines; both full texts must be set
		 		// before the call.
		 		if(!isLyricsAnimationStarted){
		 			hindiFullText = hindiFullText.replaceAll("\n", " ");
			      	hindiLyricsArrFromSpace = hindiFullText.split(" ");
			      	englishFullText = englishFullText.replaceAll("\n", " ");
			      	englishLyricsArrFromSpace = englishFullText.split(" ");
			      	Thread t = new Thread(new Runnable(){
			      	      public void run(){
			      	    	int lyricsRowLength = 0;
			      	    	String currentTextHindi, currentTextEnglish;
			      	    	try{
			      	    		isLyricsAnimationStarted = true;
				      	    	lyricsRowLength = hindiLyricsArr.size();
				      	    	int totalTimeDiff = mantraWordTimeDiff.size();
				      	    	int currentPlayCount = 0;
				      	    	int repeatMantraCount = appPreferences.getMantraRepeatCount();
				      	    	showRepeatCount();
				      	    	// The body runs at least once and ends when the pass count equals
				      	    	// the stored repeat count: with 3, the counter shows 1 / 3, 2 / 3
				      	    	// and 3 / 3, then the loop ends.
				      	    	do{
				      	    		currentPlayCount++;
				      	    		updateRepeatCounter(currentPlayCount+"", repeatMantraCount+"");
				      	    		// Word i is highlighted for i from 0 to 8; the tenth delay is
				      	    		// only a pause at the end of the pass.
				      	    		for(int i=0; i<totalTimeDiff; i++){
					      	    		if(i < totalTimeDiff-1){
					      	    			currentTextHindi = hindiLyricsArrFromSpace[i];
					      	    			currentTextEnglish = englishLyricsArrFromSpace[i];
					      	    			// Checks lines in order and highlights the word in the
					      	    			// first line whose text contains it as a substring, so
					      	    			// a word also found in an earlier line is marked
					      	    			// there.
					      	    			for(int j=0; j<lyricsRowLength; j++){
					      	    				// While playback is paused, the thread spins here
					      	    				// until the flag clears or its play ends.
					      	    				while(isMediaPlayerPaused && isCurrentLyricsRun()){
					      	    				}
					      	    				if(!isCurrentLyricsRun()){
					      	    					break;
					      	    				}
					      	    				String lineHindi = hindiLyricsArr.get(j);
					      	    				String lineEnglish = englishLyricsArr.get(j);
					      	    				if(lineHindi.contains(currentTextHindi)){
					      	    					updateTextColor(lineHindi, currentTextHindi, lineEnglish, currentTextEnglish);
					      	    					break;
					      	    				}else{
					      	    					if(!isCurrentLyricsRun()){
					      	    						break;
					      	    					}
					      	    				}
					      	    			}
					      	    		}
					      	    		double sleep = mantraWordTimeDiff.get(i);
				      	    			Thread.sleep((int)(sleep*1000));
				      	    			// Clearing isLyricsAnimationStarted, as stop and
				      	    			// onDestroy do, or a new play's thread taking over, stops
				      	    			// this thread after the current sleep without finishing
				      	    			// the counter.
				      	    			if(!isCurrentLyricsRun()){
				      	    				break;
			      	    				}
					      	    	}
				      	    		// A stopped or replaced worker returns here without calling
				      	    		// setRepeatCounterFinished, leaving the display reset to
				      	    		// whatever stopped it.
				      	    		if(!isCurrentLyricsRun()){
				      	    				return;
			      	    			}
				      	    	}while(currentPlayCount != repeatMantraCount);
				      	    	// Reached only after the last pass; true makes it also trigger the
				      	    	// stop path.
				      	    	setRepeatCounterFinished(true);
			      	    	}catch(Exception e){
			      	    		Log.e(TAG, "startLyricsAnimation(): "+e, e);
			      	    	}
			      	      }
			      	});
			      	// Stored before start so the new worker passes isCurrentLyricsRun from its
			      	// first check, while any older worker fails its next check and quits.
			      	lyricsThread = t;
			      	t.start();
		 		}
		 	}catch(Exception e){
				Log.e(TAG, "startLyricsAnimation(): "+e, e);
			}
		 }
	 
	 // True while the calling thread is the lyric thread of a play that has not ended.
	 private boolean isCurrentLyricsRun(){
		 return isLyricsAnimationStarted && lyricsThread == Thread.currentThread();
	 }

	 /**
	  * Called from the lyric worker, so the view changes are posted to the UI thread. Each line is
	  * rebuilt as a SpannableString with the first occurrence of the word enlarged to
	  * lyricsTextSize and coloured colorPrimaryDark; for line "a bc d" and word "bc" both spans
	  * cover positions 2 to 4. A word not found in its line leaves that view unchanged.
	  */
	 private void updateTextColor(final String hindiLine, final String hindiCurrentText, 
			 final String englishLine, final String englishCurrentText){
		 try{
		 	runOnUiThread(new Runnable(){
		         public void run(){
		        	 int currentTextStartPos = hindiLine.indexOf(hindiCurrentText);
		        	 if(currentTextStartPos >= 0){
		        		  SpannableString mantraSpan = new SpannableString( hindiLine );
		        		 mantraSpan.setSpan(new AbsoluteSizeSpan(lyricsTextSize), currentTextStartPos, currentTextStartPos+hindiCurrentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        		 mantraSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)), currentTextStartPos, currentTextStartPos+hindiCurrentText.length(), 0);
		        		 homeScreenHindiLyrics.setText(mantraSpan, TextView.BufferType.SPANNABLE);
		        		 homeScreenHindiLyrics.setMovementMethod(LinkMovementMethod.getInstance());

		        	 }
		        	 currentTextStartPos = englishLine.indexOf(englishCurrentText);
		        	 if(currentTextStartPos >= 0){
		        		  SpannableString mantraSpan = new SpannableString( englishLine );
		        		 mantraSpan.setSpan(new AbsoluteSizeSpan(lyricsTextSize), currentTextStartPos, currentTextStartPos+englishCurrentText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		        		 mantraSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimaryDark)), currentTextStartPos, currentTextStartPos+englishCurrentText.length(), 0);
		        		 homeScreenEnglishLyrics.setText(mantraSpan, TextView.BufferType.SPANNABLE);
		        		 homeScreenEnglishLyrics.setMovementMethod(LinkMovementMethod.getInstance());

		        	 }
		         }
		   });
		 }catch(Exception e){
				Log.e(TAG, "updateTextColor(): "+e, e);
			}
	 }

	 /**
	  * Posts the same "current / total" text, such as "2 / 3", to both counters from the worker
	  * thread.
	  */
	 private void updateRepeatCounter(final String current, final String total){
		 try{runOnUiThread(new Runnable(){
		         public void run(){
			        	 homeScreenHindiLyricsCounter.setText(current+" / "+total);
			        	 homeScreenEnglishLyricsCounter.setText(current+" / "+total);
		         }
		   });
		 }catch(Exception e){
				Log.e(TAG, "updateRepeatCounter(): "+e, e);
			}
		}
	 
	 private void showRepeatCount(){
		 try{runOnUiThread(new Runnable(){
		         public void run(){
			        	homeScreenHindiLyricsCounter.setVisibility(View.VISIBLE);
			        	homeScreenEnglishLyricsCounter.setVisibility(View.VISIBLE);
		         }
		   });
		 }catch(Exception e){
				Log.e(TAG, "showRepeatCount(): "+e, e);
			}
	 	}
	 
	 /**
	  * Resets both lyric views to their first line in black and hides the counters, clearing the
	  * English one. With isCallStop true it clicks the home fragment's stop control when the
	  * fragment exists, and otherwise stops and resets the application's current MediaPlayer
	  * itself.
	  */
	 protected void setRepeatCounterFinished(final boolean isCallStop){
		 try{runOnUiThread(new Runnable(){
		         public void run(){
		        	 homeScreenHindiLyrics.setText(hindiLyricsArr.get(0));
			        	homeScreenHindiLyrics.setTextColor(Color.BLACK);
			        	homeScreenEnglishLyrics.setTextColor(Color.BLACK);
			        	homeScreenEnglishLyrics.setText(englishLyricsArr.get(0));
			        	homeScreenHindiLyricsCounter.setVisibility(View.INVISIBLE);
			        	homeScreenEnglishLyricsCounter.setText("");
			        	homeScreenEnglishLyricsCounter.setVisibility(View.INVISIBLE);
			        	ViewPagerHomeFragment f = (ViewPagerHomeFragment)mainActivity.viewPagerAdapter.home;
			        	if(isCallStop){
			        		if(f != null){
			        			//onClick on stopOption only when mantra is complete.
		        				f.stopOption.performClick();
		        			}else{
			        		App app = (App)mainActivity.getApplicationContext();
			        		MediaPlayer currentMediaPlayer = app.getCurrentMediaPlayer();
			        		if(currentMediaPlayer != null){
			        			currentMediaPlayer.stop();
			        			currentMediaPlayer.reset();	
			        		}
			        	}
			        	}
				        loadIntertitialAd = true;
			        }
		   });
		 }catch(Exception e){
				Log.e(TAG, "hideRepeatCounter(): "+e, e);
			}
	 	}
	
	 /**
	  * Moves the lamp around a circle of the given radius in points equal steps per lap until
	  * cancelled or isStop is set. The centre is half of backgroundImage's right and bottom edge
	  * coordinates, minus 24 px in y, so construction must follow layout or the centre becomes (0,
	  * -24).
	  */
	 protected class StartLampAartiAnimation extends AsyncTask<Void, Void, Void>{
		 boolean isStop;
		 int newX;
		 int newY;
		 Point center = new Point(0, 0);
		 int points;
		 int radius;

		 StartLampAartiAnimation(int points, int radius){
			 this.points = points;
			 this.radius = radius;
			 center = new Point(backgroundImage.getRight()/2, backgroundImage.getBottom()/2 - 24);
		 }

		 @Override
		 protected void onProgressUpdate(Void... values) {}

		 @Override
		 protected Void doInBackground(Void... params) {
			 try{
				 ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				 ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
				 activityManager.getMemoryInfo(mi);
				 // availMem divided by 1048576 gives whole megabytes before the conversion to
				 // double.
				 double availableMegs = mi.availMem / 1048576L;
				 // busy-wait length between two lamp positions, longer on devices with more free memory
				 int loopWaitTime = 1200000;
				 if(availableMegs > 1600.0){
					 loopWaitTime = 2200000;
				 }
				 while(!isCancelled() && !isStop){
					 // Angle of step i is i × 2π / points; with 8 points step 2 is π/2, putting
					 // the lamp at center.x and radius pixels below the centre, since screen y
					 // grows downward.
					 double slice = 2 * Math.PI / points;
					 for(int i=0; i<points; i++){
						 if(isCancelled() || isStop){
							 return null;
						 }
						 double angle = slice * i;
						 newX = (int)(center.x + radius * Math.cos(angle));
						 newY = (int)(center.y + radius * Math.sin(angle));
						 // Empty loop used as the pause between steps, 1,200,000 or 2,200,000
						 // iterations depending on free memory.
						 for(int j=0; j<loopWaitTime; j++){}
						 // Positions are applied on the UI thread; the posted runnable reads the
						 // newX and newY fields when it runs, not when it is posted.
						 runOnUiThread(new Runnable(){
							 @Override
							 public void run(){
								 moveableLampLayout.setX(newX);
								 moveableLampLayout.setY(newY);
							 }
						 });
					 }
				 }
			 }catch(Exception e){
				 Log.e(TAG, "doInBackground(): "+e.toString(), e);
			 }
			 return null;
		 }
	 }
}
