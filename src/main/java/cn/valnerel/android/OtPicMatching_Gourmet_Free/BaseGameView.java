/*
 * Abstract game view that keeps its Context for formatted string lookups and offers helpers that
 * trim or add MovieClip frames; subclasses supply closeAll, GetIn and GetOut.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.valnerel.android.controls.MovieClip;

public  abstract class  BaseGameView extends View {
	
	/**
	 * Static, so all instances share this count; each removeFrames call overwrites it.
	 */
	private static int cnt=0;
	private Context theContext = null;
    public BaseGameView(Context context) {
		super(context);
		theContext = context;
	}

	public BaseGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		theContext = context;
	}

	public BaseGameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		theContext = context;
	}
    

	protected abstract void closeAll();
	/**
	 * 此View 出现程函数
	 */
	protected abstract void GetIn();
	/**
	 * 此View 逃出函数。
	 */
	protected abstract void GetOut();
	
	/**
	 * 帮助函数，取得格式化后的字符串资源
	 * @param strprop  strings resourId Value
	 * @param msg 取值格式化参数
	 * @return 取到的属性值
	 */
	public String GetPropInfo(int strprop , Object msg)
	{


		String sFormat = theContext.getResources().getString(strprop);
		// The resource text is the format pattern; e.g. a pattern "%d pts" with msg 30 gives "30
		// pts".
		return String.format(sFormat, msg);
	}


	//去掉多余的帧
	public void removeFrames(MovieClip mc){
		// With startFrames 0, every frame of mc is removed.
		removeFrames( mc,null,0);
	}
	//去掉多余的帧
		public MovieClip removeFrames(MovieClip mc,MovieClip mc2,int startFrames){
		if(mc!=null){
			//先停在第0帧，再取得帧数
			mc.GotoAndStop(0);
			cnt =mc.imgs.size();
			// Frames go from the last index down to startFrames, keeping indices below it; e.g. 5
			// frames and startFrames 2 remove 4, 3 and 2, leaving 0 and 1. Working downward keeps
			// the remaining indices valid. mc2 loses the same indices, based on mc's count.
			if(startFrames<=(cnt-1)){
				for(int i=cnt;i>startFrames;i--){
					if(mc!=null){
						mc.RemoveFrames(i-1);
					}
					
					if(mc2!=null){
						mc2.RemoveFrames(i-1);
					}
				}
			}
		}
		
	return mc;
	}
	//增加帧
	public MovieClip addFrames(MovieClip mc,String imgPath,int duration){
		if(mc!=null){
			mc.AddFrames(imgPath, duration);
		}
		return mc;
	}
}
