/*
 * Displays the barcode-scan screen; onCreate only sets the layout and adds no behavior of its own.
 */
package gxlu.mobi.act;

import android.os.Bundle;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;

/**
 * 扫码核查光缆
 */
public class BarcodeScan_Act extends BaseActivity{

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.barcodescan_view);	
	}
	
}
