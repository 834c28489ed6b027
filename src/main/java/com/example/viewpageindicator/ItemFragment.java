/*
 * Shows up to two Chinese characters as stroke-tracing animations in two HanziAutoMHView widgets,
 * using two dictionary engines that are opened from whichever storage location holds their files.
 * onCreateView runs a fixed order: open the engines, build the handlers and progress listeners,
 * find the views and attach the listeners, load the characters from the fragment arguments, then
 * schedule the first animation. When the first view reports progress -1, its handler either starts
 * the second view after 500 ms or asks MainActivityNew to select the next item; the second view's
 * -1 asks for the next item after 1000 ms. The isVisible flag, kept by setUserVisibleHint, is
 * checked by every posted runnable before it starts anything, and both stored runnables are
 * cancelled on stop and destroy.
 */
package com.example.viewpageindicator;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanlerel.HanziAutoMHView;
import com.lanlerel.Logger;
import com.jxw.bishunguize.R;
import com.vanhon.engine.miaohong.MagicHanzi;
import com.vanhon.engine.miaohong.MagicHanziEngine;
import com.vanhon.engine.miaohong.MiaoHongEngine;
import com.vanhon.engine.miaohong.MiaohongHanzi;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ItemFragment extends Fragment{
	
	/**
	 * miaohong path for multi devices
	 */
	private final static String SDROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final static String EXTSDROOT = "/mnt/extsd1";
	private final static String MIAOHONG_ENGINE_PATH = "/ansystem/汉字描红/hanzimiaohong.dic";
	private final static String MAGICHANZI_ENGINE_PATH = "/ansystem/汉字描红/magichanzi.dic";
	private final static String OEMROOT = "/mnt/oem";

	/**
	 * Message codes for the two handlers; each handler acts only on its own code.
	 */
	private final static int MSG_MIAO_HONG_PROGRESS = 4;
	private final static int MSG_MIAO_HONG_PROGRESS2 = 24;
	/**
	 * Colours for the first four structures of a character; further structures fall back to cyan
	 * in setText and setText2.
	 */
	private static final int[] STRUCTURE_COLOR = { -539272, -5774742, -1268230, -7622916 };

	/**
	 * Set in setUserVisibleHint; each delayed begin or advance checks it, so a page that has been
	 * swiped away never starts animating.
	 */
	protected boolean isVisible=false;
	LinearLayout ly;
	public HanziAutoMHView mFirstWordAutoMHView;
	private HanziAutoMHView mSecondWordMHView;
	private Handler mFirstWordHandler;
	private Handler mSecondWordHandler;
	/**
	 * Completion guards: set when a view's -1 progress is first handled and cleared only by reset
	 * or reset2, so repeated -1 reports trigger one follow-up.
	 */
	private boolean mFirstFollowMHStarted = false;
	private boolean mSecondFollowMHStarted = false;
	private MiaoHongEngine mMiaoHongEng = new MiaoHongEngine();
	private MagicHanziEngine mMagicHZEng = new MagicHanziEngine();
	private HanziAutoMHView.OnProgressListener mFirstAutoMHListener;
	private HanziAutoMHView.OnProgressListener mSecondAutoMHListener;
	Runnable 	runnable;
	Runnable 	runnable2;
	String firstWord;
	String title1;
	View contextView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.getLogger().d("onCreateView ************");
		contextView = inflater.inflate(
				R.layout.activity_common_select_fragment_item, container,false);
		ly = contextView.findViewById(R.id.ly);
		// initEngines must run before initData, because hasText and setText search the engines.
		// initHandlerAndListener must run before initView, or the views would be given null
		// listeners.
		initEngines();
		initHandlerAndListener();
		initView();
		initData();
		 runnable = new Runnable() {
			public void run() {
				if( isVisible){
					if(mFirstWordAutoMHView.getVisibility() == View.VISIBLE){
						mFirstWordAutoMHView.begin();	
						Logger.getLogger().d(" **********onCreateView isVisible");
					}
					// After the first run on a visible page, the shared start delay becomes 3000
					// ms, so fragments created later wait that long before their first animation.
					MainActivityNew.waittime =3000;
				}
			}
		};
		mFirstWordHandler.postDelayed(runnable, MainActivityNew.waittime);

		mFirstWordAutoMHView.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Log.e("点击","------------------");
						// A tap cancels the pending automatic start so it cannot restart the view
						// after the user has stopped it.
						mFirstWordHandler.removeCallbacks(runnable);
					// Both views bump both counters, so taps on the two views interact. Example:
					// tap the second view (count 1, count2 1, second stops), then tap the first
					// (count 2), which restarts the first view from reset and sets count back to
					// 0.
					count++;
					count2++;
					if(count == 1){
						mFirstWordAutoMHView.stop();
					}else{
						mFirstWordAutoMHView.stopread2();
						reset();
						mFirstWordAutoMHView.begin();
						count = 0;
					}
					// Playing one view stops the other, so only one animates at a time.
					if(mSecondWordMHView != null){
						mSecondWordMHView.stopread2();
					}

				}
			});
		mSecondWordMHView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mFirstWordHandler.removeCallbacks(runnable);
				count2++;
				count++;
				if(mFirstWordAutoMHView != null){
					mFirstWordAutoMHView.stopread2();
				}
				// Odd taps stop this view; the next tap stops it, resets it and replays it from
				// the start, then sets count2 back to 0.
				if(count2 == 1){
					mSecondWordMHView.stop();
				}else{
					mSecondWordMHView.stopread2();
					reset2();
					mSecondWordMHView.begin();
					count2 = 0;
				}
			}
			});
		return contextView;
	}
	/**
	 * Cancels only the initial start runnable; runnable2 and the runnables posted by the handlers
	 * stay queued.
	 */
	public void stopHandle(){
		 if(mFirstWordHandler!=null)
		      mFirstWordHandler.removeCallbacks(runnable);
	}
	 @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	    }

	    @Override
	    public void onStart() {
	    	Log.e("debug","onstart");
	        super.onStart();
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	    }

	    @Override
	    public void onStop() {
	    	Log.e("debug","onstop");
	        super.onStop();
	        if(mFirstWordAutoMHView!=null)
	        	mFirstWordAutoMHView.stop();
	        if(mSecondWordMHView!=null)
	        	mSecondWordMHView.stop();
	        // Both stored runnables go through mFirstWordHandler, so cancelling them there is
	        // enough to keep a queued start from firing after the fragment stops.
	        mFirstWordHandler.removeCallbacks(runnable);
	        mFirstWordHandler.removeCallbacks(runnable2);	
	       
	       
	    }
	    
	    @Override
		public void onDestroy()
		{
	    	if(mFirstWordAutoMHView!=null)
	        	mFirstWordAutoMHView.stop();
	        if(mSecondWordMHView!=null)
	        	mSecondWordMHView.stop();
	        mFirstWordHandler.removeCallbacks(runnable);
	        mFirstWordHandler.removeCallbacks(runnable2);	
			Logger.getLogger().d("=====================ondestory");
	        super.onDestroy();
		}
	    
	    @Override
		public void onConfigurationChanged(Configuration newConfig) {  
		        super.onConfigurationChanged(newConfig);  
		        // Margins match those in initView for portrait; in landscape this gives the first
		        // view a right margin of 50, while initView uses 20.
		        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {  
					ly.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) ly.getLayoutParams();
					lp.setMargins(50, 0, 50, 0);  
					ly.setLayoutParams(lp);
					
					LinearLayout.LayoutParams lp2 = (android.widget.LinearLayout.LayoutParams) mFirstWordAutoMHView.getLayoutParams();
					lp2.setMargins(10, 10, 10, 10);  
					mFirstWordAutoMHView.setLayoutParams(lp2);

		        }  
		        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					ly.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) ly.getLayoutParams();
					lp.setMargins(50, 0, 50, 0);  
					ly.setLayoutParams(lp);
					
					LinearLayout.LayoutParams lp2 = (android.widget.LinearLayout.LayoutParams) mFirstWordAutoMHView.getLayoutParams();
					lp2.setMargins(0, 10, 50, 10);  
					mFirstWordAutoMHView.setLayoutParams(lp2);

		        }  
		    }  
		  
	    private void initView() {
		mFirstWordAutoMHView = contextView
				.findViewById(R.id.hanzi);
		// The listeners were created in initHandlerAndListener; each one turns a -1 progress
		// report into a delayed message for its own handler.
		mFirstWordAutoMHView.setOnProgressListener(mFirstAutoMHListener);
		mSecondWordMHView = contextView
				.findViewById(R.id.hanzi2);
		mSecondWordMHView.setOnProgressListener(mSecondAutoMHListener);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		ly.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) ly.getLayoutParams();
		lp.setMargins(50, 0, 50, 0);  
		ly.setLayoutParams(lp);
		
		LinearLayout.LayoutParams lp2 = (android.widget.LinearLayout.LayoutParams) mFirstWordAutoMHView.getLayoutParams();
		lp2.setMargins(10, 10, 10, 10);  
		mFirstWordAutoMHView.setLayoutParams(lp2);
		}else{
			ly.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) ly.getLayoutParams();
			lp.setMargins(50, 0, 50, 0);  
			ly.setLayoutParams(lp);
			
			LinearLayout.LayoutParams lp2 = (android.widget.LinearLayout.LayoutParams) mFirstWordAutoMHView.getLayoutParams();
			lp2.setMargins(0, 10, 20, 10);  
			mFirstWordAutoMHView.setLayoutParams(lp2);
		}
	}
	private void initData() {

		Bundle bundle= getArguments();//从activity传过来的Bundle
		// "arg" holds the first character and "arg1" the optional second one; getArguments must be
		// non-null here.
		String title=bundle.getString("arg");
		firstWord = title;
		 secondWord = bundle.getString("arg1");
		 // A missing second character leaves its view disabled, so it cannot be tapped.
		 if(secondWord == null){
				mSecondWordMHView.setEnabled(false);
			}else{
				mSecondWordMHView.setEnabled(true);
			}

		// The first view is shown only when both engines know the character and it is not one of
		// the two characters that hasText rejects.
		if(hasText(title, " ")){
		mFirstWordAutoMHView.setVisibility(View.VISIBLE);
		setText(title, " ");
		}else {
			mFirstWordAutoMHView.setVisibility(View.GONE);
		}
		bundle.getString("music");
		
		if(bundle.getString("arg1") != null){
			
			// The second character is shown only if it is found, with " " as the main radical, as
			// it is set up and chained to.
			if(hasText(secondWord, " ")){
				 title1 = bundle.getString("arg1");
			mSecondWordMHView.setVisibility(View.VISIBLE);
			setText2(title1, " ");
			}else{
				mSecondWordMHView.setVisibility(View.GONE);
			}
		}else{
			 // Keeps title1 non-null when there is no second character.
			 title1 = "";
			mSecondWordMHView.setVisibility(View.GONE);

		}
		
		
	}
	String secondWord = "";
	/**
	 * Tap counters shared by both click listeners; each one drives its own view's stop-or-replay
	 * toggle.
	 */
	int count = 0;
	int count2= 0;
