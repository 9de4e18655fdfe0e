/*
 * Abstract preference-screen activity that builds a shared top bar into the container passed to
 * initActionBar, with a title, a left and a right icon and a back control. Sliding is turned off
 * first, then the bar layout is inflated and its views are wired: the back control finishes the
 * activity, and the two icons call the overridable leftOptionBtn and rightOptionBtn hooks, which
 * do nothing here. Subclasses restyle the bar and the content through the background and title
 * setters, which need the views to exist first.
 */
package com.velvara.library.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvara.library.R;

public abstract class BaseSubPreferenceActivity extends BaseActionBarPrefenenceActivity {

	/**
	 * Set by createActionBar; the title setters and setTitleColor throw NullPointerException if
	 * they are called before then.
	 */
	private TextView title;
	private PopupWindow popupMenu = null;
	private ImageView option; //插件上面的菜单选项
	private ImageView optionLeft;	//插件上面的叉掉的选项
	private TextView backView;	//插件上面的返回的选项

	@Override
	protected void initActionBar(RelativeLayout mainContainer)
	{
		enableSlideLayout(false); //禁用滑动效果
		createActionBar(mainContainer);
	}

	/**
	 * Inflating with mainContainer as root attaches the layout and returns mainContainer itself,
	 * so the view lookups search the container and the background hook receives the container.
	 */
	private View createActionBar(RelativeLayout mainContainer){
		View view=LayoutInflater.from(this).inflate(R.layout.lib_layout_common_action_bar,mainContainer);
		title =(TextView)view.findViewById(R.id.title);
		option = (ImageView) view.findViewById(R.id.optRight);
		optionLeft = (ImageView) view.findViewById(R.id.optLeft);
		backView = (TextView) view.findViewById(R.id.back);

		//如果继承BaseSubPreferenceActivity类的子类要修改背景显示此行代码
		setActionBarBackground(view);
		setOptionView(option);
		setOptionLeftView(optionLeft);
		setBackView(backView);
		return  view;
	}
	/**
	 * Empty by default; subclasses override it to restyle the bar, and it runs before the click
	 * listeners are attached.
	 */
	protected void setActionBarBackground(View view) {
	}

	//设置标题背景(资源文件)
	protected void setActionBarBackground(int resourceId){
		actionView.setBackgroundResource(resourceId);
	}

	protected void setActionBarBackgroundColor(int colorId) {
		actionView.setBackgroundColor(colorId);
	}

	//修改contentView背景资源文件
	protected void setBackground(int resourceId){
		contentView.setBackgroundResource(resourceId);
	}

	protected void setBackgroundColor(int colorId){
		contentView.setBackgroundColor(colorId);
	}

	//修改标题字体颜色
	@Override
	public void setTitleColor(int colorId) {
		title.setTextColor(colorId);
	}

	//设置右上角关闭图标
	protected void setOptionLeftView(ImageView view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				leftOptionBtn();
			}
		});
	}

	//设置右上角图标点击事件
	protected void setOptionView(ImageView view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				  rightOptionBtn();
			}
		});
	}

	//右上角叉添加点击事件
	public void leftOptionBtn() {

	}

	//右上角图标点击事件
	public void rightOptionBtn() {
	}

	//关闭返回按钮
	protected void setBackView(TextView view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void replaceFragment(int container, Fragment f) {
	}

	@Override
	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setOpt(int viewId) {

	}

	public void setOptImg(int resId) {
		option.setBackgroundResource(resId);
	}

	public void setTitleClickListener(View.OnClickListener listener) {
		title.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	protected void setTitleGone(){
		// Hides the whole bar row by looking up its id rather than through the stored views, so it
		// only needs the layout to be inflated.
		findViewById(R.id.action_bar_LL).setVisibility(View.GONE);
	}

	@Override
	public void reload() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}



}
