/*
 * Reusable title bar view that inflates app_title_bar into itself and shows a title with optional
 * back and operate icons. setTitleMode picks which icons are visible from four mode constants.
 * Clicks on either icon go to a listener set by the host; with no listener, back opens AC_Person
 * and operate opens Settings. Every constructor runs the same inflation, so the child views exist
 * before any setter is called.
 */
package com.cyvitro.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellano.cyvitro.R;

public class AppTitleBar extends FrameLayout implements View.OnClickListener
{ 
	private static final String TAG = "GpsTitleBar";
	 
	private TextView tv_title;
	private ImageView img_operate;
	private ImageView img_back; 
	private Context mContext;
	/**
	 * When null, onClick falls back to its default navigation.
	 */
	private OnTitleActionClickListener mOnTitleActionClickListener;
	
	// 四种显示模式
	public static final int APPTITLEBARMODE_TXT = 0; 
	public static final int APPTITLEBARMODE_TXTANDBACK = 1; 
	public static final int APPTITLEBARMODE_TXTANDBACKANDOPERATE = 2; 
	public static final int APPTITLEBARMODE_TXTANDOPERATE = 3; 
	  

	 public AppTitleBar(Context context, int appType) 
	 {
        super(context);
         
        mContext = context;
        initView();
    }

    /**
     * Constructor used when the bar is declared in a layout XML file.
     */
    public AppTitleBar(Context context, AttributeSet attrs) 
    {
	     super(context, attrs);
	     
	     mContext = context;
	     initView();
    }

    public AppTitleBar(Context context) 
    {
        super(context);
        		
        mContext = context;
        initView();
    }
    
    private void initView()
	 {
	        // Attaches the inflated children to this FrameLayout, so the findViewById lookups
	        // below find them.
	        LayoutInflater.from(mContext).inflate(R.layout.app_title_bar, this);
	         
	        img_operate = (ImageView) findViewById(R.id.apptitle_img_operate); 
	        img_operate.setOnClickListener(this); 
	        
	        img_back = (ImageView) findViewById(R.id.apptitle_img_back);
	        img_back.setOnClickListener(this); 
	        tv_title = (TextView) findViewById(R.id.apptitle_tv_title);
	 }
	
	// mode: 定义的四种模式  sTitle:标题文字
	public void setTitleMode(int iMode, String sTitle, Drawable operate)
	{  
		//初始化标题
		tv_title.setText(sTitle);
		// The operate drawable is set in every mode, even when the icon ends up hidden; a mode
		// outside 0 to 3 leaves both icons' visibility unchanged.
		img_operate.setImageDrawable(operate);
		
		//根据预定义的四种模式参数 进行显示标题
		if(iMode == APPTITLEBARMODE_TXT)//默认模式
		{
			//隐藏所有
			img_back.setVisibility(View.GONE);
			img_operate.setVisibility(View.GONE);
		} 
		else if(iMode == APPTITLEBARMODE_TXTANDBACK)//标题和返回 
		{
			//显示给定
			img_back.setVisibility(View.VISIBLE); 
			img_operate.setVisibility(View.GONE);
		} 
		else if(iMode == APPTITLEBARMODE_TXTANDBACKANDOPERATE)//标题和返回和操作 
		{
			//显示给定
			img_back.setVisibility(View.VISIBLE); 
			img_operate.setVisibility(View.VISIBLE);
		} 
		else if(iMode == APPTITLEBARMODE_TXTANDOPERATE)//标题和操作
		{
			//显示给定
			img_back.setVisibility(View.GONE); 
			img_operate.setVisibility(View.VISIBLE);
		} 
	}
	
	/**
	 * Changes only the image; whether the back icon shows is still decided by setTitleMode.
	 */
	public void setBackDrawable(Drawable d)
	{
		img_back.setImageDrawable(d);
	}



	@Override
    public void onClick(View v) 
	{
         switch (v.getId()) 
         {
         	case R.id.apptitle_img_back:   
         	{ 
         		// A host listener takes over both icons; without one each icon opens its fixed
         		// screen.
         		if (mOnTitleActionClickListener != null) {
         			mOnTitleActionClickListener.onBackClick();
         		} else {
         			AC_Person.actionStart(mContext);
         		}
         		break;
         	}
         	 
         	case R.id.apptitle_img_operate:    
         	{
	         	if (mOnTitleActionClickListener != null) {
	         		mOnTitleActionClickListener.onOperateClick();
	         	} else {
	         		Settings.actionStart(mContext);
	         	}
				break;
         	}
         }
     }
	
	 //向外界TitleBar的按钮点击功能。
    public void setOnTitleActionClickListener(OnTitleActionClickListener aOnTitleActionClickListener)
    {
    	// Passing null restores the default navigation for both icons.
    	this.mOnTitleActionClickListener = aOnTitleActionClickListener;
    }

    /**
     * Host callbacks; implementing it replaces both default actions.
     */
    public interface OnTitleActionClickListener 
	{ 
		public void onOperateClick();  
		
		public void onBackClick();  
	}
}
