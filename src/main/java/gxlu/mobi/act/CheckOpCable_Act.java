/*
 * Displays the cable-check screen; onCreate only sets the layout and adds no behavior of its own.
 */
package gxlu.mobi.act;

import android.os.Bundle;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;

/**
 * 光缆核查
 */
public class CheckOpCable_Act extends BaseActivity{

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.checkopcable_view);
		
	}
}
