package com.talvidex.lenwave.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talvidex.lenwave.views.TitleBar;

/**
 * toolbarHelper stays null until initToolbar runs, so both setTitle overrides throw if they are
 * called before it.
 */
public class ActivityToolBarWrapper extends AppCompatActivity implements TitleBar.TitleBarListener {

	private TitleBar toolbarHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 设置toolbar的标题
	 */
	@Override
	public void setTitle(int titleId) {
		toolbarHelper.setTitle(titleId);
	}

	/**
	 * 设置toolbar的标题文字
	 */
	@Override
	public void setTitle(CharSequence title) {
		toolbarHelper.setTitleText(title);
	}

	/**
	 * 初始化toolbar
	 */
	protected void initToolbar(int id) {
		toolbarHelper = new TitleBar(this);
		toolbarHelper.setListener(this);
		toolbarHelper.bindView(findViewById(id));
	}

	/**
	 * 返回Toolbar
	 * 
	 * @return Toolbar
	 */
	public TitleBar getToolbarHelper() {
		return toolbarHelper;
	}

	/**
	 * Other names for initToolbar and getToolbarHelper: the title bar, the header and the toolbar
	 * are the same bar.
	 */
	protected void initTitleBar(int id) {
		initToolbar(id);
	}

	protected void setupTitleBar(int id) {
		initToolbar(id);
	}

	protected void setToolbar(int id) {
		initToolbar(id);
	}

	protected void initHeader(int id) {
		initToolbar(id);
	}

	public TitleBar getTitleBar() {
		return toolbarHelper;
	}

	public TitleBar getHeader() {
		return toolbarHelper;
	}

	/**
	 * These listener callbacks do nothing here; subclasses override the ones they need. The
	 * activities handle the title bar's right button in onLeftClick, so that is where it goes
	 * unless they override onRightClick.
	 */
	@Override
	public void onRightClick() {
		onLeftClick();
	}

	@Override
	public void onLeftClick() {

	}

	@Override
	public void onBadgeClick() {

	}

	@Override
	public void onTitleClick() {

	}
}
