/*
 * Shows the download queue, the list returned by MyApplication.getInstance().getDownloadlist(),
 * with a progress bar per row. It drives the download work only through broadcasts. DOWNLOAD_BEGIN
 * or DOWNLOAD_STOP is chosen by MyApplication.isdown, and DOWNLOAD_DEL is sent after a removal.
 * The inner receiver turns DOWNLOADLIST_CHANGE and DOWNLOAD_FINISH broadcasts into what=1 and
 * what=0 messages, and deletions post what=4 or 10. handleMessage applies all of these on the UI
 * thread. On a finish it reloads the queue and calls downfinish on the DownLoadfFragment set
 * through setDf, so that fragment rereads its albums.
 */
package com.galmedex.child.childvoice.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galmedex.child.childvoice.R;
import com.galmedex.child.childvoice.adapter.DownLoadiAdapter;
import com.galmedex.child.childvoice.base.MyApplication;
import com.galmedex.child.childvoice.util.DbUtil;
import com.galmedex.child.childvoice.util.FileUtil;
import com.galmedex.child.childvoice.vo.Voice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadiFragment extends Fragment implements Handler.Callback{

	private ListView downloadilistview;
	private Button begindownbtn;
	private Button delallbtn;
	private View view;
	private DownLoadiAdapter downLoadiAdapter;
	private DownLoadListChangeReciever downLoadListChangeReciever;
	private Handler myHandler;
	/**
	 * Must be set with setDf before any DOWNLOAD_FINISH arrives, because handling what=0 calls
	 * df.downfinish().
	 */
	private DownLoadfFragment df ;
	/**
	 * Queued voice the confirm dialog deletes, set with setDelMh before the dialog is shown.
	 */
	private Voice delMh = null;
	private AlertDialog confirmDialog;
	private AlertDialog clearDialog;
	
	
	private DbUtil dbutil;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_downloadi, container, false);
		dbutil = new DbUtil(getActivity());
		downloadilistview = (ListView) view.findViewById(R.id.downloadilistview);
		downLoadiAdapter = new DownLoadiAdapter(getActivity(),this);
		downLoadiAdapter.setListItems(MyApplication.getInstance().getDownloadlist());
		downloadilistview.setAdapter(downLoadiAdapter);
		begindownbtn = (Button)view.findViewById(R.id.begindownbtn);
		// The label reflects isdown at the moment the view is built; a later change of isdown
		// elsewhere does not update it.
		if(MyApplication.isdown){
			begindownbtn.setText("暂停");
		}else{
			begindownbtn.setText("下载");
		}
		begindownbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downLoadiAdapter.getListItems()!=null&&downLoadiAdapter.getListItems().size()>0){
					// The label flips at once, but isdown is not changed here. The next tap reads
					// whatever value the receivers of these broadcasts have set by then.
					if(MyApplication.isdown){
						begindownbtn.setText("下载");
						Intent broadcastIntent = new Intent("com.childvoice.action.DOWNLOAD_STOP");
						getActivity().sendBroadcast(broadcastIntent);
					}else{
						begindownbtn.setText("暂停");
						Intent broadcastIntent = new Intent("com.childvoice.action.DOWNLOAD_BEGIN");
						getActivity().sendBroadcast(broadcastIntent);
						downLoadiAdapter.notifyDataSetChanged();	
					}
				}else{
					Toast.makeText(getActivity().getApplicationContext(), "暂无下载任务！", Toast.LENGTH_LONG).show();
				}
			}
		});
		delallbtn = (Button)view.findViewById(R.id.delallbtn);
		delallbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(downLoadiAdapter.getListItems()!=null&&downLoadiAdapter.getListItems().size()>0){
					// Clearing is only offered while isdown is false, so a running download has to
					// be paused with the other button first.
					if(MyApplication.isdown){
						Toast.makeText(getActivity().getApplicationContext(), "请先暂停下载任务！", Toast.LENGTH_LONG).show();
					}else{
					clearDialog.show();
					}
				}else{
				Toast.makeText(getActivity().getApplicationContext(), "暂无下载任务！", Toast.LENGTH_LONG).show();
				}
			}
		});
		initConfirmDialog();
		initClearDialog();
		downLoadListChangeReciever = new DownLoadListChangeReciever();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.childvoice.action.DOWNLOADLIST_CHANGE");
		filter.addAction("com.childvoice.action.DOWNLOAD_FINISH");
		// Registered with the activity. Unregistering needs this same instance, which
		// getDownLoadListChangeReciever returns.
		getActivity().registerReceiver(downLoadListChangeReciever, filter);
		myHandler = new Handler(this);
		return view;
	}
	public DownLoadListChangeReciever getDownLoadListChangeReciever() {
		return downLoadListChangeReciever;
	}
	public class DownLoadListChangeReciever extends BroadcastReceiver {

		/**
		 * Private constructor: only the enclosing fragment creates the receiver, and it uses that
		 * fragment's myHandler.
		 */
		private DownLoadListChangeReciever() {}

		public void onReceive(Context context, Intent intent) {
			if("com.childvoice.action.DOWNLOADLIST_CHANGE".equals(intent.getAction())) {
					 String id = intent.getStringExtra("id");
					 // A broadcast without a progress extra reads as 0. The id and progress travel
					 // in the Message's Bundle to handleMessage.
					 float progress = intent.getFloatExtra("progress", 0);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putFloat("progress", progress);
						bundle.putString("id", id);
						msg.setData(bundle);
						msg.what = 1;
						myHandler.sendMessage(msg);
			}
			if("com.childvoice.action.DOWNLOAD_FINISH".equals(intent.getAction())){
				Message msg = new Message();
				msg.what = 0;
				myHandler.sendMessage(msg);
			}
		}
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==0){
			// The adapter is pointed at the app-wide queue again, which the download side may have
			// changed, and is then redrawn.
			downLoadiAdapter.setListItems(MyApplication.getInstance().getDownloadlist());
			downLoadiAdapter.notifyDataSetChanged();
			df.downfinish();
		}
		
		if(msg.what==1){
			
				Bundle bundle =  msg.getData();
				String id = bundle.getString("id");
				float progress = bundle.getFloat("progress");
				try{
				// Each row's ProgressBar is found by a tag equal to the item id. A row that is not
				// currently built has no such view, so the update is skipped. The cast truncates,
				// for example 42.9 becomes 42.
				ProgressBar pb = (ProgressBar)downloadilistview.findViewWithTag(id);
				if(pb!=null){
					pb.setProgress((int)progress);
				}
				}catch (Exception e){}
		}
		if(msg.what==4){
			// The item is removed from the adapter's list and from the app-wide queue.
			// DOWNLOAD_DEL is then broadcast so listeners can react to the smaller queue.
			downLoadiAdapter.getListItems().remove(delMh);
			downLoadiAdapter.notifyDataSetChanged();
			MyApplication.getInstance().getDownloadlist().remove(delMh);
			Intent broadcastIntent = new Intent("com.childvoice.action.DOWNLOAD_DEL");
			getActivity().sendBroadcast(broadcastIntent);
		}
		if(msg.what==10){
			// The adapter's list and the app-wide queue are both emptied, followed by the same
			// DOWNLOAD_DEL broadcast as a single removal.
			downLoadiAdapter.getListItems().clear();
			downLoadiAdapter.notifyDataSetChanged();
			MyApplication.getInstance().getDownloadlist().clear();
			Intent broadcastIntent = new Intent("com.childvoice.action.DOWNLOAD_DEL");
			getActivity().sendBroadcast(broadcastIntent);
		}
		return false;
	}
     /**
      * Unlike the album fragment, the positive button deletes on the UI thread. It removes the row
      * with delmdlist and then the folder <external storage>/TAG/data/<name>/<title>, for example
      * TAG/data/Tales/Part1. It then posts what=4. The dismiss comes last inside the try, so any
      * exception leaves the dialog open and nothing removed from the list.
      */
     private void initConfirmDialog(){
         LayoutInflater factory = getActivity().getLayoutInflater();
         View layout = factory.inflate(R.layout.dialog_confirmsmall, null);
         confirmDialog  = new AlertDialog.Builder(getActivity()).create(); //创建AlertDialog
         confirmDialog.setView(layout,0,0,0,0);
 		TextView titlev = (TextView)layout.findViewById(R.id.confirmtitle);
 		titlev.setText("删除");
 		TextView cv = (TextView)layout.findViewById(R.id.confirmcontent);
 		cv.setText("删除本下载？");
 		LinearLayout btnText = (LinearLayout) layout.findViewById(R.id.positive_btn_layout);
 		btnText.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				try{
 					dbutil.delmdlist(delMh);
 					String cachename = MyApplication.TAG
 					+ File.separator + "data"
 					+ File.separator + delMh.getName()
 					+ File.separator + delMh.getTitle();
 					  File file = new File(Environment.getExternalStorageDirectory(), cachename);
 						  FileUtil.deleteFile(file);
 					Message msg = new Message();
 					msg.what = 4;
 					myHandler.sendMessage(msg);
 					confirmDialog.dismiss();
 			}catch(Exception e){}
 			}
 		});   
 		
 		LinearLayout negtive_btn = (LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
 		  negtive_btn.setOnClickListener(new View.OnClickListener() {
 	            @Override
 	            public void onClick(View v) {
 	            	try{
 		            confirmDialog.dismiss();
 	            	}catch(Exception e){}
 	            }
 	        });
      }
     private void initClearDialog(){
         LayoutInflater factory = getActivity().getLayoutInflater();
         View layout = factory.inflate(R.layout.dialog_confirmsmall, null);
         clearDialog  = new AlertDialog.Builder(getActivity()).create(); //创建AlertDialog
         clearDialog.setView(layout,0,0,0,0);
 		TextView titlev = (TextView)layout.findViewById(R.id.confirmtitle);
 		titlev.setText("清空下载任务");
 		TextView cv = (TextView)layout.findViewById(R.id.confirmcontent);
 		cv.setText("清空所有下载任务？");
 		LinearLayout btnText = (LinearLayout) layout.findViewById(R.id.positive_btn_layout);
 		btnText.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				try{
 				// The thread works on a copy of the queued items, because the download service
 				// and the UI thread change the shared list meanwhile.
 				final List<Voice> items = new ArrayList<Voice>(downLoadiAdapter.getListItems());
 				new Thread(new Runnable() {
 					
 					@Override
 					public void run() {
 						try {
 							 // For each item the folder is deleted before its database row. An
 							 // exception ends the loop silently and no what=10 is sent, so the
 							 // screen keeps the full list.
 							 for(int i = 0 ; i < items.size(); i++){
 								 String cachename = MyApplication.TAG
 								 + File.separator + "data"
 								 + File.separator + items.get(i).getName()
 								 + File.separator + items.get(i).getTitle();
 								 File file = new File(Environment.getExternalStorageDirectory(), cachename);
 								 FileUtil.deleteFile(file);
 								 dbutil.delmdlist(items.get(i));
 							 }
 							 Message msg = new Message();
 		 					msg.what = 10;
 		 					myHandler.sendMessage(msg);
 						} catch (Exception e) {}
 					}
 				}).start();
 				// The dialog closes right after the thread starts; the list empties only when
 				// what=10 arrives.
 				clearDialog.dismiss();
 			}catch(Exception e){}
 			}
 		});   
 		
 		LinearLayout negtive_btn = (LinearLayout) layout.findViewById(R.id.negtive_btn_layout);
 		  negtive_btn.setOnClickListener(new View.OnClickListener() {
 	            @Override
 	            public void onClick(View v) {
 		    	    clearDialog.dismiss();
 	            }
 	        });
      }
	/**
	 * Read by code holding this fragment, which is expected to call setDelMh first.
	 */
	public AlertDialog getConfirmDialog() {
		return confirmDialog;
	}
	public void setDelMh(Voice delMh) {
		this.delMh = delMh;
	}
	
	/**
	 * Links the album fragment whose downfinish refreshes the finished albums after each
	 * DOWNLOAD_FINISH.
	 */
	public void setDf(DownLoadfFragment df) {
		this.df = df;
	}
	
}
