/*
 * Launches system pickers for images and videos and logs what the pick returns. getContent uses
 * the document-opening action on KitKat and above and the get-content action below it.
 * openMediaPicker branches on API level N: from N on it shows one chooser and hides every
 * resolving activity that the package-name and class-name checks reject; below N it builds one
 * explicit intent per accepted activity and offers only those. Every launcher passes the caller's
 * request code to startActivityForResult, so the caller's activity receives the result and can
 * hand the returned intent to onResult.
 */
package com.landaria.echatsdk.utils.pub;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PickerCase {
	
	
	public static final String TAG = "EChat_Pick";
	
	
	public static void getContent(Activity activity,boolean multiple,int code){
		
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Asks the picker to offer only content already on the device.
		intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
		intent.setType("*/*");
		String[] mimeTypes = {"image/*","video/*"};
		intent.putExtra(Intent.EXTRA_MIME_TYPES,mimeTypes);
		activity.startActivityForResult(intent,code);
	}
	
	/**
	 * Starts a vendor-specific multi-pick action string with no resolve check before it, so on a
	 * device where nothing handles that action the launch throws ActivityNotFoundException.
	 */
	public static void openXiaomiFileMultiplePicker(Activity activity,int code) {
		
		Intent open = new Intent();
		open.setAction("miui.intent.action.PICK_MULTIPLE");
		open.addCategory(Intent.CATEGORY_DEFAULT);
		open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		open.setType("*/*");
		String[] mimeTypes = {"image/*","video/*"};
		open.putExtra(Intent.EXTRA_MIME_TYPES,mimeTypes);		
		activity.startActivityForResult(open,code);
	}

	public static void openMediaPicker(Activity activity,int code) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			openMediaPickerHighApi(activity,code);
		} else {
			openMediaPickerLowApi(activity,code);
		}
	}
	
	
	/**
	 * Query intent is built only to list the activities that answer a pick on external images;
	 * each accepted one gets its own explicit intent below.
	 */
	private static void openMediaPickerLowApi(Activity activity,int code) {
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType("*/*");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String[] mimeTypes = {"image/*","video/*"};
			intent.putExtra(Intent.EXTRA_MIME_TYPES,mimeTypes);
		}
		
		List<Intent> intents = new ArrayList<Intent>();
		PackageManager pm = activity.getPackageManager();
		
		for (ResolveInfo info : pm.queryIntentActivities(intent,0)) {
			
			String pkgName = info.activityInfo.packageName;
			String className = info.activityInfo.name;
			

			String infoStr = pkgName.toLowerCase();
			String activityInfo = className.toLowerCase();
			// Accepts an activity only if its lower-cased package name contains one of four
			// keywords; for example a package containing "gallery" passes unless its class name
			// contains "audio", while a package containing none of the keywords is logged as
			// blocked and skipped.
			if(
					   infoStr.contains("photos") 
					|| infoStr.contains("explorer") 
					|| infoStr.contains("gallery")
					|| infoStr.contains("mixplorer")
			){
				
				if(activityInfo.contains("audio")) {
					Log.i(TAG,String.format("[BLOCK] %s", info.toString()));
					continue;
				}
				
				Intent mIntent = new Intent(Intent.ACTION_PICK);
				mIntent.addCategory(Intent.CATEGORY_DEFAULT);
				mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mIntent.setComponent(new ComponentName(pkgName,className));
				mIntent.setType("*/*");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					String[] mimeTypes = {"image/*","video/*"};
					mIntent.putExtra(Intent.EXTRA_MIME_TYPES,mimeTypes);
				}
				intents.add(mIntent);
				Log.i(TAG,String.format("[USE] %s", info.toString()));
			} else {
				Log.i(TAG,String.format("[BLOCK] %s", info.toString()));
			}
		}
		// With no accepted activity the method returns without launching anything, so the caller
		// gets no activity result at all.
		if(intents.isEmpty()) {
			return;
		}
		
		// createChooser needs one target intent, so the first accepted intent is taken out of the
		// list and the rest go in as initial intents; removing it keeps that app from being listed
		// twice.
		Intent chooser = Intent.createChooser(intents.remove(0), "请选择");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,intents.toArray(new Parcelable[] {}));
		activity.startActivityForResult(chooser,code);
	}
	
	private static void openMediaPickerHighApi(Activity activity,int code) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("*/*");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String[] mimeTypes = {"image/*","video/*"};
				intent.putExtra(Intent.EXTRA_MIME_TYPES,mimeTypes);
			}
			
			
			// Create a chooser intent to select the source to get image from.
			Intent chooserIntent = Intent.createChooser(intent, "Complete action using");

			// Collects the components to hide; accepted activities are only logged as IGNORE,
			// which leaves them visible in the chooser.
			List<ComponentName> blockComponent = new ArrayList<>();

			final PackageManager pm = activity.getPackageManager();
			for (ResolveInfo info : pm.queryIntentActivities(intent,0)) {

				String pkgName = info.activityInfo.packageName;
				final String className = info.activityInfo.name;

				String infoStr = pkgName.toLowerCase();
				String activityInfo = className.toLowerCase();
				if (
						infoStr.contains("photos")
								|| infoStr.contains("explorer")
								|| infoStr.contains("gallery")
								|| infoStr.contains("mixplorer")
				) {

					if (activityInfo.contains("audio")) {
						Log.i(TAG,String.format("[BLOCK] %s", info.toString()));
						blockComponent.add(new ComponentName(pkgName,className));
						continue;
					}

					Log.i(TAG,String.format("[IGNORE] %s", info.toString()));

				} else {
					Log.i(TAG,String.format("[BLOCK] %s", info.toString()));
					blockComponent.add(new ComponentName(pkgName,className));
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// Hide the blocked apps from the chooser.
				chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, blockComponent.toArray(new ComponentName[] {}));
			}
			activity.startActivityForResult(chooserIntent,code);
		}
		
		
		
	}
	
	
	
    /**
     * A single Uri from getData wins and clip data is not read; otherwise each clip item's Uri is
     * logged. The result depends on data alone: true for any non-null intent, even one with
     * neither Uri nor clip data, and false for null.
     */
    public static boolean onResult(int requestCode,int resultCode,Intent data) {
    	if (data != null) {
			// Get the Uri of the selected file
			Uri fileUri = data.getData();
			if (fileUri != null) {
				LogUtils.iTag(TAG,"单选 " + fileUri);
				return true;
			}

			ClipData clipData = data.getClipData();
			if (clipData != null) {
				int count = clipData.getItemCount();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						ClipData.Item item = clipData.getItemAt(i);
						LogUtils.iTag(TAG,"多选 " + item.getUri());
					}
				}
			}
			return true;
		}
    	return false;
    }
    /**
     * Logs every activity that resolves the given intent; it starts nothing.
     */
    private static void resolveActivity(Activity activity,Intent intent) {
    	for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent,0)) {
		    Log.i(TAG,"resolveActivity: " + info);
		    
		}
    }

}