private void initHandlerAndListener(){
	mFirstAutoMHListener = new HanziAutoMHView.OnProgressListener()
	{
		@Override
		public void onProgress(HanziAutoMHView view, int percent){
			// Only -1 is forwarded, and it arrives 300 ms later; every other progress value is
			// ignored.
			if (percent == -1){
				Message msg = Message.obtain();
				msg.what = MSG_MIAO_HONG_PROGRESS;
				msg.arg1 = view.getId();
				msg.arg2 = percent;
				mFirstWordHandler.sendMessageDelayed(msg, 300);
			}	
		}
	};
	
	mSecondAutoMHListener = new HanziAutoMHView.OnProgressListener()
	{
		@Override
		public void onProgress(HanziAutoMHView view, int percent){
			if (percent == -1){
				Message msg = Message.obtain();
				msg.what = MSG_MIAO_HONG_PROGRESS2;
				msg.arg1 = view.getId();
				msg.arg2 = percent;
				mSecondWordHandler.sendMessageDelayed(msg, 200);
			}	
		}
	};
	mFirstWordHandler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what == MSG_MIAO_HONG_PROGRESS){
				// The view id check keeps a message meant for another view from acting here, and
				// the guard makes the follow-up happen once per reset.
				if (msg.arg1 == R.id.hanzi && msg.arg2 == -1 && !mFirstFollowMHStarted)
				{
					mFirstFollowMHStarted = true;
				    // With a usable second character the chain continues into the second view;
				    // otherwise the activity is asked to move on right away.
				    if(secondWord!= null &&hasText(secondWord, " ")){

						mFirstWordHandler.postDelayed(new Runnable() {
							public void run() {
								if( isVisible)
									mSecondWordMHView.begin();
							}
						}, 500);
				    }else{
						((MainActivityNew)MainActivityNew.context).selectnext();
				    }
				}
			}		
		}
		
	};
	
	mSecondWordHandler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what == MSG_MIAO_HONG_PROGRESS2){
				if (msg.arg1 == R.id.hanzi2 && msg.arg2 == -1 && !mSecondFollowMHStarted)
				{
					mSecondFollowMHStarted = true;
					// The advance is posted on mFirstWordHandler, so it is not one of the two
					// stored runnables that onStop and onDestroy remove.
					mFirstWordHandler.postDelayed(new Runnable() {
						public void run() {
							if( isVisible)
								((MainActivityNew)MainActivityNew.context).selectnext();	
						}
					}, 1000);
				}
			}		
		}
		
	};
}
/**
 * Returns false and leaves the view unchanged when either engine lacks the character. On success
 * it resets the view and clears the completion guard before handing over the engines, the
 * character data and the colours.
 */
