package com.velvara.library.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Screen made of an action bar container (actionView, filled by the subclass in initActionBar)
 * above a content container (contentView) that setContentView fills.
 */
public abstract class BaseActionBarPrefenenceActivity extends AppCompatActivity {
	protected RelativeLayout actionView;
	protected FrameLayout contentView;

	protected abstract void initActionBar(RelativeLayout mainContainer);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		actionView = new RelativeLayout(this);
		contentView = new FrameLayout(this);
		root.addView(actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		super.setContentView(root);
		initActionBar(actionView);
	}

	@Override
	public void setContentView(int layoutResID) {
		contentView.removeAllViews();
		getLayoutInflater().inflate(layoutResID, contentView, true);
	}

	@Override
	public void setContentView(View view) {
		contentView.removeAllViews();
		contentView.addView(view);
	}

	/**
	 * Switches the slide-to-close gesture. This base has no such gesture (screens close with back
	 * only), so there is nothing to switch.
	 */
	protected void enableSlideLayout(boolean enable) {
	}

	/** Reloads the screen's content; subclasses that show data override it. */
	public void reload() {
	}
}
