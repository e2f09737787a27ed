/*
 * Displays the GPS location screen; onCreate only sets the layout and adds no behavior of its own.
 */
package gxlu.mobi.act;

import android.os.Bundle;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;

/**
 * gps采集、定位
 */
public class GPSLocation_Act extends BaseActivity{

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gpslocation_view);	
		
	}
}
