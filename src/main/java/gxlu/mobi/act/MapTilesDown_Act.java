/*
 * Lets the user download or delete offline map tile packages for nine area codes, 591 to 599, with
 * one button each. Each button's label is set from whether that code's map folder exists, and a
 * click reads the label back to offer either a download or a delete confirmation. Confirming a
 * download starts a worker thread that fetches a zip, unpacks it beside the folder and reports
 * progress and outcome through processHandler, while a delete runs on the UI thread. The isDowning
 * and isDeleting flags refuse new clicks until doFinish clears them, removes the leftover zip and
 * restores the labels and free-space text.
 */
package gxlu.mobi.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import gxlu.mobi.R;
import gxlu.mobi.comm.BaseActivity;
import gxlu.mobi.comm.Consts;
import gxlu.mobi.util.CommonUtils;
import gxlu.mobi.util.DownUtil;
import gxlu.mobi.util.FileUtil;
import gxlu.mobi.util.ZipUtil;

import java.io.File;

@SuppressLint({ "HandlerLeak", "HandlerLeak" })
public class MapTilesDown_Act extends BaseActivity {
	private TextView txvSdCardSize;
    private ProgressBar prbDown;
    private Button btnDown591;
    private Button btnDown592;
    private Button btnDown593;
    private Button btnDown594;
    private Button btnDown595;
    private Button btnDown596;
    private Button btnDown597;
    private Button btnDown598;
    private Button btnDown599;
    // Button of the last accepted click; switchInfo relabels it while work runs, and it stays null
    // until the first click.
    private Button curBtn;
    
    // True for a download and false for a delete; onClick sets it and doDownOrDelMap reads it when
    // the dialog is confirmed.
    private Boolean isDownOer = true;
    // Busy flags read by onClick and switchInfo; they are set before work starts and cleared only
    // in doFinish.
    private Boolean isDowning = false;
    private Boolean isDeleting = false;
    private String domainCode = "";
    private String doTip = "";
    
    private String path;
    private String fileName;
    private String pathFilename;
    private String url;
    static final int DIALOG_PAUSED_ID = 0;
    
