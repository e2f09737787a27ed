/*
 * Activity whose creation does nothing beyond setting the picupload_view layout on top of
 * BaseActivity's setup.
 */
package gxlu.mobi.act;

import android.os.Bundle;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;

/**
 * 资料图片上传
 */
public class PicUpload_Act extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.picupload_view);
	}

}