public boolean setText(String text,String mainRadical)
{
    MiaohongHanzi miaohong = mMiaoHongEng.search(text);
    MagicHanzi magichanzi = mMagicHZEng.search(text, mainRadical);
    if (miaohong == null || magichanzi == null)
    {
      // error
      return false;
    }

    // There is one color per structure. The first four come from STRUCTURE_COLOR and the rest use
    // cyan. For example, with mStructureCount 6, indices 0 to 3 come from the table and 4
    // and 5 get the fallback. A count of 0 gives an empty array.
    int colors[] = new int[miaohong.mStructureCount];
    for (int i = 0; i < colors.length; ++i)
    {
      colors[i] = Color.CYAN;
      if (i < STRUCTURE_COLOR.length)
      {
        colors[i] = STRUCTURE_COLOR[i];
      }
    }
   
        // The reset has to come before setHanzi, so that the new character starts from a clean
        // state and its completion can be handled again.
        reset();
        mFirstWordAutoMHView.setEngine(mMiaoHongEng, mMagicHZEng);
        mFirstWordAutoMHView.setHanzi(miaohong, magichanzi, colors);
        initInfo(miaohong, magichanzi);
        return true;
   
}

/**
 * Mirrors setText for the second view, with the same colour scheme, and clears
 * mSecondFollowMHStarted through reset2.
 */
