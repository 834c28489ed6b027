/*
 * Shows a tabbed pager with one ItemFragment per entry parsed from the storder.xml asset, and
 * plays looping audio from assets. On create it parses the list, randomly picks one of two guide
 * sounds and plays it. When the guide sound finishes, the current page's own sound starts through
 * playGuizeMusic. Selecting a page, by swipe, tab or the left and right arrows, updates the shared
 * index, swaps the arrow images and restarts the page sound. Resume and unlock events click the
 * current fragment's view twice, the second time a second later, while focus, visibility, resume
 * and key events reapply the immersive system-UI flags.
 */
package com.example.viewpageindicator;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanlerel.Logger;
import com.jht.engine.platsign.PlatSignatureWrapper;
import com.jxw.bishunguize.R;
import com.viewpagerindicator.TabPageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivityNew extends FragmentActivity implements MediaPlayer.OnCompletionListener{

	 /**
	  * Stored paths keep this prefix, and both play methods strip it again with substring before
	  * calling openFd, which takes a path relative to the assets folder.
	  */
	 private final static String ANDROID_ASSET = "file:///android_asset/";
	private String mGuidePath;
	private String mGuizePath;
	public static Context context;
	FragmentPagerAdapter adapter;
	ViewPager viewPager;
	TabPageIndicator indicator;
	LinearLayout LY;
	/**
	 * Static and replaced by the result of getxml in onCreate; page titles, page count, fragment
	 * arguments and sound paths all index into it by position.
	 */
	private static ArrayList<Model> mlist = new ArrayList<Model>();
	private MediaPlayer mGuizePlayer;
	private MediaPlayer mGuidePlayer;
	static int waittime = 10000;
	/**
	 * A message with what 3 carries a MediaPlayer and turns its looping off. Both play methods
	 * post it 600 ms after start, so each clip plays through to its end and then stops. For the
	 * guide player, that end fires onCompletion.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 3){
				try{
					((MediaPlayer)msg.obj).setLooping(false);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private PlatSignatureWrapper mPlatformSignature;

	Runnable r1;
	ArrayList<Model> list = new ArrayList<Model>();

	/**
	 * Position of the current page, kept in step by onPageSelected and the arrow handlers;
	 * onResume and onUserPresent use it to pick the fragment to click.
	 */
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// Must run before any content is added to the window.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		View decorView = getWindow().getDecorView();
		//设置一个监听，用于控制伴生效果
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			public void onSystemUiVisibilityChange(int visibility) {
				restoreTransparentBars();
			}
		});
		decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				restoreTransparentBars();
			}
		});


		
		// The adapter reads mlist lazily in getCount and getItem, so creating it before mlist is
		// filled is fine as long as it is attached to the pager afterwards.
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		if (mGuizePlayer == null) {
			mGuizePlayer = new MediaPlayer();
		}

		if (mGuidePlayer == null) {
			mGuidePlayer = new MediaPlayer();
		}
		// The guide path below reads entry 0, so the asset must yield at least one entry.
		mlist = getxml();
		setContentView(R.layout.activity_common_select);
		LY = findViewById(R.id.layout);
		// radom starts at 0 and is only redrawn from {0, 1} when nextBoolean is true. That makes
		// b1 three times as likely as b2. Example: nextBoolean false leaves radom 0, giving b1.
		Random rand = new Random(System.currentTimeMillis());

		if(rand.nextBoolean() == true){
			radom = rand.nextInt(2);
		}
			if(radom == 0){
				mGuidePath = ANDROID_ASSET + "sounds/b1.mp3";
			}else{
				mGuidePath = ANDROID_ASSET + "sounds/b2.mp3";
			}
		Logger.getLogger().d("inpath: " + mGuidePath);
			playGuideMusic();
			// This must be set before the guide clip ends, since onCompletion plays whatever
			// mGuizePath holds then.
			mGuizePath = ANDROID_ASSET + "sounds/"+mlist.get(0).getMusic();
		mGuidePlayer.setOnCompletionListener(this);

		viewPager = findViewById(R.id.pager);
		// Keeps up to 10 pages on each side alive, so fragments and their views are not destroyed
		// while paging.
		viewPager.setOffscreenPageLimit(10);
		viewPager.setAdapter(adapter);
		indicator = findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// With 5 entries, positions 0 to 3 show the pressed right arrow and position 4
				// shows the unpressed one.
				if(position < mlist.size()-1){
					findViewById(R.id.iv_right).setBackgroundResource(R.drawable.icon_right_pressed);
				}
				if (position == mlist.size() - 1) {
					findViewById(R.id.iv_right).setBackgroundResource(R.drawable.icon_right_unpressed);
				}
				mHandler.removeCallbacks(r1);
				waittime = 2000;
				System.gc();
				mGuizePath = ANDROID_ASSET + "sounds/" + mlist.get(position).getMusic();
				// Stops the guide clip so it does not overlap the page sound, and so its
				// completion cannot restart the page sound later.
				if (mGuidePlayer != null && mGuidePlayer.isPlaying()) {
					mGuidePlayer.stop();
				}
				playGuizeMusic();
				index = position;
				Log.e("current---",viewPager.getCurrentItem()+"");
				FragmentManager fragmentManager = getSupportFragmentManager();
				// FragmentPagerAdapter tags each fragment with the view ID and the item ID from
				// getItemId. That ID equals the position only while baseId is 0.
				ItemFragment df = (ItemFragment) fragmentManager.
						findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
				if (df != null && df.getView() != null) {
					df.stopHandle();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


		mPlatformSignature = new PlatSignatureWrapper(this);
		// If the check reports the software as not legal, a dialog is shown and confirming it
		// finishes the activity.
		mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
			@Override
			public void onError(boolean legal) {
				if(legal) {
					return;
				}

				PlatSignatureWrapper.showDialog(MainActivityNew.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Called directly so both players are stopped before finish.
				MainActivityNew.this.onStop();
				mHandler.removeCallbacks(r1);
				MainActivityNew.this.finish();
			}
		});

		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At index 0 only the image changes. At 1 the pager moves to 0 and the left arrow
				// greys out. Otherwise it moves back one page and the right arrow is re-enabled.
				// setCurrentItem also routes through onPageSelected, which sets index again.
				if(index <= 0) {
					findViewById(R.id.iv_left).setBackgroundResource(R.drawable.icon_left_unpressed);
				}else if(index == 1 ){
					index--;
					indicator.setCurrentItem(index);
					findViewById(R.id.iv_left).setBackgroundResource(R.drawable.icon_left_unpressed);
				}else{
					index--;
					indicator.setCurrentItem(index);
					findViewById(R.id.iv_right).setBackgroundResource(R.drawable.icon_right_pressed);
				}
			}
		});
		findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// True only on the last page: with 5 entries, index 4 is greater than 3.
				if(index > mlist.size()-2) {
					findViewById(R.id.iv_right).setBackgroundResource(R.drawable.icon_right_unpressed);
				}else{
					index++;
					indicator.setCurrentItem(index);
					findViewById(R.id.iv_left).setBackgroundResource(R.drawable.icon_left_pressed);
				}
			}
		});
		screenStatusReceiver = new ScreenStatusReceiver(this);
		screenStatusReceiver.begin(new ScreenStatusReceiver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				Log.e("屏幕亮屏","--");
			}

			@Override
			public void onScreenOff() {
				Log.e("屏幕熄屏", "--");
			}

			@Override
			public void onUserPresent() {
				// Throttled by the shared timestamp in isFastClick, so an unlock within 1000 ms of
				// the previous check does nothing.
				if (isFastClick()) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					// Assumes the fragment manager's list order matches page positions.
					ItemFragment df1 = (ItemFragment) fragmentManager.getFragments().get(index);
					df1.mFirstWordAutoMHView.performClick();
					Message msg = new Message();
					msg.what = 1;
					msg.obj = df1;
					// The second click arrives one second later through fragmentHandle.
					fragmentHandle.sendMessageDelayed(msg, 1000);
					Log.e("activity", "解锁--" + fragmentManager.getFragments().size() + ",viewpager:" + index);
					// Once set, the next onResume skips its replay and clears the flag.
					isLockOrBack = true;
				}
			}

			@Override
			public void onHome(Intent intent) {
				String reason = intent.getStringExtra("reason");
				// The "reason" extra equal to "homekey" marks a home-key press; the sound is then
				// stopped through onStop.
				if (reason != null && reason.equals("homekey")) {
					Log.e("gz_home","点击了home键");
					MainActivityNew.this.onStop();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		Log.e("activity","onDestroy");
		mPlatformSignature.release();
		screenStatusReceiver.unregisterListener();
		super.onDestroy();
	}

	public static ScreenStatusReceiver screenStatusReceiver;
	public static boolean isLockOrBack = false;
	@Override
	public void onResume() {
		Log.e("activity","onResume");
		// Skipped on the first resume, since isFirst starts true, and right after an unlock that
		// already replayed.
		if (isLockOrBack == false && !isFirst) {
			if (isFastClick()) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				viewPager.setCurrentItem(index);
				ItemFragment df = (ItemFragment) fragmentManager.getFragments().get(index);
				df.mFirstWordAutoMHView.performClick();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = df;
				fragmentHandle.sendMessageDelayed(msg, 1000);
				Log.e("activity", "onResume--" + fragmentManager.getFragments().size() + ",viewpager:" + index);
			}
		}
		// Both flags are cleared on every resume, so each suppresses at most one replay.
		isLockOrBack = false;
		isFirst = false;
		restoreTranslucentBarsDelayed();
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		restoreTranslucentBarsDelayed();
	}

	private static final int MIN_CLICK_DELAY_TIME = 1000;
	private static long lastClickTime;
	/**
	 * Returns true when at least 1000 ms have passed since the previous call from any caller, and
	 * always records the time. Example: calls at t = 0, 500 and 1600 give true, false and true,
	 * because 1600 − 500 = 1100.
	 */
	public static boolean isFastClick() {
		boolean flag = false;
		long currentClickTime = System.currentTimeMillis();
		if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
			flag = true;
		}
		lastClickTime = currentClickTime;
		return flag;
	}

	/**
	 * Ignores the what code; every message posted here must carry an ItemFragment as obj.
	 */
	Handler fragmentHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ItemFragment fg = (ItemFragment) msg.obj;
			fg.mFirstWordAutoMHView.performClick();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mHandler.removeCallbacks(r1);
		// Drops a pending delayed click so it cannot run on a finished activity.
		fragmentHandle.removeMessages(1);
		finish();
		System.exit(0);
	}

	@Override
	protected void onStop() {
		Log.e("activity","onStop");
		super.onStop();
		waittime = 8000;
		if (mGuizePlayer != null && mGuizePlayer.isPlaying()) {
			mGuizePlayer.stop();
		}
		if (mGuidePlayer != null && mGuidePlayer.isPlaying()) {
			mGuidePlayer.stop();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Moves forward one page unless already on the last one; setCurrentItem then triggers
	 * onPageSelected, which restarts the page sound.
	 */
	public void selectnext() {
		if (index < mlist.size() - 1) {
			index++;
			indicator.setCurrentItem(index);
		}
	}

	/**
	 * Pull-parses storder.xml. Each conlist element becomes a Model, header sets its name, voice
	 * its sound file, and each hanzi adds an item. The Model is appended when its conlist end tag
	 * is reached. Returns modellist, which stays null if the asset cannot be opened on the first
	 * call.
	 */
	public ArrayList<Model> getxml() {
		AssetManager am = getAssets();
		InputStream is;
		try {
			is = am.open("storder.xml");
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(is, "utf-8");
				int type;
				Model temp = null;
				// Each pass reads the current event and ends with next(). Branches that call
				// nextText or next advance the parser further within the same pass.
				while ((type = parser.getEventType()) != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_DOCUMENT:
						// Starts a fresh list on every call, so repeated parses do not accumulate
						// entries.
						modellist = new ArrayList<Model>();
						break;
					case XmlPullParser.START_TAG:
						if ("conlist".equals(parser.getName())) {
							temp = new Model();
							parser.next();
						} else if("header".equals(parser.getName())) {
							// header, voice and hanzi fill the Model opened by the nearest
							// preceding conlist start tag.
							temp.setName(parser.nextText());
							parser.next();
						} else if("voice".equals(parser.getName())) {
							temp.setMusic(parser.nextText());
							parser.next();
						}else if("hanzilist".equals(parser.getName())) {

						}else if("hanzi".equals(parser.getName())) {
							item st = new item();
							st.setHanzi(parser.nextText());
							if(st.getHanzi()!=null){
								temp.hanzilist.add(st);
							}
							parser.next();
						}
						break;
					case XmlPullParser.END_TAG:
						if ("conlist".equals(parser.getName())) {
							modellist.add(temp);
						}
						break;
					}
					type = parser.next();
				}
				is.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return modellist;
	}

	ArrayList<Model> modellist = null;
	int radom=0;
	private boolean isStartGuizePlayer = false;
	private boolean isFirst = true;

	/**
	 * Builds one ItemFragment per entry in mlist, passing the first hanzi and the sound file as
	 * arguments.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		private long baseId = 0;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Log.e("activity", "getItem" + position);
			ItemFragment df = new ItemFragment();
			Bundle data = new Bundle();
			Model md = mlist.get(position);
			// Each entry needs at least one hanzi; arg1 is only added when a second, non-null one
			// exists.
			data.putString("arg", md.hanzilist.get(0).getHanzi());
			data.putString("music", md.getMusic());
			if(md.hanzilist.size()>1&&md.hanzilist.get(1).getHanzi()!=null){
				data.putString("arg1", md.hanzilist.get(1).getHanzi());
			}
			df.setArguments(data);
			Log.e("333", df.getId() + "--");
			return df;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mlist.get(position).getName();
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		/**
		 * Example: with 5 pages, notifyChangeInPosition(1) makes baseId 6, so page 0 gets ID 6 and
		 * no longer matches any earlier fragment tag.
		 */
		@Override
		public long getItemId(int position) {
			// give an ID different from position when position has been
			// changed
			return baseId + position;
		}

		/**
		 * Notify that the position of a fragment has been changed. Create a new
		 * ID for each position to force recreation of the fragment
		 * 
		 * @param n
		 *            number of items which have been changed
		 */
		public void notifyChangeInPosition(int n) {
			// shift the ID returned by getItemId outside the range of all
			// previous fragments
			baseId += getCount() + n;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Tells the pager every page is stale, so notifyDataSetChanged drops and re-fetches
			// all of them.
			return POSITION_NONE;
		}
	}

	/**
	 * Plays the page sound at mGuizePath: stop, reset, load the asset by file descriptor, prepare
	 * synchronously, then start looping. The message posted after 600 ms turns the looping off.
	 * Failures are only printed, which leaves the player silent.
	 */
	public void playGuizeMusic() {
		if (mGuizePlayer.isPlaying()) {
			mGuizePlayer.stop();
		}
		Logger.getLogger().d("playGuizeMusic-----------");
		mGuizePlayer.reset();
		try {
			String path = mGuizePath.substring(ANDROID_ASSET.length());
			AssetFileDescriptor afd = getAssets().openFd(path);
			mGuizePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			// The descriptor may be closed once setDataSource returns.
			afd.close();
			mGuizePlayer.prepare();
			mGuizePlayer.setLooping(true);
			mGuizePlayer.start();
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			msg.obj = mGuizePlayer;
			mHandler.sendMessageDelayed(msg, 600);
			isStartGuizePlayer = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playGuizeMusic();
	}

	/**
	 * Plays the guide clip at mGuidePath the same way playGuizeMusic does, recreating the player
	 * with its completion listener if it is null.
	 */
	public void playGuideMusic() {
		if (mGuidePlayer == null) {
			mGuidePlayer = new MediaPlayer();
			mGuidePlayer.setOnCompletionListener(this);
		}
		if (mGuidePlayer.isPlaying()) {
			mGuidePlayer.stop();
		}
		mGuidePlayer.reset();
		try {
			String path = mGuidePath.substring(ANDROID_ASSET.length());
			Logger.getLogger().d("path1 = " + path);

			AssetFileDescriptor afd = getAssets().openFd(path);
			mGuidePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			mGuidePlayer.prepare();
			mGuidePlayer.setLooping(true);
			mGuidePlayer.start();
			Message msg = mHandler.obtainMessage();
			msg.what = 3;
			msg.obj = mGuidePlayer;
			mHandler.sendMessageDelayed(msg, 600);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Width of the default display in pixels.
	 */
	public int getScreenWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}
	private Handler mRestoreImmersiveModeHandler = new Handler();
	/**
	 * Posted by restoreTranslucentBarsDelayed to reapply the flags half a second later.
	 */
	private Runnable restoreImmersiveModeRunnable = new Runnable() {
		@Override
		public void run() {
			restoreTransparentBars();
		}
	};

	private void restoreTransparentBars() {
		// When full screen is reported or the custom ISBN contains "jdfyy", both the status and
		// navigation bars are hidden. Otherwise only the status bar is hidden. In both cases
		// sticky immersive mode lets the bars slide back out of view.
		if (mPlatformSignature.getFullScreen() || mPlatformSignature.getCustomIsbn().contains("jdfyy")) {
			MainActivityNew.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public void restoreTranslucentBarsDelayed() {
		restoreTransparentBars();
		// Applies the flags at once and again 500 ms later, in case the bars reappear after the
		// first call.
		mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and volume keys can bring the system bars back, so the flags are reapplied before
		// normal key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			restoreTranslucentBarsDelayed();
		}
		return super.onKeyDown(keyCode, event);
	}
}
