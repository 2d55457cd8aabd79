/*
 * On first launch, extracts the bundled data.zip asset into a folder under external storage on a
 * background thread while a non-cancelable progress dialog is shown, records success in private
 * preferences, then opens the activity named by classname and finishes. Later launches skip
 * extraction and open that activity at once.
 */
package com.example.unzip;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

public class MainActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String classname="com.dsf.pickgarden.UnityPlayerActivity";
		StartToUnzip(classname,"/Android/data/com.dsf.pickgarden");
	}
	public void StartToUnzip(final String classname, String targetDirectory){
		// 解压文件编码Android SDCard的地址
		final String OUTPUT_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath()+targetDirectory;
		final SharedPreferences sp = getSharedPreferences("sp_demo", MODE_PRIVATE);
		final ProgressDialog dialog = new ProgressDialog(this);
		// A missing key reads as false, so the first run takes the extraction branch.
		boolean isUnzip = sp.getBoolean("isUnzip", false);
		if (isUnzip) {
			Log.e("已经解压","isUnzip");
			Intent localIntent = new Intent();
			localIntent.setClassName(this, classname);
			startActivity(localIntent);
			finish();
		}else
		{
			dialog.setTitle("提示");
			dialog.setMessage("正在解压文件，请稍后！");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			new Thread()
			{
				@Override
				public void run() {
					try {
						//1、读取 /assets/data.zip资源（输入流）
						//2、特定文件内容读取出来，在将其写入到SD卡中
						
						UnzipAssets.unZip(MainActivity.this, "data.zip", OUTPUT_DIRECTORY, false);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("isUnzip", true);
						// Set only after unZip returns without throwing, so a failed extraction is
						// tried again on the next launch.
						editor.commit();
					} catch (IOException e) {
						e.printStackTrace();
					}
					dialog.cancel();
					
					Log.e("MainActivity", "当前线程" + Thread.currentThread().getName());
					
					// Reached after success and after an IOException alike, so the target activity
					// opens either way.
					Intent localIntent = new Intent();
					localIntent.setClassName(MainActivity.this, classname);
					MainActivity.this.startActivity(localIntent);
					MainActivity.this.finish();
				}
			}.start();

		}

	}
}