public boolean setText2(String text,String mainRadical)
{
    MiaohongHanzi miaohong = mMiaoHongEng.search(text);
    MagicHanzi magichanzi = mMagicHZEng.search(text, mainRadical);
    if (miaohong == null || magichanzi == null)
    {
      // error
      return false;
    }

    int colors[] = new int[miaohong.mStructureCount];
    for (int i = 0; i < colors.length; ++i)
    {
      colors[i] = Color.CYAN;
      if (i < STRUCTURE_COLOR.length)
      {
        colors[i] = STRUCTURE_COLOR[i];
      }
    }
	    reset2();

	    if (miaohong == null || magichanzi == null)
	    {
	      // error
	      return false;
	    }
        mSecondWordMHView.setEngine(mMiaoHongEng, mMagicHZEng);
        mSecondWordMHView.setHanzi(miaohong, magichanzi, colors);
        initInfo2(miaohong, magichanzi);
        return true;
      
}

/**
 * A character counts as available only if both engines find it, and the two characters tested
 * below are rejected even when both engines find them.
 */
public boolean hasText(String hanzi, String mainRadical)
{
    MiaohongHanzi miaohong = mMiaoHongEng.search(hanzi);
    MagicHanzi magichanzi = mMagicHZEng.search(hanzi, mainRadical);
    return (miaohong != null && magichanzi != null) && !(hanzi.equals("酉")) && !(hanzi.equals("髻"));
}



/**
 * Used before each replay; clearing the guard is what lets the next -1 progress start the
 * follow-up again.
 */
public void reset()
{
    mFirstWordAutoMHView.reset();
    mFirstFollowMHStarted = false;
}

public void reset2()
{
    mSecondWordMHView.reset();
    mSecondFollowMHStarted = false;
}


/**
 * Replaces both engines. Views get the new ones only on the next setText or setText2 call, which
 * passes the current engines to them.
 */
public void setEngine(MiaoHongEngine miaohong, MagicHanziEngine zigen)
{
	mMiaoHongEng = miaohong;
	mMagicHZEng = zigen;
}
/**
 * Looks up the picture in the tracing engine by its image index, falls back to the other engine's
 * picture field, and decodes the bytes only if either lookup returned data.
 */