	// Runs on the UI thread. Codes -3 and -2 copy the static DownUtil fields into the bar's
	// maximum and current value, and -1 relabels the button while unzipping. Codes 0 and 1 match
	// what downMap returns, which the worker passes to DownUtil.sendMsg with this handler; both
	// end the task through doFinish before the result toast.
	private Handler processHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case -3:
						prbDown.setMax(DownUtil.fileSize);
						break;
					case -2:
						prbDown.setProgress(DownUtil.downSize);
						break;
					case -1:
						curBtn.setText(getString(R.string.msgUnZip));
						break;
					case 0:
						doFinish();
						Toast.makeText(MapTilesDown_Act.this, getString(R.string.msgDownEr), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						doFinish();
						Toast.makeText(MapTilesDown_Act.this, getString(R.string.msgDownOk), Toast.LENGTH_SHORT).show();
						break;
			    default:
			        break;
				}
			}
			super.handleMessage(msg);
		}
	};
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maptilesdown_view);
        
        txvSdCardSize = (TextView) findViewById(R.id.txvSdCardSize);
        prbDown = (ProgressBar) findViewById(R.id.prbDown);
        setRestInfo();
        
        btnDown591 = (Button) findViewById(R.id.btnDown591);
        btnDown592 = (Button) findViewById(R.id.btnDown592);
        btnDown593 = (Button) findViewById(R.id.btnDown593);
        btnDown594 = (Button) findViewById(R.id.btnDown594);
        btnDown595 = (Button) findViewById(R.id.btnDown595);
        btnDown596 = (Button) findViewById(R.id.btnDown596);
        btnDown597 = (Button) findViewById(R.id.btnDown597);
        btnDown598 = (Button) findViewById(R.id.btnDown598);
        btnDown599 = (Button) findViewById(R.id.btnDown599);
        btnDown591.setOnClickListener(this);
        btnDown592.setOnClickListener(this);
        btnDown593.setOnClickListener(this);
        btnDown594.setOnClickListener(this);
        btnDown595.setOnClickListener(this);
        btnDown596.setOnClickListener(this);
        btnDown597.setOnClickListener(this);
        btnDown598.setOnClickListener(this);
        btnDown599.setOnClickListener(this);
        
        // Labels are set only after every button field is bound, because valiAllBtns writes to all
        // of them.
        valiAllBtns();
    }
    
    private void setRestInfo() {
        txvSdCardSize.setText(getString(R.string.msgCardInfo) + CommonUtils.getRestInfo(Consts.sdcardPath) + "M");
    }
    
    // A button reads delete when its map folder exists and download otherwise; the folder is the
    // map URL cut before its first "/Layers", the same path doDownOrDelMap later fills or deletes.
    private void valiAllBtns() {
    	for (int i = 0; i < 10; i++) {
    		int code = i + 591;
            String filePath = CommonUtils.getMapUrl(code + "", Consts.saveInPhone).split("/Layers")[0];
  	    	File testFile = new File(filePath);
  	    	String tx;
  	    	if (testFile.exists()) tx = getString(R.string.btnDelete);
  	    	else tx = getString(R.string.btnDown);
  	    	
			switch (code) {
				case 591:
					btnDown591.setText(tx);
					break;
				case 592:
					btnDown592.setText(tx);
					break;
				case 593:
					btnDown593.setText(tx);
					break;
				case 594:
					btnDown594.setText(tx);
					break;
				case 595:
					btnDown595.setText(tx);
					break;
				case 596:
					btnDown596.setText(tx);
					break;
				case 597:
					btnDown597.setText(tx);
					break;
				case 598:
					btnDown598.setText(tx);
					break;
				case 599:
					btnDown599.setText(tx);
					break;
			}
    	}
    }
    
    public void onClick(View v) {
    	// While a task runs, every click only gets a wait toast, so at most one download or delete
    	// is active at a time.
    	if (isDowning == false && isDeleting == false) {
    		switch (v.getId()) {
    			case R.id.btnDown591: domainCode = "591"; break;
    			case R.id.btnDown592: domainCode = "592"; break;
    			case R.id.btnDown593: domainCode ="593"; break;
    			case R.id.btnDown594: domainCode = "594"; break;
    			case R.id.btnDown595: domainCode = "595"; break;
    			case R.id.btnDown596: domainCode = "596"; break;
    			case R.id.btnDown597: domainCode = "597"; break;
    			case R.id.btnDown598: domainCode = "598"; break;
    			case R.id.btnDown599: domainCode = "599"; break;
    		}
    		curBtn = (Button) findViewById(v.getId());
    		// 对话框按本次的提示（下载或删除）重建，不沿用上一次缓存的对话框
    		removeDialog(DIALOG_PAUSED_ID);
    		
    		// The mode comes from the label valiAllBtns set, so a button reading delete means its
    		// folder existed when the labels were last refreshed.
    		if (curBtn.getText().equals(getString(R.string.btnDelete))) {
    			isDownOer = false;
    			doTip = getString(R.string.msgDoConfirm);
    			showDialog(DIALOG_PAUSED_ID);
    		} else {
    			isDownOer = true;
    			doTip = getString(R.string.msgDownConfirm);
    			showDialog(DIALOG_PAUSED_ID);
    		}
    	} else
    		Toast.makeText(MapTilesDown_Act.this, getString(R.string.msgWaiting), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle bd) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // doTip is read when the dialog is built, which is why onClick sets it before showDialog;
        // the dialog is not cancelable, so the user must confirm or cancel.
        builder.setMessage(doTip)
        	   .setCancelable(false)
        	   .setPositiveButton(getString(R.string.btnConfirm), new DialogInterface.OnClickListener() {
        	       public void onClick(DialogInterface dialog, int id) {
        	    	   doDownOrDelMap();
        	       }
        	   })
               .setNegativeButton(getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               });
        return builder.create();
    }
    
    private void switchInfo(Button btnDown) {
    	if (isDowning == false && isDeleting == false) {
    		txvSdCardSize.setVisibility(View.VISIBLE);
    		prbDown.setVisibility(View.GONE);
    		valiAllBtns();
    	} else {
    		txvSdCardSize.setVisibility(View.GONE);
        	prbDown.setVisibility(View.VISIBLE);
        	if (isDowning == true)
        		btnDown.setText(getString(R.string.msgDown));
        	else if (isDeleting == true)
        		btnDown.setText(getString(R.string.msgDelete));
    	}
    }
    
    private void doDownOrDelMap() {
    	path = CommonUtils.getMapUrl(domainCode, Consts.saveInPhone).split("/Layers")[0];
    	if (isDownOer) {
    		// The flag and the progress view are set on the UI thread before the worker starts, so
    		// a click that arrives during the download is already refused.
    		isDowning = true;
    		switchInfo(curBtn);
    		
    		new Thread() {
    			public void run() {
    				(new DownUtil()).sendMsg(downMap(), processHandler);
    			}
    		}.start();
    	} else {
    		// Deletion runs synchronously on the UI thread, so doFinish clears the deleting state
    		// within the same call.
    		isDeleting = true;
    		switchInfo(curBtn);
    		
    		File f = new File(path);
    		if (f.exists()) {
    			(new FileUtil()).deleteFile(f);
    		}
    		
    		doFinish();
    	}
    }
    
    private int downMap() {
    	int code = 0;

    	// Example: for a path ending in /591, fileName is 591.zip, the archive is saved as that
    	// path plus .zip next to the folder, and it is unpacked into their shared parent
    	// directory.
    	fileName = (path.substring(path.lastIndexOf("/") + 1, path.length())) + ".zip";
    	pathFilename = path + ".zip";
    	// The download address is Consts.srvIP followed by Consts.downUrl with its $fileName
    	// placeholder replaced.
    	url = Consts.srvIP + Consts.downUrl.replace("$fileName", fileName);
    	
    	try {
    		(new DownUtil()).download(url, pathFilename, processHandler);
        	
        	File newFile = new File(pathFilename);
        	(new ZipUtil()).upZipFile(newFile, newFile.getParent() + "/");
        	
        	// Reached only when both the download and the unzip return without throwing; any
        	// exception yields 0, the failure code that processHandler handles.
        	code = 1;
    	} catch (Exception e) {
    		e.printStackTrace();
    		code = 0;
    	}
    	
    	return code;
    }
    
    private void doFinish() {
    	isDowning = false;
		isDeleting = false;
		// A zero maximum clears the bar until the next download sets it again through code -3.
		prbDown.setMax(0);
		
		// Removes the zip after a download, whether it unpacked or failed; after a delete,
		// pathFilename still names the last download's archive, or is null if none ran.
		if (pathFilename != null) {
			File fi = new File(pathFilename);
			if (fi.exists()) fi.delete();
		}
		
		switchInfo(curBtn);
    	setRestInfo();
    }
    
    public void onResume() {
    	valiAllBtns();
    	// When no task runs, switchInfo never touches its argument, so a null curBtn before the
    	// first click is not dereferenced.
    	switchInfo(curBtn);
    	super.onResume();
    }
}
