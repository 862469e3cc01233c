/*
 * Simpler title bar with just a title and a back icon, inflated from app_title_bar_back into this
 * LinearLayout by every constructor. The back click is forwarded to a listener that the host sets
 * through setOnTitleActionClickListener. onClick calls that listener directly and has no default
 * action, so it must be set before the icon can be tapped.
 */
package com.cyvitro.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellano.cyvitro.R;

public class AppTitleBarBack extends LinearLayout implements View.OnClickListener
{
	private TextView tv_title; 
	private ImageView img_back;
	 
	/**
	 * Must be set before the back icon is tapped; onClick calls it directly.
	 */
	private OnTitleActionClickListener mOnTitleActionClickListener;
	private Context mContext;
	 
	public AppTitleBarBack(Context context, int appType) 
	{
	       super(context);
	        
	       mContext = context;
	       initView();
	}

	public AppTitleBarBack(Context context, AttributeSet attrs) 
	{
	     super(context, attrs);
	     
	     mContext = context;
	     initView();
	}

	public AppTitleBarBack(Context context) 
	{
	       super(context);
	        		
	       mContext = context;
	       initView();
	}
    
    private void initView()
	{
	     // Inflates into this view so the lookups below find the back icon and the title.
	     LayoutInflater.from(mContext).inflate(R.layout.app_title_bar_back, this);
		
	     img_back = (ImageView) findViewById(R.id.titlebarback_img_back);
	     img_back.setOnClickListener(this);
	    
	     tv_title = (TextView) findViewById(R.id.titlebarback_tv_title);
	}
	
	// sTitle:标题文字
	public void setTitleMode(String sTitle)
	{  
		//初始化标题
		tv_title.setText(sTitle); 
	}

	/**
	 * Separate from AppTitleBar's interface of the same name; only the back action exists here.
	 */
	public interface OnTitleActionClickListener 
	{ 
		public void onBackClick();  
	}
	
	@Override
    public void onClick(View v) 
	{
        switch (v.getId()) 
        {   
	        case R.id.titlebarback_img_back:    
	        {
	        	// No fallback navigation here, unlike AppTitleBar.
	        	mOnTitleActionClickListener.onBackClick(); 
	        	break;
	        }
        } 
    }
		
	//向外界TitleBar的按钮点击功能。
	public void setOnTitleActionClickListener(OnTitleActionClickListener aOnTitleActionClickListener)
	{
		this.mOnTitleActionClickListener = aOnTitleActionClickListener;
	}
}