private void initInfo(MiaohongHanzi miaohong,MagicHanzi magichanzi){
	byte[] img = mMiaoHongEng.getImage(miaohong.mImgIdx);
	if(img == null){
		img = mMagicHZEng.getImage(magichanzi.mPicture);
	}
	if (img != null)
    {
      BitmapFactory.decodeByteArray(img, 0, img.length);
     
    }
}
private void initInfo2(MiaohongHanzi miaohong,MagicHanzi magichanzi){
	byte[] img = mMiaoHongEng.getImage(miaohong.mImgIdx);
	if(img == null){
		img = mMagicHZEng.getImage(magichanzi.mPicture);
	}
	if (img != null)
    {
      BitmapFactory.decodeByteArray(img, 0, img.length);
    }
}
/**
 * 初始化数据源
 */
private void initEngines()
  {
    SystemClock.uptimeMillis();
    String path = SDROOT + MIAOHONG_ENGINE_PATH;

    // Each engine tries four places in order: the primary external storage root, the OEM root, the
    // fixed extsd mount, and then a removable volume found at run time. The first open that
    // succeeds ends the search.
    if (!mMiaoHongEng.open(path))
      {
    	  Log.e("zzj","open miaohong1 false");
	      path = OEMROOT + MIAOHONG_ENGINE_PATH;
	      if (!mMiaoHongEng.open(path))
	      {
	    	  Log.e("zzj","open miaohong2 false");
	    	  path = EXTSDROOT + MIAOHONG_ENGINE_PATH;
	    	  if (!mMiaoHongEng.open(path))
		      {
		    	  Log.e("zzj","open miaohong3 false");
		          // From Android M on, the removable volume is found through hidden platform
		          // methods; on older releases it is found by scanning the mount table.
		          if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
		        	  path = getPhysicalExternalFilePathAboveM()+MIAOHONG_ENGINE_PATH;
		          }else {
		        	  path = getSDCardPath()+MIAOHONG_ENGINE_PATH;
		          }
		          if (!mMiaoHongEng.open(path))
		          {
				    	try
				    	{
			    		// If every location fails, an explicit intent starts a service in another
			    		// package with type "miaohong". Any exception, such as that package being
			    		// absent, is caught and printed.
			    		Intent i=new Intent();
				    	i.setClassName("com.jxw.mskt.video", "com.jxw.mskt.video.DownloadService");
				    	i.putExtra("type", "miaohong");
						getActivity().startService(i);
				    	}catch(Exception e){
				    		e.printStackTrace();
				    	}
		          }
		      }else{
		    	  Log.e("zzj","open miaohong3 true");
		      }
	    	  
	      }else{
	    	  Log.e("zzj","open miaohong2 true");
	      }
          
      }else{
    	  Log.e("zzj","open miaohong1 true");
      }
      // The second dictionary goes through the same chain on its own, so the two files may be
      // found on different volumes.
      path = SDROOT + MAGICHANZI_ENGINE_PATH;
      if (!mMagicHZEng.open(path))
      {
    	  Log.e("zzj","open hanzi1 false");
          path = OEMROOT + MAGICHANZI_ENGINE_PATH;
          if (!mMagicHZEng.open(path))
          {
              Log.e("zzj","open hanzi2 false");
              path = EXTSDROOT + MAGICHANZI_ENGINE_PATH;
    	  	  if (!mMagicHZEng.open(path))
	      		{
	        	  Log.e("zzj","open hanzi3 false");
	        	  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
	        		  path = getPhysicalExternalFilePathAboveM()+MAGICHANZI_ENGINE_PATH;
		          }else {
		        	  path = getSDCardPath()+MAGICHANZI_ENGINE_PATH;
		          }
	    	  if (!mMagicHZEng.open(path))
	              {
        	  	
					try
			    	{
		    		Intent i=new Intent();
			    	i.setClassName("com.jxw.mskt.video", "com.jxw.mskt.video.DownloadService");
			    	i.putExtra("type", "miaohong");
					getActivity().startService(i);
			    	}catch(Exception e){
			    		e.printStackTrace();
			    	}
	              }
	      		}else{
	    	  		Log.e("zzj","open hanzi3 true");
	      		}
              
          }else{
              Log.e("zzj","open hanzi2 true");
          }
              
      }else{
    	  Log.e("zzj","open hanzi1 true");
      }
  }

