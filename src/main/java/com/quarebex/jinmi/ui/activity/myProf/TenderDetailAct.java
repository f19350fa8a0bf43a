/*
 * Shows the details of one purchase record on an Android screen. onCreate reads a "flag" extra
 * that picks which of four record models to take from the intent, posts that record's tid to
 * "/user/invest/detail", and fills the date and status rows at once from the record through
 * notifyUI. The server reply arrives in onSuccess, which parses it into InvestDetailModel and
 * fills the title and amount. That model is kept so a click on the contract row can build a viewer
 * URL. The download helpers cache a PDF per tid in app storage and hand it to an external viewer.
 */
package com.quarebex.jinmi.ui.activity.myProf;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.InvestDetailModel;
import com.quarebex.jinmi.model.fundRecord.FundsRecordModel;
import com.quarebex.jinmi.model.myInvestRecord.InvestedRecordModel;
import com.quarebex.jinmi.model.myInvestRecord.RepayingRecordModel;
import com.quarebex.jinmi.model.myInvestRecord.ReturnRecordModel;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Logs;
import com.quarebex.jinmi.utils.SDCardFileUtils;
import com.quarebex.jinmi.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class TenderDetailAct extends BaseFragmentActivity implements View.OnClickListener{

	/**
	 * Request code passed to doPost and matched again in onSuccess, so the reply is routed back to
	 * this request.
	 */
	private final int HTTP_INVEST_DETAIL = 61;
	private TextView productNameText; 		//标题
	private TextView tenderAmountText; 		//购买金额
	private TextView tenderTimeText; 		//购买日期
	private LinearLayout endDateLayout;		//结束日期栏
	private TextView endDateText; 			//结束日期(只有已完成显示)
	private TextView lookupContractText;	//查看合同
	private TextView statusText; 			//投标状态
	
	private CustomHttpClient httpClient;
	
	private InvestedRecordModel investedRecordModel;
	private RepayingRecordModel repayingRecordModel;
	private ReturnRecordModel   returnRecordModel;
	private FundsRecordModel fundsRecordModel;
	
	private InvestDetailModel investDetailModel;
	
	/**
	 * Holds "invested", "repaying", "return" or "funds", and decides which record field is set and
	 * which getter supplies the purchase date.
	 */
	private String flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tender_detail);
		
		httpClient = new CustomHttpClient(this, this);
		initView();
		flag = getIntent().getStringExtra("flag");
		// The caller must supply a "flag" extra, because equals is called on it directly. Only the
		// "funds" case reads its record from the "funds" extra; the other cases read "details".
		if(flag.equals("invested")){
			investedRecordModel = (InvestedRecordModel)getIntent().getSerializableExtra("details");
			getInvestDetail(investedRecordModel.getTid());
		}else if(flag.equals("repaying")){
			repayingRecordModel = (RepayingRecordModel)getIntent().getSerializableExtra("details");
			getInvestDetail(repayingRecordModel.getTid());
		}else if(flag.equals("return")){
			returnRecordModel = (ReturnRecordModel)getIntent().getSerializableExtra("details");
			getInvestDetail(returnRecordModel.getTid());
		}else if(flag.equals("funds")){
			fundsRecordModel = (FundsRecordModel)getIntent().getSerializableExtra("funds");
			getInvestDetail(fundsRecordModel.getTid());
		}
		// Runs right after the request is sent, without waiting for the reply. It uses only the
		// intent's record, so date and status appear before title and amount. An unknown flag sets
		// no model and changes nothing.
		notifyUI(flag);
	}
	
	private void getInvestDetail(String tid){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tid", tid);
		httpClient.doPost(HTTP_INVEST_DETAIL, "/user/invest/detail", params);
	}
	
	@Override
	public void onSuccess(int flag, JSONObject data) {
		super.onSuccess(flag, data);
		switch(flag){
		case HTTP_INVEST_DETAIL:
			// The payload sits under the "data" key. Storing the parsed model in a field is what
			// lets onClick find the contract URL later.
			investDetailModel = JSON.parseObject(data.optJSONObject("data").toString(), InvestDetailModel.class);
			updateUI(investDetailModel);
			break;
		}
	}
	
	private void updateUI(InvestDetailModel investDetail){
		productNameText.setText(investDetail.getTitle());
		tenderAmountText.setText(Utility.formatMoney(investDetail.getPay_money()));
	}
	
	@Override
	public void onFail(int flag, JSONObject data) {
		super.onFail(flag, data);
		// Shows the server-supplied "errmsg" text from the failed reply.
		AndroidUtils.Toast(this, data.optString("errmsg"));
	}
	
	@Override
	public void onNetError(int flag, String error) {
		super.onNetError(flag, error);
		AndroidUtils.Toast(this, error);
	}
	
	private void initView(){
		TextView title = (TextView) findViewById(R.id.nav_main_title);
		title.setText("购买详情 ");
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
		leftBtn.setClickable(true);
		ImageView leftImgBtn = (ImageView) findViewById(R.id.nav_left_img);
		leftImgBtn.setVisibility(View.VISIBLE);
		productNameText = (TextView) findViewById(R.id.tender_detail_product_name);
		tenderAmountText = (TextView) findViewById(R.id.tender_detail_tender_amount);
		tenderTimeText = (TextView) findViewById(R.id.tender_detail_tender_date);
		statusText = (TextView) findViewById(R.id.tender_detail_status);
		lookupContractText = (TextView) findViewById(R.id.tender_detail_lookup_contract);
		endDateLayout = (LinearLayout) findViewById(R.id.tender_detail_end_date_layout);
		endDateText = (TextView) findViewById(R.id.tender_detail_end_date);
		
		leftBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				TenderDetailAct.this.finish();
			}
			
		});
		lookupContractText.setOnClickListener(this);
	}
	
	/**
	 * Each branch reads the date from a different getter. Only the "return" case shows the
	 * end-date row, filled from its own record; "funds" reuses the "invested" status text.
	 */
	private void notifyUI(String flag){
		if(flag.equals("invested")){
			tenderTimeText.setText(investedRecordModel.getTender_date());
			endDateLayout.setVisibility(View.GONE);
			statusText.setText("已购买");
		}else if(flag.equals("repaying")){
			tenderTimeText.setText(repayingRecordModel.getBid_date());
			endDateLayout.setVisibility(View.GONE);
			statusText.setText("还款中");
		}else if(flag.equals("return")){
			tenderTimeText.setText(returnRecordModel.getTender_date());
			endDateLayout.setVisibility(View.VISIBLE);
			endDateText.setText(returnRecordModel.getEnd_date());
			statusText.setText("已完成");
		}else if(flag.equals("funds")){
			tenderTimeText.setText(fundsRecordModel.getDatetime());
			endDateLayout.setVisibility(View.GONE);
			statusText.setText("已购买");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tender_detail_lookup_contract:
			// Clicks before the detail reply arrives, or with an empty contract path, are ignored.
			if(investDetailModel == null || Utility.isEmpty(investDetailModel.getContract_url())){
				return;
			}
			// The session key is appended with "&", so the contract path must already contain a
			// query string. For example, the path "/c?output=pdf&id=5" becomes base_url +
			// "/c?id=5&session_key=…" after the replace below.
			String url = AndroidUtils.getStringByKey(this, "base_url")
					     + investDetailModel.getContract_url()
					     + "&session_key="
					     + AndroidUtils.getStringByKey(this, "session_key");
			// Strips the pdf output parameter, then opens the page inside PdfWebViewAct under the
			// "WEBVIEW_URL" extra.
			url = url.replace("output=pdf&", "");
			Intent intent = new Intent(this, PdfWebViewAct.class);
			intent.putExtra("WEBVIEW_URL", url);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds a view intent typed "application/pdf" so the system chooses an external PDF app.
	 * FLAG_ACTIVITY_NEW_TASK opens it as a separate task.
	 */
	private Intent getPdfFileIntent(Uri uri){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}
	
	/**
	 * Uses a cache file named tid + ".pdf". If the file exists it is opened directly. Otherwise it
	 * is downloaded to a temporary file, copied into the cache and then opened.
	 */
	private void downLoad(String url, String tid){
		File dir = getFilesDirectory(getApplicationContext());	//私有的目录
		final File pdfFile = new File(dir, tid + ".pdf");			//缓存在私有目录下的文件
		if(pdfFile.exists()){
			Uri uri = Uri.parse(pdfFile.getAbsolutePath());
			try {
				startActivity(getPdfFileIntent(uri));
			} catch (ActivityNotFoundException e) {
				Logs.v("mickey", "pdf--e:" + e.toString());
				AndroidUtils.Toast(this, "请先安装查看pdf软件");
			}
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("下载合同");
			// The dialog cannot be closed by tapping outside it, so it stays until the success or
			// failure callback dismisses it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			client.get(url, new FileAsyncHttpResponseHandler(this) {

				@Override
				public void onSuccess(int arg0, Header[] arg1, File file) {
					Logs.v("mickey", "arg2.getName=" + file.getName());
					// Copying into the cache file means the next call with the same tid takes the
					// exists branch and skips the download.
					SDCardFileUtils.copy(file, pdfFile);
					progressDialog.dismiss();
					Uri uri = Uri.parse(pdfFile.getAbsolutePath());
					try {
						startActivity(getPdfFileIntent(uri));
					} catch (ActivityNotFoundException e) {
						Logs.v("mickey", "pdf--e:" + e.toString());
						AndroidUtils.Toast(TenderDetailAct.this, "请先安装查看pdf软件");
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, Throwable arg2,
						File arg3) {
					progressDialog.dismiss();
					AndroidUtils.Toast(TenderDetailAct.this, "下载失败");
				}
				
			});
		}
	}
	
	/**
	 * Prefers the external app directory when external storage is mounted. It falls back to
	 * internal getFilesDir when storage is not mounted or the external helper returns null.
	 */
	private File getFilesDirectory(Context context) {
		File appFilesDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			appFilesDir = getExternalFilesDir(context);
		}
		if (appFilesDir == null) {
			appFilesDir = context.getFilesDir();
		}
		return appFilesDir;
	}
	
	/**
	 * Builds <external storage>/Android/data/<package>/files by hand. On first creation it also
	 * writes a ".nomedia" marker, which keeps media scanners from indexing the PDFs.
	 */
	private File getExternalFilesDir(Context context) {

		File dataDir = new File(new File(
				Environment.getExternalStorageDirectory(), "Android"), "data");

		File appFilesDir = new File(new File(dataDir, context.getPackageName()),
				"files");

		if (!appFilesDir.exists()) {
			// Returning null when mkdirs or marker creation fails lets getFilesDirectory fall back
			// to internal storage. An existing directory is returned without checking for the
			// marker.
			if (!appFilesDir.mkdirs()) {
				
				return null;
			}
			try {
				new File(appFilesDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				
				return null;
			}
		}
		return appFilesDir;
	}
	
}
