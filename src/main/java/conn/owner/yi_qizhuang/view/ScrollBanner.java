/*
 * A RelativeLayout that pages through ad images in a ViewPager, with a row of dot indicators along
 * the bottom and a timer that advances the page. initData must be called before initView, which
 * reads the list to build the dots and the adapter; startUpdate then begins the timer and
 * stopUpdate ends it. A background scheduled thread advances currentItem every 5 seconds and posts
 * to a Handler that sets the pager page. Touches pause this through the volatile isContinue flag,
 * and manual page changes write currentItem back; both updates lock on vp.
 */
package conn.owner.yi_qizhuang.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.adapter.ScrollImageAdapter;
import conn.owner.yi_qizhuang.bean.ADInfo;
import conn.owner.yi_qizhuang.util.CommonUtils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**  
 * 自定义轮播图控件
 */  
public class ScrollBanner extends RelativeLayout {
	/** 广告数据 */
	private List<ADInfo> showResults;
	/** 滚动图片 */
	private ViewPager vp;
    /** 图片适配器 */
	public ScrollImageAdapter adapter;
	/** 放置图片标志的容器 */
	private LinearLayout symbolLayout;
	/** 是否继续滚动 */
	private volatile boolean isContinue = true;
	/** 滚动时间调度 */
	private ScheduledExecutorService scheduledExecutorService;
	/** 当期显示的图片 */
	private int currentItem = 0;

	private LayoutParams lp;
	private Context context;

	public ScrollBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
		
	public void initData(List<ADInfo> pResult) {
		this.showResults = pResult;
	}

	public void initView(Context context){
		// With this value set to 1, the padding below is 5 raw pixels, not scaled by density.
		int dip_1_1=1;
        // lp is reused: first as a full-size pager layout, then reassigned to a 20dp strip aligned
        // to the parent bottom for the dots.
        lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        vp = new ViewPager(context);
        vp.setLayoutParams(lp);
        lp = new LayoutParams(LayoutParams.FILL_PARENT,CommonUtils.dip2px(context, 20f));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        symbolLayout = new LinearLayout(context);
        symbolLayout.setGravity(Gravity.CENTER);
        symbolLayout.setOrientation(LinearLayout.HORIZONTAL);
		symbolLayout.setPadding(5*dip_1_1,5*dip_1_1,5*dip_1_1,5*dip_1_1);
		symbolLayout.setLayoutParams(lp);
        for (int i = 0; i < showResults.size(); i++) {
        	// Dots are created only when there is more than one ad; a single ad gets an empty
        	// indicator row.
        	if (showResults.size() > 1) {
				ImageView symbolIv = new ImageView(context);
				LinearLayout.LayoutParams symbolLp = new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 6f), CommonUtils.dip2px(context, 6f));
				symbolLp.rightMargin = 20;
				symbolIv.setBackgroundResource(R.drawable.banner_indicate_selecte);
				// The enabled state marks the current page; only the first dot starts enabled, and
				// onPageSelected moves it.
				symbolIv.setEnabled(i == 0);
				symbolIv.setLayoutParams(symbolLp);
				symbolLayout.addView(symbolIv);
        	}
        }
        adapter = new ScrollImageAdapter(context, showResults);
        vp.setAdapter(adapter);
        vp.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Auto-scroll pauses while the finger is down or moving and resumes on lift or
				// when a parent takes the gesture.
				// Returning false leaves the swipe to ViewPager itself.
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	isContinue = false;
					break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	            	// 开始图片滚动
	            	isContinue = true;
					break;
	            case MotionEvent.ACTION_MOVE:
	            	isContinue = false;
					break;
				default:
					break;
				}
				return false;
			}
		});
        vp.setOnPageChangeListener(new MyPageChangeListener());
		addView(vp);
		addView(symbolLayout);
    }
	
	/** 开始广告滚动播放 */
	public void startUpdate(){
		// Each call makes a new single-thread executor; the first tick comes after 5 seconds, then
		// every 5 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔5秒钟切换一张图片
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);
	}
	
	/** 停止广告滚动播放  */
	public void stopUpdate() {
		// shutdown stops further ticks, and clearing the field lets startUpdate create a fresh
		// executor.
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
	}
	
	/** 图片切换任务 */
	private class ScrollTask implements Runnable {
		public void run() {
			// While a finger is down the tick is skipped entirely, so currentItem does not
			// advance.
			if (isContinue) {
				synchronized (vp) {
					// Wraps around: with 3 ads and currentItem 2, (2 + 1) % 3 gives 0, back to the
					// first image.
					currentItem = (currentItem + 1) % showResults.size();
					viewPagerHandler.obtainMessage().sendToTarget();
				}
			} 
		}

	}
	
	/**
	 * viewPager的监听器
	 * 当viewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Index of the dot currently enabled, so the next selection can disable it.
		 */
		private int oldPosition = 0;
		
		/** 
	     * This method will be invoked when a new page becomes selected. 
	     * position: Position index of the new selected page.
	     */ 
		@Override
		public void onPageSelected(int position) {
			synchronized (vp) {
				// Keeps the timer's counter in step with a manual swipe, so the next tick moves on
				// from the page the user chose.
				currentItem = position%showResults.size();
			}
			symbolLayout.getChildAt(oldPosition).setEnabled(false);
			symbolLayout.getChildAt(position).setEnabled(true);
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
	}
	
	/**
	 * A Handler built with no looper argument binds to the looper of the thread that constructs
	 * the view, so setCurrentItem runs there, not on the timer thread.
	 */
	private Handler viewPagerHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		vp.setCurrentItem(currentItem % showResults.size());
    	}
    };
}
