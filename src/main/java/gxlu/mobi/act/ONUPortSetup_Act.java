/*
 * Shows the ONU port setup layout and adds no behavior beyond BaseActivity.
 */
package gxlu.mobi.act;

import android.os.Bundle;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;

public class ONUPortSetup_Act extends BaseActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onuportsetup_view);
    }
}
