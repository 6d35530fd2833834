/*
 * Runs a download screen: onCreate inflates the layout, looks up the form views, starts and binds
 * DownService, then hands this activity to the cancel and download click listeners. The service
 * connection, listeners and message handler all receive the activity and work through its
 * package-visible fields. setDownListener dereferences downService, so it must run only after that
 * field is set. formatSize turns a byte count into a short K or M label.
 */
package com.welrerio.ge.down;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talderex.block.puzzles.R;
import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.service.DownService;
import com.welrerio.ge.util.MMYLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MainActivity extends Activity {

	
	
	
	private final int UPDATE_DOWN_MESS=1;
	private Button button,cancel;
	private void L(String mess){
		MMYLog.i(this.getClass().toString(), mess);
	}
	private void L(Throwable t){
		MMYLog.e(this.getClass().toString(), t);
	}
	
	private void bindDownService(){
		Intent intent = new Intent(MainActivity.this,DownService.class);
		startService(intent);
		// Starting the service before binding keeps it running after the connection is unbound,
		// until it is stopped.
		bindService(intent, new DownServiceConnection(this),Context.BIND_AUTO_CREATE);
	}
	


	/**
	 * Built with this activity; each message posted by sendMessage is handled there.
	 */
	Handler handler = new MessageHandler(this);
    /**
     * Divides by 1024 once for kilobytes and, only above 1024 KB, again for megabytes. Example:
     * 3145728 gives 3072 KB, so 3.00M; 512 gives .5K, since the pattern prints no leading zero;
     * exactly 1048576 stays 1024.0K; zero or negative input gives an empty string.
     */
    public static String formatSize(double num){
    
    	String numStr="";
    	if(num>0){
    		  DecimalFormat df = new DecimalFormat("#.0");
    		  num=num/1024;
    		 if(num>1024){
    			  DecimalFormat bdf = new DecimalFormat("#.00");
    			  num=num/1024d;
    			  numStr=bdf.format(new  BigDecimal(num))+"M";
    		  }else{
    			  numStr=df.format(new BigDecimal(num))+"K";
    		  }
    	  }
    	 
    	  return numStr;
    	
    }
	
	final  void  sendMessage(int  type){
		Message msg = handler.obtainMessage();
		msg.what=type;
	     handler.sendMessage(msg);
	}
	
    
	final void setDownListener(){


    	downService.setOnDownListener(new DownloadListener(this));
    
 
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welrerio_down);
	        button=(Button)findViewById(R.id.downButton); 
	        title =(EditText)findViewById(R.id.nameEditText);
	        edit=(EditText)findViewById(R.id.downEditText);
	        cancel=(Button)findViewById(R.id.cancelButton);
	        pb_downloadbar=(ProgressBar)findViewById(R.id.downProgressBar);
	        tv_down_mess=(TextView)findViewById(R.id.downtip_textView);
	        tv_downSpeed=(TextView)findViewById(R.id.downSpeed_textView);
	        bindDownService();
	        cancel.setOnClickListener(new CancelClickListener(this));
	       button.setOnClickListener(new DownloadClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Ends this app process, so super.onDestroy and anything after it may never run.
		Process.killProcess(Process.myPid());
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	EditText edit=null,title=null;
	DownService downService;
	TextView tv_down_mess,tv_downSpeed;
	ProgressBar pb_downloadbar;
	StringBuilder sb=new StringBuilder();
	DownBean downBean=null;
}