@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	// Turning visible schedules a full replay after 3000 ms: reset both views, then begin the
	// first view, or the second view if the first is hidden.
	if (this.getUserVisibleHint())
	{
		Logger.getLogger().d("setUserVisibleHint ************");
			runnable2 = new Runnable() {
				public void run() {
					if( isVisible){
						reset();
						reset2();
						if(mFirstWordAutoMHView.getVisibility() == View.VISIBLE){
						Logger.getLogger().d("********** begin");
						mFirstWordAutoMHView.begin();
						}else if(mFirstWordAutoMHView.getVisibility() == View.GONE&&mSecondWordMHView.getVisibility() == View.VISIBLE){
							
							mSecondWordMHView.begin();
						}
					}
				}
			};
			isVisible=true;
			// The post is guarded on the view existing, because this callback can arrive before
			// onCreateView has created the views and the handler.
			if(mFirstWordAutoMHView!=null)
				
			mFirstWordHandler.postDelayed(runnable2, 3000);

	}
	else
	{
		// Turning invisible cancels the pending replay and stops both views. Clearing isVisible
		// also blocks any runnable that is already queued.
		if(runnable2!=null)
			mFirstWordHandler.removeCallbacks(runnable2);
		isVisible=false;
		if(mFirstWordAutoMHView!=null)
			mFirstWordAutoMHView.stop();
		if(mSecondWordMHView!=null)
			mSecondWordMHView.stop();
	}
}

/**
 * Finds the current user id through reflection on UserHandle.myUserId. Since that method is
 * static, the receiver passed to invoke is ignored. It then builds a UserEnvironment for that user
 * and returns the path of the first directory from getExternalDirs that Environment reports as
 * removable, or an empty string if there is none or any reflective step throws.
 */
public String getPhysicalExternalFilePathAboveM() {
	try {
		Class<?> volumeClass = Class.forName("android.os.Environment$UserEnvironment");
		Method get = volumeClass.getDeclaredMethod("getExternalDirs");
		get.setAccessible(true);
		Class<?> userClass = Class.forName("android.os.UserHandle");
		Method method_myUserId = userClass.getDeclaredMethod("myUserId");
		method_myUserId.setAccessible(true);
		int userId = (int) method_myUserId.invoke(UserHandle.class);

		Constructor<?> user_environment = volumeClass.getDeclaredConstructor(int.class);
		Object userObject =user_environment.newInstance(userId);

		File[] files = (File[]) get.invoke(userObject);
		for (int i = 0; i < files.length; i++) {
			if (Environment.isExternalStorageRemovable(files[i])) {
				return files[i].getPath();
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return "";
}

/**
 * Runs the mount command and returns the first mount point whose line names a fat, fuse or storage
 * filesystem, contains none of the excluded words, and is a directory. Returns null if nothing
 * matches or the command fails.
 */
public static String getSDCardPath() {
    String path = null;
    try {
        Runtime runtime = Runtime.getRuntime();
        Process proc = runtime.exec("mount");
        InputStream is = proc.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        String line;
        BufferedReader br = new BufferedReader(isr);
        while ((line = br.readLine()) != null) {
            if(line.contains("fat") || line.contains("fuse") || line.contains("storage")){
                if(!(line.contains("secure")||line.contains("oem")||line.contains("asec")||
                        line.contains("firmware")||line.contains("shell")||line.contains("obb")||
                        line.contains("private")||line.contains("legacy")||line.contains("data")||
                        line.contains("Data"))){
                    // The second space-separated token is taken as the mount point. For example, a
                    // line "/dev/block/vold/179:1 /mnt/sdcard2 vfat rw" matches through "vfat" and
                    // yields "/mnt/sdcard2".
                    String[] temp = line.split(" ");
                    if(temp.length>1){
                        String mountPath=temp[1];
                        File file = new File(mountPath);
                        // A mount point that the primary storage path contains is skipped. For
                        // example, with primary "/storage/emulated/0", a mount at "/storage" is
                        // skipped, so the primary volume is never returned.
                        if( !Environment.getExternalStorageDirectory().getAbsolutePath().contains(mountPath)
                                && file.isDirectory()){
                            path = mountPath;
                            break;
                        }
                    }
                }
            }
        }
        isr.close();
    } catch (Exception e) {
        e.printStackTrace();
    }
    return path;
}

}
